/*
 * Stores app settings in one private SharedPreferences file: the login token, the UI language, and
 * string, int and boolean values under keys the caller chooses. Every method fetches the file
 * through MyApplication's app context, so that context must exist before any call. The language is
 * also kept in the static appLanguage field. persistLan and readLan keep that field in step with
 * the stored value, while isHebrew and toggleLan read it without touching storage. Writes use
 * apply, which updates the in-memory copy at once and saves to disk in the background.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.content.SharedPreferences;

import com.dravitro.ilank.a4sporttr.MyApplication;

import static android.content.Context.MODE_PRIVATE;

public class SharedPreferencesManager {

    private static String MYPREFERENCE = "MYPREFERENCE";

    private static String KEY_TOKEN = "token";

    private static String KEY_LAN = "lan";// "H" Hebrew , "E" English

    /**
     * Cached language code, "H" until readLan or persistLan runs. isHebrew and toggleLan read only
     * this field, so readLan must run first for the stored choice to take effect.
     */
    public static String appLanguage = "H";

    public static Boolean isHebrew()
    {
        return appLanguage.equals("H");
    }

    public static void persistToken(String token)
    {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN , token);
        editor.apply();
    }

    public static String readTokenFromStore()
    {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        // Returns null when no token has been saved, or after deleteKey("token").
        return preferences.getString(KEY_TOKEN , null);
    }

    public static void persistLan(String lan)
    {
        // The cache is set before the write, so isHebrew reflects the new language immediately
        // even though apply saves in the background.
        appLanguage = lan;
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAN , lan);
        editor.apply();
    }

    public static void toggleLan()
    {
        // Only "H" switches to "E"; any other value, including an unexpected code, switches to
        // "H".
        if(appLanguage.equals("H"))
        {
            persistLan("E");
        }
        else{
            persistLan("H");
        }
    }

    public static String readLan()
    {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        // Defaults to "H" when nothing is stored, and the result overwrites the cached
        // appLanguage.
        String lan = preferences.getString(KEY_LAN , "H");
        appLanguage = lan;
        return lan;
    }

    /**
     * The key is used as given, in the same file as the token and language, so passing "token" or
     * "lan" overwrites those settings.
     */
    public static void putString(String postfix ,String data) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(postfix , data);
        editor.apply();
    }

    public static void putInt(String postfix ,int data) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(postfix , data);
        editor.apply();
    }

    public static void putBool(String postfix ,boolean data) {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(postfix , data);
        editor.apply();
    }

    public static String getString(String postfix)
    {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        return preferences.getString(postfix, null);
    }

    public static Integer getInt(String postfix)
    {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        // contains is checked first so that a missing key returns null rather than 0, letting
        // callers tell an unset value from a stored zero.
        if(preferences.contains(postfix))
        {
            return preferences.getInt(postfix, 0);
        }else{
            return null;
        }
    }

    public static Boolean getBool(String postfix)
    {
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        // As in getInt, null means the key is absent, while false means false was stored.
        if(preferences.contains(postfix))
        {
            return preferences.getBoolean(postfix, false);
        }else{
            return null;
        }
    }

    public static void deleteKey(String postfix){
        SharedPreferences preferences = MyApplication.factory().getAppContext().getSharedPreferences(MYPREFERENCE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(postfix);
        editor.apply();
    }
}
