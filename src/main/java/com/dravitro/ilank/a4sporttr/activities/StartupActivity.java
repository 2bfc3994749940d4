/*
 * Runs the launch screen. It decides whether the app opens the events list, a competition's main
 * screen, or a participant's personal page first. At creation it reads any push payload and deep
 * link, then requests the participant and the competition combine; both replies come back to one
 * main-thread handler. While startupType is not normal, the combine reply only stores its result,
 * so the personal page opens first. The next resume then opens the main screen. A broadcast
 * receiver repeats the requests when the network comes back.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.cusomviews.NoInternetView;
import com.dravitro.ilank.a4sporttr.models.Combine;
import com.dravitro.ilank.a4sporttr.models.HandlerResponse;
import com.dravitro.ilank.a4sporttr.models.ParticipantWithCompLine;
import com.dravitro.ilank.a4sporttr.models.PushMessage;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.PushNotificationManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class StartupActivity extends AppCompatActivity {

    /**
     * Sentinel for onStartComp and onStartNumber until a push or deep link sets them; getCompSmart
     * leaves the comp parameter out while onStartComp equals it.
     */
    private static final int notAssigned = -1;
    /**
     * Records what started the screen. Any value but normal makes the combine reply wait.
     */
    enum StartupType {
        normal,
        pushNotification,
        deepLink,
    }

    //startup
    TextView connectionLabel;
    /**
     * Receives ApiManager replies on the main thread; arg1 is 1 for the combine request and 2 for
     * the participant request, matching the codes passed at each call.
     */
    Handler handler;
    /**
     * First element of the combine reply; stays null until it arrives, and goToOnStartEvent then
     * opens the events list instead.
     */
    Combine combine;

    //system states
    private boolean isOnline =  NetworkManager.factory().isNetworkAvailable();
    private NoInternetView noInternetView;
    /**
     * True only until the first onResume, which tells the first resume apart from a return to this
     * screen.
     */
    boolean start = true;

    //startup attributes
    private StartupType startupType = StartupType.normal;
    private int onStartComp = notAssigned;
    private int onStartNumber = notAssigned;
    private PushMessage pushMessage;
    /**
     * Both flags make their screen open at most once, even when replies repeat after a reconnect
     * triggers performNetworkRequests again.
     */
    private boolean intentToPersonalDone = false;
    private boolean intentToMainDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        RelativeLayout layout = findViewById(R.id.superRelativeLayout);

        //r definitions
        connectionLabel = findViewById(R.id.connectionLabel);

        Utils.cleancashe();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Combine reply: a null result opens the events list, and a result is kept and
                // opened as the main screen, both only for a normal start.
                if (msg.arg1 == 1) {
                    try {
                        if (msg.obj == null) {
                            // As in the catch below, a push or deep-link start waits for onResume.
                            if (startupType != StartupType.normal) {
                                return;
                            }
                            goToEvents();
                            return;
                        }
                        // A reply that is not a non-empty Combine[] throws here and lands in the
                        // catch, which falls back to the events list.
                        Combine[] results = (Combine[]) msg.obj;
                        combine = results[0];

                        if (startupType != StartupType.normal) {
                            return;
                        }
                        goToOnStartEvent();

                    } catch (Exception e) {
                        if (startupType != StartupType.normal) {
                            return;
                        }
                        goToEvents();
                    }
                }

                // Participant reply for a push or deep-link start.
                if (msg.arg1 == 2) {
                    try {
                        // A null reply hides the label and asks again with the same comp and
                        // number while online; offline, the network receiver repeats the requests
                        // later.
                        if (msg.obj == null) {
                            connectionLabel.setVisibility(View.GONE);
                            if (NetworkManager.factory().isNetworkAvailable()) {
                                ApiManager.getParticipantWithCompLine(onStartComp, onStartNumber, handler, 2);
                            }
                            return;
                        }

                        HandlerResponse response = (HandlerResponse) msg.obj;
                        ParticipantWithCompLine result = (ParticipantWithCompLine) response.data;
                        if (intentToPersonalDone) {
                            return;
                        }
                        intentToPersonalDone = true;
                        Utils.displayPersonalPage(result.compline, result.participant, StartupActivity.this);
                    } catch (Exception e) {
                        // Without the personal page the start goes on as a normal one: the stored
                        // combine opens now, or when its reply comes.
                        startupType = StartupType.normal;
                        if (combine != null) goToOnStartEvent();
                    }
                }
            }
        };

        // A non-null result here makes performNetworkRequests treat the start as a push.
        pushMessage = PushNotificationManager.parsePush(getIntent().getExtras());

        // Offline, nothing is requested now; networkManagerReceiver calls performNetworkRequests
        // when the connection returns.
        if (NetworkManager.factory().isNetworkAvailable()) {
            performNetworkRequests();
        }

        if (noInternetView == null) {
            noInternetView = new NoInternetView(layout);
        }
    }

    /**
     * Runs from onCreate and on each reconnect. A push is checked first, a deep link only while
     * the type is still normal, and the combine is always requested last so it carries any comp
     * set above.
     */
    private void performNetworkRequests() {
        connectionLabel.setVisibility(View.VISIBLE);

        if (pushMessage != null) {
            startupType = StartupType.pushNotification;
            onStartComp = pushMessage.participant.comp;
            onStartNumber = pushMessage.participant.number;
            ApiManager.getParticipantWithCompLine(onStartComp, onStartNumber, handler, 2);
        }

        if (startupType == StartupType.normal) {
            //deep linking
            Uri linkUrl = getIntent().getData();

            if (linkUrl != null) {
                try {
                    // The "link" query value must contain "participant=" followed by comp and
                    // number separated by 'b'. For example, "participant=12b345" gives comp 12 and
                    // number 345. Any parse failure leaves startupType as normal and no comp set.
                    String[] linkParts = linkUrl.getQueryParameter("link").toString().split("participant=");
                    onStartComp = Integer.parseInt(linkParts[1].split("b")[0]);
                    onStartNumber = Integer.parseInt(linkParts[1].split("b")[1]);
                    startupType = StartupType.deepLink;
                    ApiManager.getParticipantWithCompLine(onStartComp, onStartNumber, handler, 2);
                } catch (Exception e) {
                    // Clearing the comp makes getCompSmart ask for the combine without a comp.
                    onStartComp = notAssigned;
                }
            }
        }
        getCompSmart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(StartupActivity.this).registerReceiver(
                networkManagerReceiver, new IntentFilter(Utils.BroadcastMessage.networkStateChanged.name()));
        // On a later resume after a push or deep link, the user is back from the personal page, so
        // the stored combine opens; after a normal start the screen finishes and the process
        // exits.
        if (start == false) {
            if (startupType != StartupType.normal) {
                startupType = StartupType.normal;
                pushMessage = null;
                goToOnStartEvent();
                return;
            }
            StartupActivity.this.finish();
            System.exit(0);
        }
        start = false;
        if (NetworkManager.factory().isNetworkAvailable()) {
            // noInternetView exists here because onCreate builds it before the first resume.
            noInternetView.hide();
        } else {
            noInternetView.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so network changes are handled only while this
        // screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.networkManagerReceiver);
    }


    private void goToEvents() {
        Intent intent = new Intent(this, EventActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the competition's main screen from the stored combine, passing its parts as JSON
     * strings; the union rolls extra is added only when present.
     */
    private void goToOnStartEvent() {

        if (intentToMainDone == true) {
            return;
        }
        intentToMainDone = true;

        if (combine== null){
            goToEvents();
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(combine.lineInMain[0]);
        String json2 = gson.toJson(combine.lineInComprolls);
        String json3 = gson.toJson(combine.compSections);

        intent.putExtra("MyObjectAsString", json);
        intent.putExtra("MyObjectAsString2", json2);
        intent.putExtra("MyObjectAsString3", json3);
        if (combine.unionRolls != null) {
            String json4 = gson.toJson(combine.unionRolls);
            intent.putExtra("MyObjectAsString4", json4);
        }

        intent.putExtra("hideBackBtn", true);

        startActivity(intent);
    }

    public void getCompSmart() {
        // With onStartComp 12 the request ends in "&organizer=other&comp=12"; without an assigned
        // comp it ends at "&organizer=other".
        String url = "https://www.racetiming.example/apis/getCombineRest/?restPassword=" + MyApplication.restPassword;
        url += "&organizer=other";

        if (onStartComp != notAssigned) {
            url += "&comp=" + onStartComp;
        }

        ApiManager.performRequest(url, null, handler, 1, ApiManager.RequestType.combine);

    }
    private final BroadcastReceiver networkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = NetworkManager.factory().isNetworkAvailable();
            // Only a change from the last known state acts, so repeated broadcasts with the same
            // state are ignored.
            if (isOnline == isConnected) {
                return;
            }

            isOnline = isConnected;

            if (isOnline == true) {
                performNetworkRequests();
                noInternetView.hide();
                return;
            }
            noInternetView.show();
        }
    };
}
