/*
 * Drives the virtual race feature. An ID number typed on the passport screen opens the race
 * screen, which asks for location access, records fixes sent as local broadcasts, keeps running
 * when the screen is reopened, and uploads or abandons the result. Each test starts an event and
 * hands the passport's result back to the main screen through the shadows. It then builds the race
 * screen from the intent that main started for a result. The static raceIntent is shared by the
 * helpers, and SharedPreferencesManager keeps the remembered ID between screens.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.services.LocationService;
import com.dravitro.ilank.a4sporttr.utils.Utils;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VirtualTest extends AppTest {

    /**
     * This ID opens bib 801 in event 150, the race the tests check.
     */
    private static final String knownId = "031000219";

    /**
     * Gives the message of the latest dialog, or null when none has been shown.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks a button of the latest dialog, then idles so the work the click posted runs before
     * the next assertion.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The passport screen the virtual race button opened, with the ID typed, handed back as the
     * activity manager would.
     */
    private static void enterId(MainActivity main, String idd) {
        // Clearing first makes the next started-for-result intent the passport one.
        shadowOf(main).clearNextStartedActivities();
        main.leadearsBtn.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PassportActivity passport = Robolectric.buildActivity(PassportActivity.class, started.intent).setup().get();
        passport.passportEditText.setText(idd);
        passport.continueBtn.performClick();
        // The passport screen finishes only once it accepts the ID, and receiveResult then
        // delivers its result code and intent to main's onActivityResult.
        assertTrue(passport.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(passport).getResultCode(), shadowOf(passport).getResultIntent());
    }

    /**
     * The intent of the latest race screen is set by race() and reused to build a second race
     * screen or to return a race result to main.
     */
    private static Intent raceIntent;

    /**
     * Main starts the race screen only after an asynchronous lookup, so the helper waits until the
     * queued intent targets VirtualActivity. It then consumes that intent, so the next call waits
     * for a fresh one.
     */
    private static ActivityController<VirtualActivity> race(MainActivity main) {
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null && shadowOf(main).peekNextStartedActivityForResult()
                .intent.getComponent().getClassName().equals(VirtualActivity.class.getName()));
        raceIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VirtualActivity.class, raceIntent).setup();
    }

    /**
     * Sends the fix broadcast that the race screen listens for. LocalBroadcastManager delivers on
     * the main looper, so idle runs the delivery before returning.
     */
    private static void location(double latitude, double longitude) {
        Intent fix = new Intent(Utils.BroadcastMessage.locationDidUpdate.name())
                .putExtra("latitude", latitude).putExtra("longitude", longitude);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(fix);
        idle();
    }

    @Test
    public void anIdNumberOpensTheRaceAndIsRemembered() {
        MainActivity main = openEvent("Virtual 5K Challenge 2025");
        assertEquals("מרוץ דיגיטלי", text(main.leadearsBtn));
        shadowOf(main).clearNextStartedActivities();
        main.leadearsBtn.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PassportActivity passport = Robolectric.buildActivity(PassportActivity.class, started.intent).setup().get();
        // With the field empty, continue leaves the passport screen open.
        passport.continueBtn.performClick();
        assertFalse(passport.isFinishing());
        passport.privacyPolicyBtn.performClick();
        Intent policy = shadowOf(passport).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("Privacy Policy", policy.getStringExtra("topTitleStr"));

        enterId(main, "999999998");
        // An unknown ID answers with a dialog after an asynchronous check, and no race opens.
        waitUntil(() -> alert() != null);
        assertEquals("user with id 999999998 is not exist", alert());

        // Location is granted first, so the known ID goes straight to the race screen without the
        // permission dialogs.
        grantLocation();
        enterId(main, knownId);
        VirtualActivity race = race(main).get();
        assertEquals("Ido Mizrahi", text(race.headerTextView));
        assertEquals("מספר חזה: 801", text(race.numberTextVie));
        assertEquals("מקצה: 5K virtual", text(race.heatTextView));
        // The accepted ID is remembered under the event's key "150-idd".
        assertEquals(knownId, SharedPreferencesManager.getString("150-idd"));

        // A second tap skips the passport and opens the race again, because race() only accepts a
        // VirtualActivity intent.
        main.leadearsBtn.performClick();
        race(main);
    }

    @Test
    public void anEventInRegistrationIsNotRaced() {
        MainActivity main = openEvent("Spring Run 2027");
        shadowOf(main).clearNextStartedActivities();
        main.leadearsBtn.performClick();
        // An event still in registration shows a dialog instead of starting any screen.
        assertEquals("אופציה זאת תיפתח ביום במרוץ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void theRaceAsksForLocationAndGoesOnWithoutGps() {
        MainActivity main = openEvent("Virtual 5K Challenge 2025");
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        enterId(main, knownId);
        VirtualActivity race = race(main).get();
        // With no permission yet, a disclosure dialog comes first, and its positive button starts
        // Dexter's permission screen.
        assertEquals("this app collects location data to record your race route even when the app is closed", alert());
        press(AlertDialog.BUTTON_POSITIVE);

        Intent dexter = shadowOf(race).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        grantLocation();
        // The grant is set on the app and then delivered to Dexter by hand, as the system would
        // after the user answers.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> "הדלק את ה gps כדי למדוד מרחק ולהציג מפה".equals(alert()));
        // With GPS off the screen prompts, and declining still lets the race start.
        press(AlertDialog.BUTTON_NEGATIVE);

        race.startBtn.performClick();
        assertEquals("STOP", text(race.startBtn));

        VirtualActivity again = Robolectric.buildActivity(VirtualActivity.class, raceIntent).setup().get();
        // A second screen built while the race runs prompts again, and accepting opens the
        // location settings for a result.
        waitUntil(() -> "הדלק את ה gps כדי למדוד מרחק ולהציג מפה".equals(alert()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void startLockLocationsStopAndUpload() throws Exception {
        grantLocation();
        MainActivity main = openEvent("Virtual 5K Challenge 2025");
        enterId(main, knownId);
        VirtualActivity race = race(main).get();

        race.startBtn.performClick();
        assertEquals("STOP", text(race.startBtn));
        // Start resets the clock to 00:00:00, starts LocationService and shows the lock icon.
        assertEquals("00:00:00", text(race.clockTextView));
        assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.lock, shadowOf(race.lockBtn.getDrawable()).getCreatedFromResId());

        // While locked, a second press does not stop the race. The lock button animates and a
        // toast asks for the lock to be opened.
        race.startBtn.performClick();
        assertEquals("STOP", text(race.startBtn));
        assertNotNull(race.lockBtn.getAnimation());
        assertEquals("יש לפתוח את מנעול האבטחה", ShadowToast.getTextOfLatestToast());

        location(32.0800, 34.7800);
        location(32.0810, 34.7800);
        // The first two fixes are about 111 m apart, since 0.001° of latitude is about 111 m, yet
        // the distance stays 0.00 km. After the third fix, sent after the 10.1 s wait, only two
        // locations are stored, so one of the first two is not counted.
        assertEquals("0.00 km", text(race.distanceTextView));
        Thread.sleep(10100);
        location(32.0900, 34.7800);
        assertEquals(2, SqliteDB.getInstance().getLocations(150, 801).length);
        // The third fix is about 1.1 km north of the first, so the distance no longer reads 0.00.
        assertFalse(text(race.distanceTextView).startsWith("0.00"));

        race.lockBtn.performClick();
        race.startBtn.performClick();
        assertEquals("START", text(race.startBtn));
        assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Unlocking lets stop end the race and stop the service. The result reads 00:00:1x because
        // the 10.1 s wait is the bulk of the elapsed time.
        assertTrue(text(race.resultTextView).startsWith("תוצאה: 00:00:1"));
        assertEquals("האם להעלות תוצאה לשרת?", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> "result ulploaded successfully!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        String score = text(race.clockTextView);

        // The uploaded route reaches the server, whose map page contains the last latitude, 32.09.
        assertTrue(fetch("https://www.racetiming.example/personal/personalMap?comp=150&number=801").contains("32.09"));
        main.ResultBtn.performClick();
        ResultActivity results = opened(main, ResultActivity.class);
        // The results list eventually shows bib 801 with the same score the clock displayed.
        waitUntil(() -> results.lineInEnrollment != null && Arrays.stream(results.lineInEnrollment).anyMatch(l -> l.number == 801 && l.score.equals(score)));
    }

    @Test
    public void aRaceGoesOnWhenTheScreenIsOpenedAgain() throws Exception {
        grantLocation();
        MainActivity main = openEvent("Virtual 5K Challenge 2025");
        enterId(main, knownId);
        ActivityController<VirtualActivity> first = race(main);
        first.get().startBtn.performClick();
        location(32.0800, 34.7800);
        // Destroying the screen does not end the race, since the service and the stored locations
        // outlive it.
        first.pause().stop().destroy();

        main.leadearsBtn.performClick();
        VirtualActivity again = race(main).get();
        assertEquals("STOP", text(again.startBtn));
        assertEquals(R.mipmap.lock, shadowOf(again.lockBtn.getDrawable()).getCreatedFromResId());
        // The reopened screen resumes the running race: still stopping, still locked, a clock
        // under ten seconds and the one fix already stored.
        assertTrue(text(again.clockTextView).startsWith("00:00:0"));
        assertEquals(1, SqliteDB.getInstance().getLocations(150, 801).length);
        Thread.sleep(10100);
        location(32.0810, 34.7800);
        // After another 10.1 s a new fix is stored again, so the count goes from one to two.
        assertEquals(2, SqliteDB.getInstance().getLocations(150, 801).length);
    }

    @Test
    public void afterTheRaceTheMapResultsPersonalPageAndLogOut() {
        grantLocation();
        MainActivity main = openEvent("Virtual 5K Challenge 2025");
        enterId(main, knownId);
        VirtualActivity race = race(main).get();
        race.startBtn.performClick();
        race.lockBtn.performClick();
        race.startBtn.performClick();
        // Declining the upload still ends the race and shows the map button.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, race.mapBtn.getVisibility());

        race.mapBtn.performClick();
        assertEquals("https://www.racetiming.example/personal/personalMap?comp=150&number=801&clean=1",
                shadowOf(race).getNextStartedActivity().getStringExtra("url"));

        race.goToPersonalBtn.performClick();
        assertEquals(801, opened(race, PersonalActivity.class).participant.number);

        race.goToResultsBtn.performClick();
        assertTrue(race.isFinishing());
        // The results button finishes the race screen. The code it returns makes main open the
        // results screen.
        shadowOf(main).receiveResult(raceIntent, shadowOf(race).getResultCode(), null);
        assertEquals(ResultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.leadearsBtn.performClick();
        VirtualActivity again = race(main).get();
        again.logOutBtn.performClick();
        assertTrue(again.isFinishing());
        // Logging out finishes the screen and forgets the ID, so the next tap asks for it again on
        // the passport screen.
        assertNull(SharedPreferencesManager.getString("150-idd"));
        shadowOf(main).clearNextStartedActivities();
        main.leadearsBtn.performClick();
        assertEquals(PassportActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
