/*
 * Builds one participant's page from JSON extras, then fills each section as its data arrives. The
 * heat and union place come from comproll lines, the splits from the participant or a chip-times
 * request, the selfies and estimated finish through PersonalViewModel, and the comments from a
 * comments request. The view model reports back through PersonalViewModelInterface
 * (showSplitsGraphBtn, setEstimateFinishTime, the table-changed calls), and the adapters report
 * back through the selfie, comments and graph interfaces. Three changes that other screens list go
 * out as local broadcasts carrying the participant number: an inserted score, the comment count
 * and the selfie flag.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.CommentsAdapter;
import com.dravitro.ilank.a4sporttr.adapters.PosUnionRollsAdapter;
import com.dravitro.ilank.a4sporttr.adapters.SelfieAdapter;
import com.dravitro.ilank.a4sporttr.adapters.SplitsAdapter;
import com.dravitro.ilank.a4sporttr.adapters.SplitsGraphAdapter;
import com.dravitro.ilank.a4sporttr.interfaces.CommentsAdapterInteface;
import com.dravitro.ilank.a4sporttr.interfaces.ImageDownloadTaskInterface;
import com.dravitro.ilank.a4sporttr.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.a4sporttr.interfaces.SelfieAdapterInteface;
import com.dravitro.ilank.a4sporttr.interfaces.SplitsGraphAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.Combine;
import com.dravitro.ilank.a4sporttr.models.Comment;
import com.dravitro.ilank.a4sporttr.models.Leg;
import com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInEstimation;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.RichText;
import com.dravitro.ilank.a4sporttr.models.SelfieImg;
import com.dravitro.ilank.a4sporttr.models.UnionRoll;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.ImageDownloadTask;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SplitsManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.PermissionManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;
import com.dravitro.ilank.a4sporttr.viewmodels.PersonalViewModel;

import java.util.Arrays;

/**
 * One participant's page: the result and places, the splits (as a table or a graph of legs), the
 * union places, selfies and comments, and the event's map, photos, video and diploma. The
 * participant comes as "MyObjectAsString" and the event as "compline"; heats, estimation lines and
 * union heats come along when the caller has them, or are fetched.
 */
