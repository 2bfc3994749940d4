/*
 * Checks the push messaging service against the push server. New device tokens are registered
 * there and kept in shared preferences, and a token the server refuses leaves the store as it was.
 * Starring a participant on the personal page adds the event and number to that token's followed
 * list and unstarring removes them. Each incoming message opens a pop-up over the open screen, a
 * newer one replacing the older one, with buttons that close it or open the participant's page.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static com.dravitro.ilank.a4sporttr.activities.PersonalTest.personalFromResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.services.PushMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Objects;
import java.util.UUID;

public class PushTest extends AppTest {

    /**
     * Base of the push server's scripts; tests read pushFavorites.php to see what the server holds
     * for a token.
     */
    private static final String pushServer = "https://www.race-push.example/push/";

    private static PushMessagingService service() {
        return Robolectric.setupService(PushMessagingService.class);
    }

    private static String token() {
        // A random suffix makes each token new to the server on every run.
        return "device-" + UUID.randomUUID();
    }

    private static void stored(String token) {
        // The token is stored after the server answers, so the test waits for the store to hold
        // this value.
        waitUntil(() -> Objects.equals(token, SharedPreferencesManager.readTokenFromStore()));
    }

    @Test
    public void theDevicesTokenIsRegisteredAndUpdated() throws Exception {
        startApp();
        String first = token(), second = token();
        service().onNewToken(first);
        stored(first);
        // A freshly registered token follows nobody, which the server shows as "[]".
        assertEquals("[]", fetch(pushServer + "pushFavorites.php?token=" + first));

        // Repeating the first token and then sending a second must end with the second stored and
        // registered.
        service().onNewToken(first);
        service().onNewToken(second);
        stored(second);
        assertEquals("[]", fetch(pushServer + "pushFavorites.php?token=" + second));
    }

    @Test
    public void aTokenTheServerRefusesIsNotStored() throws Exception {
        startApp();
        String known = token();
        // Registering the token directly first makes it known to the server, which answers by
        // echoing it; the service's own attempt is then expected to fail.
        assertEquals(known, fetch(pushServer + "pushRegister.php?token=" + known));
        service().onNewToken(known);
        idle();
        // A refusal gives nothing to wait for, so the test idles, sleeps half a second for
        // background work and idles again before checking that nothing was stored.
        Thread.sleep(500);
        idle();
        assertNull(SharedPreferencesManager.readTokenFromStore());

        // With a stored token already in place, the new token is not stored and the stored one
        // remains.
        SharedPreferencesManager.persistToken("lost-token");
        service().onNewToken(token());
        idle();
        Thread.sleep(500);
        idle();
        assertEquals("lost-token", SharedPreferencesManager.readTokenFromStore());
    }

    @Test
    public void starredParticipantsAreFollowedOnThePushServer() throws Exception {
        MainActivity main = startApp();
        String device = token();
        service().onNewToken(device);
        stored(device);

        PersonalActivity page = personalFromResults(main, 137);
        page.starImg.performClick();
        // The server is updated in the background, so the test polls; the list holds the pair of
        // event 120 and number 137.
        waitUntil(() -> ok(() -> fetch(pushServer + "pushFavorites.php?token=" + device).equals("[[120, 137]]")));
        page.starImg.performClick();
        waitUntil(() -> ok(() -> fetch(pushServer + "pushFavorites.php?token=" + device).equals("[]")));
    }

    /**
     * Like a boolean supplier whose body may throw checked exceptions, such as a failed fetch.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Any exception counts as false, so a failing fetch keeps a wait going instead of ending the
     * test.
     */
    private static boolean ok(Check check) {
        try {
            return check.holds();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the message data with the event JSON, the participant as a one-item array, the step
     * name, its clock time and its race time.
     */
    private static RemoteMessage notice(int number, String step) throws Exception {
        Bundle data = new Bundle();
        data.putString("compline", fetch("https://www.events-service.example/apis/getMainRest/?comp=120"));
        data.putString("participant", "[" + fetch("https://www.race-results.example/apis/getParticipant?comp=120&number=" + number) + "]");
        data.putString("stepName", step);
        data.putString("stepTime", "20:16:55");
        data.putString("stepRaceTime", "00:16:55");
        return new RemoteMessage(data);
    }

    @Test
    public void aNoticePopsUpOverTheOpenScreenOneAtATime() throws Exception {
        MainActivity main = startApp();
        service().onMessageReceived(notice(137, "5K"));
        PushPopActivity pop = opened(main, PushPopActivity.class);
        // The pop-up records itself in the static instance field while it is shown.
        assertEquals(pop, PushPopActivity.instance);
        assertEquals("Lior Golan (137)", text(pop.findViewById(R.id.participantTextView)));
        assertEquals("Harbor Night Run 2026", text(pop.findViewById(R.id.eventTextView)));
        // The step line joins name, clock time and race time with two spaces each.
        assertEquals("5K  20:16:55  00:16:55", text(pop.findViewById(R.id.stepTextView)));

        // A second notice while the first is open finishes the first and moves instance to the new
        // pop-up.
        service().onMessageReceived(notice(113, "8K"));
        PushPopActivity next = opened(main, PushPopActivity.class);
        assertTrue(pop.isFinishing());
        assertEquals(next, PushPopActivity.instance);

        // The personal button opens participant 113's page and closes the pop-up.
        next.findViewById(R.id.personalBtn).performClick();
        assertEquals(113, opened(next, PersonalActivity.class).participant.number);
        assertTrue(next.isFinishing());
    }

    @Test
    public void closingThePopUpReturnsToTheScreen() throws Exception {
        MainActivity main = startApp();
        service().onMessageReceived(notice(137, "5K"));
        PushPopActivity pop = opened(main, PushPopActivity.class);
        pop.findViewById(R.id.closeBtn).performClick();
        assertTrue(pop.isFinishing());
        // Closing finishes only the pop-up; the home screen stays.
        assertFalse(main.isFinishing());
    }
}
