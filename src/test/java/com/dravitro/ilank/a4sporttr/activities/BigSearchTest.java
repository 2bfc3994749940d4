/*
 * Drives the all-events participant search through the UI. Typing a name narrows the results
 * across events, a tapped row opens that participant's personal page, and the clear button empties
 * the list. A second case starts the screen with a search term in its launch intent and checks
 * that the same five results appear without any typing.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BigSearchTest extends AppTest {

    @Test
    public void searchesAllEventsAsYouTypeAndOpensAParticipant() {
        MainActivity main = startApp();
        main.searchBtn.performClick();
        BigSearchActivity search = opened(main, BigSearchActivity.class);
        ListView list = search.listView;
        EditText box = search.findViewById(R.id.EditSearch);

        // A short prefix is set first and then the full name, so the five rows awaited below must
        // come from the latest text and not the partial query.
        box.setText("Co");
        box.setText("Cohen");
        // Results arrive asynchronously, so the test polls for all five rows before it reads row
        // 0.
        waitUntil(() -> count(list) == 5);
        assertEquals("Daniel Cohen", text(row(list, 0).findViewById(R.id.nameTextView)));
        assertEquals("Harbor Night Run 2026", text(row(list, 0).findViewById(R.id.eventNameTextView)));

        list.performItemClick(row(list, 0), 0, 0);
        PersonalActivity page = opened(search, PersonalActivity.class);
        assertEquals(160, page.participant.number);
        assertEquals("Harbor Night Run 2026", page.compline.description);

        search.findViewById(R.id.clearBtn).performClick();
        assertEquals(0, count(list));
    }

    @Test
    public void aSearchHandedInRunsTheFullSearch() {
        // The "ToSearch" extra hands the screen a starting query, so it runs the search with no
        // text typed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigSearchActivity.class).putExtra("ToSearch", "Cohen");
        BigSearchActivity search = Robolectric.buildActivity(BigSearchActivity.class, intent).setup().get();
        waitUntil(() -> count(search.listView) == 5);
        assertEquals("Cohen", search.lineInEnrollment[4].Fname);
    }
}
