/*
 * Saves a bitmap under one fixed name and offers it to other apps through the system send chooser
 * as a PNG stream.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.dravitro.ilank.a4sporttr.MyApplication;

import java.io.File;

/**
 * Shares through the system chooser. The image goes as a file:// URI, which MyApplication's empty
 * VmPolicy allows.
 */
public class ShareManager {
    private static final String sharedImageName = "shared.png";

    public static void shareImageBitMap(Bitmap bitmap, Fragment fragment) {
        CacheManager.writeBitmap(bitmap, sharedImageName);
        // The file is rebuilt from the external cache dir with the same name, so this code relies
        // on writeBitmap having put it there; the two names must stay in step.
        File file = new File(MyApplication.factory().getAppContext().getExternalCacheDir(), sharedImageName);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        fragment.startActivity(Intent.createChooser(intent, "Share"));
    }
}
