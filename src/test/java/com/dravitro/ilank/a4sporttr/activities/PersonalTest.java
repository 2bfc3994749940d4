/*
 * Drives a participant's personal page through the app's real screens under Robolectric. The
 * helpers open the results list from the home screen, search it for one number and tap the row
 * that remains. Each test then checks what the page shows or does: result, places, penalty and
 * heat text; heats and splits loaded when the page is opened from the app-wide search; the splits
 * graph toggle; the finish estimate built from intent extras; union places; the favourite star and
 * its cap of ten; a self-reported result written back to the results; sharing; and starting the
 * app from a link or a tapped push.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.SplitsGraphAdapter;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

public class PersonalTest extends AppTest {

    /**
     * The results of the event's home screen, with the participant of that number tapped.
     */
    static PersonalActivity personalFromResults(MainActivity main, int number) {
        // The activity this click starts is taken as the results screen, and tapped then searches
        // inside it.
        main.ResultBtn.performClick();
        return tapped(opened(main, ResultActivity.class), number);
    }

    /**
     * The personal page of the participant of that number, found with the results' search box.
     */
    static PersonalActivity tapped(ResultActivity results, int number) {
        // lineInEnrollment is null until the first load finishes, and the next wait reads its
        // length, so it would fail without this step.
        waitUntil(() -> results.lineInEnrollment != null);
        // Concatenating with an empty string turns the number into search text, so 137 becomes
        // "137".
        results.EditSearch.setText("" + number);
        // Search runs as the text changes, so the wait checks that the first row is this very
        // participant before row 0 is tapped.
        waitUntil(() -> results.lineInEnrollment.length > 0 && results.lineInEnrollment[0].number == number);
        // Taps row 0 with position 0 and id 0, which starts the personal page for the one
        // participant left in the list.
        results.listView.performItemClick(row(results.listView, 0), 0, 0);
        return opened(results, PersonalActivity.class);
    }

    /**
     * Types into the latest alert dialog, whose view must be an EditText, presses its positive
     * button, then idles so the work the button starts has run before the test reads the outcome.
     */
    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsTheParticipantsResultAndPlaces() {
        PersonalActivity page = personalFromResults(startApp(), 137);
        assertEquals("Lior Golan  #137", text(page.nameTextView));
        assertEquals("00:34:24", text(page.resultTextView));
        assertEquals("מקום גברים: 1   מקום בקטגוריה: 1", text(page.placesTextView));
        assertEquals("10K   Men 18-39", text(page.heatTextView));
        assertEquals("Harbor Night Run 2026", text(page, R.id.topTitle));
        // This participant has no penalty, so the penalty line must be hidden rather than shown
        // empty.
        assertEquals(View.GONE, page.penaltyTextView.getVisibility());
    }

    @Test
    public void showsThePenaltyWithItsKind() {
        // Participant 310 of this event carries a penalty; its text joins the added amount and the
        // leg it applies to.
        PersonalActivity page = personalFromResults(openEvent("Lakeside Sprint Triathlon 2025"), 310);
        assertEquals(View.VISIBLE, page.penaltyTextView.getVisibility());
        assertEquals("+30 ריצה", text(page.penaltyTextView));
    }

    @Test
    public void fetchesTheHeatsAndSplitsItDidNotComeWith() {
        MainActivity main = startApp();
        // The page is opened from the app-wide search instead of the results list; the waits below
        // cover the heat and splits the page loads after it opens.
        main.searchBtn.performClick();
        BigSearchActivity search = opened(main, BigSearchActivity.class);
        search.<EditText>findViewById(R.id.EditSearch).setText("Cohen");
        // Five rows must match the surname before the first one is tapped.
        waitUntil(() -> count(search.listView) == 5);
        search.listView.performItemClick(row(search.listView, 0), 0, 0);
        PersonalActivity page = opened(search, PersonalActivity.class);

        waitUntil(() -> text(page.heatTextView).startsWith("10K"));
        waitUntil(() -> count(page.splitsListView) == 4);
        View split = row(page.splitsListView, 0);
        assertEquals("3K", text(split.findViewById(R.id.splitNameTextView)));
        // The first split's shown race time must be the very text held in the view model.
        assertEquals(page.viewModel.lineInChipAllTimes[0].raceTime, text(split.findViewById(R.id.raceTimeTextView)));
        // Stored times can carry hundredths, as in "08:10:00.00", so only the leading hh:mm:ss is
        // compared.
        assertTrue(page.viewModel.lineInChipAllTimes[3].raceTime.startsWith("00:47:31"));
    }

    @Test
    public void theSplitsGraphMarksTheFastestAndSlowestLegs() {
        MainActivity main = startApp();
        // The home screen's estimation lines are loaded before the results are opened, so the page
        // is built after they are present.
        waitUntil(() -> main.lineInEstimation != null);
        PersonalActivity page = personalFromResults(main, 137);
        assertEquals(View.VISIBLE, page.graphBtn.getVisibility());
        assertEquals("3K", text(row(page.splitsListView, 0).findViewById(R.id.distanceTextView)));

        page.graphBtn.performClick();
        assertEquals(View.VISIBLE, page.graphRecycler.getVisibility());
        // Seven rows for four splits; the loop below treats the odd rows 1, 3 and 5 as the legs
        // between split points.
        assertEquals(7, count(page.graphRecycler));
        SplitsGraphAdapter graph = (SplitsGraphAdapter) page.graphRecycler.getAdapter();
        assertNotNull(graph);
        // Counters are long so that assertEquals compares them as long values.
        long fastest = 0, slowest = 0;
        for (int i = 1; i < 7; i += 2) {
            View edge = row(page.graphRecycler, i);
            // A hidden label counts as no mark; exactly one leg must carry each of the two labels.
            String mark = edge.findViewById(R.id.fastestTextView).getVisibility() == View.VISIBLE ? text(edge.findViewById(R.id.fastestTextView)) : "";
            if (mark.equals("קצב הכי מהיר")) fastest++;
            if (mark.equals("קצב הכי איטי")) slowest++;
        }
        assertEquals(1, fastest);
        assertEquals(1, slowest);

        // A second click toggles the graph off and the splits list back on.
        page.graphBtn.performClick();
        assertEquals(View.VISIBLE, page.splitsListView.getVisibility());
    }

    @Test
    public void estimatesTheFinishOfARunnerOnCourse() {
        // The event and runner are built by hand and passed through the same extras the results
        // screen sends, so the page sees exactly these values.
        LineInMain event = new LineInMain();
        event.comp = 120;
        event.description = "Morning Run";
        event.Type = "run";
        event.estimateFinishTime = 1;
        event.date = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
        LineInEnrollment runner = new LineInEnrollment();
        runner.comp = 120;
        runner.number = 7;
        runner.Rolls = 1;
        // Started at 08:00:00 and reached 2.5K at 08:10:00, so 10 minutes for 2500 m; the
        // estimation line puts the finish at 10000 m, and at that pace it comes 40 minutes after
        // the start, 08:40:00.
        runner.startTime = "08:00:00.00";
        runner.splits = new com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes[]{
                new com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes("7", 1, "2.5K", "08:10:00.00")};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class)
                .putExtra("MyObjectAsString", gson.toJson(runner))
                .putExtra("compline", gson.toJson(event))
                .putExtra("comp", "120")
                .putExtra("lineInComprollStr", "[]")
                .putExtra("lineInEstimationStr", "[{\"comp\":120,\"Rolls\":1,\"step\":1,\"meters\":2500},{\"comp\":120,\"Rolls\":1,\"step\":5,\"meters\":10000}]");
        // setup() runs create, start and resume, so the views are filled before they are read.
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, page.estimateTextView.getVisibility());
        assertEquals("זמן סיום משוער: 08:40:00", text(page.estimateTextView));

        // The same runner is sent again as a triathlon entrant whose latest split is T1; there no
        // estimate may be shown.
        event.Type = "tri";
        runner.splits = new com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes[]{
                new com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes("7", 3, "T1", "08:30:00.00")};
        // The intent is reused, so its extras are overwritten with the new JSON and estimation
        // lines before the second page is built.
        intent.putExtra("MyObjectAsString", gson.toJson(runner)).putExtra("compline", gson.toJson(event))
                .putExtra("lineInEstimationStr", "[{\"comp\":120,\"Rolls\":1,\"step\":3,\"meters\":1500},{\"comp\":120,\"Rolls\":1,\"step\":5,\"meters\":51500}]");
        PersonalActivity onTheTransition = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        assertEquals(View.GONE, onTheTransition.estimateTextView.getVisibility());
    }

    @Test
    public void showsTheUnionPlaceAndTheUnionsHeats() {
        // Participant 703 of an event whose heat belongs to a union of heats.
        PersonalActivity page = personalFromResults(openEvent("Valley Run 2025 - Competitive"), 703);
        assertEquals(View.VISIBLE, page.unionPlaceTextView.getVisibility());
        assertEquals("10K all runners: מקום 5", text(page.unionPlaceTextView));
        // The union's heats are listed in their own list, two of them here.
        assertEquals(2, count(page.unionRollsRecycler));
        assertEquals("10K competitive", text(row(page.unionRollsRecycler, 0).findViewById(R.id.rollTextView)));
    }

    @Test
    public void theStarTogglesTheFavouriteUpToTheCap() {
        PersonalActivity page = personalFromResults(startApp(), 137);
        page.starImg.performClick();
        // The favourite is keyed by event 120 and participant 137.
        assertTrue(SqliteDB.getInstance().isFavorite(120, 137));
        assertEquals(R.mipmap.star1, shadowOf(page.starImg.getDrawable()).getCreatedFromResId());
        page.starImg.performClick();
        assertEquals(false, SqliteDB.getInstance().isFavorite(120, 137));

        // Ten other numbers are written straight into the database, filling the cap of ten, so the
        // next click must be refused instead of toggling.
        for (int number : new int[]{101, 102, 103, 104, 105, 106, 108, 109, 110, 111}) SqliteDB.getInstance().addData("120", "" + number);
        page.starImg.performClick();
        assertEquals("10 favorites is the maximum", ShadowToast.getTextOfLatestToast());
        // After the refusal the star stays empty.
        assertEquals(R.mipmap.star0, shadowOf(page.starImg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSelfReportedResultIsCheckedStoredAndShownOnTheResults() {
        MainActivity main = openEvent("Community Trail Run 2024");
        main.ResultBtn.performClick();
        ResultActivity results = opened(main, ResultActivity.class);
        // The results screen is kept so the test can check what is written back to it.
        PersonalActivity page = tapped(results, 904);

        page.findViewById(R.id.selfResultBtn).performClick();
        // Seven characters, one short of hh:mm:ss, so the page answers with a message dialog
        // instead of storing the result.
        answer("1:05:30");
        assertEquals("the result must contains exactly 8 characters", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        page.findViewById(R.id.selfResultBtn).performClick();
        answer("01:05:30");
        waitUntil(() -> text(page.resultTextView).equals("01:05:30"));
        // The open results list, still filtered to this participant, carries the new score in its
        // first row.
        assertEquals("01:05:30", results.lineInEnrollment[0].score);

        // Reloads the list; the wait also asks for a place above zero, so the result must have
        // been stored and ranked, not only shown.
        results.SELECT(1, 0, 0, "", null, false, false);
        waitUntil(() -> Arrays.stream(results.lineInEnrollment).anyMatch(l -> l.number == 904 && l.score.equals("01:05:30") && l.RollPlaceSex > 0));
    }

    @Test
    public void sharesTheParticipantsLink() {
        PersonalActivity page = personalFromResults(startApp(), 137);
        page.findViewById(R.id.shareBtn).performClick();
        // Sharing goes through a chooser, and the actual send intent sits inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link names the participant as event, the letter b, then number: event 120 and
        // participant 137 give 120b137.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("participant=120b137&"));
    }

    /**
     * The app started by intent; when the user comes back from the personal page it opened, the
     * start goes on to the event's home screen.
     */
    private static void startsOnThePersonalPage(Intent launch, int number) {
        // The startup screen, created and resumed by setup(), must open the personal page before
        // the home screen.
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class, launch).setup();
        PersonalActivity page = opened(startup.get(), PersonalActivity.class);
        assertEquals(number, page.participant.number);
        assertEquals(120, page.compline.comp);
        // Waits until the page has filled in the participant's result.
        waitUntil(() -> text(page.resultTextView).length() > 0);

        // Pausing and resuming the startup screen plays the user's return, after which it opens
        // the home screen of event 120.
        startup.pause().resume();
        MainActivity main = opened(startup.get(), MainActivity.class);
        assertEquals("Harbor Night Run 2026", text(main, R.id.topTitle));
    }

    @Test
    public void aSharedLinkOpensTheParticipant() {
        // A view intent for the link built from participant 137 and event 120.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(Utils.buildDeepLink(137, 120)));
        startsOnThePersonalPage(link, 137);
    }

    @Test
    public void aTappedPushOpensTheParticipant() throws Exception {
        // A launcher intent carrying the data of a tapped notification: the event and participant
        // JSON fetched from the services, the participant wrapped in brackets as a one-item array,
        // and the step reached.
        Intent push = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("compline", fetch("https://www.events-service.example/apis/getMainRest/?comp=120"))
                .putExtra("participant", "[" + fetch("https://www.race-results.example/apis/getParticipant?comp=120&number=113") + "]")
                .putExtra("stepName", "8K")
                .putExtra("stepTime", "20:28:00")
                .putExtra("stepRaceTime", "00:28:00");
        startsOnThePersonalPage(push, 113);
    }
}
