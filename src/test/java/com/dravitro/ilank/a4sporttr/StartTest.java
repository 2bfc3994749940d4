/*
 * Checks that a launch from the home screen ends on the featured event's home screen.
 */
package com.dravitro.ilank.a4sporttr;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dravitro.ilank.a4sporttr.activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void theAppOpensTheFeaturedEvent() {
        MainActivity main = startApp();
        // The title is read from the action bar's custom view.
        TextView title = main.getSupportActionBar().getCustomView().findViewById(R.id.topTitle);
        assertEquals("Harbor Night Run 2026", title.getText().toString());
    }
}
