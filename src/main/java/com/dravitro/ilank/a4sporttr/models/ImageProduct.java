/*
 * Product that also holds a Bitmap, given at construction and returned by its override of
 * getImage.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.graphics.Bitmap;

import com.dravitro.ilank.a4sporttr.enums.ProductKind;

public class ImageProduct extends Product {

    //CONSTRUCTORS.
    public ImageProduct(ProductKind mKind, String mName, int mPrice, Bitmap mBitmap, String mContent) {
        super(mKind, mName, mPrice, mContent);
        this.bitmap = mBitmap;
    }

    //MEMBERS.
    private Bitmap bitmap;

    //SLIDERABLE.
    @Override
    public Bitmap getImage() { return bitmap; }
}
