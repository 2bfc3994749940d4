/*
 * Sets up process-wide services when the Android application starts, and exposes the running
 * instance and shared values through static members. onCreate stores the instance before anything
 * else, so factory() returns it to everything called afterwards. It then starts the helpers,
 * Firebase, the push and network managers, reads the saved language, asks ApiManager for an Aguda
 * array and loads static data. The array arrives through a callback into agudaTti, which stays
 * null until that request succeeds.
 */
package com.dravitro.ilank.a4sporttr;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.google.firebase.FirebaseApp;
import com.dravitro.ilank.a4sporttr.helpers.StaticDataSources;
import com.dravitro.ilank.a4sporttr.models.Aguda;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.PushNotificationManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class MyApplication extends Application {

    public static final int ANDROID_11_API_LEVEL = 30;

    private static MyApplication instance;
    public static final String organizer = "other";
    public static final int organizer_id = 0;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication factory(){
        return instance;
    }
    public static String restPassword = "REST_PASSWORD_PLACEHOLDER";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so managers started below that call MyApplication.factory() get this instance
        // and not null.
        instance = this;
        Utils.instantiate();
        // Where no content provider has set Firebase up yet, this does; elsewhere it returns the
        // app that is there.
        FirebaseApp.initializeApp(this);
        PushNotificationManager.factory();
        SharedPreferencesManager.readLan();

        NetworkManager.factory();
        getAgudaTri();

        // An empty builder enables no checks, so this replaces any earlier VM policy with one that
        // detects nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        StaticDataSources.setup();
    }

    private void getAgudaTri(){
        ApiManager.getAgudaTri(
                agudaTti -> {
                    // Stored statically so every screen reads the same array once it has arrived.
                    MyApplication.agudaTti = agudaTti;
                    return null;
                }, exception -> {
                    return null;
                });
    }

    /**
     * Null until getAgudaTri's success callback fires.
     */
    public  static Aguda[] agudaTti;
    public Context getAppContext() {
        return this.getApplicationContext();
    }
}
