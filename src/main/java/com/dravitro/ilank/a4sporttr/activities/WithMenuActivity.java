/*
 * Base activity for screens with a right-side navigation drawer and a custom action bar with a
 * back button and a drawer toggle. Subclasses must assign drawerLayout and navigationView, and
 * optionally compLine, because this class never assigns them; onResume, onBackPressed and the
 * toggle all use drawerLayout. On each resume the menu titles, layout direction and drawer header
 * are redrawn from the current language and compLine. A selected menu item is mapped to an
 * ItemType and either opens a screen or toggles the language. Several hooks (setBackBtnVisibility,
 * setLanguageUI, renderLanguageUI, getNumberOfMenuItems, goToBigSearchActivity, goToCartActivity)
 * are left for subclasses to override.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.ItemType;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.repositories.CacheManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;

public class WithMenuActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    LineInMain compLine;
    NavigationView navigationView;
    ImageButton togBtn;


    @Override

    public void onResume() {
        super.onResume();

        renderMenu();
        renderHeader();
        // Closes the drawer so that returning from a screen opened from the menu does not show the
        // drawer still open.
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ItemType itemType = ItemType.getItemType(item);
        switch (itemType) {
            case eventDetailsItem:
            case findResultsItem:
            case berorimItem:
            case cartItem:
            case privacyPolicyItem:     goToItemActivity(itemType);             break;

            // The language is toggled first and the hooks and renderMenu run afterwards, so they
            // all read the new appLanguage; the calls run in this order, and renderMenu then
            // resets the layout direction and titles.
            case languageItem:          SharedPreferencesManager.toggleLan();   setLanguageUI();    renderLanguageUI(); renderMenu();
                                        drawerLayout.closeDrawer(Gravity.RIGHT);                    break;

            default:
                break;
        }

        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }


    @Override
    protected void setActionBar(){
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.with_menu_action_bar);
        topTitle = getActionBarView().findViewById(R.id.topTitle);
        backBtn = getActionBarView().findViewById(R.id.backBtn);
        togBtn = getActionBarView().findViewById(R.id.togBtn);

        togBtn.setOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        setBackBtnVisibility();
        // super here is BaseActivity, so the bar's back button skips this class's drawer-closing
        // onBackPressed and leaves even when the drawer is open.
        backBtn.setOnClickListener(view -> super.onBackPressed());
    }

    /**
     * Empty hook called from setActionBar; subclasses override it to show or hide backBtn.
     */
    protected void setBackBtnVisibility(){

    }

    public void renderHeader() {

        View headerView = navigationView.getHeaderView(0);

        ImageView imageView = headerView.findViewById(R.id.imageView);
        TextView headerTitle = headerView.findViewById(R.id.headerTitle);
        TextView headerSubTitle = headerView.findViewById(R.id.headerSubTitle);

        // With no compLine the header falls back to a fixed image and title, and the subtitle
        // keeps whatever text it already has.
        if (compLine == null){
            imageView.setImageResource(R.mipmap.back8);
            headerTitle.setText("ScoreHub");
        } else {
            CacheManager.setImageFromUrl(imageView, compLine.comp, compLine.v);
            headerTitle.setText(compLine.description);
            headerSubTitle.setText(compLine.date);
        }
    }

    public void renderMenu() {
        Menu menu = navigationView.getMenu();
        MenuItem menuItem;

        // Only "H" switches the drawer to right-to-left; any other value gives left-to-right.
        if (SharedPreferencesManager.appLanguage.equals("H")) {
            navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else {
            navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Only the first getNumberOfMenuItems() items are retitled, so the menu needs at least
        // that many items; with the default of 6, items 0 to 5 get their ItemType description.
        for (int i = 0; i < getNumberOfMenuItems(); i++) {
            menuItem = menu.getItem(i);
            menuItem.setTitle(ItemType.getItemType(menuItem).getDescription());
        }
    }

    /**
     * Subclasses can override this to retitle fewer menu items.
     */
    protected int getNumberOfMenuItems() {
        return numberOfMenuItems;
    }

    private void goToItemActivity(ItemType type) {
        switch (type) {
            case eventDetailsItem:
                // Both event pages read compLine, so these items need compLine to be set.
                startIntentToWebActivity("https://www.scorehub-live.example/results/statisticDJ/" +
                        "?event1=" + compLine.comp + "&event2=" + compLine.union + "&lan=" + SharedPreferencesManager.appLanguage +
                        "&clean=1&hideBtns=1", type.getDescription());
                break;
            case findResultsItem:
                goToBigSearchActivity();
                break;
            case berorimItem:
                startIntentToWebActivity("https://www.scorehub-live.example/results/berorim/" +
                        "?event=" + compLine.comp + "&lan=" + SharedPreferencesManager.appLanguage +
                        "&eventname=" + Uri.encode(compLine.description), type.getDescription());
                break;
            case cartItem:
                goToCartActivity();
                break;
            case privacyPolicyItem:
                startIntentToWebActivity("https://am1.scorehub.example/policy_scorehub.html", type.getDescription());
                break;
            default:
                break;
        }
    }

    protected void goToBigSearchActivity() {
        Intent myIntent = new Intent(WithMenuActivity.this, BigSearchActivity.class);
        startActivity(myIntent);
    }

    protected void goToCartActivity() {
        Intent myIntent = new Intent(WithMenuActivity.this, CartActivity.class);
        startActivity(myIntent);
    }

    private void startIntentToWebActivity(String url, String topTitleStr) {
        // Opens WebViewActivity, not WebVideoActivity, and passes the page title as the
        // "topTitleStr" extra next to "url".
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("topTitleStr", topTitleStr);
        startActivity(intent);
    }

    /**
     * Empty hooks that run after a language toggle and before renderMenu, so subclasses can update
     * their own views.
     */
    protected void setLanguageUI() { }

    protected void renderLanguageUI() { }

    private static final int numberOfMenuItems = 6;
}
