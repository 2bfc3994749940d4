/*
 * Drives the shop screens under Robolectric, from the photos of a race result to a refused card
 * payment. The tests cover four paths: paging, sharing and buying race photos; buying from a
 * logged-in user's history slider; listing, opening and removing cart rows; and a payment form
 * whose local check fails before the server refuses. Each test starts the app, clicks views, then
 * reads the intents and dialogs the shadows recorded. The SqliteDB product table is the shared
 * state each buy or removal is checked against.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static com.dravitro.ilank.a4sporttr.activities.PersonalTest.personalFromResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.enums.ProductKind;
import com.dravitro.ilank.a4sporttr.models.Product;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShopTest extends AppTest {

    /**
     * ViewPager's FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
     * page 50 is found under the tag ending in ":50". The result goes through a one-element array
     * because the lambda can only capture effectively final locals. The method returns only once
     * the fragment exists and its view is inflated, so callers can look up child views at once.
     */
    private static Fragment page(androidx.fragment.app.FragmentActivity pager, int position) {
        Fragment[] page = new Fragment[1];
        waitUntil(() -> (page[0] = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + position)) != null
                && page[0].getView() != null);
        return page[0];
    }

    /**
     * Taps the cart item in the drawer menu as a user would, then expects main to have started
     * CartActivity.
     */
    private static CartActivity cartFromTheSideMenu(MainActivity main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.cartItem, 0);
        return opened(main, CartActivity.class);
    }

    @Test
    public void racePhotosPageThroughTheNeighboursAndAreSharedAndBought() {
        PersonalActivity personal = personalFromResults(startApp(), 137);
        personal.findViewById(R.id.imagesBtn).performClick();
        ActivityController<ImageActivity> shownPhotos = openedController(personal, ImageActivity.class);
        ImageActivity photos = shownPhotos.get();
        ViewPager pager = photos.findViewById(R.id.vpPager);
        // The pager opens on item 50, the photo the personal page pointed at, and there the title
        // is the participant's name. Other items show the photo's file code, so item 51 shows the
        // 0138 file, and a buy on item 50 stores the 0137 file.
        assertEquals(50, pager.getCurrentItem());
        assertEquals("Lior Golan", text(photos, R.id.topTitle));
        pager.setCurrentItem(51);
        assertEquals("c120_0138.jpg", text(photos, R.id.topTitle));
        // With ViewPager's default offscreen limit of one, moving to 51 already builds page 52,
        // and that neighbour loads its bitmap before it is ever shown.
        PageFragment neighbour = (PageFragment) page(photos, 52);
        waitUntil(() -> neighbour.getBitmap() != null);
        pager.setCurrentItem(50);

        PageFragment shown = (PageFragment) page(photos, 50);
        // Sharing uses the loaded bitmap, so the share button is pressed only after page 50 has
        // one.
        waitUntil(() -> shown.getBitmap() != null);
        photos.findViewById(R.id.rightBtn).performClick();
        Intent[] chooser = new Intent[1];
        waitUntil(() -> (chooser[0] = shadowOf(photos).getNextStartedActivity()) != null);
        // The started intent is a chooser, and the actual ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The stream URI must point at a PNG file that was already written and is not empty.
        assertTrue(new java.io.File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        shown.getView().findViewById(R.id.buyImageBtn).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        Product[] cart = SqliteDB.getInstance().getAllProducts();
        // Exactly one product is stored, with the photo's file code and access 4120.
        assertEquals(1, cart.length);
        assertEquals("c120_0137.jpg", cart[0].code);
        assertEquals(4120, cart[0].access);

        // Recreate rebuilds the activity as a configuration change would, so the restored page
        // must load its bitmap again, and sharing must still start an activity.
        ImageActivity turned = shownPhotos.recreate().get();
        PageFragment restored = (PageFragment) page(turned, 50);
        waitUntil(() -> restored.getBitmap() != null);
        turned.findViewById(R.id.rightBtn).performClick();
        waitUntil(() -> shadowOf(turned).getNextStartedActivity() != null);
    }

    @Test
    public void theSliderShowsItsItemsAndBuysThem() {
        MainActivity main = startApp();
        main.loginBtn.performClick();
        LoginActivity login = opened(main, LoginActivity.class);
        login.usernameEditText.setText("daniel");
        login.passwordEditText.setText("runner2026");
        login.loginBtn.performClick();
        ZoneAreaActivity zone = opened(login, ZoneAreaActivity.class);
        // The images button is pressed only once the zone screen has its history loaded.
        waitUntil(() -> zone.history != null);
        zone.findViewById(R.id.imagesBtn).performClick();
        HistoryImagesActivity images = opened(zone, HistoryImagesActivity.class);
        row(images.recyclerView, 1).performClick();
        SliderActivity slider = opened(images, SliderActivity.class);

        ViewPager pager = slider.findViewById(R.id.vpPager);
        // Row 1 opens the slider at item 1. Each title is the description of the matching
        // enrollmentAndComps entry.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(images.enrollmentAndComps[1].compline.description, text(slider, R.id.topTitle));
        pager.setCurrentItem(0);
        assertEquals(images.enrollmentAndComps[0].compline.description, text(slider, R.id.topTitle));

        View shown = page(slider, 0).getView();
        // From the history slider the buy button is visible, unlike the slider the cart opens.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.buyImageBtn).getVisibility());
        shown.findViewById(R.id.buyImageIconBtn).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
        assertEquals(images.enrollmentAndComps[0].lineInEnrollment.img, SqliteDB.getInstance().getAllProducts()[0].code);
    }

    @Test
    public void theCartListsRemovesAndShowsItsProducts() {
        MainActivity main = startApp();
        // Rows follow insertion order, so row 0 is the 0137 file and row 1 the 0113 file.
        SqliteDB.getInstance().insertProduct(new Product(ProductKind.raceImage, "c120_0137.jpg", 4120, "c120_0137.jpg"));
        SqliteDB.getInstance().insertProduct(new Product(ProductKind.raceImage, "c120_0113.jpg", 4120, "c120_0113.jpg"));
        CartActivity cart = cartFromTheSideMenu(main);
        assertEquals(2, count(cart.recyclerView));
        assertEquals("c120_0137.jpg", text(row(cart.recyclerView, 0).findViewById(R.id.codeLabel)));
        // The thumbnail loads asynchronously, hence the wait for a drawable.
        waitUntil(() -> ((ImageView) row(cart.recyclerView, 0).findViewById(R.id.imageView)).getDrawable() != null);

        row(cart.recyclerView, 1).performClick();
        Intent slider = shadowOf(cart).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), slider.getComponent().getClassName());
        // Tapping row 1 passes startPosition 1, and -1 would mean the extra was missing.
        assertEquals(1, slider.getIntExtra("startPosition", -1));
        SliderActivity shown = org.robolectric.Robolectric.buildActivity(SliderActivity.class, slider).setup().get();
        // A slider opened from the cart hides the buy button, since its items are already bought.
        assertEquals(View.GONE, page(shown, 1).getView().findViewById(R.id.buyImageBtn).getVisibility());

        row(cart.recyclerView, 0).findViewById(R.id.trashBtn).performClick();
        assertEquals(1, count(cart.recyclerView));
        // The trash button removes the row from both the list and the database, leaving only the
        // 0113 file.
        assertEquals("c120_0113.jpg", SqliteDB.getInstance().getAllProducts()[0].code);

        cart.payBtn.performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        row(cart.recyclerView, 0).findViewById(R.id.trashBtn).performClick();
        // Removing the last product shows the empty text and hides the pay button.
        assertEquals(View.VISIBLE, cart.emptyTextView.getVisibility());
        assertEquals(View.GONE, cart.payBtn.getVisibility());
    }

    /**
     * The payment form is a RecyclerView, so a row far down may not be bound yet. The row is
     * scrolled into view and its holder awaited before its fieldEditText is filled.
     */
    private static void type(RecyclerView form, int position, String text) {
        form.scrollToPosition(position);
        waitUntil(() -> form.findViewHolderForAdapterPosition(position) != null);
        form.findViewHolderForAdapterPosition(position).itemView.<EditText>findViewById(R.id.fieldEditText).setText(text);
    }

    @Test
    public void thePaymentChecksTheCardAndShowsTheRefusal() {
        MainActivity main = startApp();
        SqliteDB.getInstance().insertProduct(new Product(ProductKind.raceImage, "c120_0137.jpg", 4120, "c120_0137.jpg"));
        SqliteDB.getInstance().insertProduct(new Product(ProductKind.raceImage, "c120_0113.jpg", 4120, "c120_0113.jpg"));
        CartActivity cart = cartFromTheSideMenu(main);
        cart.payBtn.performClick();
        PaymentActivity payment = opened(cart, PaymentActivity.class);
        assertTrue(text(payment, R.id.topTitle).endsWith(" 30 ₪"));

        RecyclerView form = payment.recyclerView;
        type(form, 0, "Daniel");
        type(form, 1, "Cohen");
        type(form, 2, "daniel@example.com");
        type(form, 3, "123456789");
        type(form, 4, "4580000000000000");
        payment.payBtn.performClick();
        // The first attempt fails a local check, so an "error" dialog appears at once. reset
        // clears the recorded dialog so that the later checks see only new ones.
        assertEquals("error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("ת.ז לא תקנית", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();

        type(form, 3, "012345674");
        type(form, 6, "123");
        payment.payBtn.performClick();
        // Once rows 3 and 6 change, the local check passes and no dialog appears right after the
        // click. The refusal dialog arrives only when the asynchronous payment call returns.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("payment error", shadowOf(refusal).getTitle().toString());
        assertEquals("payment declined: this test server never charges cards", shadowOf(refusal).getMessage().toString());
        // A declined payment leaves both products in the cart.
        assertEquals(2, SqliteDB.getInstance().getAllProducts().length);
        assertNotNull(payment.products);
    }
}
