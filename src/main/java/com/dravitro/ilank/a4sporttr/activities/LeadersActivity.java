/*
 * Shows a results list for one competition. onCreate reads the competition, its Rolls entries and
 * its estimation lines from Gson JSON intent extras, fills the spinner with the Rolls descriptions
 * and requests the winners for the first entry. Replies arrive on a main-thread Handler, which
 * stores the Winner array, marks favourites from SqliteDB rows and installs a fresh
 * LeadersAdapter. Spinner picks and both refresh buttons re-run SELECT. The adapter calls back
 * imgClicked to toggle a favourite and cellClicked to open PersonalActivity, passing the same
 * extras on.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.LeadersAdapter;
import com.dravitro.ilank.a4sporttr.interfaces.LeadersAdapterInteface;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInEstimation;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.Winner;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class LeadersActivity extends BaseActivity implements LeadersAdapterInteface {


    Button refresh;
    Spinner spinnerRolls;

    Button refreshLogo;

    RecyclerView winnersRecycler;
    SqliteDB sqliteDB;

    LineInMain compLine;

    Handler handler;

    /**
     * Participant numbers stored as favourites for this competition, rebuilt from the database by
     * getFavoriates before each round of favourite checks.
     */
    int[] favorBibs;

    LineInComproll[] lineInComproll;
    LineInEstimation[] lineInEstimation;


    /**
     * Latest array delivered to the handler; adapter positions index straight into it, and it
     * stays null until the first reply.
     */
    Winner[] winners;

    /**
     * roolStart swallows the spinner's first selection event; started makes onResume skip its
     * first call.
     */
    boolean  roolStart = true;
    boolean started = true;
    /**
     * Rolls value of the last request, reused by both refresh buttons.
     */
    int selectedRoll = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaders);
        spinnerRolls = findViewById(R.id.spinnerRolls);
        refresh =  findViewById(R.id.refresh);
        refreshLogo =   findViewById(R.id.refreshLogo);
        progressBar = findViewById(R.id.progressBar);
        winnersRecycler=findViewById(R.id.winnersRecycler);
        superRelativeLayout =  findViewById(R.id.superRelativeLayout);

        Gson gson = new Gson();

        // Must hold at least one entry, since element 0 is read below, and its order is the
        // spinner's item order.
        lineInComproll = gson.fromJson(getIntent().getStringExtra("MyObjectAsString3"), LineInComproll[].class);
        compLine = gson.fromJson(getIntent().getStringExtra("MyObjectAsString"), LineInMain.class);
        lineInEstimation = gson.fromJson(getIntent().getStringExtra("lineInEstimationStr"), LineInEstimation[].class);

        topTitle.setText(compLine.description);

        sqliteDB =SqliteDB.getInstance();
        winnersRecycler.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(winnersRecycler.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.horizontal_divider_recycler)));
        winnersRecycler.addItemDecoration(dividerItemDecoration);



        // Bound to the main looper so handleMessage may touch views; a non-null obj is cast to a
        // Winner array.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                // A failed request brings no array; the list shown stays.
                if (msg.obj == null) {
                    stopAnimate();
                    return;
                }
                winners = (Winner[])msg.obj;

                performReloadNewData();

            }
        };


        // Loads the first entry straight away; the selection set by InsertoSpiner then raises one
        // listener call, which roolStart ignores so the same request is not sent twice.
        SELECT(lineInComproll[0].Rolls,false);
        selectedRoll = lineInComproll[0].Rolls;
        InsertoSpiner(1,2,0);


        spinnerRolls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // skip the selection fired when the spinner is first set up
                if(roolStart)
                {
                    roolStart =false;
                    return;
                }

                spinnerRolls.getSelectedItem().toString();
                // The position maps straight into lineInComproll because the spinner items are
                // built from it in the same order.
                int selected_item_val=  lineInComproll[position].Rolls;
                selectedRoll = selected_item_val;
                SELECT(selected_item_val,false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(LeadersActivity.this,"nothinhg ",Toast.LENGTH_SHORT).show();
            }
        });

        // Refresh re-requests the current Rolls with the logo rotation turned on.
        refresh.setOnClickListener(v -> SELECT(selectedRoll,true));

        refreshLogo.setOnClickListener(v -> SELECT(selectedRoll,true));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume follows onCreate, before any results exist. Later resumes re-read
        // favourites, since another screen may have toggled them, and redraw the current adapter
        // once results have come.
        if(started) {
            started = false;
        } else if (winners != null) {
            updateFavorites();
            Objects.requireNonNull(winnersRecycler.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Favourites are set on the new winners before the adapter is built from them, and only then
     * is the progress indicator cleared.
     */
    private  void performReloadNewData()
    {
        updateFavorites();
        setLeadersAdaprter();
        stopAnimate();
    }

    private void setLeadersAdaprter(){

        LeadersAdapter leadersAdapter = new LeadersAdapter(winners, this);
        winnersRecycler.setAdapter(leadersAdapter);
    }

    /**
     * Re-reads the favourites table and sets isFavorite on every winner, so winners must be
     * non-null when this runs.
     */
    public void updateFavorites(){

        getFavoriates();

        for (Winner winner :winners) {
                winner.isFavorite = isFavoriate(winner.number) == 1;
        }
    }

    /**
     * Linear scan over favorBibs that returns 1 on a match and 0 otherwise; for example, favorBibs
     * {12, 40} gives 1 for 40 and 0 for 7.
     */
    public int isFavoriate(int number){

        for (int favor : favorBibs) {
            if (favor==number){
                return 1;
            }

        }
        return 0;

    }

    /**
     * Reads the number column from the rows for this comp and union and parses each value to an
     * int. An empty result leaves favorBibs as a zero-length array, so no winner is marked, and a
     * non-numeric value makes parseInt throw.
     */
    public void getFavoriates(){
        Cursor res =  sqliteDB.getData(compLine.comp,compLine.union);
        List<String> arrayList = new LinkedList<>();

        // moveToFirst is false on an empty cursor, so the do-while body never runs in that case.
        if (res.moveToFirst()) {
            do {
                String number = res.getString(res.getColumnIndex("number"));
                arrayList.add(number);

            } while (res.moveToNext());

        }
        res.close();
        int[] intArray = new int[arrayList.size()];

        int index = 0;
        for (String number : arrayList) {
            intArray[index++] = Integer.parseInt(number);
        }
        favorBibs = intArray;

    }

    /**
     * Shows the progress indicator and sends the winners request for the given Rolls; animate adds
     * the logo spin only for refresh taps.
     */
    public void SELECT(int pRolls,boolean animate){
        startAnimate();
        if(animate)
            animateRefresh();
        // A union competition keeps Rolls 1 under its own comp id and takes every other Rolls
        // value from the linked other comp. For example, with union 3, Rolls 2 uses other.comp and
        // Rolls 1 uses comp.
        int compId = compLine.union > 0 && pRolls!= 1 ? compLine.other.comp : compLine.comp;
        ApiManager.performRequest("https://www.results.example/apis/getWinersRest2/?restPassword=" + MyApplication.restPassword + "&comp=" + compId + "&Rolls=" + pRolls, compLine,
                handler, 2, ApiManager.RequestType.winner);
    }

    /**
     * Fills the spinner with each Rolls description in array order, then selects startPos.
     */
    public void InsertoSpiner(int a ,int b,int startPos) {
        String[] items = new String[lineInComproll.length];
        for(int i=0;i< items.length;i++){
            items[i]="";
        }
        for(int i=0;i<items.length;i++){
            items[i]=   lineInComproll[i].Description;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item1 ,
                items);
        adapter.setDropDownViewResource(R.layout.drop_down1);
        spinnerRolls.setAdapter(adapter);
        spinnerRolls.setSelection(startPos);
    }

    /**
     * Field41, when not empty, replaces img before the participant is serialised, and the Rolls
     * list, estimation lines and a LineInMain built from compLine are passed along as JSON extras.
     */
    public void goToPersonal(LineInEnrollment participant) {

        Intent intent = new Intent(this, PersonalActivity.class);

        if (!participant.Field41.equals("")) //check if it was set, and use it as img
            participant.img =participant.Field41;

        Gson gson = new Gson();
        String myObjectJson = gson.toJson(participant);
        String myObjectJson3 = gson.toJson(lineInComproll);
        String myObjectJson4= gson.toJson(lineInEstimation);

        LineInMain compLineToPersonal = new LineInMain(compLine);

        intent.putExtra("lineInEstimationStr",myObjectJson4);
        intent.putExtra( "lineInComprollStr", myObjectJson3);
        intent.putExtra("MyObjectAsString", myObjectJson);
        intent.putExtra("comp", ""+ compLineToPersonal.comp);
        intent.putExtra("compline", gson.toJson(compLineToPersonal));
        startActivity(intent);
    }


    private void animateRefresh() {
        refreshLogo.startAnimation(Utils.rotation);

    }

    /**
     * Besides the base class's stop, clears the rotation set on the refresh logo.
     */
    @Override
    public void stopAnimate() {
        super.stopAnimate();
        refreshLogo.setAnimation(null);

    }


    /**
     * Toggles the stored favourite for the tapped row, rebuilds every flag from the database and
     * redraws; any exception on the way is caught and dropped.
     */
    @Override
    public void imgClicked(int index) {
        try{
        Winner winner = winners[index];
        SqliteDB.getInstance().toggleFavForParticipant(winner);
        updateFavorites();
        winnersRecycler.getAdapter().notifyDataSetChanged();
        } catch(Exception ignored) {

        }
    }

    /**
     * Header-type rows do nothing when tapped; any other row opens the personal screen for that
     * winner.
     */
    @Override
    public void cellClicked(int index) {

        Winner winner = winners[index];
        if(winner.type == Winner.WinnerType.header) {
            return;
        }
        goToPersonal(winner);

    }

    @Override
    public Context getContext() {
        return this;
    }
}
