/*
 * Downloads one image over HTTP on a background thread and hands the decoded bitmap to a delegate
 * on the UI thread. doInBackground reads only the first argument given to execute and calls
 * getBitmapFromURL. onPostExecute forwards the result, which is null on any I/O failure or when
 * the data cannot be decoded.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dravitro.ilank.a4sporttr.interfaces.ImageDownloadTaskInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    ImageDownloadTaskInterface delegate = null;
    public ImageDownloadTask(ImageDownloadTaskInterface delegate){
        this.delegate = delegate;
    }
    @Override
    protected Bitmap doInBackground(String... strings) {
         String url = strings[0];
         return getBitmapFromURL(url);
    }
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A task built with a null delegate still downloads, but the result is dropped.
        if(this.delegate==null)
            return;
        this.delegate.bitMapDownloaded(bitmap);
    }


    /**
     * Can be called without the task, but it blocks on the network, so it must not run on the main
     * thread.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed and the connection let go whether decoding succeeds or not.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            return null;
        }
    }
}
