/*
 * Shows a paged list of events from ApiManager.getMAin, which can be narrowed by free-text search
 * or by event-type and year spinners. Tapping an event requests combined competition data and
 * opens MainActivity with that data as JSON extras. Each user action sets the shared query state
 * (NumPage, ToSearch, selectedType, selectedTime) and then calls getMAin. Its callback compsCome
 * removes the trailing count row, works out the page count, and rebuilds the page spinner, the
 * buttons and the list. The canSelect* and *Start flags swallow spinner callbacks that the code
 * itself triggers, so they do not start extra fetches.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.EventsAdapter;
import com.dravitro.ilank.a4sporttr.models.BaseLine;
import com.dravitro.ilank.a4sporttr.models.Combine;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;

public class EventActivity extends BaseActivity {

    /**
     * Runs on the main looper and receives results of ApiManager.performRequest; msg.arg1 carries
     * the tag passed with the request and selects the branch.
     */
    Handler handler;
    ListView listview;
    /**
     * Rows currently shown, without the trailing count row; the item-click listener indexes it by
     * list position, so it must stay in step with the adapter.
     */
    LineInMain[] lineInMain;
    ImageButton nextBtn;
    ImageButton prevBtn;
    ImageButton SearchBtn;
    Spinner spinnerPages;
    Spinner spinnerTimes;
    Spinner spinnerTypes;
    EditText EditSearch;
    /**
     * Free-text query; each type or year selection clears it, and a search clears both filters, so
     * the UI never sends search and filters together.
     */
    String ToSearch;

    /**
     * One-based current page; NumOfPages stays 0 until the first response arrives.
     */
    int NumPage = 1;
    int NumOfPages = 0;
    int CountRow = 0;
    /**
     * Spinner position i maps to times[i-1], and position 0 is the "all" entry; e.g. position 3
     * selects "2009".
     */
    String[] times = {"2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015", "2016", "2017", "2018", "2019", "2020", "2021"};
    /**
     * Indexed like times: spinner position i maps to types[i-1].
     */
    Type[] types = new Type[]{Type.run, Type.bike, Type.swim, Type.triathlon};

    /**
     * Set to false just before code repopulates a spinner, so the onItemSelected callback caused
     * by setSelection is consumed and the flag re-armed instead of triggering another fetch.
     */
    boolean canSelectPages = true;
    boolean canSelectTimes = true;
    boolean canSelectTypes = true;
    /**
     * Skip the first selection callback that each spinner fires after onCreate sets its initial
     * adapter.
     */
    boolean TimesStart=true;
    boolean TypesStart=true;
    /**
     * Null after a search; selectedTime is "0" when "All Times" is chosen.
     */
    String selectedType;
    String selectedTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        listview = findViewById(R.id.listview);
        nextBtn = findViewById(R.id.nextBtn);
        prevBtn = findViewById(R.id.prevBtn);
        SearchBtn = findViewById(R.id.searchBtn);
        spinnerPages = findViewById(R.id.spinnerPages);
        spinnerTimes = findViewById(R.id.spinnerTimes);
        spinnerTypes = findViewById(R.id.spinnerTypes);
        EditSearch = findViewById(R.id.EditSearch);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);


        // The list starts on page 1, so there is no previous page.
        prevBtn.setVisibility(View.GONE);
        Utils.cleancashe();
        String tempTitle = "Events List";
        if (SharedPreferencesManager.isHebrew()) {
            tempTitle = "רשימת אירועים";
        }
        topTitle.setText(tempTitle);

        // If reading the language setting throws, the catch falls back to the Hebrew hint.
        try {
            if (SharedPreferencesManager.isHebrew()) {
                EditSearch.setHint("הכנס שם אירוע או תאריך 01/01/01");

            } else {
                EditSearch.setHint("Insert Event or Date 01/01/18");
            }

        } catch (Exception e) {
            EditSearch.setHint("הכנס שם אירוע או תאריך 01/01/01");

        }


        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // 2: combined competition data, 7: events list
                if (msg.arg1 == 2) {
                    stopAnimate();
                    Combine[] combines;

                    try {
                        // stopAnimate has already run, so a null result just leaves the screen as
                        // it is.
                        if (msg.obj == null) return;
                        combines = (Combine[]) msg.obj;
                        // Only the first Combine is used, and only the first of its main lines is
                        // forwarded; MainActivity reads the four extras by these keys.
                        Combine combine = combines[0];
                        Intent myIntent = new Intent(EventActivity.this, MainActivity.class);
                        Gson gson = new Gson();
                        String myObjectAsString = gson.toJson(combine.lineInMain[0]);

                        String myObjectAsString2 = gson.toJson(combine.lineInComprolls);
                        String myObjectAsString3 = gson.toJson(combine.compSections);
                        myIntent.putExtra("MyObjectAsString", myObjectAsString);
                        myIntent.putExtra("MyObjectAsString2", myObjectAsString2);
                        myIntent.putExtra("MyObjectAsString3", myObjectAsString3);

                        // MyObjectAsString4 is added only when unionRolls is non-null, so the
                        // receiver has to handle its absence.
                        if (combine.unionRolls != null) {
                            String myObjectAsString4 = gson.toJson(combine.unionRolls);
                            myIntent.putExtra("MyObjectAsString4", myObjectAsString4);
                        }

                        // Any exception, such as an empty array, is swallowed and no navigation
                        // happens.
                        startActivity(myIntent);
                    } catch (Exception e) {

                    }


                } else if (msg.arg1 == 7) {
                    stopAnimate();
                    try {
                        if (msg.obj == null) return;

                        lineInMain = (LineInMain[]) msg.obj;

                        EventsAdapter listViewAdapter = new EventsAdapter(
                                EventActivity.this,
                                lineInMain
                        );

                        listview.setAdapter(listViewAdapter);
                        if (lineInMain.length < 1) {
                            Toast.makeText(getApplicationContext(), "no events found", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        };

        // Both filter spinners start at position 0; the NumOfPages argument is ignored for types 2
        // and 3.
        InsertoSpiner(NumOfPages, 2, 0);
        InsertoSpiner(NumOfPages, 3, 0);

        // The first fetch happens only when the network is available; otherwise the list stays
        // empty until the user acts.
        if (NetworkManager.factory().isNetworkAvailable()) {
            getMAin();
        }


        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After moving forward a previous page always exists.
                prevBtn.setVisibility(View.VISIBLE);
                moveOnePage(true);

            }
        });
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nextBtn.setVisibility(View.VISIBLE);
                moveOnePage(false);

            }
        });

        SearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null; the catch absorbs that and the search still
                    // runs.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) { }


                ToSearch = EditSearch.getText().toString();
                // The search runs only when the Utils check accepts the text.
                if (Utils.chekStringValidity(ToSearch)) {

                    // A new search restarts at page 1 and drops both filters.
                    NumPage = 1;
                    resetTimesTypes();

                    getMAin();
                } else {
                    Toast.makeText(getApplicationContext(), "nothing to search", Toast.LENGTH_LONG).show();
                }

            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The comp id of the tapped row is used to request its combined data.
                getCompSmart( lineInMain[position].comp);

            }
        });


        spinnerPages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // If canSelectPages is false, this callback is the echo of compsCome's
                // setSelection, so it only re-arms the flag.
                if (canSelectPages) {
                    // Page spinner items are "1".."N", so the parsed text is the page number
                    // itself.
                    NumPage = Integer.parseInt(spinnerPages.getSelectedItem().toString());
                    SetButtonVisibility();
                    getMAin();
                } else
                    canSelectPages = true;


            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(EventActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });


        spinnerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (TypesStart) {
                    TypesStart = false;
                    return;
                }

                if (canSelectTypes) {

                    EditSearch.setText("");
                    ToSearch = null;

                    // Position 0 ("All Event Types") maps to Type.nada; the "E" value of the Type
                    // is sent, not the label shown in the app language.
                    if (i == 0)
                        selectedType = Type.nada.get("E");
                    else
                        selectedType = types[i-1].get("E");

                    NumPage = 1;
                    getMAin();

                } else
                    canSelectTypes = true;


            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(EventActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });

        spinnerTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (TimesStart) {
                    TimesStart = false;
                    return;
                }


                if (canSelectTimes) {

                    EditSearch.setText("");
                    ToSearch = null;

                    // Position 0 ("All Times") is sent as "0".
                    if (i == 0)
                        selectedTime = "0";
                    else
                        selectedTime = times[i-1];

                    NumPage = 1;
                    getMAin();

                } else
                    canSelectTimes = true;

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(EventActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });



        EditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action goes through the same path as a SearchBtn tap.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    SearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });



        EditSearch.setOnClickListener(v -> Utils.showKeyboard(EventActivity.this));

        // The keyboard follows focus: it is shown when the field gains focus and hidden when it
        // loses it.
        EditSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                Utils.showKeyboard(EventActivity.this);
            } else {
                Utils.hideKeyboard(v, EventActivity.this);
            }
        });

    }


    /**
     * Clears both filters and resets each spinner to position 0; the flags are cleared first so
     * those programmatic selections do not start a fetch.
     */
    private void resetTimesTypes() {
        selectedType = null;
        selectedTime = null;
        canSelectTimes = false;
        canSelectTypes = false;

        InsertoSpiner(0, 2, 0);
        InsertoSpiner(0, 3, 0);
    }

    /**
     * Steps NumPage by one in either direction and fetches that page; the buttons only allow moves
     * that stay inside 1..NumOfPages.
     */
    private void moveOnePage(boolean next) {
        NumPage = NumPage + (next ? 1 : -1);
        getMAin();
        // The fetch is asynchronous, so this still uses NumOfPages from the previous response;
        // compsCome sets both buttons again from the new one.
        SetButtonVisibility();
    }

    /**
     * Shows the progress indicator and sends the current page, search text and filters; the
     * response goes to compsCome.
     */
    private void getMAin() {
        startAnimate();
        ApiManager.getMAin(ToSearch, NumPage, selectedType, selectedTime, (baseLine) -> {
            compsCome(baseLine);
            return null;
        });
    }

    /**
     * The last row is a count row, not an event. For example, a description of "23" gives 23/10 =
     * 2 with remainder 3, so NumOfPages = 3. Any parse or cast error is swallowed and the previous
     * list stays.
     */
    private void compsCome(BaseLine[] response) {
        stopAnimate();
        if (response == null) return;
        try {
            LineInMain[] lines = (LineInMain []) response;

            // the last entry carries the total row count in its description
            CountRow = Integer.parseInt(lines[lines.length - 1].description);
            NumOfPages = CountRow / 10;
            if (CountRow % 10 != 0)
                NumOfPages++;


            // Drops the count row so list positions match lineInMain indices.
            lineInMain = Arrays.copyOf(lines, lines.length - 1);


            // Must be set before InsertoSpiner, or the selection callback below would start
            // another fetch.
            canSelectPages = false;

            // The spinner is zero-based, so page NumPage is at position NumPage - 1.
            InsertoSpiner(NumOfPages, 1, NumPage - 1);
            SetButtonVisibility();



            EventsAdapter listViewAdapter = new EventsAdapter(
                    EventActivity.this,
                    lineInMain
            );

            listview.setAdapter(listViewAdapter);
            if (lineInMain.length < 1) {
                Toast.makeText(getApplicationContext(), "no events found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) { }
    }


    /**
     * The comp parameter is added only for positive ids; tag 2 routes the result to the handler
     * branch that opens MainActivity.
     */
    public void getCompSmart(int comp) {
        startAnimate();

        String url = "https://www.race-results.example/apis/getCombineRest/?restPassword=" + MyApplication.restPassword;
        if (comp > 0)
            url = url + "&comp=" + comp;
        ApiManager.performRequest(url, null, handler, 2, ApiManager.RequestType.combine);

    }

    /**
     * type selects the spinner: 1 for pages, 2 for event types, 3 for years. select is the adapter
     * position to show. For type 1 with NumOfPages = 3, the items are "1", "2", "3". When
     * appLanguage is "H", the first label of types 2 and 3 is Hebrew.
     */
    public void InsertoSpiner(int NumOfPages, int type, int select) {
        if (type == 1) {
            String[] spinnerArray = new String[NumOfPages];

            for (int i = 0; i < NumOfPages; i++) {
                spinnerArray[i] = (i + 1) + "";
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerPages.setAdapter(spinnerArrayAdapter);
            spinnerPages.setSelection(select);
        } else if (type == 2) {
            String[] spinnerArray = new String[types.length + 1];
            if (SharedPreferencesManager.appLanguage.equals("H")) {
                spinnerArray[0] = "כל הענפים";
            } else {
                spinnerArray[0] = "All Event Types";
            }
            for (int i = 0; i < types.length; i++) {
                spinnerArray[i + 1] = types[i].get(SharedPreferencesManager.appLanguage);
            }


            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerTypes.setAdapter(spinnerArrayAdapter);
            spinnerTypes.setSelection(select);
        } else if (type == 3) {
            String[] spinnerArray = new String[times.length + 1];
            if (SharedPreferencesManager.appLanguage.equals("H")) {
                spinnerArray[0] = "כל הזמנים";
            } else {
                spinnerArray[0] = "All Times";
            }

            for (int i = 0; i < times.length; i++) {
                spinnerArray[i + 1] = times[i];
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerTimes.setAdapter(spinnerArrayAdapter);
            spinnerTimes.setSelection(select);
        }

    }


    /**
     * prevBtn is GONE on page 1, and nextBtn becomes INVISIBLE, keeping its layout space, when
     * NumPage equals NumOfPages. For example, page 3 of 3 hides next and shows prev.
     */
    public void SetButtonVisibility() {
        if (NumPage == 1)
            prevBtn.setVisibility(View.GONE);
        else
            prevBtn.setVisibility(View.VISIBLE);

        if (NumPage == NumOfPages)
            nextBtn.setVisibility(View.INVISIBLE);
        else
            nextBtn.setVisibility(View.VISIBLE);
    }
}
