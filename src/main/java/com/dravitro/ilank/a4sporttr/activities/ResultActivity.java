package com.dravitro.ilank.a4sporttr.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.ResultsListAdapter;
import com.dravitro.ilank.a4sporttr.adapters.ResultsListLandAdapter;
import com.dravitro.ilank.a4sporttr.adapters.ResultsListLandRelayAdapter;
import com.dravitro.ilank.a4sporttr.interfaces.PagingInterface;
import com.dravitro.ilank.a4sporttr.models.CompSection;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInEstimation;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.UnionRoll;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Objects;

public class ResultActivity extends WithMenuActivity implements PagingInterface {
    /**
     * Total row count taken from the paging row's chip field; NumOfPages is derived from it at 20
     * rows per page.
     */
    int CountRow=0;
    /**
     * Filled from the paging row's birth field.
     */
    int CountRowBig=0;
    /**
     * One-based current page; the pages spinner position for it is NumPage - 1.
     */
    int NumPage =1;
    int NumOfPages=0;
    /**
     * TotalState picks which filter parameters SELECT appends: 0 none, 1 heat, 2 sex, 3 heat and
     * sex (from getState), or 77 for a category filter.
     */
    int TotalState=0,sexState=0;
    int RollsState=0;
    /**
     * Current heat choice: RollOrType is the heat or union-heat value and isUnion tells which;
     * zero() is called when "all heats" is chosen.
     */
    SelectedRoll selectedRoll= new SelectedRoll();
    /**
     * Section number of the chosen category, 0 meaning all categories.
     */
    int selectedSection=0;
    /**
     * "F", "M", or empty for both sexes; copySections also filters on it.
     */
    String selectedSex="";
    ImageButton nextBtn,prevBtn, clearBtn;
    Button SearchBtn;
    Spinner spinnerPages,spinnerRolls,spinnerSex,spinnerSections;
    EditText EditSearch;
    LineInEnrollment Participant;
    /**
     * Rows currently shown; sorting, favorites and the broadcast receivers all act on this array.
     */
    LineInEnrollment []lineInEnrollment;
    LineInEstimation []lineInEstimation;

    /**
     * Copy of the last page from itemsDownloaded, without its paging row; restored when the search
     * text is cleared.
     */
    LineInEnrollment []lastLineinEnrollment;
    UnionRoll []unionRolls;
    SqliteDB sqliteDB;
    View demoBottomView;
    RelativeLayout bottomView, topView;
    private StringRequest stringRequest;
    LineInComproll [] lineInComproll;
    /**
     * Categories currently offered by the sections spinner, narrowed by copySections; spinner
     * position p maps to index p - 1.
     */
    CompSection[]lineInCompSection;
    /**
     * Full category list from the Intent, so copySections can refilter after lineInCompSection has
     * been narrowed.
     */
    CompSection[]lineInCompSectionToShow;
    ListView listView;

    /**
     * When 2, itemsDownloaded reselects page NumPage - 1 in the rebuilt pages spinner; any other
     * value (3 on filter changes, 0 on next) selects the first entry.
     */
    int doONcountVersion=0;
    /**
     * Each start flag swallows the first onItemSelected its spinner reports after its adapter is
     * set up in onCreate.
     */
    boolean roolStart= true,sexStart=true,sectionstart=true;
    /**
     * canSelect is cleared on each download so the pages spinner callback caused by rebuilding it
     * only re-arms it; a Work flag set to false means the next callback came from a programmatic
     * setSelection and is ignored.
     */
    boolean canSelect=false,sexWork=true,RollsWork=true,SectionWork=true;


    /**
     * Codes that tell setupSpinner which spinner to build.
     */
    private static final int pagesSpinnerCode=1;
    private static final int rollsSpinnerCode=2;
    private static final int sexSpinnerCode=3;
    private static final int sectionsSpinnerCode=4;

    /**
     * Non-null while a search is active, so pull repeats the search; SELECT and the clear button
     * set it back to null.
     */
    private String toSearch;
    /**
     * Last text handled by the watcher, used to ignore callbacks that repeat the same text.
     */
    private String lastSearch = "";

    /**
     * Gates row clicks, the paging buttons and the search button; set to 1 in onCreate and
     * onResume.
     */
    int btnsEnable = 1;
    /**
     * Lets the first onResume skip updateFavorites, since the first download marks favorites
     * itself.
     */
    boolean started = true;
    /**
     * Whether relay rows are expanded in the landscape triathlon relay view.
     */
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        listView = findViewById(R.id.listview);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        nextBtn=findViewById(R.id.nextBtn);
        prevBtn=findViewById(R.id.prevBtn);
        SearchBtn=findViewById(R.id.searchBtn);
        spinnerPages=findViewById(R.id.spinnerPages);
        spinnerRolls=findViewById(R.id.spinnerRolls);
        spinnerSections=findViewById(R.id.spinnerSections);
        spinnerSex=findViewById(R.id.spinnerSex);
        EditSearch=findViewById(R.id.EditSearch);
        progressBar=findViewById(R.id.progressBar);
        drawerLayout=findViewById(R.id.drawerLayout);
        navigationView=findViewById(R.id.navigationView);
        topView=findViewById(R.id.topView);
        bottomView=findViewById(R.id.bottomView);
        clearBtn=findViewById(R.id.clearBtn);
        demoBottomView = findViewById(R.id.demoBottomView);

        // Every extra is JSON read with Gson; compLine is the inherited competition field used
        // throughout.
        String mString = getIntent().getStringExtra("MyObjectAsString");

