package com.dravitro.ilank.a4sporttr.services;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravitro.ilank.a4sporttr.models.PushMessage;
import com.dravitro.ilank.a4sporttr.repositories.PushNotificationManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

/**
 * Receives the push notices that come while the app is open and shows them over the current
 * screen, and hands a new push token to the push server.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        PushMessage pushMessage = PushNotificationManager.parsePush(Utils.MapToBundle(remoteMessage.getData()));
        if (pushMessage == null) return;
        new Handler(Looper.getMainLooper()).post(() -> PushNotificationManager.displayPushPopUp(pushMessage));
    }

    @Override
    public void onNewToken(@NonNull String token) {
        PushNotificationManager.factory().tokenRecievesFromFcm(token);
    }
}
