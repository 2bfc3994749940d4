/*
 * Shows a NarrowParticipant list fetched through ApiManager in a vertical RecyclerView, lets the
 * user re-sort it with a spinner, and opens ZoneAreaActivity for a tapped row. onCreate binds the
 * views, titles the action bar with the current User's Aguda name, starts the fetch and wires the
 * spinner. The sort listener, setAdapter and cellClicked all work on the same narrowParticipants
 * array. Sorting reorders that array in place and a fresh adapter wraps it, so a click index
 * always refers to the order on screen.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.activities.BaseActivity;
import com.dravitro.ilank.a4sporttr.activities.ZoneAreaActivity;
import com.dravitro.ilank.a4sporttr.adapters.MySpotahimAdapter;
import com.dravitro.ilank.a4sporttr.enums.SortType;
import com.dravitro.ilank.a4sporttr.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.Aguda;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.NarrowParticipant;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;

public class MySportahimActivity extends BaseActivity implements HistoryAdapterInterface  {

    RecyclerView recyclerView;
    Spinner spinnerSort;
    
    /**
     * Null until the fetch succeeds; both the sort listener and setAdapter do nothing while it is
     * null.
     */
    NarrowParticipant[] narrowParticipants;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sportahim);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        spinnerSort = findViewById(R.id.spinnerSort);

        // When no Aguda matches the user's number, the title keeps its layout default.
        Aguda aguda = Aguda.getAgudaByNumber(User.factory().getAguda());
        if (aguda != null) {
            topTitle.setText(aguda.name);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // Sent before the spinner is wired; the list then shows in server order until a sort is
        // picked.
        getMySportahimRest();

        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used as a SortType ordinal, so getDescriptions must list
                // its entries in the same order as values().
                SortType sortType = SortType.values()[position];

                // A selection event can arrive before the fetch returns; there is then nothing to
                // sort.
                if (narrowParticipants == null)
                    return;
                switch (sortType) {
                    case Pname:
                        Arrays.sort(narrowParticipants, (o1, o2) -> o1.Pname.compareTo(o2.Pname));
                        break;
                    case Fname:
                        Arrays.sort(narrowParticipants, (o1, o2) -> o1.Fname.compareTo(o2.Fname));
                        break;
                    case birth:
                        Arrays.sort(narrowParticipants, (o1, o2) -> o1.birth.compareTo(o2.birth));
                        break;
                    default:
                        break;
                }
                // Arrays.sort on objects is stable, so this second pass only groups rows and keeps
                // the first sort's order inside each group. A row whose Pname fails isAlphaNumeric
                // goes before one that passes, so [A passes, B fails, C passes] becomes [B, A, C].
                // The birth sort skips this pass and stays purely by date.
                if (sortType != SortType.birth) {
                    Arrays.sort(narrowParticipants, (o1, o2) -> {
                        if (!Utils.isAlphaNumeric(o1.Pname, false) && Utils.isAlphaNumeric(o2.Pname, false))
                            return -1;
                        if (Utils.isAlphaNumeric(o1.Pname, false) && !Utils.isAlphaNumeric(o2.Pname, false))
                            return 1;
                        return 0;
                    });
                }
                // A new adapter shows the reordered array, and the view returns to the top so the
                // first rows of the new order are visible.
                setAdapter();
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setupSpinnerAdapter();
    }

    private void setupSpinnerAdapter() {
        // Spinner entries come from SortType descriptions, the same enum the listener indexes by
        // position.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item1, SortType.getDescriptions());
        adapter.setDropDownViewResource(R.layout.drop_down1);
        spinnerSort.setAdapter(adapter);
    }

    private void getMySportahimRest(){
        ApiManager.getMySportahimRest(
                narrowParticipants -> {
                    this.narrowParticipants = narrowParticipants;
                    // Builds the adapter here too, because a sort picked before the data arrived
                    // returned early.
                    setAdapter();
                    return null;
                }, exception -> {
                    // Errors are dropped, so on failure the list stays empty and the sort spinner
                    // has no effect.
                    return null;
                });
    }
    private void setAdapter(){
        if (narrowParticipants == null)
            return;
        // The adapter wraps narrowParticipants itself, and this activity is passed as the click
        // handler.
        MySpotahimAdapter adapterMySpotahimAdapter = new MySpotahimAdapter(narrowParticipants, this);
        recyclerView.setAdapter(adapterMySpotahimAdapter);
    }

    @Override
    public void cellClicked(int index) {
        // The index is a position in the current sorted array. The row is wrapped in a
        // LineInEnrollment and passed as a Gson JSON string under the extra key participantStr.
        LineInEnrollment lineInEnrollment = new LineInEnrollment(narrowParticipants[index]);

        Intent intent = new Intent(this, ZoneAreaActivity.class);
        String participantJson = new Gson().toJson(lineInEnrollment);
        intent.putExtra("participantStr", participantJson);
        startActivity(intent);
        return;
    }

    @Override
    public Context getContext() {
        // Lets the adapter interface reach this activity as its Context.
        return this;
    }
}
