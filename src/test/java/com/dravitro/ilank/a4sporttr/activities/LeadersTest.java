/*
 * Tests the leaders screen opened from the home screen. Its RecyclerView mixes header rows and
 * leader rows backed by the winners array, grouped by sex and category. A two-entry spinner
 * switches which set is shown, a refresh button reloads the data while a logo animates, and leader
 * rows can be starred or opened. leaders() is the shared setup; it returns once winners is set and
 * at least one row is shown.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.Winner;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import org.junit.Test;

public class LeadersTest extends AppTest {

    private static LeadersActivity leaders() {
        MainActivity main = startApp();
        main.leadearsBtn.performClick();
        LeadersActivity leaders = opened(main, LeadersActivity.class);
        waitUntil(() -> leaders.winners != null && count(leaders.winnersRecycler) > 0);
        return leaders;
    }

    @Test
    public void listsTheLeadersBySexAndCategoryWithTheGapToTheFirst() {
        LeadersActivity leaders = leaders();
        assertEquals(2, leaders.spinnerRolls.getCount());
        // Row 0 is a header, so leader rows start at 1. The gap column shows +0:00:00 for the
        // first leader and the difference from the first for each leader after.
        assertEquals("גברים Finish", text(row(leaders.winnersRecycler, 0).findViewById(R.id.headerTitle)));
        View first = row(leaders.winnersRecycler, 1);
        assertEquals("Lior Golan", text(first.findViewById(R.id.nameTextView)));
        assertEquals("+0:00:00", text(first.findViewById(R.id.efreshTextView)));
        assertEquals("+0:01:11", text(row(leaders.winnersRecycler, 2).findViewById(R.id.efreshTextView)));
        // Searches the whole winners array, not only the visible rows, for a category header to
        // show that grouping goes past the first section.
        assertTrue(java.util.Arrays.stream(leaders.winners).anyMatch(w -> w.type == Winner.WinnerType.header && "Men 40+".equals(w.headerTitle)));

        leaders.spinnerRolls.setSelection(1);
        // After the second spinner entry is chosen, winners[1] carries Rolls == 2, and every
        // leader row then names the same step.
        waitUntil(() -> leaders.winners[1].Rolls == 2);
        assertTrue(java.util.Arrays.stream(leaders.winners).filter(w -> w.type == Winner.WinnerType.rollWinners).allMatch(w -> "Finish".equals(w.leaderStepName)));
    }

    @Test
    public void theRefreshButtonsReloadWithTheRotatingLogo() {
        LeadersActivity leaders = leaders();
        Winner[] before = leaders.winners;
        // The animation is set while reloading and cleared once a new array replaces the old. The
        // wait compares references, so any fresh array ends it.
        leaders.refresh.performClick();
        assertNotNull(leaders.refreshLogo.getAnimation());
        waitUntil(() -> leaders.winners != before);
        assertNull(leaders.refreshLogo.getAnimation());
    }

    @Test
    public void theStarTogglesAFavoriteAndATapOpensThePersonalPage() {
        LeadersActivity leaders = leaders();
        View first = row(leaders.winnersRecycler, 1);
        first.findViewById(R.id.starImg).performClick();
        assertTrue(SqliteDB.getInstance().isFavorite(120, 137));
        // Reads row 1 again after the click and checks that its star now shows star1.
        assertEquals(R.mipmap.star1, shadowOf(((ImageView) row(leaders.winnersRecycler, 1).findViewById(R.id.starImg)).getDrawable()).getCreatedFromResId());

        // Tapping the header row starts nothing; only leader rows open a personal page.
        row(leaders.winnersRecycler, 0).performClick();
        assertNull(shadowOf(leaders).getNextStartedActivity());
        row(leaders.winnersRecycler, 1).performClick();
        assertEquals(137, opened(leaders, PersonalActivity.class).participant.number);
    }
}
