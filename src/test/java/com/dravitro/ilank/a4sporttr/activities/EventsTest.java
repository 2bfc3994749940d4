/*
 * Exercises the events list screen: paging ten events at a time with the next, previous and
 * page-spinner controls, searching by name or by a date, filtering by type and year, and opening
 * the home screen for a tapped event. openEvents is the shared setup for the UI cases; it fills
 * the events and list fields that name and the assertions read. One case calls LineInMain.setUnion
 * directly to check how linked events are merged.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTest {

    private EventActivity events;
    private ListView list;

    /**
     * Returns only after the first page of ten rows is shown, so callers can read rows at once;
     * name depends on the list field set here.
     */
    private void openEvents() {
        MainActivity main = startApp();
        main.findViewById(R.id.EventsBtn).performClick();
        events = opened(main, EventActivity.class);
        list = events.findViewById(R.id.listview);
        waitUntil(() -> count(list) == 10);
    }

    private String name(int position) {
        return text(row(list, position).findViewById(R.id.eventNameTextView));
    }

    @Test
    public void pagesTenEventsAtATime() {
        openEvents();
        Spinner pages = events.findViewById(R.id.spinnerPages);
        // Two pages, ten rows on the first and six on the second, mean sixteen events in the data.
        assertEquals(2, pages.getCount());
        assertEquals("Spring Run 2027", name(0));

        events.findViewById(R.id.nextBtn).performClick();
        waitUntil(() -> count(list) == 6);
        assertEquals("Desert Olympic Triathlon 2023", name(0));

        events.findViewById(R.id.prevBtn).performClick();
        waitUntil(() -> count(list) == 10);
        assertEquals("Spring Run 2027", name(0));

        // Picking the second page spinner entry reaches the same six-row page as the next button.
        pages.setSelection(1);
        waitUntil(() -> count(list) == 6);
    }

    @Test
    public void searchesByNameOrDate() {
        openEvents();
        events.<android.widget.EditText>findViewById(R.id.EditSearch).setText("Harbor");
        events.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> count(list) == 4);
        assertEquals("Harbor Night Run 2026", name(0));

        events.<android.widget.EditText>findViewById(R.id.EditSearch).setText("21/09/25");
        // The search also runs from the keyboard's search action. A date typed as
        // day/month/two-digit year matches exactly one event.
        events.<android.widget.EditText>findViewById(R.id.EditSearch).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> count(list) == 1);
        assertEquals("Lakeside Sprint Triathlon 2025", name(0));

        events.<android.widget.EditText>findViewById(R.id.EditSearch).setText("");
        events.findViewById(R.id.searchBtn).performClick();
        // An empty box gives a toast instead of running a query.
        assertEquals("nothing to search", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersByTypeAndYear() {
        openEvents();
        events.findViewById(R.id.nextBtn).performClick();
        waitUntil(() -> count(list) == 6);
        Spinner types = events.findViewById(R.id.spinnerTypes);
        // Type index 4 leaves two rows on a single page. The previous button is then GONE while
        // next is INVISIBLE, and the test pins both states.
        types.setSelection(4);
        waitUntil(() -> count(list) == 2);
        assertEquals(View.GONE, events.findViewById(R.id.prevBtn).getVisibility());
        assertEquals(View.INVISIBLE, events.findViewById(R.id.nextBtn).getVisibility());
        assertEquals("Lakeside Sprint Triathlon 2025", name(0));
        assertEquals("Desert Olympic Triathlon 2023", name(1));

        types.setSelection(0);
        waitUntil(() -> count(list) == 10);
        Spinner years = events.findViewById(R.id.spinnerTimes);
        // With the type filter back at index 0, year index 15 leaves one event.
        years.setSelection(15);
        waitUntil(() -> count(list) == 1);
        assertEquals("מרוץ החורף 2021", name(0));
    }

    @Test
    public void everyUnionPartnerIsLeftOutAndNoOtherLine() {
        // 25 slots: twelve pairs in which the even line's union equals the odd line's comp (300+i
        // links to 400+i), and one unlinked line at index 24.
        LineInMain[] lines = new LineInMain[25];
        for (int i = 0; i < 12; i++) {
            lines[2 * i] = new LineInMain();
            lines[2 * i].comp = 300 + i;
            lines[2 * i].union = 400 + i;
            lines[2 * i + 1] = new LineInMain();
            lines[2 * i + 1].comp = 400 + i;
        }
        lines[24] = new LineInMain();
        lines[24].comp = 73;
        // The 24 linked lines collapse to 12, each keeping its partner in other, and the lone line
        // follows them, so there are 13. shown[11] is the last pair, whose partner comp is 400 +
        // 11 = 411.
        LineInMain[] shown = LineInMain.setUnion(lines);
        assertEquals(13, shown.length);
        assertEquals(411, shown[11].other.comp);
        assertEquals(73, shown[12].comp);
    }

    @Test
    public void aTappedEventOpensItsHomeScreen() {
        openEvents();
        // Taps row 5 of the first page; performItemClick takes the row view, its position and an
        // id.
        list.performItemClick(row(list, 5), 5, 5);
        MainActivity main = opened(events, MainActivity.class);
        assertEquals("Lakeside Sprint Triathlon 2025", text(main, R.id.topTitle));
    }
}
