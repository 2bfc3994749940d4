/*
 * Lists the competition results of the person named in the intent and opens a personal detail
 * screen for the tapped row. The entries arrive as a JSON array extra at creation or later through
 * a local broadcast. Both paths parse them into enrollmentAndComps and call setAdapter, which
 * rebuilds the list. Neither path filters the entries. A tap passes that entry's enrollment line
 * and competition line to PersonalActivity as JSON strings.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.HistoryResultsAdapter;
import com.dravitro.ilank.a4sporttr.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.EnrollmentAndComp;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class HistoryResultsActivity extends BaseActivity implements HistoryAdapterInterface {

    String fullName;
    RecyclerView recyclerView;
    /**
     * Row positions in the adapter index this array directly; it stays null until one of the two
     * loading paths fills it.
     */
    EnrollmentAndComp[] enrollmentAndComps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_results);

        superRelativeLayout = (RelativeLayout) findViewById(R.id.superRelativeLayout);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        fullName = getIntent().getStringExtra("fullName");
        topTitle.setText(fullName);

        // A vertical list with a divider line drawn between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        Gson gson = new Gson();
        String enrollmentAndCompsStr = getIntent().getStringExtra("enrollmentAndCompsJS");
        // Without the extra, nothing is shown until the broadcast arrives.
        if (enrollmentAndCompsStr != null){
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsStr, EnrollmentAndComp[].class);
            setAdapter();
        }
        // Registered even when the intent held data, so a later broadcast replaces the list.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, new IntentFilter(Utils.BroadcastMessage.enrollmentAndCompsCome.name()));


    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String enrollmentAndCompsJson = intent.getStringExtra("enrollmentAndCompsJS");
            // Broadcasts without the extra are ignored, and the receiver stays registered for the
            // next one.
            if (enrollmentAndCompsJson == null)
                return;//some other broadcasts comes

            //unRegister
            LocalBroadcastManager.getInstance(HistoryResultsActivity.this).unregisterReceiver(receiver);

            Gson gson = new Gson();
            // Replaces the whole array, unfiltered, unlike the image and video screens, which drop
            // entries without media.
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJson, EnrollmentAndComp[].class);

            setAdapter();


        }
    };

    /**
     * Creates a new adapter each time, so the list always reflects the current array; it does
     * nothing while no data has arrived.
     */
    private void setAdapter(){
        if (enrollmentAndComps == null)
            return;
        HistoryResultsAdapter adapter = new HistoryResultsAdapter(enrollmentAndComps, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The tapped position indexes the same array the adapter was built from.
     */
    @Override
    public void cellClicked(int position) {
        LineInEnrollment lineInEnrollment = enrollmentAndComps[position].lineInEnrollment;
        LineInMain compline = enrollmentAndComps[position].compline;
        Intent intent = new Intent(this, PersonalActivity.class);
        Gson gson = new Gson();
        // The enrollment line goes out under the key "MyObjectAsString", and the competition line
        // under "compline".
        String MyObjectAsString = gson.toJson(lineInEnrollment);
        String complineStr = gson.toJson(compline);
        intent.putExtra("MyObjectAsString",MyObjectAsString);
        // Concatenating with an empty string sends the competition value as its string form; for
        // example, 12 becomes "12".
        intent.putExtra("comp", ""+ compline.comp);
        intent.putExtra("compline", complineStr);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second unregister after onReceive is a no-op. Registration is only in onCreate, so
        // the receiver stays through pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Gives the adapter the activity as its Context through HistoryAdapterInterface.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
