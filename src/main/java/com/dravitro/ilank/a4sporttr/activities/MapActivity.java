/*
 * Shows the other competitors from the participant's race in a list, and opens a live map
 * comparing the participant with the competitor tapped. The participant and the competition arrive
 * as JSON extras. onCreate requests the participant's section, and a spinner switches between that
 * category and the favourites stored on the device. Both requests give ApiManager the main-thread
 * handler and the code 1. The handler then rebuilds the parallel display arrays and the adapter
 * from the returned LineInEnrollment array.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.ListViewAdapter6;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Culculator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class MapActivity extends BaseActivity {

    /**
     * results through comps are parallel arrays indexed like the filtered lineInEnrollment, so
     * list row i, the click position and these entries all refer to the same competitor.
     */
    String[] results;
    String[] efresh;
    String[] data ;
    String[] images;
    Spinner spinnerfav;
    Handler handler;
    SqliteDB sqliteDB;

    int [] comps;
    int [] bibs;
    int [] favoriates;
    int [] favorBibs;

    int comp;

    ListView listview;

    LineInEnrollment Participant;
    LineInEnrollment[] lineInEnrollment;
    /**
     * Set to true only after the handler has filled the list. Until then the spinner listener
     * ignores selections, so the selection made in insertToSpiner does not start a second request
     * alongside the one in onCreate.
     */
    boolean canSelect=false;

    LineInMain compline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        listview= findViewById(R.id.listview);
        progressBar= findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        spinnerfav= findViewById(R.id.spinnerfav);
        String ParticipantStr=getIntent().getStringExtra("MyObjectAsString");
        String complineStr=getIntent().getStringExtra("compline");

        Gson gson=new Gson();
        Participant=gson.fromJson(ParticipantStr, LineInEnrollment.class);
        compline=gson.fromJson(complineStr, LineInMain.class);
        comp=compline.comp;

        topTitle.setText("RaceLive Map");
        sqliteDB=SqliteDB.getInstance();



        // Bound to the main looper so the callback can touch the list and progress views. Only
        // messages whose arg1 is 1 are handled, which is the code both SELECT and SELECTfav pass.
        handler=new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg.arg1==1) {
                            stopAnimate();
                            // A null payload leaves the previous list in place; stopAnimate has
                            // already run, so the progress animation still ends.
                            if (msg.obj == null) return;
                            // n stays 0 if the cast or the filtering throws, which leads to the
                            // empty branch below.
                            int n=0;
                            try {
                                lineInEnrollment=(LineInEnrollment[]) msg.obj;

                                // drop the participant himself from the list
                                boolean containsParticipant=false;
                                // This first pass only decides whether a copy is needed. The copy
                                // below is cut to the rows kept, however often the number came.
                                for (int i=0;i<lineInEnrollment.length;i++){
                                    if (lineInEnrollment[i].number==Participant.number)containsParticipant=true;
                                }
                                if (containsParticipant){
                                    LineInEnrollment[]withoutParticipant=new LineInEnrollment[lineInEnrollment.length-1];
                                    int j=0;
                                    for (int i=0;i<lineInEnrollment.length;i++){
                                        if (lineInEnrollment[i].number!=Participant.number){
                                            withoutParticipant[j]=lineInEnrollment[i];
                                            j++;
                                        }
                                    }
                                    lineInEnrollment=Arrays.copyOf(withoutParticipant, j);
                                }
                                n=lineInEnrollment.length;
                            }catch (Exception e){
                            }
                            // Must run before the loop because isFavoriate scans favorBibs; it
                            // also reloads that array from the database on each response.
                            getFavoriates();
                            data = new String[n];
                            images = new String[n];
                            results = new String[n];
                            efresh = new String[n];
                            favoriates = new int[n];
                            bibs = new int[n];
                            comps = new int[n];
                            if (n>0){
                                // Row 0 is the reference, so its gap is fixed at zero and every
                                // later row is measured against results[0].
                                efresh[0] = "+0:00:00";
                                for(int i=0;i<n;i++){
                                    data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                                    images[i] = ""+lineInEnrollment[i].SectionPlace;
                                    results[i] = lineInEnrollment[i].score;
                                    favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                                    bibs[i] = lineInEnrollment[i].number;
                                    comps[i] = lineInEnrollment[i].comp;
                                }
                                for(int i=1;i<n;i++){
                                    // Both scores get ".00" appended before Culculator.sandwich,
                                    // and the first character of its result is then replaced by
                                    // "+".
                                    efresh[i] = Culculator.sandwich(results[0] + ".00", results[i] + ".00");
                                    efresh[i] = "+" + efresh[i].substring(1);
                                }
                            }else{
                                // With no rows, these four arrays become empty literals, while
                                // favoriates, bibs and comps keep their zero-length arrays from
                                // above.
                                data = new String[]{};
                                images = new String[]{};
                                results = new String[]{};
                                efresh = new String[]{};
                            }
                            ListViewAdapter6 adapter = new ListViewAdapter6(MapActivity.this, images, data, results, efresh, Participant.SectionPlace, favoriates, bibs, comps,sqliteDB);
                            listview.setAdapter(adapter);
                            canSelect=true;
                        }
                    }
                };
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        int bib1=Participant.number;
                        // i indexes lineInEnrollment directly, which works because the adapter
                        // arrays were built from it in the same order. A competitor whose Rolls
                        // differs from the participant's only gets a toast, in Hebrew when
                        // appLanguage is "H" and in English otherwise.
                        int bib2=lineInEnrollment[i].number;
                        int rolls = lineInEnrollment[i].Rolls;
                        if (rolls != Participant.Rolls){
                            if (SharedPreferencesManager.appLanguage.equals("H")){
                                android.widget.Toast.makeText(MapActivity.this, "מתחרה זה הינו ממקצה אחר!", android.widget.Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(MapActivity.this, "this competitor is from another heat! ", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Intent intent=new Intent(MapActivity.this, WebMapActivity.class);
                            intent.putExtra("bib1", "" + bib1);
                            intent.putExtra("bib2", "" + bib2);
                            intent.putExtra("Rolls", "" + rolls);
                            intent.putExtra("comp", "" + comp);
                            startActivity(intent);
                        }
                    }
                });


                spinnerfav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Selections are dropped both before the first list has loaded and when no
                        // network is available, so the list stays as it was.
                        if (!canSelect)return;
                        if (!NetworkManager.factory().isNetworkAvailable()) return;
                        // Position 0 is the category and position 1 the favourites, matching the
                        // order of labels in insertToSpiner.
                        if (i==0){
                            SELECT(Participant.section, Participant.SectionPlace);
                        }else {
                            // Favourites are reloaded from the database first, so bibs saved since
                            // the last response are included in the request.
                            getFavoriates();
                            SELECTfav(favorBibs);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // The spinner adapter is set before the first request. When offline, that request
                // is skipped, leaving the list empty and canSelect false.
                insertToSpiner();
                if (NetworkManager.factory().isNetworkAvailable()){
                    SELECT(Participant.section, Participant.SectionPlace);
                }
    }


    /**
     * Fills the spinner with two fixed labels in the app language. The spinner listener relies on
     * this order: index 0 is the category and index 1 the favourites.
     */
    public void insertToSpiner(){

        String [] labels = new String[2];
        if (SharedPreferencesManager.appLanguage.equals("H")){
            labels[0] = "בחר מתחרה מהקטגוריה";
            labels[1] = "בחר מתחרה מהמועדפים";
        }else{
            labels[0] = "Select from categorie";
            labels[1] = "Select from favorites";
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item2, labels);
        adapter.setDropDownViewResource(R.layout.drop_down2);

        spinnerfav.setAdapter(adapter);

        spinnerfav.setSelection(0);
    }

    /**
     * Starts the progress animation and requests one section and place of the current competition.
     * The result comes back to handler, which stops the animation.
     */
    public void SELECT(int section, int place){

        startAnimate();

        ApiManager.performRequest("https://www.racelive.example/apis/getCompetitorsRest/?restPassword="+ MyApplication.restPassword +"&comp="+comp+"&section="+section+"&sectionPlace="+place, compline, handler, 1, ApiManager.RequestType.enrollment);
    }

    /**
     * Returns 1 or 0 rather than a boolean because the result goes into the int favoriates array
     * given to the adapter. favorBibs must already be loaded by getFavoriates.
     */
    public int isFavoriate(int bib){
        for (int i = 0; i< favorBibs.length; i++){
            if (favorBibs[i] == bib){
                return 1;
            }
        }
        return 0;
    }

    /**
     * Builds a bracketed list, e.g. {12, 7} gives "[12,7]". With no bibs the loop adds nothing and
     * data is closed as "[]".
     */
    public void SELECTfav(int [] bibs){
        startAnimate();
        String data="[";
        for (int i=0;i<bibs.length;i++){
            if (i<bibs.length-1){
                data+=bibs[i]+",";
            }else{
                data+=bibs[i]+"]";
            }
        }
        if (bibs.length == 0) data += "]";


        // comp2 carries compline.union, the same value getFavoriates pairs with comp to read the
        // stored bibs; onlyFinished is fixed to 1.
        ApiManager.performRequest("https://www.racelive.example/apis/getFavoritesRest/?restPassword="+ MyApplication.restPassword +"&comp="+compline.comp+"&comp2="+compline.union+"&data="+data+"&onlyFinished=1", compline, handler, 1, ApiManager.RequestType.enrollment);

    }

    public void getFavoriates(){
        // Reads the favourite rows stored for this competition and union, keeping the "number"
        // column as text until all rows are collected. An empty cursor leaves favorBibs as a
        // zero-length array.
        Cursor cursor = sqliteDB.getData(comp,compline.union);
        LinkedList<String> linkedList = new LinkedList<>();
        if (cursor.moveToFirst()) {
            do {
                linkedList.add(cursor.getString(cursor.getColumnIndex("number")));
            }while (cursor.moveToNext());
        }
        cursor.close();
        // The list size fixes the array length, one slot per stored row. Integer.parseInt throws
        // NumberFormatException if a stored number is not a decimal integer.
        int [] storedBibs = new int [linkedList.size()];
        int counter=0;
        Iterator<String>it=linkedList.iterator();
        while (it.hasNext()){
            storedBibs[counter]=Integer.parseInt(it.next());
            counter++;
        }
        favorBibs = storedBibs;
    }
}
