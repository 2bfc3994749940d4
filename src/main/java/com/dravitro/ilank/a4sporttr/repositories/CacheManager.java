/*
 * Keeps images as PNG files in the app's external cache directory and downloads them with
 * UrlImageViewHelper when a file is missing or cannot be decoded. Each public loader first calls
 * readBitmap. A FileNotFoundException or a null bitmap both send control to a web helper, which
 * may call writeBitmap so that the next request is served from disk. File names come from callers
 * or are built as "<id>-<year>.png", and getBitMapPath turns the same names into file URIs without
 * loading anything.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Function;

public class CacheManager {
    /**
     * Loads the square event image. For eventId 12 and year 5 the cache file is "12-5.png", and a
     * miss downloads from Utils.getEventImage and caches the result.
     */
    public static void setImageFromUrl(ImageView imageView, int eventId, int year){
        try {
            Bitmap bitmap = readBitmap(eventId + "-" + year + ".png");
            // readBitmap returns null when the file exists but does not decode, so that case is
            // turned into the same miss as a missing file.
            if(bitmap == null){
                throw new FileNotFoundException("bitmap is null");
            }
            imageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            String url = Utils.getEventImage(eventId, year, Utils.EventImageType.square);
            String path = eventId + "-" + year + ".png";
            setImageFromWeb(imageView,url,path, true, null);
        }
    }
    /**
     * Hands the callback the bitmap from the cache file at path, or else the one fetched from url;
     * the fetched bitmap may be null if the download fails.
     */
    public static void getImage(String path, String url, boolean cache, Function<Bitmap, Void> callback){
        try {
            Bitmap bitmap = readBitmap(path);
            if(bitmap == null){
                throw new FileNotFoundException("bitmap is null");
            }
            callback.apply(bitmap);
            return;
        } catch (FileNotFoundException e) {
            getBitMapFromWeb(path,url,cache,(bitmap -> {
                callback.apply(bitmap);
                return null;
            }));
        }
    }
    /**
     * Shows the cached bitmap at path in the view, or downloads url into it. The optional callback
     * runs after either outcome, with a null argument.
     */
    public static void setImageFromUrl(ImageView imageView, String url, String path, boolean cache, Function<Void, Void> callback){
        try {
            Bitmap bitmap = readBitmap(path);
            if(bitmap == null){
                throw new FileNotFoundException("bitmap is null");
            }
            imageView.setImageBitmap(bitmap);
            if(callback != null)
            callback.apply(null);
        } catch (FileNotFoundException e) {
           setImageFromWeb(imageView,url,path,cache,callback);
        }
    }


    private static void setImageFromWeb(ImageView imageView, String url, String path, boolean cache, Function<Void, Void> callback){

        // The lambda runs once the library has loaded the image. The callback check is not
        // governed by if(cache), so it fires whether or not the bitmap was written.
        UrlImageViewHelper.setUrlDrawable(imageView,url,(view, bitmap, urlString, fromCache) -> {
            if(cache)
                writeBitmap(bitmap, path);
                if (callback != null)
                    callback.apply(null);
        });
    }

    private static void getBitMapFromWeb(String path, String url, boolean cache, Function<Bitmap, Void> callback){
    // Loads with no target view through the application context. The callback gets the bitmap
    // before it is written, and writeBitmap skips a null one.
    UrlImageViewHelper.loadUrlDrawable(MyApplication.factory().getAppContext(),url,(view, bitmap, urlString, fromCache) -> {
        callback.apply(bitmap);
        if(cache)
            writeBitmap(bitmap, path);
    });
}
    /**
     * Writes the bitmap as PNG into the external cache directory under the name boxId, replacing
     * any earlier file. Failures are only printed, so callers cannot tell whether the write
     * happened.
     */
    public static void writeBitmap(Bitmap bitmap, String boxId) {
        if(bitmap==null)
            return;
        final Context context = MyApplication.factory().getAppContext();
        File direct = context.getExternalCacheDir();
        File imageFile = new File(direct, boxId);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // bmp is your Bitmap instance
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //Read the image from the external cache directory
    public static Bitmap readBitmap(String boxId) throws FileNotFoundException {
        Bitmap bitmap;
        final Context context = MyApplication.factory().getAppContext();
        File direct = context.getExternalCacheDir();
        File fImage = new File(direct, boxId);
        // Opening the stream is what throws FileNotFoundException for a missing file. A file that
        // exists but does not decode yields a null bitmap instead, so callers check both.
        FileInputStream input = new FileInputStream(fImage);
        bitmap = BitmapFactory.decodeStream(input);
        try { input.close(); } catch (IOException ignored) { }
        return bitmap;
    }
    /**
     * Returns a file URI for a cached image, trying "<idDjango>-<year>.png" first and then
     * "<idJava>-<year>.png". An idJava of 0 turns off the second try, and null means neither file
     * exists.
     */
    public static Uri getBitMapPath(int idDjango, int idJava, int year){
        Uri uri;
        final Context context = MyApplication.factory().getAppContext();
        File direct = context.getExternalCacheDir();
        String path = idDjango +"-"+year+".png";
        File image = new File(direct, path);
        if(image.exists()){
            uri = Uri.parse(image.toURI().toString());
        }else{
            if(idJava==0)
                return null;
             path = idJava +"-"+year+".png";
             image = new File(direct, path);
            if(image.exists()){
                uri = Uri.parse(image.toURI().toString());
            }else{
                return null;
            }

        }
        return uri;
    }
}
