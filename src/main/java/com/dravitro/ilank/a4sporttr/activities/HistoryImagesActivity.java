/*
 * Shows a list of competition entries that have images for the person whose name arrives in the
 * intent, and opens an image slider when a row is tapped. The entries arrive either as a JSON
 * array extra at creation or later through a local broadcast. Both paths parse them with Gson into
 * the shared enrollmentAndComps array and call setAdapter, which rebuilds the list. Only the
 * broadcast path drops entries without an image name. The receiver is registered in onCreate and
 * removed after the first broadcast that carries data, or in onDestroy.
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
import com.dravitro.ilank.a4sporttr.enums.ProductKind;
import com.dravitro.ilank.a4sporttr.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.EnrollmentAndComp;
import com.dravitro.ilank.a4sporttr.models.ImageProduct;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;

public class HistoryImagesActivity extends BaseActivity implements HistoryAdapterInterface {

    String fullName;
    RecyclerView recyclerView;
    /**
     * Shared by both loading paths and by cellClicked; row positions index this array, so any
     * filtering must happen before setAdapter runs.
     */
    EnrollmentAndComp[] enrollmentAndComps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_images);
        superRelativeLayout = (RelativeLayout) findViewById(R.id.superRelativeLayout);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        // A vertical list with a divider line drawn between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        fullName = getIntent().getStringExtra("fullName");
        // topTitle is inherited from BaseActivity; the person's name becomes the screen title.
        topTitle.setText(fullName);

        String enrollmentAndCompsStr = getIntent().getStringExtra("enrollmentAndCompsJS");
        // Without the extra, the list stays empty until the broadcast delivers the entries.
        if (enrollmentAndCompsStr != null){
            Gson gson = new Gson();
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsStr, EnrollmentAndComp[].class);
            setAdapter();
        }

        // Registered even when the intent already held data, so a later broadcast replaces the
        // list. The filter action is the enum constant's name.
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
            LocalBroadcastManager.getInstance(HistoryImagesActivity.this).unregisterReceiver(receiver);

            Gson gson = new Gson();
            enrollmentAndComps = gson.fromJson(enrollmentAndCompsJson, EnrollmentAndComp[].class);
            // Keeps only entries whose lineInEnrollment.img is non-empty. For example, images "a",
            // "" and "b" leave two entries, and row 1 is then "b".
            enrollmentAndComps = Arrays.stream(enrollmentAndComps).filter(enrollmentAndComp
                            -> !enrollmentAndComp.lineInEnrollment.img.isEmpty())
                    .toArray(EnrollmentAndComp[]::new);

            setAdapter();


        }
    };

    /**
     * Builds a fresh adapter on each call, replacing any earlier one. The video screen passes true
     * as the third argument to the same adapter, and this screen passes false.
     */
    private void setAdapter(){
        if (enrollmentAndComps == null)
            return;
        HistoryImagesAdapter adapter = new HistoryImagesAdapter(enrollmentAndComps, this,false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second unregister after onReceive is a no-op for LocalBroadcastManager. The receiver
        // stays through pauses, so a list that comes while the screen is away still shows.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Converts every entry, in order, into an ImageProduct, so the tapped position points to the
     * same entry inside the slider. The whole set goes to SliderActivity, with the tap as the
     * start position.
     */
    @Override
    public void cellClicked(int position) {
        ImageProduct[] imageProducts = new ImageProduct[enrollmentAndComps.length];
        for (int i = 0; i < enrollmentAndComps.length; i++) {
            EnrollmentAndComp enrollmentAndComp = enrollmentAndComps[i];
            imageProducts[i] = new ImageProduct(ProductKind.raceImage,enrollmentAndComp.lineInEnrollment.img,
                    enrollmentAndComp.compline.access,enrollmentAndComp.bitmap,enrollmentAndComp.compline.description);
        }
        Intent intent = new Intent(this,SliderActivity.class);
        intent.putExtra("sliderableItems",imageProducts);
        intent.putExtra("startPosition",position);
        intent.putExtra("canBuy",true);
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
