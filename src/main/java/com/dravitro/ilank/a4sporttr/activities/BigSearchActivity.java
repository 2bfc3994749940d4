/*
 * Searches enrollments across all events as the user types, and opens PersonalActivity for a
 * picked result. Each text change cancels the request still in flight and sends a completion
 * request for the new text, so only the latest query fills the list; empty text clears it. An
 * optional ToSearch extra also starts a search through a second endpoint. Tapping a row fetches
 * its event's main line by comp number, and compCome then passes the row and that line to
 * PersonalActivity as JSON extras.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.BigSearchAdapter;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class BigSearchActivity extends BaseActivity {
    ImageButton clearBtn;
    EditText EditSearch;
    Button searchBtn;
    ListView listView;
    /**
     * Current results; the adapter is built from this array, and a tapped row's position indexes
     * it.
     */
    LineInEnrollment[] lineInEnrollment;
    /**
     * The last tapped row, held until compCome sends it on.
     */
    LineInEnrollment Participant;
    /**
     * The last completion request, kept so the next keystroke can cancel it.
     */
    private StringRequest stringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_search);

        listView = findViewById(R.id.listview);
        EditSearch = (EditText) findViewById(R.id.EditSearch);
        superRelativeLayout = (RelativeLayout) findViewById(R.id.superRelativeLayout);
        clearBtn = (ImageButton) findViewById(R.id.clearBtn);
        progressBar = findViewById(R.id.progressBar);
        searchBtn = findViewById(R.id.searchBtn);

        Utils.cleancashe();
        // Language codes are checked one-sidedly: the title is English only for "E" and the hint
        // is Hebrew only for "H", so any other code gives a Hebrew title with an English hint.
        if (SharedPreferencesManager.appLanguage.equals("E"))
            topTitle.setText("Search in all Events");
        else
            topTitle.setText("חיפוש בכל האירועים");

        String hint = "";
        if (SharedPreferencesManager.appLanguage.equals("H"))
            hint = "מספר/שם";
        else
            hint = "number/name";
        EditSearch.setHint(hint);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Participant = lineInEnrollment[position];



            // When offline, the tap still records Participant but fetches nothing.
            if (NetworkManager.factory().isNetworkAvailable())
            getComp(Participant.comp);
        });

        // Only hides the keyboard; results come from the text watcher, not from this button.
        searchBtn.setOnClickListener((e) -> {
            hideKeyboard(e);
        });

        clearBtn.setOnClickListener((e) -> {
            EditSearch.setText("");
            hideKeyboard(EditSearch);
            lineInEnrollment = new LineInEnrollment[0];
            setAdapter();
        });

        // The keyboard's search key acts as a click on the search button.
        EditSearch.setOnEditorActionListener((v, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                searchBtn.performClick();
                return true;
            }
            return false;
        });

        EditSearch.setOnClickListener((e) -> {
            Utils.showKeyboard(this);
        });

        EditSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                Utils.hideKeyboard(v, this);
            else
                Utils.showKeyboard(this);
        });

        EditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Stops the spinner and drops the previous request first, so a reply to old text
                // cannot overwrite newer results.
                stopAnimate();
                if (stringRequest != null)
                    stringRequest.cancel();

                String toSearch = EditSearch.getText().toString();
                // Empty text sends no request and empties the list.
                if (toSearch.isEmpty()){
                    lineInEnrollment = new LineInEnrollment[0];
                    setAdapter();
                    return;
                }

                startAnimate();
                // The returned request is stored so that the next change can cancel it.
                stringRequest = ApiManager.getEnrollmentComletionRest(
                        null,
                        toSearch,
                        lineInEnrollments -> {
                            stopAnimate();
                            // A null reply keeps the previous results; the spinner is already
                            // stopped.
                            if (lineInEnrollments == null)
                                return null;
                            lineInEnrollment = lineInEnrollments;
                            setAdapter();
                            return null;
                        });
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // When ToSearch is given, SELECT runs first, and then setText fires the watcher, which
        // sends a completion request too. Both replies write lineInEnrollment, so the one that
        // arrives later decides the list. When offline, only the watcher's request goes out.
        String toSearch = getIntent().getStringExtra("ToSearch");
        if (toSearch != null) {
            if (NetworkManager.factory().isNetworkAvailable())
                SELECT(toSearch);
            EditSearch.setText(toSearch);
        }
    }

    public void SELECT(String toSearch) {

        // An empty string sends no request.
        if (toSearch.equals(""))
            return;
        // The search text is URL-encoded with Uri.encode, so spaces and non-Latin letters reach
        // the server intact.
        String url = "https://www.events-service.example/apis/getEnrollmentHugeRest/?restPassword=" + MyApplication.restPassword + "&search=" + Uri.encode(toSearch);

        url += "&organizer=" + MyApplication.organizer;

        startAnimate();
        ApiManager.performRequest(
                url,
                null,
                Request.Method.GET,
                ApiManager.RequestType.enrollmentBig,
                (elements) -> {
                    // The cast relies on the enrollmentBig request type producing a
                    // LineInEnrollment array.
                    itemsDownloaded((LineInEnrollment[]) elements);
                    return null;
                });
    }

    private void itemsDownloaded(LineInEnrollment[] lineInEnrollment) {
        stopAnimate();
        // A null reply leaves the previous results on screen.
        if (lineInEnrollment == null)
            return;
        try {
            this.lineInEnrollment = lineInEnrollment;
            setAdapter();
        } catch (Exception ignored) {
        }
    }

    private void compCome(LineInMain[] lineInMain) {
        stopAnimate();
        if (lineInMain == null || lineInMain.length == 0)
            return;
        // Only the first row is used; a response without rows opens nothing.
        LineInMain line = lineInMain[0];
        Intent intent = new Intent(this, PersonalActivity.class);
        Gson gson = new Gson();
        // Participant is the row recorded by the last tap, and it is sent together with the first
        // main line.
        String participantJson = gson.toJson(Participant);
        String lineJson = gson.toJson(line);
        intent.putExtra("MyObjectAsString", participantJson);
        // The comp number is passed as a string.
        intent.putExtra("comp", line.comp + "");
        intent.putExtra("compline", lineJson);
        startActivity(intent);
    }

    public void getComp(int comp) {
        startAnimate();
        // comp comes from the tapped enrollment row.
        String url = "https://www.events-service.example/apis/getMainRest/?restPassword=" + MyApplication.restPassword +
                "&comp=" + comp;

        url += "&" + "usr" + "=" + "USER_PLACEHOLDER";
        url += "&sisma=PASSWORD_PLACEHOLDER";

        ApiManager.performRequest(
                url,
                null,
                Request.Method.GET,
                ApiManager.RequestType.main,
                (elements) -> {
                    // The cast relies on the main request type producing a LineInMain array.
                    compCome((LineInMain[]) elements);
                    return null;
                });
    }

    /**
     * Called only after lineInEnrollment has been assigned, by clearing, by empty text or by a
     * reply; each call replaces the adapter instead of updating it.
     */
    private void setAdapter() {
        BigSearchAdapter bigSearchAdapter = new BigSearchAdapter(this, lineInEnrollment);
        listView.setAdapter(bigSearchAdapter);
    }
}