public class PersonalActivity extends BaseActivity implements PersonalViewModelInterface, SelfieAdapterInteface,
        CommentsAdapterInteface, SplitsGraphAdapterInterface, ImageDownloadTaskInterface {

    /**
     * The event line. Its comp field is overwritten from the separate "comp" extra in onCreate.
     */
    LineInMain compline;
    LineInEnrollment participant;
    PersonalViewModel viewModel;
    /**
     * Starts empty, so addComment and the comment callbacks work even before the comments request
     * answers. The request, both add paths and the adapter all share this array, and each change
     * replaces it.
     */
    Comment[] comments = new Comment[0];

    SplitsAdapter splitsAdapter;
    SelfieAdapter selfieAdapter;
    CommentsAdapter commentsAdapter;

    TextView nameTextView, resultTextView, placesTextView, heatTextView, clubTextView, penaltyTextView,
            estimateTextView, unionPlaceTextView;
    ImageView starImg, diplomaImageView;
    EditText commentNameEditText, commentTitleEditText, commentContentEditText;
    Button graphBtn;
    ListView splitsListView;
    RecyclerView graphRecycler, unionRollsRecycler, selfieRecycler, commentsRecycler;

    /**
     * Registered in onCreate, because AndroidX requires result launchers to be registered before
     * the activity is started.
     */
    ActivityResultLauncher<Void> takeSelfieLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);
        nameTextView = findViewById(R.id.nameTextView);
        resultTextView = findViewById(R.id.resultTextView);
        placesTextView = findViewById(R.id.placesTextView);
        heatTextView = findViewById(R.id.heatTextView);
        clubTextView = findViewById(R.id.clubTextView);
        penaltyTextView = findViewById(R.id.penaltyTextView);
        estimateTextView = findViewById(R.id.estimateTextView);
        unionPlaceTextView = findViewById(R.id.unionPlaceTextView);
        starImg = findViewById(R.id.starImg);
        diplomaImageView = findViewById(R.id.diplomaImageView);
        graphBtn = findViewById(R.id.graphBtn);
        splitsListView = findViewById(R.id.splitsListView);
        graphRecycler = findViewById(R.id.graphRecycler);
        unionRollsRecycler = findViewById(R.id.unionRollsRecycler);
        selfieRecycler = findViewById(R.id.selfieRecycler);
        commentsRecycler = findViewById(R.id.commentsRecycler);
        commentNameEditText = findViewById(R.id.commentNameEditText);
        commentTitleEditText = findViewById(R.id.commentTitleEditText);
        commentContentEditText = findViewById(R.id.commentContentEditText);
        graphRecycler.setLayoutManager(new LinearLayoutManager(this));
        unionRollsRecycler.setLayoutManager(new LinearLayoutManager(this));
        selfieRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));

        Gson gson = new Gson();
        // Gson returns null when an extra is absent. The three optional arrays below are therefore
        // null when the caller did not send them, and each null triggers a fetch.
        participant = gson.fromJson(getIntent().getStringExtra("MyObjectAsString"), LineInEnrollment.class);
        compline = gson.fromJson(getIntent().getStringExtra("compline"), LineInMain.class);
        // The event number arrives as its own string extra and replaces whatever compline carried.
        compline.comp = Integer.parseInt(getIntent().getStringExtra("comp"));

        viewModel = new PersonalViewModel(this, participant);
        viewModel.lineInComproll = gson.fromJson(getIntent().getStringExtra("lineInComprollStr"), LineInComproll[].class);
        viewModel.lineInEstimation = gson.fromJson(getIntent().getStringExtra("lineInEstimationStr"), LineInEstimation[].class);
        viewModel.unionRolls = gson.fromJson(getIntent().getStringExtra("unionRollsStr"), UnionRoll[].class);

        topTitle.setText(compline.description);
        showParticipant();
        // If the heat lines came with the intent, the heat is shown now. Otherwise they are
        // fetched and showHeat runs when they arrive.
        if (viewModel.lineInComproll == null) {
            requestSectionsAndRolls();
        } else {
            showHeat();
        }
        requestSplits();

        // Runs before showStar, which draws the star from participant.isFavorite.
        SqliteDB.getInstance().setFavorite(participant);
        showStar();
        starImg.setOnClickListener(v -> toggleFavorite());

        // The adapter is built on viewModel.selfieImgs before getSelfieImages runs. Later changes
        // arrive through selfieTableDataChanged and selfieImageAdded, which only notify this
        // adapter.
        selfieAdapter = new SelfieAdapter(viewModel.selfieImgs, this);
        selfieRecycler.setAdapter(selfieAdapter);
        viewModel.getSelfieImages();
        takeSelfieLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::selfieTaken);
        // Camera permission is asked first, and the camera opens only if it is granted.
        // TakePicturePreview takes no input, hence launch(null).
        findViewById(R.id.addSelfieBtn).setOnClickListener(v -> PermissionManager.requestCameraAccessIfNeede(this, granted -> {
            if (granted) takeSelfieLauncher.launch(null);
            return null;
        }));

        requestComments();
        findViewById(R.id.sendCommentBtn).setOnClickListener(v -> addComment());

        graphBtn.setOnClickListener(v -> toggleSplitsGraph());
        findViewById(R.id.shareBtn).setOnClickListener(v -> share());
        setupEventButtons();
    }

    /**
     * Reads the language setting on each call, so a label follows the current choice.
     */
    private String text(String hebrew, String english) {
        return SharedPreferencesManager.isHebrew() ? hebrew : english;
    }

    private void showParticipant() {
        nameTextView.setText(participant.getFullNAme() + "  #" + participant.number);
        // The DNF text is used only when the participant is unfit and has no score; otherwise the
        // score is shown, even if it is empty.
        resultTextView.setText(participant.isUnfit() && participant.score.isEmpty() ? getString(R.string.dnf) : participant.score);
        placesTextView.setText(text("מקום ", "Place ") + participant.getSexDescription() + ": " + participant.RollPlaceSex
                + "   " + text("מקום בקטגוריה: ", "Category place: ") + participant.SectionPlace);
        clubTextView.setText(participant.getTextForClubLabel());
        // The penalty line appears only for a positive timeMinus, with the type's name when there
        // is one. For example, timeMinus 30 with a null type shows "+30 ".
        if (participant.timeMinus > 0) {
            penaltyTextView.setText("+" + participant.timeMinus + " "
                    + (participant.timeMinusType == null ? "" : participant.timeMinusType.getName(null)));
            penaltyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void showHeat() {
        // Finds the heat line that matches participant.Rolls. If none matches, only the section
        // name follows the spaces.
        LineInComproll roll = LineInComproll.getCompRollLine(viewModel.lineInComproll, participant.Rolls);
        heatTextView.setText((roll == null ? "" : roll.Description) + "   " + participant.sectionName);

        // The union place and the union's heats appear only when the view model supports union
        // rolls and a union roll matches this heat's rollTypForSite.
        if (viewModel.shouldSupporUnionRoll()) {
            UnionRoll unionRoll = UnionRoll.getUnionRoll(viewModel.unionRolls, roll.rollTypForSite);
            if (unionRoll == null) return;
            unionPlaceTextView.setText(unionRoll.Description + ": " + text("מקום ", "Place ") + participant.MainPlaceSex);
            unionPlaceTextView.setVisibility(View.VISIBLE);
            unionRollsRecycler.setAdapter(new PosUnionRollsAdapter(unionRoll.lineInComproll, this));
            unionRollsRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void requestSectionsAndRolls() {
        String url = "https://www.race-results.example/apis/getSectionsAndRollsRest/?restPassword=" + MyApplication.restPassword
                + "&comp=" + participant.comp;
        // A null result means the request failed, and the heat stays blank. On success the first
        // element is a Combine that holds the comproll lines.
        ApiManager.performRequest(url, compline, Request.Method.GET, ApiManager.RequestType.sectionsAndRolls, lines -> {
            if (lines == null) return null;
            viewModel.lineInComproll = ((Combine) lines[0]).lineInComprolls;
            showHeat();
            return null;
        });
    }

    /**
     * Splits that came with the participant were already filtered when their list was read;
     * fetched ones are filtered here.
     */
    private void requestSplits() {
        // Splits carried on the participant are shown at once, and no request is made.
        if (participant.splits != null) {
            showSplits(participant.splits);
            return;
        }
        String url = "https://www.race-results.example/apis/getChipAllTimesRest/?restPassword=" + MyApplication.restPassword
                + "&comp=" + participant.comp + "&number=" + participant.number;
        ApiManager.performRequest(url, compline, Request.Method.GET, ApiManager.RequestType.chipAllTimes, splits -> {
            if (splits == null) return null;
            showSplits(SplitsManager.filterSplits((LineInChipAllTimes[]) splits, compline, participant, null));
            return null;
        });
    }

    private void showSplits(LineInChipAllTimes[] splits) {
        // Must be stored before setSplitsTimes runs. toggleSplitsGraph also reads the splits from
        // here.
        viewModel.lineInChipAllTimes = splits;
        viewModel.setSplitsTimes();
        splitsAdapter = new SplitsAdapter(this, splits);
        splitsListView.setAdapter(splitsAdapter);

        // The view model sets the meters itself only when it fetches the estimation lines.
        if (viewModel.lineInEstimation == null) {
            viewModel.requestEstimationLines();
        } else {
            viewModel.setSplitsMeters();
            // The estimated finish is computed here only when the estimation lines already exist;
            // otherwise requestEstimationLines takes over that step.
            viewModel.culcEstimatedFinishTime();
        }
    }

    /**
     * A leg joins each two consecutive splits; the fastest and the slowest are marked.
     */
    private void toggleSplitsGraph() {
        // A second tap hides the graph and shows the table again.
        if (graphRecycler.getVisibility() == View.VISIBLE) {
            graphRecycler.setVisibility(View.GONE);
            splitsListView.setVisibility(View.VISIBLE);
            return;
        }
        LineInChipAllTimes[] splits = viewModel.lineInChipAllTimes;
        // n splits give n-1 legs. For example, 4 splits give 3 legs, and 0 or 1 splits give none;
        // Math.max keeps the size from going negative.
        Leg[] legs = new Leg[Math.max(splits.length - 1, 0)];
        for (int i = 0; i < legs.length; i++) {
            legs[i] = new Leg(splits[i], splits[i + 1]);
        }
        // Marks legs only when there are at least two. The comparisons are strict, so among equal
        // speeds the first leg keeps the mark: for speeds 10, 12, 12 the second leg is fastest. If
        // every leg has the same speed, both marks fall on the first leg, and it ends up marked
        // slower.
        if (legs.length > 1) {
            Leg fastest = legs[0], slowest = legs[0];
            for (Leg leg : legs) {
                if (leg.kmh > fastest.kmh) fastest = leg;
                if (leg.kmh < slowest.kmh) slowest = leg;
            }
            fastest.quality = Leg.LegQuality.fasters;
            slowest.quality = Leg.LegQuality.slower;
        }
        // The graph adapter is rebuilt on each opening, from the current splits.
        graphRecycler.setAdapter(new SplitsGraphAdapter(splits, legs, this));
        splitsListView.setVisibility(View.GONE);
        graphRecycler.setVisibility(View.VISIBLE);
    }

    private void showStar() {
        starImg.setImageResource(participant.isFavorite ? R.mipmap.star1 : R.mipmap.star0);
    }

    private void toggleFavorite() {
        // Returns a status code, and only the two error codes raise a toast. The star is redrawn
        // from participant.isFavorite in every case.
        int result = SqliteDB.getInstance().toggleFavForParticipant(participant);
        if (result == SqliteDB.maxNumberOfFavsError) {
            Toast.makeText(this, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
        } else if (result == SqliteDB.unkownError) {
            Toast.makeText(this, "Unknown Error occurred", Toast.LENGTH_LONG).show();
        }
        showStar();
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is a deep link built from the participant number and the event.
        intent.putExtra(Intent.EXTRA_TEXT, Utils.buildDeepLink(participant.number, participant.comp));
        startActivity(Intent.createChooser(intent, participant.getFullNAme()));
    }

    /**
     * Each of the event's features shows its button only when the event turns it on and the
     * participant has what it needs.
     */
    private void setupEventButtons() {
        Gson gson = new Gson();
        Button mapBtn = findViewById(R.id.mapBtn);
        if (compline.ShowMap == 1) {
            mapBtn.setVisibility(View.VISIBLE);
            mapBtn.setOnClickListener(v -> {
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("MyObjectAsString", gson.toJson(participant));
                intent.putExtra("compline", gson.toJson(compline));
                startActivity(intent);
            });
        }

        Button imagesBtn = findViewById(R.id.imagesBtn);
        // The images button needs both the event flag and a non-empty image name on the
        // participant.
        if (compline.showImages == 1 && !participant.img.isEmpty()) {
            imagesBtn.setVisibility(View.VISIBLE);
            imagesBtn.setOnClickListener(v -> {
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("imgName", participant.img);
                intent.putExtra("access", compline.access);
                intent.putExtra("fullName", participant.getFullNAme());
                startActivity(intent);
            });
        }

        Button videoBtn = findViewById(R.id.videoBtn);
        // Besides the flag, the participant needs a video name that is neither empty nor
        // general.mp4. The played address is built from the event's access and the participant
        // number, not from the video name.
        if (compline.showVideos == 1 && !participant.video.isEmpty() && !participant.video.equals("general.mp4")) {
            videoBtn.setVisibility(View.VISIBLE);
            videoBtn.setOnClickListener(v -> {
                Intent intent = new Intent(this, WebVideoActivity.class);
                intent.putExtra("url", "http://www.media.example/video/videoapp/" + compline.access + "/" + participant.number + ".mp4");
                startActivity(intent);
            });
        }

        Button diplomaBtn = findViewById(R.id.diplomaBtn);
        // Offered only when the participant has a score. The progress animation runs until
        // bitMapDownloaded is called.
        if (compline.showDiploama == 1 && !participant.score.isEmpty()) {
            diplomaBtn.setVisibility(View.VISIBLE);
            diplomaBtn.setOnClickListener(v -> {
                startAnimate();
                new ImageDownloadTask(this).execute(Utils.getEventImage(compline.comp, compline.v, Utils.EventImageType.big));
            });
        }

        Button selfResultBtn = findViewById(R.id.selfResultBtn);
        if (compline.isSelfResults()) {
            selfResultBtn.setVisibility(View.VISIBLE);
            // The dialog passes the typed text to insertScore.
            selfResultBtn.setOnClickListener(v -> Utils.displayInputAlertQuestion(this, text("הכנס תוצאה", "Insert your result"),
                    "HH:MM:SS", InputType.TYPE_CLASS_TEXT, this::insertScore));
        }
    }

    private Void insertScore(String score) {
        // isScoreValid returns a pair: first says whether the score is valid, and second holds the
        // message shown when it is not.
        Pair<Boolean, String> valid = Utils.isScoreValid(score);
        if (!valid.first) {
            Utils.displayAlert(this, "error", valid.second);
            return null;
        }
        // The score is stored locally, redrawn and broadcast only after the server reports
        // success.
        ApiManager.insertResultRest(participant.comp, participant.number, score, ok -> {
            if (!ok) {
                Utils.displayAlert(this, "error", text("התוצאה לא נשמרה", "the result was not saved"));
                return null;
            }
            participant.score = score;
            showParticipant();
            Intent intent = new Intent(Utils.BroadcastMessage.manuallyScoreInserted.name());
            intent.putExtra("number", participant.number);
            intent.putExtra("score", score);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return null;
        });
        return null;
    }

    /**
     * The diploma: the event's big image with the name, the result and the places written on it.
     */
    @Override
    public void bitMapDownloaded(Bitmap bitmap) {
        stopAnimate();
        if (bitmap == null) return;
        int color = R.color.textDark;
        // The third line copies the places label as it is shown, so the diploma uses the page's
        // language.
        RichText[] lines = {
                new RichText(participant.getFullNAme(), color, Typeface.DEFAULT_BOLD),
                new RichText(participant.score, color, Typeface.DEFAULT),
                new RichText(placesTextView.getText().toString(), color, Typeface.DEFAULT)};
        // The text width is the image width minus diplomaX on each side. For example, a 1000-pixel
        // image with diplomaX 100 leaves 800.
        Bitmap diploma = Utils.drawStringonBitmap(bitmap, lines, compline.getDiplomaPoint(),
                bitmap.getWidth() - 2 * compline.diplomaX, compline.diplomaFont);
        diplomaImageView.setImageBitmap(diploma);
        diplomaImageView.setVisibility(View.VISIBLE);
        // Saved under the participant's full name followed by the event description.
        Utils.saveImageToGallery(diploma, participant.getFullNAme() + " " + compline.description);
    }

    private Void selfieTaken(Bitmap bitmap) {
        // TakePicturePreview returns null when no picture was taken, and then nothing is asked or
        // uploaded.
        if (bitmap == null) return null;
        Utils.displayInputAlertQuestion(this, "selfie", "", InputType.TYPE_CLASS_TEXT, description -> {
            // The description is URI-encoded, so spaces and symbols survive in the query.
            String url = "https://services.results.example/apis/uploadSelfieImage.php?comp=" + participant.comp
                    + "&number=" + participant.number + "&description=" + Uri.encode(description);
            ApiManager.uploadImage(url, bitmap, name -> {
                if (name != null) {
                    // Added to the view model only when the upload returns a name. The new item
                    // carries id 0, the returned name and the local bitmap.
                    viewModel.imgPosted(new SelfieImg(0, participant.comp, participant.number, description, name, bitmap));
                }
                return null;
            });
            return null;
        });
        return null;
    }

    /**
     * Top-level comments are numbered in their order; each reply follows its parent.
     */
    private void requestComments() {
        String url = "https://www.race-results.example/apis/getCommentsRest/?restPassword=" + MyApplication.restPassword
                + "&comp=" + participant.comp + "&number=" + participant.number;
        ApiManager.performRequest(url, compline, Request.Method.GET, ApiManager.RequestType.comments, lines -> {
            if (lines == null) return null;
            comments = (Comment[]) lines;
            // Replies keep no number. For example, parentids 0, 5, 0 give the top-level comments
            // the numbers 1 and 2.
            int siduri = 0;
            for (Comment comment : comments) {
                if (comment.parentid == 0) comment.siduri = ++siduri;
            }
            commentsAdapter = new CommentsAdapter(comments, this);
            commentsRecycler.setAdapter(commentsAdapter);
            return null;
        });
    }

    @Override
    public void addCommentSmallClicked(int commentIndex, String title, String name, String content) {
        // A negative index means no row. Otherwise the reply is placed right after its parent and
        // the parent's existing replies.
        if (commentIndex < 0) return;
        Comment parent = comments[commentIndex];
        // A reply carries its parent's id and the number 0. Only top-level comments are numbered.
        Comment reply = new Comment(participant.comp, participant.number, title, name, content, parent.id, 0);
        // The list is updated at once, not after a server answer.
        ApiManager.addComment(reply);
        parent.state = Comment.CommentState.halfOpen;

        // Skips the parent's contiguous replies. For example, replying to A in [A, a1, a2, B]
        // gives at = 3 and the new list [A, a1, a2, reply, B].
        int at = commentIndex + 1;
        while (at < comments.length && comments[at].parentid == parent.id) at++;
        Comment[] grown = new Comment[comments.length + 1];
        System.arraycopy(comments, 0, grown, 0, at);
        grown[at] = reply;
        System.arraycopy(comments, at, grown, at + 1, comments.length - at);
        comments = grown;
        commentsAdded();
    }

    /**
     * A new top-level comment, numbered after the last one. Name and title need at least two
     * characters each, as in a reply.
     */
    private void addComment() {
        String name = commentNameEditText.getText().toString();
        String title = commentTitleEditText.getText().toString();
        String content = commentContentEditText.getText().toString();
        // With a name or title shorter than two characters, nothing is sent and the fields keep
        // their text.
        if (name.length() < 2 || title.length() < 2) return;
        int siduri = 0;
        // Takes the number of the last top-level comment in array order. For numbers 1, 2, 3 the
        // new comment gets 4, and with no comments it gets 1.
        for (Comment comment : comments) {
            if (comment.parentid == 0) siduri = comment.siduri;
        }
        Comment comment = new Comment(participant.comp, participant.number, title, name, content, 0, siduri + 1);
        ApiManager.addComment(comment);
        comments = Arrays.copyOf(comments, comments.length + 1);
        comments[comments.length - 1] = comment;
        commentNameEditText.setText("");
        commentTitleEditText.setText("");
        commentContentEditText.setText("");
        commentsAdded();
    }

    /**
     * Shared by both add paths: rebuilds the adapter on the grown array, counts one more comment
     * and broadcasts the new count.
     */
    private void commentsAdded() {
        commentsAdapter = new CommentsAdapter(comments, this);
        commentsRecycler.setAdapter(commentsAdapter);

        participant.comments++;
        Intent intent = new Intent(Utils.BroadcastMessage.participantCommentsChanged.name());
        intent.putExtra("number", participant.number);
        intent.putExtra("comments", participant.comments);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void commentClicked(int commentIndex, boolean swipeSender) {
        if (commentIndex < 0) return;
        // The comment changes its own state according to swipeSender, and only that row is
        // redrawn.
        comments[commentIndex].changeState(swipeSender);
        commentsAdapter.notifyItemChanged(commentIndex);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public LineInMain getCompline() {
        return compline;
    }

    @Override
    public void sendSelfiesChangedBroadCast() {
        Intent intent = new Intent(Utils.BroadcastMessage.participantSelfiesChanged.name());
        intent.putExtra("number", participant.number);
        // Sends haveSelfie as the participant currently holds it.
        intent.putExtra("haveSelfie", participant.haveSelfie);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void showSplitsGraphBtn() {
        graphBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void splitsTableDataChanged() {
        splitsAdapter.notifyDataSetChanged();
    }

    @Override
    public void selfieTableDataChanged() {
        selfieAdapter.notifyDataSetChanged();
    }

    @Override
    public void selfieImageAdded() {
        selfieAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEstimateFinishTime(String estimate) {
        estimateTextView.setText(text("זמן סיום משוער: ", "Estimated finish: ") + estimate);
        estimateTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void imgClicked(int rawNum) {
        if (rawNum < 0) return;
        Intent intent = new Intent(this, SliderActivity.class);
        // The slider opens on the view model's selfie items at the tapped position, with buying
        // off.
        intent.putExtra("sliderableItems", viewModel.getSelfieSliderableItems());
        intent.putExtra("startPosition", rawNum);
        intent.putExtra("canBuy", false);
        startActivity(intent);
    }

    /**
     * The view model takes the selfie away but tells no one, so the results screen is told here.
     */
    @Override
    public void trashClicked(int rawNum) {
        if (rawNum < 0) return;
        viewModel.trashClicked(rawNum);
        sendSelfiesChangedBroadCast();
    }

    @Override
    public boolean issOwned(String owner) {
        // The view model decides whether the given owner owns a selfie.
        return viewModel.issOwned(owner);
    }
}
