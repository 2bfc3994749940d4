package com.dravitro.ilank.a4sporttr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.activities.EventActivity;
import com.dravitro.ilank.a4sporttr.activities.MainActivity;
import com.dravitro.ilank.a4sporttr.activities.StartupActivity;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.TimerManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app on Robolectric against the stand-in server (stubs/with-server.sh). Each test is a
 * fresh start of the app: the app's singletons that outlive an Application are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinner.class)
public abstract class AppTest {
    public static final Gson gson = new Gson();

    @Before
    public void freshProcess() throws Exception {
        forget(User.class, "shared");
        forget(SqliteDB.class, "instance");
        forget(NetworkManager.class, "instance");
        forget(TimerManager.class, "instance");
    }

    public static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper, where the server's answers arrive, until done holds (at most 20 s).
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The screen that from started last, built as the phone would build it, once it is of that type.
     */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        return openedController(from, type).get();
    }

    public static <T extends Activity> ActivityController<T> openedController(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * Row position of a list, as its adapter draws it.
     */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Row position of a laid-out recycler view; a tap on it reaches its adapter position.
     */
    public static View row(RecyclerView recycler, int position) {
        layOut(recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Measures and lays out a view as a phone's screen would, however long it is.
     */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    public static int count(RecyclerView recycler) {
        return recycler.getAdapter() == null ? -1 : recycler.getAdapter().getItemCount();
    }

    /**
     * What the stand-in server answers (its data, as a push server would send it).
     */
    public static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Launches the app from the home screen and returns the featured event's home screen.
     */
    public static MainActivity startApp() {
        return startAppController().get();
    }

    public static ActivityController<MainActivity> startAppController() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        return openedController(startup, MainActivity.class);
    }

    /**
     * The home screen of the event of that name, found through the events list's search.
     */
    public static MainActivity openEvent(String name) {
        MainActivity featured = startApp();
        featured.findViewById(R.id.EventsBtn).performClick();
        EventActivity events = opened(featured, EventActivity.class);
        ListView list = events.findViewById(R.id.listview);
        waitUntil(() -> count(list) == 10);
        events.<EditText>findViewById(R.id.EditSearch).setText(name);
        events.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> count(list) == 1);
        list.performItemClick(row(list, 0), 0, 0);
        return opened(events, MainActivity.class);
    }
}
