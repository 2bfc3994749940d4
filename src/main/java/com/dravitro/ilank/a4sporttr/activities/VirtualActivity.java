/*
 * Runs a virtual race for one participant. The view model arrives as JSON in the intent and is
 * given this activity as its delegate. The buttons call into the model, and the model calls back
 * through the delegate methods to update the start button, clock, distance, result, lock icon and
 * map button, and to start or stop LocationService. While the screen is alive, location broadcasts
 * are passed to the model. At creation it first makes sure location permission is granted, then
 * offers to turn GPS on.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.enums.RaceState;
import com.dravitro.ilank.a4sporttr.interfaces.VirtualViewModelDelegate;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.services.LocationService;
import com.dravitro.ilank.a4sporttr.utils.PermissionManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;
import com.dravitro.ilank.a4sporttr.viewmodels.VirtualViewModel;

import java.util.Locale;
import java.util.function.Function;

public class VirtualActivity extends BaseActivity implements VirtualViewModelDelegate {

    TextView headerTextView;
    TextView numberTextVie;
    TextView heatTextView;
    TextView resultTextView;
    Button uploadResultBtn;
    TextView clockTextView;
    Button startBtn;
    Button mapBtn;
    Button logOutBtn;
    ImageButton lockBtn;
    /**
     * Built in onCreate before any listener, receiver or callback can use it.
     */
    VirtualViewModel virtualViewModel;
    /**
     * Last lock toast, kept so a new shake cancels it rather than queueing another.
     */
    private Toast toast;
    Button goToResultsBtn;
    Button goToPersonalBtn;
    TextView distanceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual);

        //view based on base
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);

        //view set
        headerTextView = findViewById(R.id.headerTextView);
        numberTextVie = findViewById(R.id.numberTextVie);
        heatTextView = findViewById(R.id.heatTextView);
        resultTextView = findViewById(R.id.resultTextView);
        uploadResultBtn = findViewById(R.id.uploadResultBtn);
        clockTextView = findViewById(R.id.clockTextView);
        startBtn = findViewById(R.id.startBtn);
        mapBtn = findViewById(R.id.mapBtn);
        logOutBtn = findViewById(R.id.logOutBtn);
        lockBtn = findViewById(R.id.lockBtn);
        goToResultsBtn = findViewById(R.id.goToResultsBtn);
        goToPersonalBtn = findViewById(R.id.goToPersonalBtn);
        distanceTextView = findViewById(R.id.distanceTextView);

        Gson gson = new Gson();
        String virtualViewModelStr = getIntent().getStringExtra("virtualViewModelStr");
        // The model comes as JSON under "virtualViewModelStr", the same key VideoActivity
        // forwards.
        virtualViewModel = gson.fromJson(virtualViewModelStr, VirtualViewModel.class);

        //delegate setup
        virtualViewModel.setDelegate(this);

        //set data
        topTitle.setText(virtualViewModel.compline.description);

        headerTextView.setText(virtualViewModel.participant.getFullNAme());
        numberTextVie.setText("מספר חזה: " + virtualViewModel.participant.number);
        heatTextView.setText("מקצה: " + virtualViewModel.participant.RollName);

        uploadResultBtn.setOnClickListener(v -> {
            virtualViewModel.uploadResult();
        });

        startBtn.setOnClickListener(v -> {
            virtualViewModel.startBtnClicked();
        });

        // Builds the personal map address from comp and number; comp 12 and number 345 give
        // "personalMap?comp=12&number=345&clean=1".
        mapBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "https://www.racetiming.example/personal/personalMap?";
            url += "comp=" + virtualViewModel.compline.comp;
            url += "&number=" + virtualViewModel.participant.number;
            url += "&clean=1";
            intent.putExtra("url", url);
            intent.putExtra("topTitleStr", virtualViewModel.compline.description);
            startActivity(intent);
        });

        logOutBtn.setOnClickListener(v -> {
            // Removes the stored value for key "<comp>-idd", for example "12-idd", before closing
            // the screen.
            SharedPreferencesManager.deleteKey(virtualViewModel.compline.comp + "-idd");
            finish();
        });

        lockBtn.setOnClickListener(v -> {
            virtualViewModel.lockBtnClicked();
        });

        goToResultsBtn.setOnClickListener(v -> {
            // The result code tells the calling activity to show results once this screen closes.
            setResult(MainActivity.RESULT_GO_TO_RESULTS);
            finish();
        });

        goToPersonalBtn.setOnClickListener(v -> {
            virtualViewModel.goToPeresonal();
        });

        // Without permission, an explanation alert leads to the request, and the GPS check happens
        // only after a grant; the return skips the check below.
        if (PermissionManager.isGpsPermission() == false) {
            Utils.displayAlert(this, "", "this app collects location data to record your race route even when the app is closed", v -> {
                askLocationPermission();
                return null;
            });
            return;
        }

        // The outcome is not used here; the call only offers to turn GPS on.
        turnOnGpsIfNeeded(b -> {

            return null;
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        virtualViewModel.onResume();

        // Location broadcasts are passed to the view model as latitude and longitude. The receiver
        // stays through pauses, so it is taken off first rather than added twice.
        LocalBroadcastManager.getInstance(VirtualActivity.this).unregisterReceiver(locationUpdateReceiver);
        LocalBroadcastManager.getInstance(VirtualActivity.this).registerReceiver(
                locationUpdateReceiver, new IntentFilter(Utils.BroadcastMessage.locationDidUpdate.name()));
    }

    /**
     * Requests fine location through Dexter; only a grant goes on to the GPS check, while denial
     * and rationale do nothing.
     */
    private void askLocationPermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        turnOnGpsIfNeeded(b -> {
                            return null;
                        });
                    }

                    // Opens this app's system settings page when passed true, and does nothing on
                    // false.
                    private Void openSettingsIfNotGranted(Boolean isOK) {
                        if (isOK == false) {
                            return null;
                        }
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        return null;
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {}

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {}

                }).check();
    }

    /**
     * Calls onResult with true when GPS is already on or is on after returning from settings. It
     * calls with false when the user declines or returns with it off. An exception is printed and
     * onResult is not called.
     */
    private void turnOnGpsIfNeeded(Function<Boolean, Void> onResult) {
        try {
            if (PermissionManager.isGpsTurnedOn()) {
                onResult.apply(true);
                return;
            }

            Utils.displayAlertQuestion(this, "הדלקת gps", "הדלק את ה gps כדי למדוד מרחק ולהציג מפה", "הדלקת gps", "המשך ללא מפה", b -> {
                // A false answer reports false without opening the location settings.
                if (b == false) {
                    onResult.apply(false);
                    return null;
                }
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The screen has started by now, so the launcher is registered with the registry
                // directly; the lifecycle-bound form throws once the screen is started.
                getActivityResultRegistry().register("gpsSettings", new ActivityResultContracts.StartActivityForResult(), result -> {
                    try {
                        // The activity result itself is not read; GPS state is checked again after
                        // returning.
                        if (PermissionManager.isGpsTurnedOn()) {
                            onResult.apply(true);
                            return;
                        }

                        onResult.apply(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).launch(intent);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(VirtualActivity.this).unregisterReceiver(locationUpdateReceiver);
    }

    private final BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0.
            double latitude = intent.getDoubleExtra("latitude", 0);
            double longitude = intent.getDoubleExtra("longitude", 0);

            virtualViewModel.locationRecieved(latitude, longitude);
        }
    };

    @Override
    public void updateStartBtnUI(RaceState state) {
        // Only the running state shows STOP; any other state shows START.
        if (state == RaceState.runing) {
            startBtn.setText("STOP");
            startBtn.setBackgroundResource(R.drawable.ciecle_leading);
        } else {
            startBtn.setText("START");
            startBtn.setBackgroundResource(R.drawable.ciecle_green);
        }
    }

    @Override
    public void upateResultLabel(String result) {
        resultTextView.setText("תוצאה: " + result);
    }

    @Override
    public void askUserForUploadResult() {
        Utils.displayAlertQuestion(this, "העלאת תוצאה לשרת", "האם להעלות תוצאה לשרת?", "כן", "לא", b -> {
            if (b) {
                virtualViewModel.uploadResult();
            }
            return null;
        });
    }

    @Override
    public void setUploadBtnUI(boolean hide) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE used for the map button.
        int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        uploadResultBtn.setVisibility(visibility);
    }

    @Override
    public void setClockLabel(String text) {
        clockTextView.setText(text);
    }

    @Override
    public void displayAlert(String title, String message) {
        Utils.displayAlert(this, title, message);
    }

    @Override
    public void showMapBtn() {
        mapBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMapBtn() {
        mapBtn.setVisibility(View.GONE);
    }

    @Override
    public void startLocationService() {
        startService(new Intent(this, LocationService.class));
    }

    @Override
    public void stopLocationService() {
        stopService(new Intent(this, LocationService.class));
    }

    @Override
    public void lock() {
        lockBtn.setImageResource(R.mipmap.lock);
    }

    @Override
    public void unlock() {
        lockBtn.setImageResource(R.mipmap.unlock);
    }

    @Override
    public void shakeLock() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        lockBtn.startAnimation(animation);

        // Cancelling the previous toast keeps repeated shakes from queueing messages.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(this, "יש לפתוח את מנעול האבטחה", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void updateDistanceLabel(Double distance) {
        // Two decimals in the device locale: 3.14159 shows as "3.14 km", or "3,14 km" in locales
        // using a comma.
        String distanceStr = String.format(Locale.getDefault(), "%.2f", distance);
        distanceTextView.setText(distanceStr + " km");
    }

    @Override
    public void pushPersonal(LineInEnrollment enrollment) {
        // Opens the personal page for the given enrollment within this competition's compline.
        Utils.displayPersonalPage(virtualViewModel.compline, enrollment, this);
    }

    /**
     * Both animation methods pass to BaseActivity's implementation so the model can drive it
     * through the delegate.
     */
    @Override
    public void stopAnimate() {
        super.stopAnimate();
    }

    @Override
    public void startAnimate() {
        super.startAnimate();
    }
}
