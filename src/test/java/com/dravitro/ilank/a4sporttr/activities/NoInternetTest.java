/*
 * Checks the home screen's no-connection banner: it starts hidden, shows when a disconnected
 * network is reported, and hides again once the first network is restored. connectivity sets the
 * active network on the shadow ConnectivityManager, broadcasts CONNECTIVITY_ACTION so the app
 * reacts, and calls idle so queued work finishes before the asserts.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dravitro.ilank.a4sporttr.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NoInternetTest extends AppTest {

    private static void connectivity(NetworkInfo network) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void theBannerShowsWhileTheConnectionIsDown() {
        MainActivity main = startApp();
        // Saved so the same network can be restored at the end.
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The banner is taken as the last child of superRelativeLayout, not found by id.
        TextView banner = (TextView) main.superRelativeLayout.getChildAt(main.superRelativeLayout.getChildCount() - 1);
        assertEquals("no internet conection", banner.getText().toString());
        assertEquals(View.GONE, banner.getVisibility());

        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(View.VISIBLE, banner.getVisibility());

        connectivity(network);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
