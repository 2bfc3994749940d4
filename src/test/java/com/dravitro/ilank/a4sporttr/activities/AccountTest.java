/*
 * Robolectric tests of the account flows, from login and sign-up through the personal area and a
 * club's athlete list. Small helpers open the login screen, log in, read the latest alert and type
 * or pick in a form's rows. Each test drives the screens as a user would, waits on the main looper
 * until the server's answers have landed, then asserts on what is shown or stored in the user
 * object.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static com.dravitro.ilank.a4sporttr.activities.PersonalTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.MySportahimActivity;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.NarrowParticipant;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class AccountTest extends AppTest {

    /**
     * Opens the login screen from the home screen's login button and waits until it has started.
     */
    private static LoginActivity login(MainActivity main) {
        main.loginBtn.performClick();
        return opened(main, LoginActivity.class);
    }

    /**
     * Fails after the 20 s limit of waitUntil unless the credentials are accepted, because it
     * waits for the personal area to open from the login screen.
     */
    private static ZoneAreaActivity loggedIn(MainActivity main, String username, String password) {
        LoginActivity login = login(main);
        login.usernameEditText.setText(username);
        login.passwordEditText.setText(password);
        login.loginBtn.performClick();
        return opened(login, ZoneAreaActivity.class);
    }

    /**
     * Null until a dialog has been shown, so tests can poll it with waitUntil while a server
     * answer is pending.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * row lays the form out first, so the row's view holder exists even if it was off screen.
     */
    private static void type(RecyclerView form, int position, String text) {
        row(form, position).<EditText>findViewById(R.id.fieldEditText).setText(text);
    }

    /**
     * Picks from a spinner of the form's row as a user does, with the row scrolled into view.
     */
    private static void pick(RecyclerView form, int position, int spinner, int item) {
        // Scrolling alone does not bind the row; waitUntil idles the main looper until the holder
        // appears.
        form.scrollToPosition(position);
        waitUntil(() -> form.findViewHolderForAdapterPosition(position) != null);
        form.findViewHolderForAdapterPosition(position).itemView.<Spinner>findViewById(spinner).setSelection(item);
        // Runs pending main-looper work so the selection's effect is in place before the test goes
        // on.
        idle();
    }

    @Test
    public void logsInAndOutFromTheHomeScreen() {
        // The controller is kept so the home screen can be paused and resumed after login.
        ActivityController<MainActivity> home = startAppController();
        MainActivity main = home.get();
        assertEquals(" שלום אורח", text(main.userTextView));

        LoginActivity login = login(main);
        login.usernameEditText.setText("daniel");
        login.passwordEditText.setText("wrong-password");
        // A wrong password must give an alert and start no screen.
        login.loginBtn.performClick();
        waitUntil(() -> alert() != null);
        assertEquals("check the password and username you entered", alert());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.passwordEditText.setText("runner2026");
        login.loginBtn.performClick();
        ZoneAreaActivity zone = opened(login, ZoneAreaActivity.class);
        assertEquals("Daniel Cohen", text(zone, R.id.topTitle));

        // The home screen only shows the logged-in state after it is resumed, as when the user
        // returns to it.
        home.pause().resume();
        assertEquals("Daniel שלום", text(main.userTextView));
        assertEquals("איזור אישי", text(main.loginBtn));
        assertEquals(View.VISIBLE, main.logOutBtn.getVisibility());
        // Once logged in, the same button leads straight to the personal area instead of the login
        // screen.
        main.loginBtn.performClick();
        assertEquals(ZoneAreaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logging out restores the greeting shown before login and hides the logout button at
        // once, with no resume.
        main.logOutBtn.performClick();
        assertEquals(" שלום אורח", text(main.userTextView));
        assertEquals("התחבר", text(main.loginBtn));
        assertEquals(View.GONE, main.logOutBtn.getVisibility());
    }

    @Test
    public void signsUpWithAValidFormOnly() {
        LoginActivity login = login(startApp());
        login.signUpBtn.performClick();
        SignUpActivity signUp = opened(login, SignUpActivity.class);
        RecyclerView form = signUp.recyclerView;
        // Sign-up has nine rows; the edit form below has eight.
        assertEquals(9, count(form));
        // Masking with TYPE_MASK_CLASS drops variation flags, e.g. TYPE_CLASS_TEXT with an email
        // variation still gives TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT, row(form, 3).<EditText>findViewById(R.id.fieldEditText).getInputType() & InputType.TYPE_MASK_CLASS);

        type(form, 0, "M");
        // The alert is read without waiting, so a one-letter first name is rejected before any
        // request is sent.
        signUp.sendBtn.performClick();
        assertEquals("שם פרטי חייב להיות לפחות 2 תווים ורק אותיות ומספרים", alert());

        type(form, 0, "Maya");
        type(form, 1, "Levin");
        // Item 30 of the birth spinner is checked below as the current year minus 30, so item i
        // stands for i years back.
        pick(form, 2, R.id.spinnerBirth, 30);
        type(form, 3, "maya@example.com");
        type(form, 4, "123456782");
        type(form, 5, "Harbor Runners");
        // Item 1 is checked below against agudaTti[1], so the club spinner follows agudaTti's
        // order.
        pick(form, 6, R.id.spinnerAguda, 1);
        // A taken username is only refused after the server answers, hence the wait, and no screen
        // opens.
        type(form, 7, "daniel");
        type(form, 8, "strongpass1");
        signUp.sendBtn.performClick();
        waitUntil(() -> "username already exists".equals(alert()));
        assertNull(shadowOf(signUp).getNextStartedActivity());

        type(form, 7, "maya2026");
        signUp.sendBtn.performClick();
        ZoneAreaActivity zone = opened(signUp, ZoneAreaActivity.class);
        assertEquals("Maya Levin", text(zone, R.id.topTitle));
        assertEquals("" + (java.time.Year.now().getValue() - 30), "" + User.factory().getBirth());
        assertEquals(MyApplication.agudaTti[1].aguda, (int) User.factory().getAguda());
    }

    @Test
    public void editsTheClubOfTheDetailsKeptSinceTheLastStart() throws Exception {
        ZoneAreaActivity zone = loggedIn(startApp(), "daniel", "runner2026");
        // Drops the user object built at login, so the edit screen has to get the details again,
        // as after a restart.
        forget(User.class, "shared");
        zone.findViewById(R.id.editBtn).performClick();
        SignUpActivity edit = opened(zone, SignUpActivity.class);
        RecyclerView form = edit.recyclerView;
        assertEquals(8, count(form));
        assertEquals("daniel@example.com", text(row(form, 3).findViewById(R.id.fieldEditText)));
        // The first field cannot be changed while editing.
        assertFalse(row(form, 0).findViewById(R.id.fieldEditText).isEnabled());
        Spinner aguda = row(form, 6).findViewById(R.id.spinnerAguda);
        assertEquals(View.VISIBLE, aguda.getVisibility());

        // Picks index 1 when agudaTti[0] is club 2, else index 0, so the chosen club is never 2,
        // the value set below; e.g. agudaTti[0].aguda == 2 gives other = 1.
        int other = MyApplication.agudaTti[0].aguda == 2 ? 1 : 0;
        pick(form, 6, R.id.spinnerAguda, other);
        edit.sendBtn.performClick();
        // The edit screen closes itself once the change is saved.
        waitUntil(edit::isFinishing);
        assertEquals(MyApplication.agudaTti[other].aguda, (int) User.factory().getAguda());

        // Setting club 2 locally and reading the user back proves the server kept the edited club,
        // since the read must overwrite the 2.
        User.factory().setAguda(2);
        // A one-element array lets the callback lambda set a flag the test can poll.
        boolean[] read = {false};
        ApiManager.getUserData(done -> {
            read[0] = true;
            return null;
        }, error -> null);
        waitUntil(() -> read[0]);
        assertEquals(MyApplication.agudaTti[other].aguda, (int) User.factory().getAguda());
    }

    @Test
    public void thePersonalAreaHandsTheHistoryToItsScreens() {
        ZoneAreaActivity zone = loggedIn(startApp(), "daniel", "runner2026");
        zone.findViewById(R.id.resultsBtn).performClick();
        HistoryResultsActivity results = opened(zone, HistoryResultsActivity.class);
        assertEquals("Daniel Cohen", text(results, R.id.topTitle));
        // Five results must arrive before the row can be tapped.
        waitUntil(() -> count(results.recyclerView) == 5);

        waitUntil(() -> count(zone.yearsRecycler) == 3);
        // Year rows count results per year; the second row is the year 2025 with three results.
        assertEquals("2025", text(row(zone.yearsRecycler, 1).findViewById(R.id.yearTextView)));
        assertEquals("3", text(row(zone.yearsRecycler, 1).findViewById(R.id.countTextView)));

        row(results.recyclerView, 0).performClick();
        PersonalActivity page = opened(results, PersonalActivity.class);
        // Tapping a result opens that participant's page, with the number after the name.
        assertEquals("Daniel Cohen  #160", text(page.nameTextView));

        zone.findViewById(R.id.imagesBtn).performClick();
        HistoryImagesActivity images = opened(zone, HistoryImagesActivity.class);
        assertEquals(4, count(images.recyclerView));
        row(images.recyclerView, 0).performClick();
        // Only the screen that a tapped image opens is checked.
        Intent slider = shadowOf(images).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), slider.getComponent().getClassName());

        zone.findViewById(R.id.videosBtn).performClick();
        HistoryVidoesActivity videos = opened(zone, HistoryVidoesActivity.class);
        assertEquals(3, count(videos.recyclerView));
        row(videos.recyclerView, 0).performClick();
        Intent played = shadowOf(videos).getNextStartedActivity();
        // The tapped video's address is handed to the player screen as the url extra.
        assertEquals("http://www.media.example/video/videoapp/4120/160.mp4", played.getStringExtra("url"));
        // The player screen is built from that same intent, and its web view must run JavaScript.
        assertTrue(Robolectric.buildActivity(WebVideoActivity.class, played).setup().get().webview.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void theHistoryScreensShowAHistoryThatComesWhileTheyAreAway() {
        MainActivity main = startApp();
        Intent waiting = new Intent().putExtra("fullName", "Daniel Cohen");
        // Each history screen is created, paused and resumed before login, so it is up with no
        // history yet and must pick it up when the login brings it.
        HistoryResultsActivity results = Robolectric.buildActivity(HistoryResultsActivity.class, waiting).setup().pause().resume().get();
        HistoryImagesActivity images = Robolectric.buildActivity(HistoryImagesActivity.class, waiting).setup().pause().resume().get();
        HistoryVidoesActivity videos = Robolectric.buildActivity(HistoryVidoesActivity.class, waiting).setup().pause().resume().get();
        loggedIn(main, "daniel", "runner2026");
        waitUntil(() -> count(results.recyclerView) == 5);
        // Images and videos are checked without their own wait, so they are expected by the time
        // the results have arrived.
        assertEquals(4, count(images.recyclerView));
        assertEquals(3, count(videos.recyclerView));
    }

    @Test
    public void theIdPhotoIsShownAndReplacedFromTheCamera() {
        ZoneAreaActivity zone = loggedIn(startApp(), "daniel", "runner2026");
        // The current ID photo must be fetched and shown before it is replaced.
        waitUntil(() -> zone.idd != null && zone.iddImageView.getDrawable() != null);
        // Camera permission is granted beforehand so the photo button goes straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        zone.findViewById(R.id.photoBtn).performClick();
        // The photo button started an activity for a result; it is answered with RESULT_OK and a
        // 30×40 bitmap in the data extra.
        ShadowActivity.IntentForResult camera = shadowOf(zone).getNextStartedActivityForResult();
        shadowOf(zone).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        // imageV reaching 1 shows the new photo was taken in.
        waitUntil(() -> User.factory().getImageV() == 1);
    }

    @Test
    public void aUserWithANameInAnotherScriptIsAskedOnceForItInEnglish() {
        MainActivity main = startApp();
        ZoneAreaActivity zone = loggedIn(main, "noa", "swimmer2026");
        // Logging in with this user brings up a prompt for the first name in English.
        assertEquals("first name in English", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The two answers become first_name2 and last_name2, checked below.
        answer("Noa");
        answer("Levi");
        waitUntil(() -> "Noa".equals(User.factory().getFirst_name2()));
        assertEquals("Levi", User.factory().getLast_name2());
        // Clears the recorded dialogs so the null check below only sees dialogs shown after this
        // point.
        ShadowAlertDialog.reset();

        zone.finish();
        main.loginBtn.performClick();
        opened(main, ZoneAreaActivity.class);
        // Opening the personal area again must not ask a second time.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSquaresLinkOutOpenAnEventOrShowTheirChildren() {
        ZoneAreaActivity zone = loggedIn(startApp(), "daniel", "runner2026");
        // The squares must be loaded and shown before they can be tapped.
        waitUntil(() -> count(zone.squaresRecycler) == 3);
        waitUntil(() -> zone.squaresRecycler.getVisibility() == View.VISIBLE);

        // The first square opens a web page with its own url.
        row(zone.squaresRecycler, 0).performClick();
        Intent link = shadowOf(zone).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://www.timing-live.example/registration/preHome2?event=170", link.getStringExtra("url"));

        row(zone.squaresRecycler, 1).performClick();
        // The second square opens an event's home screen.
        assertEquals("Harbor Night Run 2026", text(opened(zone, MainActivity.class), R.id.topTitle));

        row(zone.squaresRecycler, 2).performClick();
        // The third square replaces the list with its two children in the same recycler.
        waitUntil(() -> count(zone.squaresRecycler) == 2);
    }

    @Test
    public void theClubsAthletesOpenTheirOwnAreas() throws Exception {
        ZoneAreaActivity zone = loggedIn(startApp(), "daniel", "runner2026");
        zone.findViewById(R.id.athletesBtn).performClick();
        MySportahimActivity club = opened(zone, MySportahimActivity.class);
        assertEquals("Harbor Tri Club", text(club, R.id.topTitle));
        RecyclerView athletes = club.findViewById(R.id.recyclerView);
        waitUntil(() -> count(athletes) == 3);
        assertEquals("אורי שמיר", text(row(athletes, 0).findViewById(R.id.nameTextView)));
        // Sort option 2 changes the order; the test waits until a known athlete is first.
        club.<Spinner>findViewById(R.id.spinnerSort).setSelection(2);
        waitUntil(() -> text(row(athletes, 0).findViewById(R.id.nameTextView)).equals("Daniel Cohen"));
        View first = row(athletes, 0);
        String name = text(first.findViewById(R.id.nameTextView));

        first.performClick();
        ZoneAreaActivity athlete = opened(club, ZoneAreaActivity.class);
        assertEquals(name, text(athlete, R.id.topTitle));
        // Another athlete's area is opened read-only, with the edit button gone.
        assertEquals(View.GONE, athlete.findViewById(R.id.editBtn).getVisibility());
        waitUntil(() -> count(athlete.yearsRecycler) > 0);
        assertNotNull(athlete.history);

        // Builds 40 athletes: i from 0 to 19 gives Runner10 to Runner29, i from 20 to 39 gives the
        // Hebrew-letter names 10 to 29; the +10 keeps every suffix two digits, so text order
        // matches number order.
        JSONArray forty = new JSONArray();
        for (int i = 0; i < 40; i++) {
            forty.put(new JSONObject().put("comp", 120).put("number", i).put("Fname", "Levi")
                    .put("Pname", (i < 20 ? "Runner" : "רץ") + (10 + i % 20)).put("birth", "1990"));
        }
        // The screen's athlete list is replaced by reflection so the sort can be checked on a
        // known list.
        Field athletes40 = MySportahimActivity.class.getDeclaredField("narrowParticipants");
        athletes40.setAccessible(true);
        athletes40.set(club, NarrowParticipant.initFromJsArray(forty));
        // Re-selecting sort 0 re-sorts the replaced list and refreshes the adapter to 40 rows.
        club.<Spinner>findViewById(R.id.spinnerSort).setSelection(0);
        waitUntil(() -> count(athletes) == 40);
        NarrowParticipant[] sorted = (NarrowParticipant[]) athletes40.get(club);
        // Sort 0 puts the Hebrew-letter names before the Latin ones, each half in order, so index
        // 0 and index 20 each hold a suffix of 10.
        assertEquals("רץ10", sorted[0].Pname);
        assertEquals("Runner10", sorted[20].Pname);
    }
}
