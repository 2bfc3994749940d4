/*
 * Checks the home screen's buttons. Each one starts the expected screen, and the results button
 * carries the current event and estimation data as JSON string extras. Two cases open specific
 * events through openEvent. For an event still in registration, the results button becomes a
 * registration link opened in a browser. For an event without heats, the leaders button gives a
 * toast instead of opening a screen.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /**
     * Clicks a button and returns the intent it started. getNextStartedActivity removes that
     * intent from Robolectric's queue, so each click is read once.
     */
    private static Intent clicked(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theButtonsOpenTheEventsScreens() {
        MainActivity main = startApp();
        // Waits for the estimation data and the event image. Gson turns a null object into the
        // text "null", which the asserts below reject.
        waitUntil(() -> main.lineInEstimation != null && main.EventImage.getDrawable() != null);

        Intent results = clicked(main, R.id.ResultBtn);
        assertEquals(ResultActivity.class.getName(), results.getComponent().getClassName());
        // The event extra is decoded with Gson and compared only by its comp field.
        assertEquals(main.compLine.comp, gson.fromJson(results.getStringExtra("MyObjectAsString"), LineInMain.class).comp);
        assertNotEquals("null", results.getStringExtra("lineInEstimationStr"));
        assertNotEquals("null", results.getStringExtra("MyObjectAsString3"));

        assertEquals(EventActivity.class.getName(), clicked(main, R.id.EventsBtn).getComponent().getClassName());
        Intent favorites = clicked(main, R.id.FavoratesBtn);
        assertEquals(FavoriteActivity.class.getName(), favorites.getComponent().getClassName());
        assertNotNull(favorites.getStringExtra("compline"));
        assertEquals(LeadersActivity.class.getName(), clicked(main, R.id.leadearsBtn).getComponent().getClassName());
        assertEquals(BigSearchActivity.class.getName(), clicked(main, R.id.searchBtn).getComponent().getClassName());
    }

    @Test
    public void anEventInRegistrationOpensItsRegistrationPage() {
        MainActivity main = openEvent("Spring Run 2027");
        // For an event still in registration, the results button shows the registration label.
        assertEquals("הרשמה", text(main, R.id.ResultBtn));
        Intent browser = clicked(main, R.id.ResultBtn);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.timing-live.example/registration/preHome2?event=170&lan=H", browser.getDataString());
    }

    @Test
    public void anEventWithoutHeatsHasNoLeaders() {
        MainActivity main = openEvent("Harbor Relay Night 2019");
        // The leaders button stays visible; the missing heats show only when it is pressed.
        assertEquals(View.VISIBLE, main.leadearsBtn.getVisibility());
        main.leadearsBtn.performClick();
        assertEquals("there is no leaders yet", ShadowToast.getTextOfLatestToast());
    }
}
