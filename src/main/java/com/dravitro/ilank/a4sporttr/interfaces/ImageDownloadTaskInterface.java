/*
 * Single callback that receives the Bitmap once an image download completes.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.graphics.Bitmap;

public interface ImageDownloadTaskInterface {
    void bitMapDownloaded(Bitmap bitmap);
}
