package com.dravitro.ilank.a4sporttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravitro.ilank.a4sporttr.activities.MainActivity;
import com.dravitro.ilank.a4sporttr.activities.StartupActivity;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app on Robolectric against the stand-in server (stubs/with-server.sh). Each test is a
 * fresh start of the app: the app's singletons that outlive an Application are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        forget(User.class, "shared");
        forget(SqliteDB.class, "instance");
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, where the server's answers arrive, until done holds (at most 20 s).
     */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /**
     * The screen that from started, built as the phone would build it.
     */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Launches the app from the home screen and returns the featured event's home screen.
     */
    public static MainActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        return opened(startup, MainActivity.class);
    }
}
