/*
 * Holds an image bitmap, its description and its URL, and hands each one back unchanged through
 * the SliderableItem getters.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.graphics.Bitmap;

import com.dravitro.ilank.a4sporttr.interfaces.SliderableItem;

public class SimpleSliderableItem implements SliderableItem {

    Bitmap bitmap;
    String description;
    String url;

    public SimpleSliderableItem(Bitmap _bitmap, String desc, String _url) {
        bitmap = _bitmap;
        description = desc;
        this.url  = _url;
    }

    @Override
    public Bitmap getImage() {
        return bitmap;
    }

    @Override
    public String getImgUrl() {
        return this.url;
    }

    @Override
    public String getImageDescription() {
        return this.description;
    }
}
