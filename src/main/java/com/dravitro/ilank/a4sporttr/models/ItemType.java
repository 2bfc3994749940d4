/*
 * Menu entries, with nada as the fallback. getDescription picks a Hebrew or English label from
 * SharedPreferencesManager.appLanguage, and getItemType maps a MenuItem to a constant by its
 * condensed title.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.view.MenuItem;

import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;

public enum ItemType {
    eventDetailsItem,
    findResultsItem,
    berorimItem,
    languageItem,
    cartItem,
    privacyPolicyItem,
    nada;

    public String getDescription() {
        // Only "H" selects the Hebrew labels; any other language code gets English.
        final String lang = SharedPreferencesManager.appLanguage;
        switch (this) {
            case eventDetailsItem: return (lang.equals("H") ? "נתוני אירוע" : "Event Details");
            case findResultsItem: return (lang.equals("H") ? "מצא את כל התוצאות שלך" : "Find All Your Results");
            case berorimItem: return (lang.equals("H") ? "לבירורים לגבי תוצאה" : "Support For Results");
            // Shows the name of the language that is not current: "English" while the language is
            // "H", and Hebrew text otherwise.
            case languageItem: return (lang.equals("H") ? "English" : "עברית");
            case cartItem: return (lang.equals("H") ? "עגלת קניות" : "Shopping Cart");
            case privacyPolicyItem: return (lang.equals("H") ? "Privacy Policy" : "Privacy Policy");
            default: return "";
        }
    }

    public static ItemType getItemType(MenuItem item) {
        // Matches on the condensed title, not the item id. Each menu entry's titleCondensed must
        // equal a constant name exactly, with matching case; anything else yields nada.
        final String itemId = item.getTitleCondensed().toString();
        switch (itemId) {
            case "eventDetailsItem": return eventDetailsItem;
            case "findResultsItem": return findResultsItem;
            case "berorimItem": return berorimItem;
            case "languageItem": return languageItem;
            case "cartItem": return cartItem;
            case "privacyPolicyItem": return privacyPolicyItem;
            default: return nada;
        }
    }
}
