/*
 * Runs as a foreground service that requests high-accuracy fused location updates and rebroadcasts
 * the latest fix of each result inside the app. Every start posts the notification via
 * startForeground. If fine location permission is granted, it then registers a fresh callback.
 * Each fix goes out as a local broadcast named after Utils.BroadcastMessage.locationDidUpdate,
 * with latitude and longitude extras. onDestroy unregisters the callback, and removing the app's
 * task stops the service.
 */
package com.dravitro.ilank.a4sporttr.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.activities.VirtualActivity;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class LocationService extends Service {


    /**
     * The channel id below is used both to create the channel and to build the notification, so
     * the two stay in step.
     */
    public static int LOCATION_SERVICE_NOTIF_ID = 6;
    public static String Location_CHANNEL_ID = "location_chanel_id";
    /**
     * Request code of the notification's PendingIntent, which opens VirtualActivity.
     */
    public static int SERVICE_LOCATION_REQUEST_CODE = 7;
    private LocationCallback locationCallback;


    public LocationService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prepareForegroundNotification();
        requestLocationUpdates();
        // START_STICKY lets the system recreate the service after it is killed. Each
        // onStartCommand re-posts the notification and replaces the location callback.
        return START_STICKY;
    }
    /**
     * On Android O and later the channel has to exist before the notification is posted, so it is
     * created first. Creating it again with the same id on later starts keeps the existing
     * channel.
     */
    private void prepareForegroundNotification() {
        // Create notification channel
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    Location_CHANNEL_ID,
                    "Location Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Add on-click action when user clicks notification

        // Virtual Activity Intent
        Intent viewIntent = new Intent(this, VirtualActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, SERVICE_LOCATION_REQUEST_CODE,
                viewIntent, 0);

        // Prepare notification
        Notification notification = new NotificationCompat.Builder(this, Location_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("gps service")
                .setSmallIcon(R.mipmap.back6)
                .setContentIntent(contentIntent)
                .build();

        // Show notification
        startForeground(LOCATION_SERVICE_NOTIF_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a callback registered by requestLocationUpdates is removed; if permission was never
        // granted there is nothing to remove.
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away from recents ends the service, and onDestroy then stops the
        // location updates.
        stopSelf();
    }

    private void requestLocationUpdates() {
        // Updates are requested about every 5 s, but are accepted as often as every 3 s when fixes
        // are already available.
        LocationRequest request = new LocationRequest();
        request.setInterval(5000);
        request.setFastestInterval(3000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        int permission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);

        // Without fine location permission no updates are requested, yet the service still runs in
        // the foreground.
        if (permission == PackageManager.PERMISSION_GRANTED) { // Request location updates and broadcast each
            // received location locally. A callback from an earlier start is removed first.
            if (locationCallback != null) client.removeLocationUpdates(locationCallback);
            client.requestLocationUpdates(request, locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // A result can hold several fixes; only the most recent one is logged and
                    // sent.
                    Location location = locationResult.getLastLocation();
                    Log.d("Locations", location.getLatitude() + "," + location.getLongitude());
                    Intent intent = new Intent(Utils.BroadcastMessage.locationDidUpdate.name());
                    intent.putExtra("latitude", location.getLatitude());
                    intent.putExtra("longitude", location.getLongitude());
                    // Sending through the application context's LocalBroadcastManager keeps the
                    // broadcast inside this process, and receivers must register for this same
                    // action name.
                    LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext()).sendBroadcast(intent);

                }
            }, Looper.getMainLooper());
        }
    }
}
