/*
 * Builds a yellow banner TextView in code, adds it to the given RelativeLayout in front of its
 * other children, and keeps it hidden until show is called. show and hide only switch its
 * visibility between VISIBLE and GONE, so while it is hidden it takes no room.
 */
package com.dravitro.ilank.a4sporttr.cusomviews;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class NoInternetView {

    private TextView label;

    public NoInternetView(RelativeLayout parent)
    {
        this.label = new TextView(MyApplication.factory().getAppContext());
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(35.0f));
        this.label.setLayoutParams(params);
        this.label.setText("no internet conection");
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        this.label.setBackgroundColor(Color.YELLOW);
        this.label.setTextColor(Color.BLACK);
        this.label.setGravity(Gravity.CENTER);
        this.label.setVisibility(View.GONE);
        parent.addView(this.label);
        // Moves the banner to the end of the child list, so it draws over siblings added earlier.
        parent.bringChildToFront(this.label);
        // The cast holds because the params were set as RelativeLayout.LayoutParams above. The top
        // margin and ALIGN_PARENT_TOP then pin the banner 4.375dp below the parent's top edge.
        RelativeLayout.LayoutParams labelLayoutParams = (RelativeLayout.LayoutParams)this.label.getLayoutParams();
        labelLayoutParams.setMargins(0, Utils.convertDpToPixel(4.375f),0,0);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    }

    public void show()
    {
        this.label.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        this.label.setVisibility(View.GONE);
    }
}