        Gson gson=new Gson();
        compLine  = gson.fromJson(mString, LineInMain.class);

        String mString2 = getIntent().getStringExtra("MyObjectAsString3");
        lineInComproll  = gson.fromJson(mString2,LineInComproll[].class);

        String mString2b = getIntent().getStringExtra("lineInEstimationStr");
        lineInEstimation = gson.fromJson(mString2b,LineInEstimation[].class);

        String mString3 = getIntent().getStringExtra("MyObjectAsString4");
        lineInCompSection  = gson.fromJson(mString3,CompSection[].class);

        // Copies made with the CompSection copy constructor fill the full list that copySections
        // filters from; the categories extra must be present because its length is read here.
        lineInCompSectionToShow = new CompSection[lineInCompSection.length];

        for(int i=0;i<lineInCompSection.length;i++){
            lineInCompSectionToShow[i] = new CompSection(lineInCompSection[i]);
        }

        // The union heats extra is optional; if it is absent or fails to parse, unionRolls stays
        // null, which setupSpinner and goToPersonal check.
        try {
            mString3 = getIntent().getStringExtra("unuionRollStr");
            unionRolls  = gson.fromJson(mString3,UnionRoll[].class);
        }catch (Exception e){
        }

        // Page 1 has no previous page.
        prevBtn.setVisibility(View.GONE);

        btnsEnable=1;//activate buttons

