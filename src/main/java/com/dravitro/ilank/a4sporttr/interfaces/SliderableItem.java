/*
 * Serializable item that supplies an image as a Bitmap or a URL, with a description.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.graphics.Bitmap;

import java.io.Serializable;

public interface SliderableItem extends Serializable {
    String getImageDescription();
    Bitmap getImage();
    String getImgUrl();
}
