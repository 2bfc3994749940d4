/*
 * An AppCompatImageView subclass with only the single-Context constructor, so it is made in code
 * rather than from layout XML and adds no behavior.
 */
package com.dravitro.ilank.a4sporttr.cusomviews;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class ActivityIndicator extends AppCompatImageView {
    public ActivityIndicator(@NonNull Context context) {
        super(context);
    }
}
