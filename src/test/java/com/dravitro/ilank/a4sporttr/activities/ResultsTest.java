/*
 * Exercises an event's results screen: twenty rows a page, the heat, sex and category pickers,
 * union heats, search as you type, the cap of ten favourites, landscape tables with sorting by a
 * column, the timed auto refresh and opening a personal page. openResults keeps the activity
 * controller and the activity in fields, so later steps can send configuration changes and
 * lifecycle calls to the same screen. Each test calls it before using those fields, and calling it
 * again moves both to the newly opened screen.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.ResultsListLandAdapter;
import com.dravitro.ilank.a4sporttr.adapters.ResultsListLandRelayAdapter;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class ResultsTest extends AppTest {

    /**
     * Kept so tests can rotate the screen and pause, stop and destroy it.
     */
    private ActivityController<ResultActivity> controller;
    private ResultActivity results;

    private void openResults(MainActivity main) {
        main.ResultBtn.performClick();
        controller = openedController(main, ResultActivity.class);
        results = controller.get();
        // lineInEnrollment is null until the first load, and a row count above zero means the
        // adapter has been filled.
        waitUntil(() -> results.lineInEnrollment != null && count(results.listView) > 0);
    }

    private void waitForPage(int rows) {
        waitUntil(() -> count(results.listView) == rows);
    }

    /**
     * Returns the resource the star was drawn from, star0 or star1, to tell the two states apart.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.starImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesTwentyResultsAtATime() {
        openResults(startApp());
        waitForPage(20);
        // Four pages: three full pages of 20 and a last page of 12, as checked below, so 72
        // entrants.
        assertEquals(4, results.spinnerPages.getCount());
        String first = results.lineInEnrollment[0].getFullNAme();

        results.nextBtn.performClick();
        // The first row's name changing shows that the next page has loaded.
        waitUntil(() -> !results.lineInEnrollment[0].getFullNAme().equals(first));
        assertEquals(View.VISIBLE, results.prevBtn.getVisibility());

        // Position 3 is the fourth and last page.
        results.spinnerPages.setSelection(3);
        waitForPage(12);
        // On the last page the next button is invisible, keeping its space, rather than gone.
        assertEquals(View.INVISIBLE, results.nextBtn.getVisibility());

        results.prevBtn.performClick();
        waitForPage(20);
    }

    @Test
    public void theHeatSexAndCategoryPickersFilter() {
        openResults(startApp());
        waitForPage(20);
        // Choosing heat 1 cuts the list to three pages and leaves five category entries.
        results.spinnerRolls.setSelection(1);
        waitUntil(() -> results.NumOfPages == 3);
        assertTrue(Arrays.stream(results.lineInEnrollment).allMatch(line -> line.Rolls == 1));
        assertEquals(5, results.spinnerSections.getCount());

        results.spinnerSex.setSelection(1);
        // Choosing a sex narrows the categories to three entries.
        waitUntil(() -> results.spinnerSections.getCount() == 3);
        waitUntil(() -> Arrays.stream(results.lineInEnrollment).allMatch(line -> line.sex.equals("F") && line.Rolls == 1));
        assertEquals("Women 18-39", results.spinnerSections.getItemAtPosition(1));

        // Choosing a category filters to section 1203 and sets the sex and heat pickers back to
        // position 0.
        results.spinnerSections.setSelection(1);
        waitUntil(() -> Arrays.stream(results.lineInEnrollment).allMatch(line -> line.section == 1203));
        assertEquals(0, results.spinnerSex.getSelectedItemPosition());
        assertEquals(0, results.spinnerRolls.getSelectedItemPosition());
    }

    @Test
    public void aUnionHeatListsTheUnionsEntrantsWithTheirUnionPlaces() {
        openResults(openEvent("Valley Run 2025 - Competitive"));
        // The union heat is the fifth entry, its name marked with a suffix.
        assertEquals("10K all runners(מקצה מאוחד)", results.spinnerRolls.getItemAtPosition(4));
        results.spinnerRolls.setSelection(4);
        // A union lists entrants of other events too, so the wait asks for a row of event 141.
        waitUntil(() -> results.selectedRoll.isUnion && count(results.listView) > 0
                && Arrays.stream(results.lineInEnrollment).anyMatch(line -> line.comp == 141));
        LineInEnrollment first = results.lineInEnrollment[0];
        // Rows of a union show the union place, taken from MainPlaceSex.
        assertEquals("מיקום מאוחד: " + first.MainPlaceSex, text(row(results.listView, 0).findViewById(R.id.positionTextView)));
        assertEquals(1, first.MainPlaceSex);
        // This union is made of heats 1 and 2.
        assertTrue(Arrays.stream(results.lineInEnrollment).allMatch(line -> line.Rolls == 1 || line.Rolls == 2));
        assertEquals(5, results.spinnerSections.getCount());
    }

    @Test
    public void searchesTheEventAsYouTypeAndClearRestoresThePage() {
        openResults(startApp());
        waitForPage(20);
        results.EditSearch.setText("Cohen");
        waitForPage(1);
        assertEquals("Daniel Cohen", results.lineInEnrollment[0].getFullNAme());

        results.clearBtn.performClick();
        waitForPage(20);
    }

    @Test
    public void starsMarkAtMostTenFavouritesAnEvent() {
        openResults(startApp());
        waitForPage(20);
        // Each of the first ten stars turns on at once.
        for (int i = 0; i < 10; i++) {
            View row = row(results.listView, i);
            row.findViewById(R.id.starImg).performClick();
            assertEquals(R.mipmap.star1, star(row));
        }
        View eleventh = row(results.listView, 10);
        // The eleventh is refused with a toast, stays off, and the count stays ten.
        eleventh.findViewById(R.id.starImg).performClick();
        assertEquals("10 favorites is the maximum", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.star0, star(eleventh));
        assertEquals(10, SqliteDB.getInstance().getFavCountByComp("120"));

        View first = row(results.listView, 0);
        // Turning a star off frees a slot and the count drops to nine.
        first.findViewById(R.id.starImg).performClick();
        assertEquals(R.mipmap.star0, star(first));
        assertEquals(9, SqliteDB.getInstance().getFavCountByComp("120"));
    }

    /**
     * Sends a landscape configuration to the same controller; the top view is hidden and the
     * column headers move into the action bar's custom view, which is returned for clicks.
     */
    private View landscape() {
        Configuration land = new Configuration(results.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertEquals(View.GONE, results.topView.getVisibility());
        return results.getSupportActionBar().getCustomView();
    }

    @Test
    public void landscapeShowsTheRunningTablesAndSortsByAColumn() {
        openResults(startApp());
        View header = landscape();
        assertEquals(View.VISIBLE, header.findViewById(R.id.personalTextView).getVisibility());
        assertTrue(results.listView.getAdapter() instanceof ResultsListLandAdapter);

        // Clicking the score header sorts ascending; scores are compared as strings, which orders
        // hh:mm:ss times of the same width.
        header.findViewById(R.id.scoreTextView).performClick();
        LineInEnrollment[] byScore = results.lineInEnrollment;
        for (int i = 1; i < byScore.length; i++) assertTrue(byScore[i - 1].score.compareTo(byScore[i].score) <= 0);
        // The position header sorts by place again, so the first row has place 1.
        header.findViewById(R.id.positionTextView).performClick();
        assertEquals(1, results.lineInEnrollment[0].RollPlaceSex);

        openResults(openEvent("Velodrome Criterium 2024"));
        // In a lap race the personal column reads "Laps".
        assertEquals("Laps", text(landscape().findViewById(R.id.personalTextView)));

        openResults(openEvent("Harbor Night Run 2025"));
        View plain = landscape().findViewById(R.id.personalTextView);
        // In a plain run that column is absent or hidden.
        assertTrue(plain == null || plain.getVisibility() != View.VISIBLE);
    }

    @Test
    public void landscapeShowsTheTriathlonTables() {
        openResults(openEvent("Desert Olympic Triathlon 2023"));
        View tri = landscape();
        // This triathlon's table has a swim column but no T1 column.
        assertNotNull(tri.findViewById(R.id.swimTextView));
        assertEquals(null, tri.findViewById(R.id.T1TextView));

        openResults(openEvent("Lakeside Sprint Triathlon 2025"));
        results.spinnerRolls.setSelection(1);
        // Waits until heat 1 is both selected and loaded.
        waitUntil(() -> results.selectedRoll.RollOrType == 1 && results.lineInEnrollment[0].Rolls == 1);
        assertEquals("Swim 750m", text(landscape().findViewById(R.id.swimTextView)));
        // This heat's table includes a T1 column.
        assertNotNull(results.getSupportActionBar().getCustomView().findViewById(R.id.T1TextView));

        // The screen goes back to portrait before the heat is changed, then turns to landscape
        // again.
        Configuration portrait = new Configuration(results.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        results.spinnerRolls.setSelection(2);
        waitUntil(() -> results.lineInEnrollment.length > 0 && results.lineInEnrollment[0].Rolls == 2);
        View relay = landscape();
        // A relay heat uses the relay adapter, and the header's expand button shows each row's
        // nested list.
        assertTrue(results.listView.getAdapter() instanceof ResultsListLandRelayAdapter);
        relay.findViewById(R.id.expandImageButton).performClick();
        assertEquals(View.VISIBLE, row(results.listView, 0).findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void autoRefreshReloadsThePageOnItsTimerAndForgetsAClearedSearch() {
        openResults(openEvent("Open Water Swim 2026"));
        int rows = count(results.listView);
        // A search with no match empties the list; clearing it brings the rows back.
        results.EditSearch.setText("Zzyzx");
        waitForPage(0);
        results.clearBtn.performClick();
        waitForPage(rows);
        ListAdapter before = results.listView.getAdapter();
        // Moves the main looper clock 31 seconds ahead; a new adapter shows the reload, and the
        // same row count shows the cleared search was not applied again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitUntil(() -> results.listView.getAdapter() != before);
        assertEquals(rows, count(results.listView));

        // After destroy the timer runs out again, and the window must not be left with the
        // not-touchable flag set.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, results.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void aTappedParticipantOpensThePersonalPage() {
        openResults(startApp());
        // Under Robolectric the tap records the started intent instead of opening the page.
        results.listView.performItemClick(row(results.listView, 0), 0, 0);
        Intent personal = shadowOf(results).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
        // The participant travels as JSON in MyObjectAsString, so decoding it must give back the
        // first row's number.
        assertEquals(results.lineInEnrollment[0].number, gson.fromJson(personal.getStringExtra("MyObjectAsString"), LineInEnrollment.class).number);
        assertEquals("120", personal.getStringExtra("comp"));
        assertNotNull(personal.getStringExtra("lineInComprollStr"));
    }
}
