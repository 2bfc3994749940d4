/*
 * Exercises the personal participant page reached from the results list. It covers threaded
 * comments with numbering, expanding, replying and posting, and selfies taken with the camera,
 * opened in a slider and deleted. It also covers the race map of competitors and favourites, the
 * photo and video screens, and the saved diploma image. Several cases keep the results screen open
 * to watch its comments and haveSelfie counters change, and use fetch to read back what the server
 * stored. The tapped, personalFromResults and answer helpers come from PersonalTest.
 */
package com.dravitro.ilank.a4sporttr.activities;

import static com.dravitro.ilank.a4sporttr.activities.PersonalTest.answer;
import static com.dravitro.ilank.a4sporttr.activities.PersonalTest.personalFromResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.dravitro.ilank.a4sporttr.AppTest;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.Comment;
import com.dravitro.ilank.a4sporttr.models.SimpleSliderableItem;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PersonalFeaturesTest extends AppTest {

    @Test
    public void commentsAreNumberedOpenedAndAnsweredAndTheResultsHearOfIt() throws Exception {
        MainActivity main = startApp();
        main.ResultBtn.performClick();
        ResultActivity results = opened(main, ResultActivity.class);
        // Opens participant 101 from the results list; results stays open so its first line can be
        // watched for counter updates.
        PersonalActivity page = PersonalTest.tapped(results, 101);
        assertEquals(3, results.lineInEnrollment[0].comments);

        waitUntil(() -> count(page.commentsRecycler) == 3);
        // Top-level comments are numbered ".1", ".2" in order, and a reply shows "<" instead, so
        // row 1 is a reply to comment 1.
        assertEquals(".1", text(row(page.commentsRecycler, 0).findViewById(R.id.numberTextView)));
        assertEquals("<", text(row(page.commentsRecycler, 1).findViewById(R.id.numberTextView)));
        assertEquals(".2", text(row(page.commentsRecycler, 2).findViewById(R.id.numberTextView)));

        // Tapping the header expands the content, and the reply button opens an inline form inside
        // the same row.
        row(page.commentsRecycler, 0).findViewById(R.id.topRelative).performClick();
        assertEquals(View.VISIBLE, row(page.commentsRecycler, 0).findViewById(R.id.contentTextView).getVisibility());
        row(page.commentsRecycler, 0).findViewById(R.id.replyBtn).performClick();
        View form = row(page.commentsRecycler, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.editLayout).getVisibility());

        // The first send, with a one-letter name and no content, adds nothing, so the count stays
        // 3.
        form.<EditText>findViewById(R.id.nameEditText).setText("D");
        form.<EditText>findViewById(R.id.titleEditText).setText("Well run");
        form.findViewById(R.id.sendBtnSmall).performClick();
        assertEquals(3, page.comments.length);

        // The title set above is kept; a longer name plus content makes the reply go through,
        // giving four comments.
        form.<EditText>findViewById(R.id.nameEditText).setText("Dana");
        form.<EditText>findViewById(R.id.contentEditText).setText("See you at the next one");
        form.findViewById(R.id.sendBtnSmall).performClick();
        assertEquals(4, page.comments.length);
        // The new reply goes after the parent's earlier reply and before comment 2, at index 2,
        // not at the end.
        Comment reply = page.comments[2];
        assertEquals("Dana", reply.name);
        assertEquals("Well run", reply.title);
        assertEquals("<", text(row(page.commentsRecycler, 2).findViewById(R.id.numberTextView)));
        waitUntil(() -> results.lineInEnrollment[0].comments == 4);

        // The fetch waits for a positive id on the reply so that it reads after the upload.
        waitUntil(() -> reply.id > 0);
        String stored = fetch("https://www.race-results.example/apis/getCommentsRest/?comp=120&number=101");
        // The stored JSON lists title before name, and the check matches that exact order.
        assertTrue(stored.contains("\"title\":\"Well run\",\"name\":\"Dana\""));
        // A second tap on the header collapses the comment again.
        row(page.commentsRecycler, 0).findViewById(R.id.topRelative).performClick();
        assertEquals(View.GONE, row(page.commentsRecycler, 0).findViewById(R.id.contentTextView).getVisibility());
    }

    @Test
    public void newCommentsArePostedNumberedInTurnWithTheirTextWhole() throws Exception {
        MainActivity main = startApp();
        main.ResultBtn.performClick();
        ResultActivity results = opened(main, ResultActivity.class);
        PersonalActivity page = PersonalTest.tapped(results, 113);
        assertEquals(0, results.lineInEnrollment[0].comments);

        // A one-letter title is refused, so no comment is added.
        page.commentNameEditText.setText("Noa");
        page.commentTitleEditText.setText("F");
        page.findViewById(R.id.sendCommentBtn).performClick();
        assertEquals(0, page.comments.length);

        // The third post below has a name and title but no content and is still accepted, so
        // content is optional; the two posts are numbered ".1" and ".2" in order.
        page.commentTitleEditText.setText("Fast & steady");
        page.commentContentEditText.setText("50% negative split");
        page.findViewById(R.id.sendCommentBtn).performClick();
        page.commentNameEditText.setText("Noa");
        page.commentTitleEditText.setText("Again");
        page.findViewById(R.id.sendCommentBtn).performClick();
        assertEquals(2, page.comments.length);
        assertEquals(".1", text(row(page.commentsRecycler, 0).findViewById(R.id.numberTextView)));
        assertEquals(".2", text(row(page.commentsRecycler, 1).findViewById(R.id.numberTextView)));
        waitUntil(() -> results.lineInEnrollment[0].comments == 2);

        Comment posted = page.comments[0];
        waitUntil(() -> posted.id > 0);
        String stored = fetch("https://www.race-results.example/apis/getCommentsRest/?comp=120&number=113");
        // Checks that "&" and "%" reach the server whole in the title and content, and that
        // parentid is 0 for this top-level comment.
        assertTrue(stored.contains("\"title\":\"Fast & steady\",\"name\":\"Noa\""));
        assertTrue(stored.contains("\"content\":\"50% negative split\",\"parentid\":0"));
    }

    @Test
    public void selfiesAreListedAddedWithTheCameraAndDeleted() throws Exception {
        MainActivity main = startApp();
        main.ResultBtn.performClick();
        ResultActivity results = opened(main, ResultActivity.class);
        PersonalActivity page = PersonalTest.tapped(results, 103);

        // The add button first asks for the camera permission. The test grants it in the shadow
        // application and feeds the grant back by hand, which makes the page start the camera.
        page.findViewById(R.id.addSelfieBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries a small bitmap in the "data" extra, the form
        // ACTION_IMAGE_CAPTURE uses for a thumbnail when no output file is given.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // answer supplies the text that ends up as the selfie's description.
        answer("At the start");

        waitUntil(() -> count(page.selfieRecycler) == 1);
        View selfie = row(page.selfieRecycler, 0);
        assertEquals("At the start", text(selfie.findViewById(R.id.descriptionTextView)));
        // The participant's own selfie shows a trash button, unlike another participant's in the
        // next case.
        assertEquals(View.VISIBLE, selfie.findViewById(R.id.trashBtn).getVisibility());
        waitUntil(() -> results.lineInEnrollment[0].haveSelfie == 1);
        assertTrue(fetch("https://services.results.example/apis/getSelfieImages.php?comp=120&number=103").contains("At the start"));

        selfie.findViewById(R.id.selfieImageView).performClick();
        Intent slider = shadowOf(page).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), slider.getComponent().getClassName());
        // The tapped image opens SliderActivity with the selfies as a serializable array; its
        // first item carries the description.
        assertEquals("At the start", ((SimpleSliderableItem[]) slider.getSerializableExtra("sliderableItems"))[0].getImageDescription());

        // Deleting removes the row at once. The test then waits for the results counter, the local
        // SqliteDB copy and the server list to empty, and the server answers "[]" when none
        // remain.
        selfie.findViewById(R.id.trashBtn).performClick();
        assertEquals(0, count(page.selfieRecycler));
        waitUntil(() -> results.lineInEnrollment[0].haveSelfie == 0);
        waitUntil(() -> SqliteDB.getInstance().getSelfiesBy(120, 103).isEmpty());
        assertEquals("[]", fetch("https://services.results.example/apis/getSelfieImages.php?comp=120&number=103"));
    }

    @Test
    public void someoneElsesSelfiesShowWithoutTheTrash() {
        PersonalActivity page = personalFromResults(startApp(), 102);
        waitUntil(() -> count(page.selfieRecycler) == 2);
        assertEquals(View.GONE, row(page.selfieRecycler, 0).findViewById(R.id.trashBtn).getVisibility());
    }

    @Test
    public void theRaceMapListsCompetitorsAndFavouritesAndOpensTheMapOfTwo() throws Exception {
        PersonalActivity page = personalFromResults(startApp(), 113);
        // Starring 510 before the map opens means that, together with the row starred below, the
        // favourites view holds two participants.
        SqliteDB.getInstance().addData("120", "510");
        page.findViewById(R.id.mapBtn).performClick();
        MapActivity map = opened(page, MapActivity.class);
        waitUntil(() -> count(map.listview) > 0);
        // Every listed competitor is in section 1201, and the page's own participant 113 is left
        // out.
        assertTrue(Arrays.stream(map.lineInEnrollment).allMatch(l -> l.section == 1201 && l.number != 113));
        assertEquals("+0:00:00", text(row(map.listview, 0).findViewById(R.id.textView12)));

        View star = row(map.listview, 0).findViewById(R.id.Hetz);
        star.performClick();
        assertTrue(SqliteDB.getInstance().isFavorite(120, map.lineInEnrollment[0].number));

        map.listview.performItemClick(row(map.listview, 0), 0, 0);
        WebMapActivity twoOnTheMap = opened(map, WebMapActivity.class);
        // The map page's last loaded URL is fetched so the labels of both participants can be
        // read.
        String shown = fetch(shadowOf(twoOnTheMap.webview).getLastLoadedUrl());
        assertTrue(shown.contains("#113 Nadav Avraham: Finish"));
        assertTrue(shown.contains("#" + map.lineInEnrollment[0].number + " " + map.lineInEnrollment[0].getFullNAme() + ": Finish"));

        map.spinnerfav.setSelection(1);
        waitUntil(() -> count(map.listview) == 2);
        // The position of 510 is looked up because the test does not fix the favourites order.
        int other = Arrays.asList(map.lineInEnrollment).indexOf(
                Arrays.stream(map.lineInEnrollment).filter(l -> l.number == 510).findFirst().get());
        map.listview.performItemClick(row(map.listview, other), other, other);
        // Tapping 510's row gives a toast about a competitor from another section instead of
        // opening the two-person map.
        assertEquals("מתחרה זה הינו ממקצה אחר!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photosAndVideoOpenOnTheParticipants() {
        PersonalActivity page = personalFromResults(startApp(), 137);
        page.findViewById(R.id.imagesBtn).performClick();
        ImageActivity photos = opened(page, ImageActivity.class);
        // The photo pager reports 100 pages, and the title shows the participant's name.
        assertEquals(100, photos.adapterViewPager.getCount());
        assertEquals("Lior Golan", text(photos, R.id.topTitle));

        page.findViewById(R.id.videoBtn).performClick();
        WebVideoActivity video = opened(page, WebVideoActivity.class);
        // The video address ends in the participant number, 137.
        assertEquals("http://www.media.example/video/videoapp/4120/137.mp4", video.url);
    }

    @Test
    public void theDiplomaIsDrawnShownAndSaved() {
        PersonalActivity page = personalFromResults(startApp(), 137);
        page.findViewById(R.id.diplomaBtn).performClick();
        // Waits until the diploma view is visible. Exactly one insert into the external images
        // collection shows it was saved once.
        waitUntil(() -> page.diplomaImageView.getVisibility() == View.VISIBLE);
        assertNotNull(page.diplomaImageView.getDrawable());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getInsertStatements().stream().filter(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count());
    }
}
