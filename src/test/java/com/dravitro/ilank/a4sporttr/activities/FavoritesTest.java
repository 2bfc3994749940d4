/*
 * Covers the favorites screen. Participants starred in SqliteDB for competition 120 are listed
 * with name and result, and a text shows when none are stored. Each row's star toggles the stored
 * favorite, and a cap of ten is enforced. Favorites are written straight to SqliteDB before the
 * screen is opened from the home screen. The last case builds ListViewAdapter5 directly to check
 * which row is highlighted.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.ListViewAdapter5;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTest {

    /**
     * Clicks the home screen's favorites button and returns the activity it started.
     */
    private static FavoriteActivity favorites(MainActivity main) {
        main.FavoratesBtn.performClick();
        return opened(main, FavoriteActivity.class);
    }

    /**
     * Returns the resource the star's background was created from, so tests can tell star0 (not a
     * favorite) from star1 (a favorite).
     */
    private static int star(View row) {
        return shadowOf(row.findViewById(R.id.Hetz).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsTheStarredParticipantsWithTheirResults() {
        MainActivity main = startApp();
        // addData takes competition and participant number as strings, while isFavorite takes them
        // as ints.
        SqliteDB.getInstance().addData("120", "137");
        SqliteDB.getInstance().addData("120", "160");
        FavoriteActivity favorites = favorites(main);
        waitUntil(() -> count(favorites.listview) == 2);
        assertEquals(View.GONE, favorites.nofav.getVisibility());
        View row = row(favorites.listview, 0);
        assertEquals("Lior Golan", text(row.findViewById(R.id.textView)));
        assertEquals("00:34:24", text(row.findViewById(R.id.textView2)));

        // Tapping position 1 opens the second starred participant, number 160.
        favorites.listview.performItemClick(row, 1, 1);
        PersonalActivity page = opened(favorites, PersonalActivity.class);
        assertEquals(160, page.participant.number);
    }

    @Test
    public void saysSoWhenThereAreNoFavorites() {
        FavoriteActivity favorites = favorites(startApp());
        assertEquals(View.VISIBLE, favorites.nofav.getVisibility());
        assertEquals("אין מועדפים", text(favorites.nofav));
    }

    @Test
    public void unstarsAndStarsAgainButNotPastTen() {
        MainActivity main = startApp();
        SqliteDB db = SqliteDB.getInstance();
        // Ten numbers fill the favorites up to the limit tested below.
        for (int number : new int[]{101, 102, 103, 104, 105, 106, 108, 109, 110, 111}) db.addData("120", "" + number);
        FavoriteActivity favorites = favorites(main);
        waitUntil(() -> count(favorites.listview) == 10);

        View row = row(favorites.listview, 0);
        // The participant number is read from the activity's data for row 0 so it can be checked
        // in SqliteDB.
        int number = favorites.lineInEnrollment[0].number;
        row.findViewById(R.id.Hetz).performClick();
        assertEquals(R.mipmap.star0, star(row));
        assertEquals(false, db.isFavorite(120, number));
        row.findViewById(R.id.Hetz).performClick();
        assertEquals(R.mipmap.star1, star(row));
        assertEquals(true, db.isFavorite(120, number));

        // Unstars the row to free a slot, then fills that slot with another participant so ten are
        // stored again. Starring the row once more is refused with a toast, and both the icon and
        // the stored state stay off.
        row.findViewById(R.id.Hetz).performClick();
        db.addData("120", "112");
        row.findViewById(R.id.Hetz).performClick();
        assertEquals("10 favorites is the maximum", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.star0, star(row));
        assertEquals(false, db.isFavorite(120, number));
    }

    @Test
    public void onlyTheCurrentPlacesRowIsHighlighted() {
        // The first row's place "3" equals the 3 passed after the four text arrays, and only that
        // row comes back yellow.
        ListViewAdapter5 places = new ListViewAdapter5(RuntimeEnvironment.getApplication(), new String[]{"3", "4"},
                new String[]{"Lior Golan", "Daniel Cohen"}, new String[]{"", ""}, new String[]{"", ""}, 3,
                new int[]{0, 0}, new int[]{137, 160}, 120, SqliteDB.getInstance(), new int[]{120, 120});
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = places.getView(0, null, list);
        assertEquals(Color.YELLOW, ((ColorDrawable) row.getBackground()).getColor());
        // Passing the first row back as the recycled view checks that a reused row is reset to
        // transparent instead of keeping the yellow.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) places.getView(1, row, list).getBackground()).getColor());
    }
}
