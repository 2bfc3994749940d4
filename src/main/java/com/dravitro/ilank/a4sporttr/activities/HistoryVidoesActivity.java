/*
 * Lists the person's competition entries that have a video and plays the tapped one in
 * WebVideoActivity. Data arrives as a JSON array extra at creation or later through a local
 * broadcast, is parsed into enrollmentAndComps, and is shown by setAdapter. Only the broadcast
 * path filters out entries without a usable video name. The screen reuses the image history layout
 * and HistoryImagesAdapter, with the adapter flag set to true.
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
import com.dravitro.ilank.a4sporttr.adapters.HistoryImagesAdapter;
import com.dravitro.ilank.a4sporttr.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.EnrollmentAndComp;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;

public class HistoryVidoesActivity extends BaseActivity implements HistoryAdapterInterface {

    String fullName;
    RecyclerView recyclerView;
    EnrollmentAndComp[] enrollmentAndComps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with the image history screen.
        setContentView(R.layout.activity_history_images);
        superRelativeLayout = (RelativeLayout) findViewById(R.id.superRelativeLayout);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        fullName = getIntent().getStringExtra("fullName");
        topTitle.setText(fullName);

        String enrollmentAndCompsStr = getIntent().getStringExtra("enrollmentAndCompsJS");
        // Without the extra, the list stays empty until the broadcast arrives.
        if (enrollmentAndCompsStr != null){
            Gson gson = new Gson();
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
            LocalBroadcastManager.getInstance(HistoryVidoesActivity.this).unregisterReceiver(receiver);

            Gson gson = new Gson();
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJson, EnrollmentAndComp[].class);
            // Drops entries whose video name is empty or exactly "general.mp4". For example, "",
            // "general.mp4" and "7.mp4" leave only the third entry.
            enrollmentAndComps = Arrays.stream(enrollmentAndComps).filter(enrollmentAndComp
                            -> !enrollmentAndComp.lineInEnrollment.video.isEmpty() &&
                    !enrollmentAndComp.lineInEnrollment.video.equals("general.mp4"))
                    .toArray(EnrollmentAndComp[]::new);

            setAdapter();


        }
    };

    private void setAdapter(){
        if (enrollmentAndComps == null)
            return;
        // true is the adapter flag for this screen; the image screen passes false.
        HistoryImagesAdapter adapter = new HistoryImagesAdapter(enrollmentAndComps, this,true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens only in onCreate, so the receiver stays through pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * The URL is built from the competition access and the entry number, not from the video name
     * field. For example, access 5 and number 123 give a path ending in "5/123.mp4" under the
     * fixed base address.
     */
    @Override
    public void cellClicked(int position) {
        EnrollmentAndComp enrollmentAndComp = enrollmentAndComps[position];
        String url = "http://www.media.example/video/videoapp/" +
                enrollmentAndComp.compline.access +
                "/" +
                enrollmentAndComp.lineInEnrollment.number +
                ".mp4";
        Intent intent = new Intent(this,WebVideoActivity.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    /**
     * Gives the adapter the activity as its Context through HistoryAdapterInterface.
     */
    @Override
    public Context getContext() {
        return this;
    }


}
