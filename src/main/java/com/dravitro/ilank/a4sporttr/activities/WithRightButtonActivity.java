/*
 * Base activity for screens whose action bar holds a title and one right-hand button. setActionBar
 * installs the custom bar layout, sets the title to "Diploma" and sends button taps to
 * rightBtnClicked. That method does nothing here and is meant for subclasses to override.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dravitro.ilank.a4sporttr.R;

public class WithRightButtonActivity extends BaseActivity {

    ImageButton rightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setActionBar(){
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.with_right_button_bar);

        topTitle = getActionBarView().findViewById(R.id.topTitle);
        // The title is fixed here; a subclass that wants different text must set topTitle again
        // after this runs.
        topTitle.setText("Diploma");

        rightBtn = getActionBarView().findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(view -> {
            rightBtnClicked();
        });
    }

    protected void rightBtnClicked() {

    }
}
