/*
 * Decides at start whether it shows the logged-in user or an athlete passed in as JSON. That
 * choice sets the title and whether the edit, photo and athletes controls are set up. Three
 * independent requests then run: the history, the ID image and the top-level squares. Their
 * callbacks fill the history, idd and squares fields that the button handlers read later. The
 * history is sorted newest first, broadcast to any waiting history screen and grouped into
 * per-year counts, while tapping a square opens a web page, opens an event or replaces the grid
 * with that square's children.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.MySportahimActivity;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.SquareAdapter;
import com.dravitro.ilank.a4sporttr.adapters.TimeDistributionAdapter;
import com.dravitro.ilank.a4sporttr.enums.DetailState;
import com.dravitro.ilank.a4sporttr.interfaces.SquareAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.Combine;
import com.dravitro.ilank.a4sporttr.models.EnrollmentAndComp;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.Square;
import com.dravitro.ilank.a4sporttr.models.TimeDistribution;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.ParseJson;
import com.dravitro.ilank.a4sporttr.utils.PermissionManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * The personal area of the logged-in user ("userId"), or of an athlete opened from the club list
 * ("participantStr"): the person's history with its results, photos and videos, races per year,
 * the ID photo and the squares.
 */
public class ZoneAreaActivity extends BaseActivity implements SquareAdapterInterface {

    /**
     * Null in the user's own area.
     */
    LineInEnrollment person;
    String fullName;
    /**
     * Null until the ID image version arrives; uploads are skipped while it is null, because the
     * file name is built from it.
     */
    String idd;
    /**
     * Null until the history request answers, which openHistory checks before passing a list.
     */
    EnrollmentAndComp[] history;
    /**
     * The grid level now shown; click indexes into it, so it must be the same array the current
     * adapter was built from.
     */
    Square[] squares;

