/*
 * Shows a push notice from the JSON "pushMessage" extra: the participant's name and number, the
 * event, and the step's name, time and race time. The personal button opens that participant's
 * page and closes the pop-up; the close button only closes it.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.PushMessage;
import com.dravitro.ilank.a4sporttr.utils.Utils;

/**
 * The pop-up of a push notice about a participant's step. PushNotificationManager finishes the
 * open one through instance before it starts the next, so only one shows.
 */
public class PushPopActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static PushPopActivity instance;

    PushMessage pushMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_pop);
        instance = this;

        pushMessage = new Gson().fromJson(getIntent().getStringExtra("pushMessage"), PushMessage.class);

        TextView participantTextView = findViewById(R.id.participantTextView);
        TextView eventTextView = findViewById(R.id.eventTextView);
        TextView stepTextView = findViewById(R.id.stepTextView);
        Button personalBtn = findViewById(R.id.personalBtn);
        Button closeBtn = findViewById(R.id.closeBtn);

        participantTextView.setText(pushMessage.participant.getFullNAme() + " (" + pushMessage.participant.number + ")");
        eventTextView.setText(pushMessage.compline.description);
        stepTextView.setText(pushMessage.stepName + "  " + pushMessage.stepTime + "  " + pushMessage.stepRaceTime);

        personalBtn.setOnClickListener(v -> {
            // Finishing after opening the personal page keeps the pop-up from staying under it.
            Utils.displayPersonalPage(pushMessage.compline, pushMessage.participant, this);
            finish();
        });
        closeBtn.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only while it still points to this pop-up, so an older one being
        // destroyed cannot clear a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
