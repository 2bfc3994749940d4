/*
 * Static helpers used across the app, grouped around dialogs and the soft keyboard, bitmap
 * transforms and encoding, input validation, and building event image and deep link URLs. Nothing
 * is instantiated; each method works only on its arguments, except those that reach the
 * application resources, context or content resolver through MyApplication.factory(). The only
 * shared state is the rotation field, which stays null until instantiate() runs, so that call has
 * to come before anything reads it. Dialog helpers report the user's choice back through a
 * Function callback instead of a return value, because the dialog answers later.
 */
package com.dravitro.ilank.a4sporttr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.activities.BaseActivity;
import com.dravitro.ilank.a4sporttr.activities.PersonalActivity;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.RichText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class Utils {

    /**
     * Builds one shared spinner animation: a full 0 to 360 turn around the view's centre, 1200 ms
     * per turn at constant speed, restarting forever.
     */
    public static void instantiate(){
        rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1200);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatMode(Animation.RESTART);
        rotation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Reorders a dash-separated value into reverse order joined by slashes, so "YYYY-MM-DD"
     * becomes "DD/MM/YYYY"; null gives an empty string.
     */
    public static String mysqDateToMine(String DateFromMysql)
    {
        if(DateFromMysql==null)
            return "";
        String []dates = DateFromMysql.split("-");
        return dates[2]+"/"+dates[1]+"/"+dates[0];
    }

    /**
     * The version number goes into the v query parameter, so a new version for the same
     * competition gives a different URL; each EventImageType picks a different file name and
     * extension.
     */
    public static String getEventImage(int competition,int version, EventImageType type)
    {
        switch (type) {
            case square:
                return "http://www.eventsite.example/events/" + competition + "/Event.png?v="+version;
            case longg:
                return "http://www.eventsite.example/events/" + competition + "/long.jpg?v="+version;
            case big:
                return "http://www.eventsite.example/events/" + competition + "/big.jpg?v="+version;
            default:
                return null;
        }
    }

    /**
     * Shared instance created by instantiate(); null until that call.
     */
    public static RotateAnimation rotation;
    /**
     * Keeps the aspect ratio by deriving the height from the width, multiplying before dividing so
     * integer division loses less: a 400x300 bitmap resized to width 200 gives 200*300/400 = 150.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int scaleHeight = newWidth*height/width;

        return Bitmap.createScaledBitmap(bm, newWidth, scaleHeight, false);
    }

    /**
     * Uses the system resources, so this is the full display width in pixels, not the width of any
     * one window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * onFinishedFunc gets true from the positive button and false from the negative one; if the
     * dialog is cancelled without pressing either button, it is not called.
     */
    public static void displayAlertQuestion(AppCompatActivity activity, String title, String message, String positive, String negative, Function< Boolean, Void > onFinishedFunc){
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negative, (dialog, which) -> onFinishedFunc.apply(false))
                .setPositiveButton(positive, (dialog, which) -> onFinishedFunc.apply(true))
                .show();
    }



    public static void displayAlert(AppCompatActivity activity, String title, String message){
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> {})
                .show();
    }

    /**
     * The callback takes no value and is called with null when Ok is pressed.
     */
    public static void displayAlert(AppCompatActivity activity, String title, String message, Function< Void, Void > onFinishedFunc){
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> onFinishedFunc.apply( null))
                .show();
    }

    /**
     * Round-trips the image through JPEG at the given quality and decodes the bytes again, so the
     * result carries JPEG compression loss and no transparency.
     */
    public static Bitmap compressBitmap( Bitmap bitmap, int quality ){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.JPEG, quality, stream );
        return BitmapFactory.decodeStream( new ByteArrayInputStream(stream.toByteArray()));
    }

    /**
     * Returns null for a null source; with filtering on, the new bitmap is sized to the bounding
     * box of the rotated image.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        if(source == null)
            return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * The dialog cannot be cancelled, so Ok is the only way out and the callback always runs,
     * possibly with an empty string.
     */
    public static void displayInputAlertQuestion(BaseActivity activity, String title, String message, int inputType, Function< String, Void > onFinishedFunc){
        EditText input = new EditText(activity);
        {
            input.setTextColor( Color.BLACK);
            input.setVisibility( View.VISIBLE );
            input.setInputType(inputType);
            input.requestFocus();
            // Clears only the underline bit and leaves the other paint flags as they were.
            input.setPaintFlags(input.getPaintFlags() &(~ Paint.UNDERLINE_TEXT_FLAG));
            input.setHint("inser description ...");
        }
        new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton("Ok", (dialog, which) -> {
                            // The keyboard is hidden before the callback runs, so code in the
                            // callback sees it already closed.
                            Utils.hideKeyboard(input,activity);
                            onFinishedFunc.apply( input.getText().toString()); })
                        .show();
    }

    /**
     * Example: compId 12 and enrollmentId 345 give participant=12b345.
     */
    public static String buildDeepLink(int enrollmentId, int compId){
          // The participant value joins compId and enrollmentId with the letter b, the order
          // StartupActivity reads them in.
          return  "https://links.eventsite.example/?link=https://www.eventsite.example/personal/home3deeplink?participant="+compId+"b"+enrollmentId+"&apn=com.dravitro.ilank.a4sporttr&amv=119&isi=<APP_STORE_ID>&ibi=<IOS_BUNDLE_ID>&efr=1";
    }

    /**
     * Each entry becomes a string extra under the same key; a later duplicate key would overwrite
     * an earlier one.
     */
    public static Bundle MapToBundle(Map<String,String> map){
        Bundle bundleObject = new Bundle();
        for(Map.Entry<String,String> entry : map.entrySet())
            bundleObject.putString(entry.getKey(),entry.getValue());
        return bundleObject;
    }

    /**
     * Both objects travel as Gson JSON strings, and the competition number also travels as plain
     * text under "comp"; PersonalActivity has to read these same keys.
     */
    public static void displayPersonalPage(LineInMain compLine, LineInEnrollment enrollment, AppCompatActivity activity)
    {
        Intent intent = new Intent(activity, PersonalActivity.class);
        Gson gson = new Gson();
        String personalObject = gson.toJson(enrollment);
        String comp  = gson.toJson(compLine);
        intent.putExtra("MyObjectAsString", personalObject);
        intent.putExtra("comp",compLine.comp+"");
        intent.putExtra("compline",comp);
        activity.startActivity(intent);
    }

    public static Bitmap mirrorBitmap( Bitmap src ){
        final int width = src.getWidth();
        final int height = src.getHeight();
        Matrix matrix = new Matrix();
        // A scale of -1 on x and 1 on y flips the image left to right.
        matrix.preScale(-1.0f, 1.0f);

        // Create a Bitmap with the flip matrix applied to it.
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }

    /**
     * Any failure, such as a drawable that is null or not a BitmapDrawable, ends in the catch and
     * returns null.
     */
    public static Bitmap getBitmapFromImageView(ImageView imageView){
        try
        {

            imageView.invalidate();
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            return drawable.getBitmap();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 80 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Each line is centred inside a box of the given width that starts at pos.x, and pos.y is the
     * baseline of the first line.
     */
    public static Bitmap drawStringonBitmap(Bitmap bitmap, RichText[] lines, Point pos, int width, int fontSize) {


        // Draws on a mutable ARGB_8888 copy, so the bitmap passed in stays unchanged.
        Bitmap res = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(res);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint mPaint = new Paint();
        int lastY = pos.y;
        for(RichText line: lines){
            // line.color holds a resource id and is resolved to a colour through the application
            // resources.
            mPaint.setColor(MyApplication.factory().getResources().getColor(line.color));
            mPaint.setTextSize(fontSize);
            mPaint.setAntiAlias(true);
            mPaint.setTypeface(line.typeface);
            Rect bounds = new Rect();
            mPaint.getTextBounds(line.text, 0, line.text.length(), bounds);
            int height = bounds.height();
            int length = bounds.width();
            // Example: width 300 and text 100 pixels wide give an offset of 100, so drawing starts
            // at pos.x + 100.
            float location = ((float)(width - length)) / 2f;
            int locationInt = (int)((float)pos.x + location);
            canvas.drawText(line.text, locationInt, lastY, mPaint);
            // The next baseline moves down by this line's measured text height plus a fixed
            // 24-pixel gap, so lines of different heights stack without a shared line height.
            lastY += height + 24;
        }
        return res;
    }

    /**
     * ACTION_VIEW lets the system pick whichever app handles the URL's scheme.
     */
    public static void openChrome(String url, BaseActivity activity){
        Intent openURL = new Intent(Intent.ACTION_VIEW);
        openURL.setData(Uri.parse(url));
        activity.startActivity(openURL);
    }

    public static void hideKeyboard( View view, BaseActivity activity ) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService( Activity.INPUT_METHOD_SERVICE);
        // The view's window token chooses which window's keyboard is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard( BaseActivity activity ) {
        // Only sets the window's soft input mode; it does not target a particular view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static boolean chekStringValidity(String s)
    {
        if(s.equals(""))
            return false;
        return true;
    }

    /**
     * Message.obtain() takes a message from the shared pool; the receiving handler reads the
     * object from obj and the flag from arg1.
     */
    public static void sendMessage(Object btn, Handler handler,int flag) {
        Message msg = Message.obtain();
        msg.obj = btn;
        msg.arg1 = flag;
        handler.sendMessage(msg);
    }

    /**
     * densityDpi / 160 is the scale factor: at 480 dpi, 10 dp gives 30 px; the cast drops any
     * fraction.
     */
    public static int convertDpToPixel(float dp){
        Resources resources = MyApplication.factory().getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Only the first character is checked; it must equal one of the listed code points, and null
     * or empty input gives false.
     */
    public static boolean isHebrew(String text) {
        if (text == null)
            return false;
        if (text.length() < 1)
            return false;
        char c = text.charAt(0);
        if (c == 0x05D0 || c == 0x05D1 || c == 0x05D2 || c == 0x05D3 || c == 0x05D4 || c == 0x05D5 || c == 0x05D6 || c == 0x05D7 || c == 0x05D8 || c == 0x05D9 || c == 0x05DB || c == 0x05DC || c == 0x05DE || c == 0x05E0 || c == 0x05E1 || c == 0x05E2 || c == 0x05E4 || c == 0x05E6 || c == 0x05E7 || c == 0x05E8 || c == 0x05E9 || c == 0x05EA  || c == 0x05DF || c == 0x05DD || c== 0x05E5 || c ==0x05DA || c == 0x05E3)
            return true;
        else
            return false;
    }

    public static boolean isNumeric(String str){
        // An empty string gives true, because allMatch on an empty stream is true.
        return str.chars().allMatch( Character::isDigit );
    }

    public static boolean isAlphaNumeric(String s, boolean allowHebrew) {
        // The space is inside the character class, so spaces are allowed; with allowHebrew the
        // listed extra characters are added.
        String patrn = allowHebrew?"a-zA-Z0-9 אבגדהוזחטיכלמנסעפצקרשתף םץןך":"a-zA-Z0-9 ";
        // The + quantifier means an empty string never matches.
        String pattern = "^["+patrn+"]+$";
        return s.matches(pattern);
    }

    /**
     * Uses the device's default time zone and locale.
     */
    public static int getCurrenyYear(){
        return  Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Checks run in order and stop at the first failure, whose message is returned with false; a
     * valid score returns true with a null message. Example: "01:75:00" passes the format checks
     * and fails on minutes.
     */
    public static Pair<Boolean, String> isScoreValid(String score){
        if(score.equals("00:00:00"))
            return new Pair<>(false,"result cant be 00:00:00");
        if(score.length() != 8)
            return new Pair<>(false, "the result must contains exactly 8 characters");
        if(score.charAt(2) != ':' || score.charAt(5) != ':')
            return new Pair<>(false, "the caracter : is not appear as expected");
        // The length and colon checks above make all three parts exactly two characters long.
        String [] ans = score.split(":");
        if(!isNumeric((ans[0])))
            return new Pair<>(false,"the format should be HH:MM:SS");
        if(!isNumeric((ans[1])))
            return new Pair<>(false,"the format should be HH:MM:SS");
        if(!isNumeric((ans[2])))
            return new Pair<>(false,"the format should be HH:MM:SS");
        int hh = Integer.parseInt(ans[0]);
        int mm = Integer.parseInt(ans[1]);
        int ss = Integer.parseInt(ans[2]);
        if(hh > 99)
            return new Pair<>(false, "hours is greater than 99");
        if(mm > 59)
            return new Pair<>(false, "minutes is greater than 59");
        if(ss > 59)
            return new Pair<>(false, "seconds is greater than 59");
        return new Pair<>(true,null);
    }

    /**
     * Any exception during deletion is swallowed, so callers get no sign of failure.
     */
    public static void cleancashe() {
        try {
            File dir = MyApplication.factory().getAppContext().getCacheDir();
            if (dir== null || !dir.isDirectory())
                return;
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Removes children depth first and stops at the first failure, then deletes the given path
     * itself, so the cache directory is deleted too when everything succeeds.
     */
    private static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            if(children == null)
                return false;
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static void saveImageToGallery( Bitmap bitmap, String imageName ){
        // The image name is used as both the title and the description of the gallery entry.
        MediaStore.Images.Media.insertImage(MyApplication.factory().getContentResolver(), bitmap, imageName, imageName );
    }

    /**
     * A random UUID without its dashes is 32 hex characters.
     */
    public static String generateString() {
        return UUID.randomUUID().toString().replace("-","");
    }
    
    /**
     * Returns a colour resource id, not a colour value: 1, 2 and 3 map to gold, silver and bronze,
     * and every other position maps to the transparent colour.
     */
    public static int getColorByPosition(int pos) {
        switch (pos) {
            case 1:
                return R.color.gold;
            case 2:
                return R.color.silver;
            case 3:
                return R.color.bronza;
            default:
                return R.color.transperent;
        }
    }

    public enum BroadcastMessage
    {
        participantCommentsChanged
                ,networkStateChanged
                ,shareBtnClickedInViewPager
                ,enrollmentAndCompsCome
                ,participantSelfiesChanged
                ,manuallyScoreInserted
                ,locationDidUpdate
    }

    /**
     * Selects which image file getEventImage builds a URL for.
     */
    public enum EventImageType
    {
        square
                , longg
                , big
    }
}
