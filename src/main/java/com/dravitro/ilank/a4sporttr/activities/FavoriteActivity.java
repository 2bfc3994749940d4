/*
 * Shows the favorite participants of one competition. getFavoriates reads the saved bib numbers
 * from SqliteDB for compline's comp and union. SELECT then requests those participants' enrollment
 * rows, and the handler turns them into parallel arrays for ListViewAdapter8. The competition
 * line, comproll and estimation arrays arrive as JSON extras and are forwarded to PersonalActivity
 * when a row is tapped. When the activity comes back into view after the first time,
 * updateFavorites re-reads the database and recomputes each row's star flag without a new request.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.ListViewAdapter8;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInEstimation;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import java.util.LinkedList;
import java.util.List;

public class FavoriteActivity extends BaseActivity {



    /**
     * Received as JSON and passed on to PersonalActivity unchanged.
     */
    LineInComproll[] lineInComproll;
    LineInEnrollment[] lineInEnrollment;
    LineInEstimation[] lineInEstimation;
    LineInMain compline;
    Handler handler;
    ListView listview;
    TextView nofav;


    /**
     * Parallel to bibs: 1 if the row's bib is currently saved as a favorite, else 0.
     */
    int[] favoriates;
    /**
     * Bib numbers saved in the database for this competition, refreshed by getFavoriates.
     */
    int[] favorBibs;
    int[] comps;
    int[] bibs;

    /**
     * Parallel to lineInEnrollment: display name, result and section place for each row, all at
     * the same index.
     */
    String[] data;
    String[] results;
    String[] images;


    SqliteDB sqliteDB;


    /**
     * The first onResume follows onCreate, which already loads the list, so only later resumes
     * refresh.
     */
    boolean started = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        listview = findViewById(R.id.listview);
        nofav = findViewById(R.id.nofav);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);


        Gson gson = new Gson();
        String myObjectAsString = getIntent().getStringExtra("compline");
        String myObjectAsStringComp = getIntent().getStringExtra("lineInComprollStr");
        String lineInEstimationStr = getIntent().getStringExtra("lineInEstimationStr");
        lineInEstimation = gson.fromJson(lineInEstimationStr, LineInEstimation[].class);
        compline = gson.fromJson(myObjectAsString, LineInMain.class);
        lineInComproll = gson.fromJson(myObjectAsStringComp, LineInComproll[].class);


        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {

                // count stays 0 if the cast or length read fails, so empty arrays are built even
                // while the activity is finishing.
                int count = 0;
                // 1: favorite enrollments
                if (msg.arg1 == 1 && Looper.myLooper() == Looper.getMainLooper()) {


                    try {
                        // A wrong type or null result makes the length read throw, which leads to
                        // BackAndToast.
                        lineInEnrollment = (LineInEnrollment[]) msg.obj;
                        count = lineInEnrollment.length;

                    } catch (Exception e) {
                        BackAndToast("please check your internet connection");
                    }


                    data = new String[count];
                    images = new String[count];
                    results = new String[count];
                    bibs = new int[count];
                    favoriates = new int[count];
                    comps = new int[count];

                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            // The display name is Pname then Fname, and images holds the section
                            // place as text.
                            data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                            images[i] = lineInEnrollment[i].SectionPlace + "";
                            results[i] = lineInEnrollment[i].score;
                            bibs[i] = lineInEnrollment[i].number;
                            // Every row returned was requested as a favorite, so each starts
                            // starred.
                            favoriates[i] = 1;
                            comps[i] = lineInEnrollment[i].comp;
                        }
                    } else {

                        data = new String[0];
                        images = new String[0];
                        results = new String[0];
                        favoriates = new int[0];
                        comps = new int[0];
                    }
                    // The adapter receives sqliteDB and compline.comp along with the arrays.
                    ListViewAdapter8 listViewAdapter = new ListViewAdapter8(
                            FavoriteActivity.this,
                            images,
                            data,
                            results,
                            bibs,
                            favoriates,
                            compline.comp,
                            sqliteDB,
                            comps
                    );

                    listview.setAdapter(listViewAdapter);
                    // The progress indicator is hidden only after the adapter is set.
                    stopAnimate();

                }
            }
        };


        listview.setOnItemClickListener((adapter, v, position, id) -> {
            LineInMain tempcompline = new LineInMain(compline);
            Intent myIntent = new Intent(FavoriteActivity.this, PersonalActivity.class);
            Gson gson1 = new Gson();
            // position indexes lineInEnrollment, so the enrollment row for the tapped item is sent
            // along with the competition data.
            String myObjectAsString1 = gson1.toJson(lineInEnrollment[position]);
            String myObjectAsString3 = gson1.toJson(tempcompline);
            String myObjectAsString4 = gson1.toJson(lineInComproll);
            String myObjectAsStringEst = gson1.toJson(lineInEstimation);

            myIntent.putExtra("lineInEstimationStr", myObjectAsStringEst);
            myIntent.putExtra("lineInComprollStr", myObjectAsString4);
            myIntent.putExtra("MyObjectAsString", myObjectAsString1);
            myIntent.putExtra("comp", "" + tempcompline.comp);
            myIntent.putExtra("compline", myObjectAsString3);
            startActivity(myIntent);
        });


        // In Hebrew mode only the title changes; nofav keeps the text it already has.
        String tempTitle = "My Favorites";
        if (SharedPreferencesManager.appLanguage.equals("H")) {
            tempTitle = "המועדפים שלי";
        } else {
            nofav.setText("no Favorites found for this Event\n" +
                    "mark the stars in the results page");
        }
        topTitle.setText(tempTitle);


        // Must be set before getFavoriates, which queries it, and before the handler builds
        // adapters with it.
        sqliteDB = SqliteDB.getInstance();
        getFavoriates();
        // A network request is made only when at least one bib is saved; otherwise the "no
        // favorites" message is shown.
        if (favorBibs != null) {
            if (favorBibs.length > 0)
                SELECT(favorBibs);
            else
                nofav.setVisibility(View.VISIBLE);

        } else
            nofav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (started) {
            started = false;
        } else {
            updateFavorites();
        }
    }

    /**
     * Re-reads the saved bibs and flags each displayed row. A bib unstarred elsewhere keeps its
     * row but gets flag 0. This runs only once a response has filled bibs, and it reuses the
     * existing arrays.
     */
    public void updateFavorites() {

        getFavoriates();

        if (bibs != null) {
            for (int i = 0; i < bibs.length; i++) {

                int fav = isFavoriate(bibs[i]);
                if (fav == 1) {
                    favoriates[i] = 1;
                } else {
                    favoriates[i] = 0;
                }

            }

            ListViewAdapter8 listViewAdapter = new ListViewAdapter8(
                    this,
                    images,
                    data,
                    results,
                    bibs,
                    favoriates,
                    compline.comp,
                    sqliteDB,
                    comps
            );
            listview.setAdapter(listViewAdapter);

        }

    }

    /**
     * Linear scan of favorBibs; returns 1 if found and 0 otherwise.
     */
    public int isFavoriate(int bib) {

        for (int i = 0; i < favorBibs.length; i++) {
            if (favorBibs[i] == bib) {
                return 1;
            }
        }
        return 0;
    }


    /**
     * Builds a bracketed, comma-separated bib list. Callers pass at least one bib; e.g. {12, 7}
     * gives "[12,7]". Tag 1 routes the result to the handler's enrollment branch.
     */
    public void SELECT(int[] Bibs) {
        startAnimate();
        String fullBibString = "[";
        for (int i = 0; i < Bibs.length; i++) {
            if (i < Bibs.length - 1)
                fullBibString += Bibs[i] + ",";
            else
                fullBibString += Bibs[i] + "]";
        }
        String url = "https://www.race-results.example/apis/getFavoritesRest/?restPassword=" + MyApplication.restPassword + "&comp="
                + compline.comp + "&comp2=" + compline.union + "&data=" + fullBibString + "&onlyFinished=0";
        ApiManager.performRequest(url, compline, handler, 1, ApiManager.RequestType.enrollment);

    }


    /**
     * Reads the "number" column of every row for this comp and union and parses each value as an
     * int. The cursor is closed before parsing, and a non-numeric value makes parseInt throw.
     */
    public void getFavoriates() {
        Cursor res = sqliteDB.getData(compline.comp, compline.union);

        List<String> arrTemp = new LinkedList<String>();
        if (res.moveToFirst()) {
            do {

                String number = res.getString(res.getColumnIndex("number"));
                arrTemp.add(number);
            } while (res.moveToNext());
        }
        res.close();

        int[] arr = new int[arrTemp.size()];
        int i = 0;
        for (String entry : arrTemp) {
            arr[i++] = Integer.parseInt(entry);
        }
        favorBibs = arr;
    }


    /**
     * Uses the application context so the toast stays visible after this activity finishes.
     */
    public void BackAndToast(String message) {
        Toast.makeText(MyApplication.factory().getAppContext(), message, Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();

    }


}
