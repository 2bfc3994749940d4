/*
 * Checks the drawer menu of the main screen: its web-page items, its search and cart items, the
 * language toggle and the event header. Each test starts the app and taps menu items through the
 * tapped helper, then inspects the intent that was started or the relabelled views. The language
 * test depends on order, since its second tap must undo its first.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SideMenuTest extends AppTest {

    /**
     * The drawer opens on the right side before the menu action runs. The helper returns the next
     * started intent, which Robolectric gives as null when the item started nothing.
     */
    private static Intent tapped(MainActivity main, int item) {
        main.drawerLayout.openDrawer(android.view.Gravity.RIGHT);
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theWebPagesOpenWithTheirTitles() {
        MainActivity main = startApp();
        Intent details = tapped(main, R.id.eventDetailsItem);
        assertEquals("https://www.scorehub-live.example/results/statisticDJ/?event1=120&event2=0&lan=H&clean=1&hideBtns=1",
                details.getStringExtra("url"));
        // The web screen built from the same intent must show the event-details title and load
        // exactly the URL passed in the "url" extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, details).setup().get();
        assertEquals("נתוני אירוע", text(page, R.id.topTitle));
        assertEquals(details.getStringExtra("url"), shadowOf(page.webview).getLastLoadedUrl());

        assertEquals("https://www.scorehub-live.example/results/berorim/?event=120&lan=H&eventname=Harbor%20Night%20Run%202026",
                tapped(main, R.id.berorimItem).getStringExtra("url"));
        assertEquals("https://am1.scorehub.example/policy_scorehub.html", tapped(main, R.id.privacyPolicyItem).getStringExtra("url"));
    }

    @Test
    public void searchAndCartOpenTheirScreens() {
        MainActivity main = startApp();
        assertEquals(BigSearchActivity.class.getName(), tapped(main, R.id.findResultsItem).getComponent().getClassName());
        assertEquals(CartActivity.class.getName(), tapped(main, R.id.cartItem).getComponent().getClassName());
    }

    @Test
    public void theLanguageItemSwitchesBetweenHebrewAndEnglish() {
        MainActivity main = startApp();
        // The returned intent is ignored because the language item changes the labels of the
        // running screen in place.
        tapped(main, R.id.languageItem);
        assertEquals("Event Details", main.navigationView.getMenu().getItem(0).getTitle().toString());
        assertEquals("Results", text(main, R.id.ResultBtn));
        // The layout direction is read after a layout pass, so the resolved value is checked.
        layOut(main.navigationView);
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.navigationView.getLayoutDirection());

        // A second tap switches back, so the item toggles between the two languages.
        tapped(main, R.id.languageItem);
        assertEquals("נתוני אירוע", main.navigationView.getMenu().getItem(0).getTitle().toString());
        assertEquals("תוצאות", text(main, R.id.ResultBtn));
        layOut(main.navigationView);
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.navigationView.getLayoutDirection());
    }

    @Test
    public void theHeaderShowsTheEvent() {
        MainActivity main = startApp();
        View header = main.navigationView.getHeaderView(0);
        assertEquals("Harbor Night Run 2026", text(header.findViewById(R.id.headerTitle)));
        assertEquals("13/12/26", text(header.findViewById(R.id.headerSubTitle)));
        // The event image loads asynchronously, so the test waits for a drawable.
        waitUntil(() -> header.<android.widget.ImageView>findViewById(R.id.imageView).getDrawable() != null);
        assertNotNull(header.<android.widget.ImageView>findViewById(R.id.imageView).getDrawable());
    }
}
