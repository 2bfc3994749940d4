/*
 * Watches connectivity changes, reports them inside the app, and answers whether a connected
 * network is active. Creating the single instance through factory registers it on the application
 * context as a receiver for CONNECTIVITY_ACTION. Each system broadcast is re-sent as a local
 * broadcast named after Utils.BroadcastMessage.networkStateChanged, and listeners can then call
 * isNetworkAvailable to read the new state.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class NetworkManager extends BroadcastReceiver
{
    private static NetworkManager instance;
    /**
     * The first call builds the instance, which registers the receiver; later calls reuse it, so
     * it is registered only once.
     */
    public static NetworkManager factory(){
        if(instance == null)
            instance = new NetworkManager();
        return instance;
    }
    private NetworkManager(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        MyApplication.factory().getAppContext().registerReceiver(this,filter);
    }
    @Override
    public void onReceive(Context context, Intent intent){
        Intent stateChanged = new Intent(Utils.BroadcastMessage.networkStateChanged.name());
        LocalBroadcastManager.getInstance(context).sendBroadcast(stateChanged);
    }
    public boolean isNetworkAvailable(){
       return  isOnline( MyApplication.factory().getAppContext());
    }


    private boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