    ImageView iddImageView;
    RecyclerView yearsRecycler, squaresRecycler;
    /**
     * Registered only in the user's own area, from onCreate, which is the point where
     * registerForActivityResult has to be called.
     */
    ActivityResultLauncher<Void> takePhotoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_area);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        iddImageView = findViewById(R.id.iddImageView);
        yearsRecycler = findViewById(R.id.yearsRecycler);
        squaresRecycler = findViewById(R.id.squaresRecycler);
        yearsRecycler.setLayoutManager(new LinearLayoutManager(this));
        squaresRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        String participantStr = getIntent().getStringExtra("participantStr");
        if (participantStr != null) {
            // The JSON must describe a LineInEnrollment; its comp and number later select the
            // athlete's history and ID image.
            person = new Gson().fromJson(participantStr, LineInEnrollment.class);
            fullName = person.getFullNAme();
        } else {
            fullName = User.factory().fullName();
        }
        topTitle.setText(fullName);

        // Filters run at tap time on whatever history holds then: results keep every entry, images
        // keep entries with a non-empty img, and videos drop empty ones and "general.mp4".
        findViewById(R.id.resultsBtn).setOnClickListener(v -> openHistory(HistoryResultsActivity.class, e -> true));
        findViewById(R.id.imagesBtn).setOnClickListener(v -> openHistory(HistoryImagesActivity.class,
                e -> !e.lineInEnrollment.img.isEmpty()));
        findViewById(R.id.videosBtn).setOnClickListener(v -> openHistory(HistoryVidoesActivity.class,
                e -> !e.lineInEnrollment.video.isEmpty() && !e.lineInEnrollment.video.equals("general.mp4")));

        if (person == null) {
            setupUserArea();
        }
        requestHistory();
        requestIddImage();
        // Null is passed where a drill-down passes the tapped square's id, so this call asks for
        // the first level.
        ApiManager.getSquares(null, this::showSquares);
    }

    private void setupUserArea() {
        Button athletesBtn = findViewById(R.id.athletesBtn);
        // The athletes button stays hidden unless the user has an aguda value.
        if (User.factory().getAguda() != null) {
            athletesBtn.setVisibility(View.VISIBLE);
            athletesBtn.setOnClickListener(v -> startActivity(new Intent(this, MySportahimActivity.class)));
        }
        Button editBtn = findViewById(R.id.editBtn);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("detailState", DetailState.modifing.name());
            startActivity(intent);
        });

        // TakePicturePreview returns a small Bitmap, or null when the user backs out, which
        // uploadIddImage ignores.
        takePhotoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::uploadIddImage);
        Button photoBtn = findViewById(R.id.photoBtn);
        photoBtn.setVisibility(View.VISIBLE);
        photoBtn.setOnClickListener(v -> PermissionManager.requestCameraAccessIfNeede(this, granted -> {
            // The camera opens only after the permission check reports it granted; a refusal does
            // nothing.
            if (granted) takePhotoLauncher.launch(null);
            return null;
        }));

        User user = User.factory();
        // Boolean.FALSE.equals treats a null isEnglishName as unknown rather than false, so the
        // prompt appears only when the name is known to be non-English, no second name exists and
        // askedForSecondName is false.
        if (Boolean.FALSE.equals(user.isEnglishName()) && !user.haveSecondName() && !user.askedForSecondName()) {
            askForSecondName();
        }
    }

    /**
     * The English first and last name of a user whose name is written in another script.
     */
    private void askForSecondName() {
        Utils.displayInputAlertQuestion(this, "first name in English", "", InputType.TYPE_CLASS_TEXT, firstName -> {
            // The last-name dialog opens only after a first name is entered, so both answers reach
            // the request together.
            Utils.displayInputAlertQuestion(this, "last name in English", "", InputType.TYPE_CLASS_TEXT, lastName -> {
                Map<String, String> details = new HashMap<>();
                details.put(User.Keys.first_name2.name(), firstName);
                details.put(User.Keys.last_name2.name(), lastName);
                // The local user gets the new names only after the server accepts them; errors are
                // swallowed, leaving the local names as they were.
                ApiManager.addSecondName(details, response -> {
                    User.factory().setFirst_name2(firstName);
                    User.factory().setLast_name2(lastName);
                    return null;
                }, error -> null);
                return null;
            });
            return null;
        });
    }

    /**
     * The logged-in user's history goes by the token, an athlete's by comp and number.
     */
    private void requestHistory() {
        String url = "https://www.race-results.example/apis/getEnrollmentAndCompRest/?restPassword=" + MyApplication.restPassword;
        // Stays null for an athlete, so that request goes out without the Authorization header.
        Map<String, String> headers = null;
        if (person != null) {
            url += "&comp=" + person.comp + "&number=" + person.number;
        } else {
            headers = new HashMap<>();
            headers.put("Authorization", "Token " + User.factory().getToken());
            headers.put("Accept", "application/json");
        }
        ApiManager.performCustomRequest(url, Request.Method.GET, null, headers, null, response -> {
            history = (EnrollmentAndComp[]) ParseJson.parse(response, ApiManager.RequestType.enrollmentAndComp, null);
            // Comparing b to a reverses the natural order, so the latest competition comes first
            // in every list built from history.
            Arrays.sort(history, (a, b) -> b.compline.sortableDate().compareTo(a.compline.sortableDate()));

            Intent intent = new Intent(Utils.BroadcastMessage.enrollmentAndCompsCome.name());
            // Listeners receive the full, unfiltered history, not the per-screen subset
            // openHistory builds.
            intent.putExtra("enrollmentAndCompsJS", new Gson().toJson(history));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // Years are built only after the sort and broadcast, on the same array the buttons
            // will later filter.
            showYears();
            return null;
        }, error -> null);
    }

    private void showYears() {
        // The b - a comparator keeps the latest year first; for races in 2022, 2023 and 2023 the
        // map holds 2023→2 then 2022→1.
        TreeMap<Integer, Integer> races = new TreeMap<>((a, b) -> b - a);
        for (EnrollmentAndComp e : history) {
            // merge starts a year's count at 1 and adds 1 for each further race that year.
            races.merge(e.compline.getYear(), 1, Integer::sum);
        }
        TimeDistribution[] years = races.entrySet().stream()
                .map(year -> new TimeDistribution(year.getKey(), year.getValue()))
                .toArray(TimeDistribution[]::new);
        yearsRecycler.setAdapter(new TimeDistributionAdapter(years, this));
    }

    /**
     * The history screens wait for the broadcast when the history has not come yet; a list handed
     * to them is shown as it is, so it goes filtered.
     */
    private void openHistory(Class<?> screen, Predicate<EnrollmentAndComp> shown) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("fullName", fullName);
        if (history != null) {
            intent.putExtra("enrollmentAndCompsJS", new Gson().toJson(Arrays.stream(history).filter(shown).toArray(EnrollmentAndComp[]::new)));
        }
        startActivity(intent);
    }

    private void requestIddImage() {
        // Both arguments are null in the user's own area and the athlete's comp and number
        // otherwise.
        ApiManager.getIddImageVersionRest(person == null ? null : person.comp, person == null ? null : person.number,
                version -> {
                    idd = version.idd;
                    UrlImageViewHelper.setUrlDrawable(iddImageView,
                            "http://www.race-uploads.example/idd/" + version.idd + ".jpeg?v=" + version.v);
                    return null;
                }, error -> null);
    }

    private Void uploadIddImage(Bitmap bitmap) {
        // Returns quietly for a cancelled photo or while idd is still unknown.
        if (bitmap == null || idd == null) return null;
        // Chain: upload the file named after idd, then on "ok" fetch the new version, store it on
        // the user and reload the image; any other answer stops the chain.
        ApiManager.uploadImageRest(idd + ".jpeg", "idd", bitmap, uploaded -> {
            if (!"ok".equals(uploaded)) return null;
            ApiManager.updateIddImageVersion(version -> {
                if (version == null) return null;
                // The version must be integer text, or parseInt throws here.
                User.factory().setImageV(Integer.parseInt(version));
                requestIddImage();
                return null;
            });
            return null;
        });
        return null;
    }

    private Void showSquares(Square[] squares) {
        // A null fetch leaves the current grid and its squares untouched.
        if (squares == null) return null;
        this.squares = squares;
        squaresRecycler.setAdapter(new SquareAdapter(squares, this));
        return null;
    }

    /**
     * A square links out, opens its event, or shows the squares under it.
     */
    @Override
    public void click(int rawNum) {
        // A negative index is ignored before it can reach the array.
        if (rawNum < 0) return;
        Square square = squares[rawNum];
        // The redirect test comes first, so a square that redirects opens the web page even if it
        // also has a comp.
        if (square.isRedirecrt()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", square.link);
            intent.putExtra("topTitleStr", square.dsecription);
            startActivity(intent);
        } else if (square.comp != null && square.comp > 0) {
            openEvent(square.comp);
        } else {
            // Drill-down replaces squares and the adapter with the children; no earlier level is
            // kept here.
            ApiManager.getSquares(square.squareId, this::showSquares);
        }
    }

    private void openEvent(int comp) {
        String url = "https://www.race-results.example/apis/getCombineRest/?restPassword=" + MyApplication.restPassword + "&comp=" + comp;
        ApiManager.performRequest(url, null, Request.Method.GET, ApiManager.RequestType.combine, result -> {
            // A null result means the request failed, and no screen opens.
            if (result == null) return null;
            Combine combine = (Combine) result[0];
            Gson gson = new Gson();
            Intent intent = new Intent(this, MainActivity.class);
            // MainActivity reads these four keys; only the first lineInMain entry is sent, so
            // combine.lineInMain must not be empty.
            intent.putExtra("MyObjectAsString", gson.toJson(combine.lineInMain[0]));
            intent.putExtra("MyObjectAsString2", gson.toJson(combine.lineInComprolls));
            intent.putExtra("MyObjectAsString3", gson.toJson(combine.compSections));
            intent.putExtra("MyObjectAsString4", gson.toJson(combine.unionRolls));
            startActivity(intent);
            return null;
        });
    }

    /**
     * The squares show once the first of their images is there.
     */
    @Override
    public void imageDidLoad() {
        squaresRecycler.setVisibility(View.VISIBLE);
    }
}
