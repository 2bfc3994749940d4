/*
 * Groups a piece of text with the colour integer and typeface it is drawn with.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.graphics.Typeface;

public class RichText {
    public String text;
    public int color;
    public Typeface typeface;

    public RichText(String text, int color, Typeface typeface){
        this.text = text;
        this.color = color;
        this.typeface = typeface;
    }
}
