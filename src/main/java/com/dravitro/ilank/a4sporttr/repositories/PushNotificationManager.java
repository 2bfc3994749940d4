/*
 * Keeps this device's Firebase messaging token registered with the app's server and turns incoming
 * push bundles into pop-up screens. Creating the single instance asks Firebase for the token.
 * tokenRecievesFromFcm compares it with the stored token and calls ApiManager to register or
 * update it, and the main-thread handler stores the token once the server reports success.
 * Favorite calls pass the same handler. parsePush builds a PushMessage from a bundle, and
 * displayPushPopUp shows it over currentActivity; while currentActivity is null, nothing is shown.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.activities.PushPopActivity;
import com.dravitro.ilank.a4sporttr.models.HandlerResponse;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.PushMessage;

import org.json.JSONArray;

public class PushNotificationManager {
    /**
     * Bundle keys that parsePush reads.
     */
    public static final String KEY_PARTICIPANT = "participant";
    public static final String KET_COMPLINE = "compline";
    public static final String KEY_STEPNAME = "stepName";
    public static final String KEY_STEPTIME = "stepTime";
    /**
     * Operation codes that the handler matches against Message.arg1.
     */
    static final int tokenRegisteredOnServer = 1;
    static final int tokenUpdatedOnServer = 2;
    static final int favoriteAddedOnServer = 3;
    static final int getFavoriteDeletedOnServer = 4;
    private static String KEY_STEP_RACE_TIME = "stepRaceTime";
    /**
     * Activity used to launch the pop-up. While it is null, displayPushPopUp returns without doing
     * anything.
     */
    public static AppCompatActivity currentActivity;
    public static final int keyAlreadyExist = 1;
    public static final int unknown = 999;

    private static PushNotificationManager instance;
    /**
     * The first call builds the instance, and that starts the Firebase token request.
     */
    public static PushNotificationManager factory(){
        if(instance == null)
            instance = new PushNotificationManager();
        return instance;
    }
    private PushNotificationManager(){
        getToken();
    }
    /**
     * A null stored token means the device was never registered, and an equal token needs no call.
     * A different token is sent as an update from the stored value to the new one. The stored
     * value changes only when the handler sees success.
     */
    public void tokenRecievesFromFcm(String token){
        Log.d("token","From fcm: " + token);
        String tokenAtStore = SharedPreferencesManager.readTokenFromStore();
        if(tokenAtStore == null){
            regiserToken(token);
        }
        else if(tokenAtStore.equals(token)){
            return;
        }else{
            updateToken(tokenAtStore, token);
        }
    }
    public void regiserToken(String token){
        // A null token makes no server call.
        if(token == null)
            return;
        ApiManager.regiserToken(handler, token);
    }
    public void updateToken(String oldToken , String  newToken){
        ApiManager.updateToken(handler,oldToken,newToken);
    }
    public void addFavorite(int compId,int idServer){
        ApiManager.addFavorite(handler,compId,idServer);
    }
    public void deleteFavorite(int compId,int idServer){
        ApiManager.deleteFavorite(handler,compId,idServer);
    }

    /**
     * Failed requests and tokens of three characters or fewer are ignored, so nothing is
     * registered until a later delivery.
     */
    public void getToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        if(token != null && token.length() > 3) {
                            tokenRecievesFromFcm(token);
                        }
                    }
                });
    }


    /**
     * Runs on the main looper, so server results are handled on the UI thread. obj must be a
     * HandlerResponse. A positive errorCode or null data leaves the stored token unchanged, so a
     * later token delivery will register or update again.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message inputMessage) {
            HandlerResponse handlerResponse = (HandlerResponse) inputMessage.obj;
            int error = handlerResponse.errorCode;
            Object data = handlerResponse.data;
            // arg1 names the finished operation. Only the two token operations have an effect;
            // favorite results are ignored.
            switch (inputMessage.arg1) {
                case tokenRegisteredOnServer:
                    if(handlerResponse.errorCode > 0)
                        return;
                    if(data == null)
                        return;
                    String token = (String) data;
                    try {
                        // A failure to persist is swallowed and leaves the old token in store, so
                        // the next delivery of the new token triggers another update.
                        SharedPreferencesManager.persistToken( token);
                    } catch (Exception ex) {
                    }
                    break;
                case tokenUpdatedOnServer:
                    if(handlerResponse.errorCode > 0)
                        return;
                    if(data == null)
                        return;
                    String updatedToken = (String) data;
                    try {
                        SharedPreferencesManager.persistToken( updatedToken);
                    } catch (Exception ex) {
                    }

                    break;
                case favoriteAddedOnServer:
                    break;
                case getFavoriteDeletedOnServer:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes any pop-up already showing so that only one stays open. It then passes the message to
     * PushPopActivity as Gson JSON under the extra "pushMessage".
     */
    public static void displayPushPopUp(PushMessage pushMessage) {
        if(currentActivity == null)
            return;
        if(PushPopActivity.instance!=null){
            PushPopActivity.instance.finish();
        }
            Gson gson = new Gson();
            String json = gson.toJson(pushMessage);

            Intent intent = new Intent(currentActivity, PushPopActivity.class);
            intent.putExtra("pushMessage", json);
            currentActivity.startActivity(intent);

    }
    /**
     * Needs compline text that yields exactly one LineInMain after setUnion and a participant
     * array with exactly one enrollment. Anything else, or any exception such as from a missing
     * key, returns null.
     */
    public static PushMessage parsePush(Bundle bundle) {
        try {
            String compLineJson = bundle.getString(KET_COMPLINE);
            String participantJson = bundle.getString(KEY_PARTICIPANT);
            String stepTime = bundle.getString(KEY_STEPTIME);
            String stepName = bundle.getString(KEY_STEPNAME);
            String stepTourgunTime = bundle.getString(KEY_STEP_RACE_TIME);
            // The compline text goes through the flat-object scan in ParseJson.JsonToLineInMain,
            // not a full JSON parse.
            LineInMain[] lineInMains = LineInMain.setUnion(ParseJson.JsonToLineInMain(compLineJson));
            LineInEnrollment[] lineInEnrollments = LineInEnrollment.initFromJsArray(new JSONArray(participantJson), null);
            if(lineInMains.length != 1) return null;
            if(lineInEnrollments.length !=1) return null;
            LineInMain lineInMain = lineInMains[0];
            LineInEnrollment lineInEnrollment = lineInEnrollments[0];
            return new PushMessage(lineInMain, lineInEnrollment, stepTime, stepName, stepTourgunTime);
        } catch (Exception e) {

        }
        return null;
    }
}
