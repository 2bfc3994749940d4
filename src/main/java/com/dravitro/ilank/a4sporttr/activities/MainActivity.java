/*
 * Shows the home screen of one competition. onCreate reads the competition and its section, roll
 * and union-roll arrays as Gson JSON from the launching Intent, wires the buttons and sizes them.
 * The result, favorites, leaders and events buttons pass that state on to the next screen, each
 * under its own extra keys. For a virtual race, the leaders button resolves a participant id
 * (remembered per competition or entered in PassportActivity), fetches the enrollment and opens
 * VirtualActivity. Both screens report back through one launcher, and a background estimation
 * request fills lineInEstimation for later clicks.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.BaseLine;
import com.dravitro.ilank.a4sporttr.models.CompSection;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.models.LineInEstimation;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.UnionRoll;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.CacheManager;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;
import com.dravitro.ilank.a4sporttr.viewmodels.VirtualViewModel;

import java.util.Arrays;
import java.util.function.Function;

public class MainActivity extends WithMenuActivity {
    /**
     * Result codes read in the launcher callback. 6 replays a tap on ResultBtn, and 7 carries an
     * "idd" extra that is looked up with gotoVirtual.
     */
    public static final int RESULT_GO_TO_RESULTS = 6;
    public static final int RESULT_IDD_ENTERED = 7;

    /**
     * Registered once in onCreate and shared by virtualBtnClicked and gotoVirtual, so results from
     * PassportActivity and VirtualActivity reach the same callback.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    Button ResultBtn, EventsBtn, FavoratesBtn, leadearsBtn, logOutBtn, loginBtn;
    ImageButton searchBtn;
    ImageView EventImage;
    Bitmap bit = null;
    CompSection[] lineInSection;
    LineInComproll[] lineInComproll;
    /**
     * Stays null when the "MyObjectAsString4" extra is absent or fails to parse. ResultBtn only
     * forwards it when it is non-null.
     */
    UnionRoll[] unionRolls;
    /**
     * Null until the request in selectEstimation returns. Clicks made before then serialise null
     * for the "lineInEstimationStr" extra.
     */
    LineInEstimation[] lineInEstimation;

    /**
     * Set once in onCreate from compLine. It decides whether ResultBtn opens the registration page
     * or the results screen, and which label it gets.
     */
    boolean isRegistration = false;
    boolean hideBackBtn = false;
    TextView userTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the overridden setBackBtnVisibility already sees the
        // extra's value if the base class calls it during its own onCreate.
        hideBackBtn = getIntent().getBooleanExtra("hideBackBtn", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ResultBtn = findViewById(R.id.ResultBtn);
        EventsBtn = findViewById(R.id.EventsBtn);
        FavoratesBtn = findViewById(R.id.FavoratesBtn);
        leadearsBtn = findViewById(R.id.leadearsBtn);

        EventImage = findViewById(R.id.EventImage);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        userTextView = findViewById(R.id.userTextView);
        loginBtn = findViewById(R.id.loginBtn);
        logOutBtn = findViewById(R.id.logOutBtn);
        searchBtn = findViewById(R.id.searchBtn);

        Gson gson = new Gson();

        // The key "MyObjectAsString3" holds the sections here, and the variable is reused for the
        // rolls under "MyObjectAsString2". Outgoing intents use different keys for the same
        // arrays, so keys must stay matched to each receiving activity.
        String MyObjectAsString3 = getIntent().getStringExtra("MyObjectAsString3");
        lineInSection = gson.fromJson(MyObjectAsString3, CompSection[].class);

        MyObjectAsString3 = getIntent().getStringExtra("MyObjectAsString2");
        lineInComproll = gson.fromJson(MyObjectAsString3, LineInComproll[].class);

        String MyObjectAsString = getIntent().getStringExtra("MyObjectAsString");
        // compLine is dereferenced without a null check below and in every click handler, so the
        // launching Intent must carry this extra.
        compLine = gson.fromJson(MyObjectAsString, LineInMain.class);

        // Union rolls are optional. Any parse error is swallowed and leaves unionRolls null.
        try {
            String unionrollAsString = getIntent().getStringExtra("MyObjectAsString4");
            unionRolls = gson.fromJson(unionrollAsString, UnionRoll[].class);
        } catch (Exception ex) {
        }

        navigationView.setNavigationItemSelectedListener(this);

        topTitle.setText(compLine.description);

        CacheManager.setImageFromUrl(EventImage, compLine.comp, compLine.v);

        isRegistration = compLine.isRegistration();

        // sizing reads compLine.showLeaders and the button layout params, so it must run after
        // compLine is parsed and the views are found.
        sizing();
        Utils.cleancashe();

        // A logged-in user goes to ZoneAreaActivity with their id. Otherwise the tap opens
        // LoginActivity.
        loginBtn.setOnClickListener(view -> {
            if (User.factory().isLogedIn()) {
                Intent goTo = new Intent(MainActivity.this, ZoneAreaActivity.class);
                goTo.putExtra("userId", User.factory().getId());
                startActivity(goTo);
            } else {
                Intent goTo = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(goTo);
            }
        });

        logOutBtn.setOnClickListener(view -> {
            // The user is cleared first, so the refresh below shows the guest greeting and hides
            // the log-out button.
            User.factory().clear();
            this.updateAuthTopLine();
        });

        searchBtn.setOnClickListener(view -> this.goToBigSearchActivity());

        ResultBtn.setOnClickListener(v -> {
            // During registration this button opens the registration URL in the browser instead of
            // the results screen.
            if (isRegistration) {
                Utils.openChrome(compLine.getRegistrationUrl(), MainActivity.this);
                return;
            }
            Intent goTo = new Intent(MainActivity.this, ResultActivity.class);
            // The intents carry JSON of a new LineInMain built from compLine, not compLine itself.
            LineInMain cloneCompLine = new LineInMain(compLine);


            goTo.putExtra("key", "" + cloneCompLine.comp);
            goTo.putExtra("racename", cloneCompLine.description);

            Gson gson1 = new Gson();
            goTo.putExtra("MyObjectAsString4", gson1.toJson(lineInSection));
            goTo.putExtra("MyObjectAsString", gson1.toJson(cloneCompLine));
            goTo.putExtra("MyObjectAsString3", gson1.toJson(lineInComproll));
            goTo.putExtra("lineInEstimationStr", gson1.toJson(lineInEstimation));
            // Left out when absent, so the results screen sees no "unuionRollStr" extra at all
            // rather than a serialised null.
            if (unionRolls != null) {
                goTo.putExtra("unuionRollStr", gson1.toJson(unionRolls));
            }
            startActivity(goTo);
        });
        FavoratesBtn.setOnClickListener(view -> {
            Intent goTo = new Intent(MainActivity.this, FavoriteActivity.class);
            LineInMain cloneCompLine = new LineInMain(compLine);
            Gson gson12 = new Gson();
            String compLineStr = gson12.toJson(cloneCompLine);


            String lineInComprollStr = gson12.toJson(lineInComproll);
            String lineInEstimationStr = gson12.toJson(lineInEstimation);

            goTo.putExtra("lineInComprollStr", lineInComprollStr);
            goTo.putExtra("compline", compLineStr);
            goTo.putExtra("lineInEstimationStr", lineInEstimationStr);
            startActivity(goTo);
        });
        EventsBtn.setOnClickListener(view -> {
            Intent goTo = new Intent(MainActivity.this, EventActivity.class);
            LineInMain newLine = new LineInMain(compLine);
            goTo.putExtra("key", (newLine.comp) + "");
            startActivity(goTo);
        });
        leadearsBtn.setOnClickListener(view -> {
            // Virtual races are routed before the roll check, so they open even when no rolls
            // exist.
            if (compLine.isVirtual()) {
                virtualBtnClicked();
                return;
            }

            // With zero rolls there is no leaders list to show, so a toast replaces the
            // navigation.
            if (lineInComproll.length < 1) {
                Toast toast = Toast.makeText(MyApplication.factory().getAppContext(), "there is no leaders yet", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            Intent goTo = new Intent(MainActivity.this, LeadersActivity.class);

            LineInMain cloneCompLine = new LineInMain(compLine);

            Gson gson13 = new Gson();
            String compLineStr = gson13.toJson(cloneCompLine);
            String lineInComprollStr = gson13.toJson(lineInComproll);
            String lineInEstimationStr = gson13.toJson(lineInEstimation);

            goTo.putExtra("lineInEstimationStr", lineInEstimationStr);
            goTo.putExtra("MyObjectAsString3", lineInComprollStr);
            goTo.putExtra("MyObjectAsString", compLineStr);

            startActivity(goTo);
        });

        // The estimation fetch runs only when the competition asks for it (estimateFinishTime ==
        // 1) and a network is available. Otherwise lineInEstimation stays null for every click.
        if (compLine.estimateFinishTime == 1 && NetworkManager.factory().isNetworkAvailable()){
            selectEstimation();
        }

        if (compLine.isVirtual()){
            leadearsBtn.setBackgroundResource(R.mipmap.btnx_green);
        }

        // androidx requires registerForActivityResult to be called before the activity is started,
        // which is why it happens in onCreate.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_IDD_ENTERED) {
                        Intent data = result.getData();
                        if (data == null) return;
                        String idd = data.getStringExtra("idd");

                        this.gotoVirtual(idd);

                    } else if (result.getResultCode() == RESULT_GO_TO_RESULTS) {
                        // Replaying the click reuses ResultBtn's handler, including its
                        // registration branch.
                        this.ResultBtn.performClick();
                    }
                });
    }

    private void virtualBtnClicked() {
        // The virtual race is unavailable while the competition is in registration, so only an
        // alert is shown.
        if (compLine.isRegistration()) {
            Utils.displayAlert(this, "אופציה זאת תיפתח ביום במרוץ", "");
            return;
        }

        // The key is the competition number plus "-idd", e.g. comp 512 gives "512-idd".
        // gotoVirtual writes it after a successful lookup, so a second tap skips PassportActivity.
        String idd = SharedPreferencesManager.getString(compLine.comp + "-idd");
        if (idd != null && !idd.isEmpty()) {
            this.gotoVirtual(idd);
            return;
        }

        Intent goTo = new Intent(MainActivity.this, PassportActivity.class);

        Gson gson = new Gson();

        String compLineStr = gson.toJson(compLine);
        goTo.putExtra("complineStr", compLineStr);
        // Launched through the shared launcher, so PassportActivity can return RESULT_IDD_ENTERED
        // with the id it collected.
        activityResultLauncher.launch(goTo);
    }

    private void gotoVirtual(String idd) {
        // The progress animation is stopped in both the success and error callbacks.
        startAnimate();

        ApiManager.getEnrollmentByIdAndCompRest(compLine.comp, idd,
                (enrollment) -> {
                    stopAnimate();
                    // Takes the description of the first roll whose Rolls equals the enrollment's.
                    // Optional.get throws NoSuchElementException if no roll matches.
                    enrollment.RollName = Arrays.stream(lineInComproll).filter(roll -> roll.Rolls == enrollment.Rolls).findFirst().get().Description;
                    VirtualViewModel virtualViewModel = new VirtualViewModel(enrollment, compLine);

                    Gson gson = new Gson();
                    String virtualViewModelStr = gson.toJson(virtualViewModel);

                    // The id is saved only after a successful fetch, so an id that fails lookup is
                    // never remembered.
                    SharedPreferencesManager.putString(compLine.comp + "-idd", idd);
                    Intent goTo = new Intent(MainActivity.this, VirtualActivity.class);

                    goTo.putExtra("virtualViewModelStr", virtualViewModelStr);
                    // VirtualActivity is also launched through the launcher, so returning
                    // RESULT_GO_TO_RESULTS from it opens the results.
                    activityResultLauncher.launch(goTo);
                    return null;
                },
                (err) -> {
                    stopAnimate();
                    Utils.displayAlert(MainActivity.this, "error", "user with id " + idd + " is not exist");
                    return null;
                });
    }


    /**
     * Labels are refreshed on every resume, so a login, logout or language change made on another
     * screen shows on return.
     */
    public void onResume() {
        super.onResume();
        this.setLanguageUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each branch sets the greeting, the login button text and the log-out button's visibility.
     * Guests get the log-out button hidden.
     */
    private void updateAuthTopLine() {

        if (SharedPreferencesManager.isHebrew()) {
            this.logOutBtn.setText("התנתק");
            if (User.factory().isLogedIn()) {
                this.userTextView.setText(User.factory().getFirst_name() + " שלום");
                this.loginBtn.setText("איזור אישי");
                this.logOutBtn.setVisibility(View.VISIBLE);
            } else {
                this.userTextView.setText(" שלום אורח");
                this.loginBtn.setText("התחבר");
                this.logOutBtn.setVisibility(View.GONE);
            }
        } else {
            this.logOutBtn.setText("Log Out");
            if (User.factory().isLogedIn()) {
                this.userTextView.setText("hi " + User.factory().getFirst_name());
                this.loginBtn.setText("profile");
                this.logOutBtn.setVisibility(View.VISIBLE);
            } else {
                this.userTextView.setText("hi guest");
                this.loginBtn.setText("Log In");
                this.logOutBtn.setVisibility(View.GONE);
            }
        }
    }

    public void setLanguageUI() {
        updateAuthTopLine();

        // Labels depend on the language and on two competition states: registration changes
        // ResultBtn, and virtual changes leadearsBtn.
        if (SharedPreferencesManager.appLanguage.equals("H")) {
            if (isRegistration) {
                ResultBtn.setText("הרשמה");
            } else {
                ResultBtn.setText("תוצאות");
            }

            EventsBtn.setText("רשימת אירועים");

            if (compLine.isVirtual()) {
                leadearsBtn.setText("מרוץ דיגיטלי");
            } else {
                leadearsBtn.setText("מובילי המרוץ");
            }
            FavoratesBtn.setText("מועדפים");
        } else {
            if (isRegistration) {
                ResultBtn.setText("Registration");
            } else {
                ResultBtn.setText("Results");
            }

            EventsBtn.setText("Events List");

            if (compLine.isVirtual()) {
                leadearsBtn.setText("virtual race");
            } else {
                leadearsBtn.setText("Race Leaders");
            }

            FavoratesBtn.setText("Favorites");
        }
    }

    /**
     * Splits the screen width between leadearsBtn and EventsBtn only when showLeaders == 1;
     * otherwise the layout is left as inflated.
     */
    public void sizing() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Example: if the screen is 1080 px and 10dp converts to 30 px, width becomes 1050. If 2dp
        // is 6 px, each button gets 525 - 6 = 519 px.
        width = width - (Utils.convertDpToPixel(10f));

        if (compLine.showLeaders == 1) {
            leadearsBtn.setVisibility(View.VISIBLE);
            int buttonWidth = (width / 2) - (Utils.convertDpToPixel(2f));
            leadearsBtn.getLayoutParams().width = buttonWidth;
            EventsBtn.getLayoutParams().width = buttonWidth;

            ViewGroup.MarginLayoutParams EventsBtnMarg = (ViewGroup.MarginLayoutParams) EventsBtn.getLayoutParams();
            // Margins of 5dp plus 4dp beside the other button's width place EventsBtn in the right
            // half, and the mirrored margins below place leadearsBtn in the left half.
            EventsBtnMarg.setMargins(buttonWidth + (Utils.convertDpToPixel(5f)) + (Utils.convertDpToPixel(4f)), EventsBtnMarg.topMargin, (Utils.convertDpToPixel(5f)), EventsBtnMarg.bottomMargin);

            ViewGroup.MarginLayoutParams leadearsBtnMarg = (ViewGroup.MarginLayoutParams) leadearsBtn.getLayoutParams();
            leadearsBtnMarg.setMargins((Utils.convertDpToPixel(5f)), leadearsBtnMarg.topMargin, buttonWidth + (Utils.convertDpToPixel(5f)) + (Utils.convertDpToPixel(4f)), leadearsBtnMarg.bottomMargin);
        }
    }

    private void selectEstimation() {
        // The comp number is appended to the query, and the callback runs when the response
        // arrives.
        ApiManager.performRequest("https://www.raceresults.example/apis/getEstimationByComp?comp=" + compLine.comp,
                compLine, Request.Method.GET, ApiManager.RequestType.estimation, new Function<BaseLine[], Void>() {

                    @Override
                    public Void apply(BaseLine[] _lineInEstimation) {
                        // A null response leaves lineInEstimation unchanged.
                        if (_lineInEstimation == null) {
                            return null;
                        }
                        // The cast relies on ApiManager producing LineInEstimation objects for
                        // RequestType.estimation. Any other runtime type would throw
                        // ClassCastException here.
                        lineInEstimation = (LineInEstimation[]) _lineInEstimation;

                        return null;
                    }
                });

    }

    @Override
    protected void setBackBtnVisibility() {
        if (hideBackBtn) {
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clear the Activity's bitmap cache.
        if (bit != null) {
            EventImage.setImageBitmap(null);
            bit = null;
        }
        // Ask the runtime to run the garbage collector.
        Runtime.getRuntime().gc();
        // A screen rebuilt for a configuration change keeps this record, so it is not finished.
        if (!isChangingConfigurations()) finish();
    }
}