        setLanguageUI();
        Utils.cleancashe();
        sqliteDB= SqliteDB.getInstance();
        navigationView.setNavigationItemSelectedListener(this);
        topTitle.setText(compLine.description);
        // The keyboard's search key is routed to SearchBtn, which only hides the keyboard; the
        // search itself runs from the text watcher below.
        EditSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SearchBtn.performClick();
                return true;
            }
            return false;
        });

        EditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reads the whole field rather than the changed span, so the comparison below is
                // against the full text.
                String text = EditSearch.getText().toString();

                // Same text as last time, for example setText("") on an empty field, does nothing.
                if(text.equals(lastSearch)){
                    return;
                }

                // Empty text after a lastSearch longer than one character is only recorded, so the
                // filter handlers' setText("") after their SELECT does not replace the fresh load;
                // with a one-character lastSearch such as "a", the empty text falls through and
                // restores lastLineinEnrollment.
                if(text.isEmpty() && lastSearch.length()>1){
                    lastSearch=text;
                    return;
                }

                lastSearch=text;

                // Ends the loading state and touch block left by a previous search before starting
                // a new one.
                stopAnimate();

                // Cancelling the pending Volley search request keeps a slower earlier response
                // from replacing newer results.
                if(stringRequest!=null) {
                    stringRequest.cancel();
                }

                // Before the first download lastLineinEnrollment is null, and setAdapter then
                // returns without changing the list.
                if(text.isEmpty()) {
                    lineInEnrollment = lastLineinEnrollment;
                    setAdapter(false);
                }else {
                    toSearch=text;
                    performSearchSelect();
                }
            }});

        EditSearch.setOnClickListener(v -> showKeyboard());

        EditSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                hideKeyboard(v);
            }
            else {
                showKeyboard();
            }
        });

        // Clears the search and restores the last downloaded page without a new request.
        clearBtn.setOnClickListener(v -> {
            toSearch = null;
            EditSearch.setText("");
            hideKeyboard(EditSearch);

            // Nothing has been downloaded yet, so there is no page to restore.
            if(lastLineinEnrollment==null){
                return;
            }

            lineInEnrollment = lastLineinEnrollment;
            setAdapter(false);

        });

        // Value 2 makes the first download select page NumPage - 1, which is 0, in the pages
        // spinner.
        doONcountVersion=2;
        SELECT(NumPage,TotalState, selectedRoll.RollOrType,selectedSex,null, selectedRoll.isUnion,true);
        // The rolls spinner gets "all heats", then the regular heats, then any union heats; the
        // sex and section branches of setupSpinner ignore the number argument.
        setupSpinner(lineInComproll.length,rollsSpinnerCode,0);
        setupSpinner(0,sexSpinnerCode,0);
        setupSpinner(0,sectionsSpinnerCode,0);

        // Returning false leaves touch handling to the spinner itself.
        findViewById(R.id.spinnerPages).setOnTouchListener((v, motionEvent) -> false);

        // Positions past the array are ignored; row clicks open the participant's personal page
        // only while btnsEnable is 1.
        listView.setOnItemClickListener((l, v, position, id) -> {
            if(position>=lineInEnrollment.length){
                return;
            }

            if (btnsEnable == 1) {
                Participant = lineInEnrollment[position];
                goToPersonal();
            }
        });

	spinnerPages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
		// Spinner labels are page numbers, so "3" becomes NumPage 3.
		NumPage=Integer.parseInt(spinnerPages.getSelectedItem().toString());
                SetButtonVisibility();
                // Keeps the rebuilt pages spinner on this page after the reload.
                doONcountVersion=2;

                // canSelect is false right after a download, whose pages spinner rebuild triggers
                // this callback; that first call only re-arms it, and later picks reload, using
                // the category when TotalState is 77.
                if (canSelect == true) {
                    SELECT(NumPage,TotalState,(TotalState==77)?selectedSection: selectedRoll.RollOrType,selectedSex,null, selectedRoll.isUnion,true );
                } else  {
                    canSelect = true;
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(ResultActivity.this,"nothing",Toast.LENGTH_SHORT).show();
            }
        });

        spinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {

                if (SectionWork==false) {
                    SectionWork = true;
                } else {
                    if (sectionstart == true) {
                        sectionstart = false;
                    } else {
                        // Position 0 is "All Categories", so position 2 maps to
                        // lineInCompSection[1].section.
                        if(position == 0){
                            selectedSection = 0;
                        } else {
                            selectedSection = lineInCompSection[position - 1].section;
                        }

                        // A category filter replaces the heat and sex filters; the other spinners
                        // are reset with their Work flags cleared so their callbacks don't start
                        // another SELECT.
                        NumPage=1;
                        sexState=0;
                        RollsState=0;
                        selectedRoll.zero();
                        selectedSex="";



                        if(spinnerSex.getSelectedItemPosition()>0){
                            sexWork=false;
                            spinnerSex.setSelection(0);
                        }

                        if(spinnerRolls.getSelectedItemPosition()>0){
                            RollsWork=false;
                            spinnerRolls.setSelection(0);
                        }

                        // 77 tells SELECT to send the section number; 0 loads everything.
                        TotalState= ((selectedSection>0)?77:0);

                        SELECT(NumPage,TotalState,(TotalState==77)?selectedSection: selectedRoll.RollOrType,selectedSex,null, selectedRoll.isUnion,true );

                        // Clearing the search and rebuilding the category list happen after SELECT
                        // has started.
                        EditSearch.setText("");
                        copySections();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(ResultActivity.this,"nothing ",Toast.LENGTH_SHORT).show();
            }
        });

        spinnerRolls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
                if (RollsWork==false) {
                    RollsWork = true;
                }else{
                    if (roolStart == true){
                        roolStart = false;
                    }else{
			String s=spinnerRolls.getSelectedItem().toString();

                        // The label is compared in both languages because the spinner text follows
                        // the app language.
                        if (s.equals("כל המקצים")||s.equals("All Heats") ) {
                            RollsState=0;
                            selectedRoll.zero();
                        }
                        else {
                            // Positions 1 to lineInComproll.length are regular heats at index
                            // position - 1; later positions are union heats, so with 3 heats
                            // position 4 is unionRolls[0].
                            RollsState=1;
                            if(position<=lineInComproll.length) {
                                selectedRoll.RollOrType = lineInComproll[position - 1].Rolls;
                                selectedRoll.isUnion=false;
                            }else{
                                selectedRoll.RollOrType = unionRolls[position-1-lineInComproll.length].rollType;
                                selectedRoll.isUnion=true;
                            }
                        }

                        // Recombines heat and sex into TotalState 0 to 3.
                        getState();
                        // Value 3 makes itemsDownloaded put the pages spinner on its first entry,
                        // matching NumPage 1.
                        doONcountVersion=3;
                        NumPage=1;
                        SELECT(NumPage,TotalState, selectedRoll.RollOrType,selectedSex,null, selectedRoll.isUnion,true );
                        // A heat change drops any category filter; SectionWork is cleared so the
                        // sections callback ignores the reset.
                        selectedSection=0;

                        if(spinnerSections.getSelectedItemPosition()>0){
                            SectionWork=false;
                            spinnerSections.setSelection(0);
                        }

                        // Narrows the category list to categories of the chosen heat and sex.
                        copySections();
                        EditSearch.setText("");
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(ResultActivity.this,"nothing ",Toast.LENGTH_SHORT).show();
            }
        });

        spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
                if (sexWork==false) {
                    sexWork = true;
                }else{
                    if (sexStart == true){
                        sexStart = false;
                    }else{

                        String s=spinnerSex.getSelectedItem().toString();

                        // Labels map to "F" or "M" in either language, and "both" clears the sex
                        // filter.
                        if (SharedPreferencesManager.appLanguage.equals("H")) {
                            if (s.equals("שניהם")) {
                                sexState=0;
                                selectedSex="";
                            }else{
                                sexState=1;
                                if(s.equals("נשים"))selectedSex="F";
                                if(s.equals("גברים"))selectedSex="M";
                            }
                        }else{
                            if (s.equals("Both")) {
                                sexState=0;
                                selectedSex="";
                            }else{
                                sexState=1;
                                if(s.equals("Women"))selectedSex="F";
                                if(s.equals("Men"))selectedSex="M";
                            }
                        }

                        // Same sequence as the heat handler: new TotalState, page 1, reload, then
                        // drop the category filter.
                        getState();
                        doONcountVersion=3;
                        NumPage=1;
                        SELECT(NumPage,TotalState,selectedRoll.RollOrType,selectedSex,null,selectedRoll.isUnion,true );

                        selectedSection=0;

                        if(spinnerSections.getSelectedItemPosition()>0){
                            SectionWork=false;
                            spinnerSections.setSelection(0);
                        }


                        copySections();
                        EditSearch.setText("");
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                Toast.makeText(ResultActivity.this,"nothing ",Toast.LENGTH_SHORT).show();
            }
        });

        // The pages spinner is rebuilt at the new position; its selection callback, with canSelect
        // already armed, performs the load.
        nextBtn.setOnClickListener(v -> {
            if(btnsEnable==1) {
                prevBtn.setVisibility(View.VISIBLE);
                doONcountVersion = 0;
                ++NumPage;
                setupSpinner(NumOfPages, pagesSpinnerCode, NumPage - 1);
                SetButtonVisibility();
            }
        });

        // Moving the pages spinner makes its callback load the previous page.
        prevBtn.setOnClickListener(v -> {
            if(btnsEnable==1) {
                nextBtn.setVisibility(View.VISIBLE);
                --NumPage;
                spinnerPages.setSelection(NumPage - 1);
                SetButtonVisibility();
            }
        });

        // The search itself is driven by the text watcher, so this button only hides the keyboard.
        SearchBtn.setOnClickListener(v -> {
            if (btnsEnable==1){
                hideKeyboard(v);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-enables controls that may have been disabled while another screen was shown.
        SearchBtn.setVisibility(View.VISIBLE);
        SetButtonVisibility();

        btnsEnable=1;

        spinnerSex.setEnabled(true);
        spinnerRolls.setEnabled(true);
        spinnerSections.setEnabled(true);
        spinnerPages.setEnabled(true);

        // Later resumes refresh favorites, which may have changed in the personal screen.
        if(started){
            started=false;
        }else{
            updateFavorites();
        }



        // The receivers registered in goToPersonal are removed on return, after their updates have
        // been applied to the rows.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commentsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selfieReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(manuallyScoreReceiver);

        // Lets the screen rotate with the device again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Copies the flag to every row because the relay adapter reads each row's isOpen.
     */
    private void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
        if (lineInEnrollment == null)
            return;
        for (LineInEnrollment lineInEnrollment : lineInEnrollment) {
            lineInEnrollment.isOpen = isOpen;
        }
    }

    /**
     * Triathlon picks a relay, T1/T2 or plain header from the selected heat and competition;
     * otherwise the personal header is used when personal results apply or laps are shown.
     */
    private int getHeaderLayout() {
        if (compLine.isTri()) {
            LineInComproll selectedCompRoll = getSelectedCompRoll();
            if (selectedCompRoll != null && selectedCompRoll.isRelay())
                return R.layout.tri_relay_header_actionbar;

            return compLine.hasT1T2() ? R.layout.tri_t1_t2_header_actionbar : R.layout.tri_header_actionbar;
        }

        return (compLine.showPersonal == 1 && getRollPersonal()) || showLaps() ?
                R.layout.personal_header_actionbar : R.layout.results_land_header_actionbar;
    }

    /**
     * Column labels come from the selected heat, falling back to the competition; each label tap
     * sorts the current page ascending by that field and redraws it.
     */
    private void setTriHeaderUi(View v) {
        LineInComproll comproll = Arrays.stream(lineInComproll).filter(line -> line.Rolls == selectedRoll.RollOrType).findFirst().orElse(null);
        if (compLine.hasT1T2()) {
            TextView t1 = v.findViewById(R.id.T1TextView);
            TextView t2 = v.findViewById(R.id.T2TextView);
            t1.setOnClickListener(view -> {
                // Only the rows of the current page are reordered; the next download replaces the
                // order.
                lineInEnrollment = Arrays.stream(lineInEnrollment).sorted(Comparator.comparing(line -> line.T1)).toArray(LineInEnrollment[]::new);
                setAdapter(false);
            });

            t2.setOnClickListener(view -> {
                lineInEnrollment = Arrays.stream(lineInEnrollment).sorted(Comparator.comparing(line -> line.T2)).toArray(LineInEnrollment[]::new);
                setAdapter(false);
            });
            t1.setText(comproll != null ? comproll.T1 : "T1");
            t2.setText(comproll != null ? comproll.T2 : "T2");
        }

        TextView swim = v.findViewById(R.id.swimTextView);
        swim.setText(comproll != null ? comproll.swim : compLine.swim);

        TextView bike = v.findViewById(R.id.bikeTextView);
        bike.setText(comproll != null ? comproll.bike : compLine.bike);

        TextView run = v.findViewById(R.id.runTextView);
        run.setText(comproll != null ? comproll.run : compLine.run);

        //SORTS -----------------------------------------------------------------------------------
        swim.setOnClickListener(view -> {
            lineInEnrollment = Arrays.stream(lineInEnrollment).sorted(Comparator.comparing(line -> line.swim)).toArray(LineInEnrollment[]::new);
            setAdapter(false);
        });

        bike.setOnClickListener(view -> {
            lineInEnrollment = Arrays.stream(lineInEnrollment).sorted(Comparator.comparing(line -> line.bike)).toArray(LineInEnrollment[]::new);
            setAdapter(false);
        });

        run.setOnClickListener(view -> {
            lineInEnrollment = Arrays.stream(lineInEnrollment).sorted(Comparator.comparing(line -> line.run)).toArray(LineInEnrollment[]::new);
            setAdapter(false);
        });
        //-----------------------------------------------------------------------------------------
    }

    private void setHeaderUi() {
        // The custom view is installed first because all later lookups read from it.
        Objects.requireNonNull(getSupportActionBar()).setCustomView(getHeaderLayout());
        View v = Objects.requireNonNull(getSupportActionBar()).getCustomView();

        LineInComproll selectedCompRoll = getSelectedCompRoll();

        // The relay header only toggles expansion and returns before any sort listeners are
        // attached.
        if (compLine.isTri() && selectedCompRoll != null && selectedCompRoll.isRelay()) {
            ImageButton imageButton = v.findViewById(R.id.expandImageButton);
            imageButton.setOnClickListener(view -> {
                setIsOpen(!isOpen);
                // reset true skips reselecting the first visible row.
                setAdapter(true);
                imageButton.setImageResource(isOpen ? R.mipmap.compress : R.mipmap.expand);
            });
            return;
        }

        // The personal column is relabelled as laps when showLaps holds.
        if (showLaps()) {
            TextView textView = v.findViewById(R.id.personalTextView);
            textView.setText(R.string.laps);
        }

        if (compLine.isTri()) {
            setTriHeaderUi(v);
        }

        TextView pos = getSupportActionBar().getCustomView().findViewById(R.id.positionTextView);

        // Sorts the current page by score ascending.
        getSupportActionBar().getCustomView().findViewById(R.id.scoreTextView).setOnClickListener(view -> {
            lineInEnrollment = Arrays.stream(lineInEnrollment).sorted(Comparator.comparing(line -> line.score)).toArray(LineInEnrollment[]::new);
            setAdapter(false);
        });

        // participants without a place (0) go last
        pos.setOnClickListener(view -> {
            // Comparator example: places 3, 0, 1 sort to 1, 3, 0, because 0 means no place.
            lineInEnrollment = Arrays.stream(lineInEnrollment).sorted((line, line2) -> {
                if (line.RollPlaceSex != 0 && line2.RollPlaceSex == 0) {
                    return -1;
                }

                if (line.RollPlaceSex == 0 && line2.RollPlaceSex != 0) {
                    return 1;
                }

                if (line.RollPlaceSex == line2.RollPlaceSex) {
                    return 0;
                }
                return line.RollPlaceSex < line2.RollPlaceSex ? -1 : 1;
            }).toArray(LineInEnrollment[]::new);
            setAdapter(false);
        });
    }

    /**
     * Relay rows collapse on every rotation; landscape hides the top and demo bottom views and
     * shows the column header, and portrait restores the normal action bar and title.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setIsOpen(false);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topView.setVisibility(View.GONE);
            demoBottomView.setVisibility(View.GONE);
            setHeaderUi();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            topView.setVisibility(View.VISIBLE);
            demoBottomView.setVisibility(View.VISIBLE);
            super.setActionBar();
            topTitle.setText(compLine.description);
        }
        setAdapter(false);
    }

    /**
     * Auto-refresh is paused while searching and restarted in the callback; a null result keeps
     * the current rows, and the callback returns null only to satisfy its return type.
     */
    private void performSearchSelect(){
        startAnimate();
        stopAutoRefreshTimer();
        stringRequest = ApiManager.getEnrollmentComletionRest(compLine, toSearch, lineInEnrollment -> {
            startAutoRefreshTimer();
            stopAnimate();
            if(lineInEnrollment==null){
                return null;
            }

            this.lineInEnrollment=lineInEnrollment;

            setAdapter(false);

            return null;
        });
    }

    private CountDownTimer autoRefreshTimer;

    private void stopAutoRefreshTimer(){
        if(autoRefreshTimer == null)
        {
            return;
        }

        autoRefreshTimer.cancel();
    }

    /**
     * Only competitions with auto-refresh enabled get a timer; any running timer is cancelled
     * first.
     */
    private void startAutoRefreshTimer(){
        if(!compLine.isAutoRefresh())
        {
            return;
        }

        stopAutoRefreshTimer();

        // 36000000 ms is 10 hours in total, with a tick every autoRefresh seconds, so 30 gives
        // 30000 ms.
        autoRefreshTimer = new CountDownTimer(36000000L, compLine.autoRefresh * 1000L) {
            public void onTick(long millisUntilFinished) {

                // the first tick fires immediately, skip it
                if(!canTick)
                {
                    canTick = true;
                    return;
                }
                pull();
            }
            public void onFinish() {
            }
        };

        // Reset right before start so the immediate first tick is skipped.
        canTick = false;
        autoRefreshTimer.start();
    }

    private boolean canTick = false;

    /**
     * Repeats the active search, or else reloads the current page and filters with reset false so
     * the scroll position is kept.
     */
    private void pull(){
        if (toSearch != null) {
            performSearchSelect();
            return;
        }

        doONcountVersion = 2;
        // doONcountVersion 2 keeps the pages spinner on the current page.
        SELECT(NumPage, TotalState, (TotalState == 77) ? selectedSection : selectedRoll.RollOrType, selectedSex,null,selectedRoll.isUnion, false);
    }

    /**
     * True when no heat matches the selection, for example "all heats", or when the matching heat
     * has ShowPersonal set to 1.
     */
    private boolean getRollPersonal() {
        LineInComproll compRollLine = LineInComproll.getCompRollLine(lineInComproll, selectedRoll.RollOrType);
        return compRollLine == null || compRollLine.ShowPersonal == 1;
    }

    /**
     * Before any rows exist the competition's laps style decides alone; afterwards at least one
     * row must also have laps above 0.
     */
    private boolean showLaps() {
        boolean anyLapsGreaterThanZero = false;
        if (lineInEnrollment == null)
            return compLine.isBikeLapsStyle();

        for (LineInEnrollment line : lineInEnrollment) {
            if (line.laps <= 0) continue;
            anyLapsGreaterThanZero = true;
            break;
        }
        return compLine.isBikeLapsStyle() && anyLapsGreaterThanZero;
    }

    /**
     * First heat whose Rolls equals the selected value, or null.
     */
    private LineInComproll getSelectedCompRoll() {
        return Arrays.stream(lineInComproll).filter(line -> line.Rolls == selectedRoll.RollOrType).findFirst().orElse(null);
    }

    /**
     * Landscape uses the relay adapter for a triathlon relay heat and the wide results adapter
     * otherwise; portrait uses the compact adapter.
     */
    private ArrayAdapter<String> getAdapter() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LineInComproll selectedCompRoll = getSelectedCompRoll();

            if (compLine.isTri() && selectedCompRoll != null && selectedCompRoll.isRelay()) {
                return new ResultsListLandRelayAdapter(lineInEnrollment, this);
            }

            return new ResultsListLandAdapter(this, lineInEnrollment, compLine, getRollPersonal(), showLaps(), this);
        }
        return new ResultsListAdapter(this,lineInEnrollment, selectedRoll.isUnion);
    }

    /**
     * Does nothing until rows exist; with reset false it reselects the list's reported first
     * visible position.
     */
    private void setAdapter(boolean reset) {
        if (lineInEnrollment == null)
            return;
        listView.setAdapter(getAdapter());
        if (!reset) {
            int position = listView.getFirstVisiblePosition();
            listView.setSelection(position);
        }
    }

    /**
     * Passes the participant, competition, heats and estimations as JSON, and registers the three
     * receivers first so updates made in PersonalActivity reach these rows.
     */
    private void goToPersonal(){
        Intent intent = new Intent(ResultActivity.this, PersonalActivity.class);

        LineInMain lineInMain = new LineInMain(compLine);

        Gson gson=new Gson();
        String mString = gson.toJson(Participant);
        String mString2 = gson.toJson(lineInMain);
        String mString3 = gson.toJson(lineInComproll);

        intent.putExtra("lineInEstimationStr",gson.toJson(lineInEstimation));

        intent.putExtra("lineInComprollStr", mString3);
        intent.putExtra("MyObjectAsString", mString);
        intent.putExtra("comp", lineInMain.comp + "");
        intent.putExtra("compline",mString2);

        if(unionRolls!=null) {
            String mString4 = gson.toJson(unionRolls);
            intent.putExtra("unionRollsStr",mString4);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(commentsReceiver, new IntentFilter(Utils.BroadcastMessage.participantCommentsChanged.name()));
        LocalBroadcastManager.getInstance(this).registerReceiver(selfieReceiver, new IntentFilter(Utils.BroadcastMessage.participantSelfiesChanged.name()));
        LocalBroadcastManager.getInstance(this).registerReceiver(manuallyScoreReceiver, new IntentFilter(Utils.BroadcastMessage.manuallyScoreInserted.name()));

        startActivity(intent);
    }

    /**
     * Remembers the selected category's section number, filters the full list by sex and heat,
     * then reselects that section if it survives, else "All Categories".
     */
    public void copySections(){
        int saveSectionNum=0;
        if (spinnerSections.getSelectedItemPosition()>0) {
             saveSectionNum = lineInCompSection[spinnerSections.getSelectedItemPosition() - 1].section;
        }

        LinkedList<CompSection> linkedList=new LinkedList();

        for(CompSection section: lineInCompSectionToShow){
            if(section.sex.equals(selectedSex) ||selectedSex.equals("")){

                // For a union heat, a category is kept when its Rolls matches any member heat of
                // the union.
                if(selectedRoll.isUnion){
                    LineInComproll[] unionRoll= UnionRoll.getUnionRoll(unionRolls,selectedRoll.RollOrType).lineInComproll;

                    for (LineInComproll line:unionRoll){
                        if(line.Rolls== section.Rolls){
                            linkedList.add(section);
                            break;
                        }
                    }
                }

                else if(section.Rolls== selectedRoll.RollOrType || selectedRoll.RollOrType==0 ){
                    linkedList.addLast(section);
                }
            }
        }

        lineInCompSection=linkedList.toArray(new CompSection[0]);

        // Rebuilding the spinner fires a callback that must not count as a user choice.
        SectionWork=false;
        int num=0;

        // Spinner position is index + 1, so a remembered section found at index 2 gives position
        // 3.
        for(int i=0;i<lineInCompSection.length;i++){
            if(lineInCompSection[i].section==saveSectionNum){
                num=i+1;
            }
        }

        setupSpinner(0,sectionsSpinnerCode,num);
    }

    public void updateFavorites(){
        getFavorites();
        setAdapter(false);
    }

    /**
     * Search hint in the app's language.
     */
    @Override
    public void setLanguageUI(){
        if(SharedPreferencesManager.appLanguage.equals("H")){
            EditSearch.setHint("מספר/שם");
        }
        else{
            EditSearch.setHint("number/name");
        }
    }

    /**
     * Rebuilds the spinners and list so their labels follow the current language, keeping the
     * first visible row.
     */
    @Override
    public void renderLanguageUI() {
        updateSpinnerLanguage();

        // The adapter follows the orientation, as setAdapter's does.
        ArrayAdapter<String> resultsListAdapter = getAdapter();
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(resultsListAdapter);
        listView.setSelection(position);
    }


    /**
     * Loads favorite numbers for this competition and union from SQLite and flags each row whose
     * number, as text, is among them, so number 12 matches "12".
     */
    public void getFavorites(){
        Cursor cursor=sqliteDB.getData(compLine.comp,compLine.union);
        LinkedList<String> list=new LinkedList<>();
        if(cursor.moveToFirst()){
            do{
                @SuppressLint("Range") String number=cursor.getString(cursor.getColumnIndex("number"));

                list.add(number);
            }while(cursor.moveToNext());
        }
        cursor.close();
        for(LineInEnrollment l:lineInEnrollment){
            l.isFavorite=list.contains(l.number+"");
        }
    }

    /**
     * Two bits combined: heat only gives 1, sex only gives 2, both give 3.
     */
    public void getState() {
        if (RollsState == 0 && sexState == 0) {
            TotalState = 0;
        }
        if (RollsState == 1 && sexState == 0) {
            TotalState = 1;
        }
        if (RollsState == 0 && sexState == 1) {
            TotalState = 2;
        }
        if (RollsState == 1 && sexState == 1) {
            TotalState = 3;
        }
    }

    /**
     * Clears all three Work flags so the rebuilt spinners' callbacks don't reload, and reselects
     * each spinner's previous position.
     */
    public void updateSpinnerLanguage(){
        sexWork=false;RollsWork=false;SectionWork=false;

        int lastRollPosition= spinnerRolls.getSelectedItemPosition();
        setupSpinner(lineInComproll.length,rollsSpinnerCode,lastRollPosition);

        int lastSexPosition= spinnerSex.getSelectedItemPosition();
        setupSpinner(3,sexSpinnerCode,lastSexPosition);

        int lastSectionPosition = spinnerSections.getSelectedItemPosition();
        setupSpinner(lineInCompSection.length,sectionsSpinnerCode,lastSectionPosition);
    }

    /**
     * number is used only for the pages spinner; the other spinners size themselves from their
     * data.
     */
    public void setupSpinner(int number, int code, int defaultPositionSelect) {
        if (code == pagesSpinnerCode) {
            String[] array=new String[number];
            for(int i=0;i<number;i++){array[i]=""+(i+1);}

            ArrayAdapter adapter=new ArrayAdapter(this,R.layout.spinner_item1,array);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerPages.setAdapter(adapter);
            spinnerPages.setSelection(defaultPositionSelect);
        }
        else if (code == rollsSpinnerCode) {
            // Size is the regular heats, plus union heats when supported and present, plus one for
            // "all heats": 4 heats and 2 union heats give 7.
            int numberOfAllRollsPlusOne = lineInComproll.length;
            if(compLine.isSupportUnionRolls() && unionRolls != null)
                numberOfAllRollsPlusOne += unionRolls.length;
            numberOfAllRollsPlusOne++;

            String[] array=new String[numberOfAllRollsPlusOne];
            String allRolls=SharedPreferencesManager.appLanguage.equals("H") ? "כל המקצים" : "All Heats";
            String postFix = SharedPreferencesManager.isHebrew() ? "מקצה מאוחד" : "union heat";
            array[0]=allRolls;
            for(int i=1;i<numberOfAllRollsPlusOne;i++) {
                if(i<=lineInComproll.length)
                    array[i] = lineInComproll[i - 1].Description;
                else {
                    // Union heats follow the regular heats and get a language-specific suffix in
                    // parentheses.
                    array[i] = unionRolls[i - lineInComproll.length - 1].Description + "(" + postFix + ")";
                }
            }

            ArrayAdapter adapter=new ArrayAdapter(this,R.layout.spinner_item1,array);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerRolls.setAdapter(adapter);
            spinnerRolls.setSelection(defaultPositionSelect);
        }

        else if(code == sectionsSpinnerCode){
            // One extra slot holds "All Categories" at position 0.
            String[] array=new String[lineInCompSection.length+1];
            array[0]=SharedPreferencesManager.appLanguage.equals("H") ? "כל הקטגוריות" : "All Categories";

            for(int i=1;i<array.length;i++){
                array[i] = lineInCompSection[i-1].name;
            }

            ArrayAdapter adapter=new ArrayAdapter(this,R.layout.spinner_item1,array);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerSections.setAdapter(adapter);
            spinnerSections.setSelection(defaultPositionSelect);
        }
        else if (code == sexSpinnerCode) {
            // The three entries correspond to both, women and men, in that order, matching the sex
            // handler.
            String[] array = new String[3];

            if (SharedPreferencesManager.appLanguage.equals("H")) {
                array[0] = "שניהם";
                array[1] = "נשים";
                array[2] = "גברים";
            } else {
                array[0] = "Both";
                array[1] = "Women";
                array[2] = "Men";
            }

            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item1, array);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerSex.setAdapter(adapter);
            spinnerSex.setSelection(defaultPositionSelect);

        }
    }

    /**
     * Sets the comment count on the matching row; -1 marks a missing extra, and the list is
     * redrawn by onResume.
     */
    private final BroadcastReceiver commentsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int number = intent.getIntExtra("number",-1);
            int comments = intent.getIntExtra("comments",-1);

            if (number == -1 || comments == -1) return;

            for (LineInEnrollment lineInEnrollment: lineInEnrollment) {
                if(lineInEnrollment.number == number) {
                    lineInEnrollment.comments = comments;
                    break;
                }
            }
        }
    };

    /**
     * Sets the selfie flag on the matching row, defaulting to 0 when the extra is missing.
     */
    private final BroadcastReceiver selfieReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int number = intent.getIntExtra("number",-1);
            int haveSelfie = intent.getIntExtra("haveSelfie",0);

            for (LineInEnrollment l: lineInEnrollment) {
                if(l.number == number) {
                    l.haveSelfie = haveSelfie;
                    break;
                }
            }
        }
    };

    /**
     * Stores a manually entered score on the matching row.
     */
    private final BroadcastReceiver manuallyScoreReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int number = intent.getIntExtra("number",-1);
            String score = intent.getStringExtra("score");

            for (LineInEnrollment l: lineInEnrollment) {
                if(l.number == number) {
                    l.score = score;
                    break;
                }
            }
        }
    };

    /**
     * Stops auto-refresh, blocks touches and clears the search, then builds the URL from
     * competition, page and type, with comp2 for a union competition.
     */
    public void SELECT(int page,int TotalState, int Value,String sex,String search, boolean isUnionRoll,boolean reset){
        stopAutoRefreshTimer();

        startAnimate();

        toSearch = null;

        int comp=compLine.comp;
        String url="https://www.results-feed.example/apis/getEnrollmentREST/?restPassword="+ MyApplication.restPassword+"&comp="+comp+"&page="+page;

        url+="&type="+compLine.Type;
        if(compLine.union>0)url+="&comp2="+compLine.union;


        // State 77 adds only the section, since the switch has no case for it.
        if(TotalState==77){ url+="&section="+Value;}

        switch(TotalState){
            case 0: break;
            case 1:
                url+="&Rolls="+Value;
                url+="&isUnionRoll="+isUnionRoll;
                break;
            case 2: url+="&sex="+sex; break;
            case 3:
                url+="&sex="+sex+"&Rolls="+Value;
                url+="&isUnionRoll="+isUnionRoll;
                break;
            // The search parameter is sent only in state 4.
            case 4:if(search!=null)url+="&search="+search;
        }

        ApiManager.performRequest(url, compLine,Request.Method.GET,ApiManager.RequestType.enrollment,lineInEnrollment -> {
            // A failed request still restarts the timer and ends the animation there.
            if (lineInEnrollment == null) {
                itemsDownloaded(null, reset);
                return null;
            }

            // The callback's result is cast to the row array type before it is handed on.
            itemsDownloaded((LineInEnrollment[])lineInEnrollment, reset);
            return null;
        });
    }


    /**
     * Even a failed load restarts the timer and ends the animation; an empty page, or one whose
     * last row is a real participant, is shown as-is without changing paging.
     */
    @SuppressLint("SetTextI18n")
    private void itemsDownloaded(LineInEnrollment[] lineInEnrollmentParam, boolean reset){
        startAutoRefreshTimer();
        stopAnimate();
        if(lineInEnrollmentParam==null){
            return;
        }
        lineInEnrollment = lineInEnrollmentParam;
        if(lineInEnrollmentParam.length==0){
            itemsDownloadedFromSearch(lineInEnrollmentParam, reset);
            return;
        }

        // the last line carries the paging info unless it is a real participant
        int arrLength = lineInEnrollmentParam.length;
        LineInEnrollment sinfoLineInEnrollment = lineInEnrollmentParam[arrLength-1];

        if(sinfoLineInEnrollment.isReal()){
            itemsDownloadedFromSearch(lineInEnrollment, reset);
            return;
        }

        // Drops the paging row and keeps a copy as the page to restore after a search.
        lineInEnrollmentParam=Arrays.copyOf(lineInEnrollmentParam, lineInEnrollmentParam.length-1);
        lineInEnrollment=lineInEnrollmentParam;
        lastLineinEnrollment=Arrays.copyOf(lineInEnrollmentParam, lineInEnrollmentParam.length);

        // The paging row carries the total row count in chip; 45 rows give 2 pages plus 1 for the
        // remainder, so 3.
        CountRow = Integer.parseInt(sinfoLineInEnrollment.chip);
        CountRowBig = Integer.parseInt(sinfoLineInEnrollment.birth);
        NumOfPages = CountRow / 20;  //hardcoded
        if (CountRow % 20 != 0) {
            NumOfPages++;
        }
        // The pages spinner rebuild below fires a callback that must only re-arm canSelect, not
        // reload.
        canSelect=false;
        if(doONcountVersion==2){
            setupSpinner(NumOfPages,pagesSpinnerCode,NumPage-1);
        }else{
            setupSpinner(NumOfPages,pagesSpinnerCode,0);
        }

        // Favorites are marked on the new rows before they are shown.
        getFavorites();
        setAdapter(reset);

        SetButtonVisibility();
    }

    /**
     * Shows rows that carry no paging row, such as an empty page.
     */
    private void itemsDownloadedFromSearch(LineInEnrollment[] lineInEnrollment, boolean reset){
        this.lineInEnrollment=lineInEnrollment;
        getFavorites();

        setAdapter(reset);

        SetButtonVisibility();
    }

    /**
     * With NumPage 3 of 3, prev shows and next hides; next uses INVISIBLE, so it keeps its layout
     * space while prev is GONE.
     */
    public void SetButtonVisibility() {
        if (NumPage==1) {
            prevBtn.setVisibility(View.GONE);
        } else {
            prevBtn.setVisibility(View.VISIBLE);
        }

        if (NumPage == NumOfPages) {
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPagingText() {
        // Page text built from NumPage and NumOfPages.
        return "מציג עמוד "+ NumPage +" מתוך "+NumOfPages;
    }

    @Override
    public boolean haveNext() {
        // Reads button visibility, so it reflects the last SetButtonVisibility.
        return nextBtn.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean havePrev() {
        return prevBtn.getVisibility() == View.VISIBLE;
    }

    @Override
    public void nextClicked() {
        // Delegates to the same click handlers as the on-screen buttons.
        nextBtn.performClick();
    }

    @Override
    public void prevClicked() {
        prevBtn.performClick();
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks all touches on the window while a load runs; stopAnimate clears
     * it.
     */
    @Override
    protected void startAnimate() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        super.startAnimate();
    }

    @Override
    protected void stopAnimate() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.stopAnimate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the touch block so it isn't left set while the screen is not in front.
        stopAnimate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks don't call pull after the activity is destroyed.
        stopAutoRefreshTimer();
    }
}
