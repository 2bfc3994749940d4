/*
 * Reads the item array, start index and buy flag from the launching intent, gives them to a pager
 * adapter, and keeps the shared top title in step with the selected page.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.SliderPageAdapter;
import com.dravitro.ilank.a4sporttr.interfaces.SliderableItem;

/**
 * Pages through the "sliderableItems" extra from "startPosition"; the title is the shown item's
 * description. With "canBuy" each page offers to buy its item.
 */
public class SliderActivity extends BaseActivity {

    /**
     * Kept as a field so the page listener can look up each page's description by position.
     */
    SliderableItem[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        // The extra must be present and startPosition must be a valid index into it, since both
        // are used unchecked below.
        items = (SliderableItem[]) getIntent().getSerializableExtra("sliderableItems");
        int startPosition = getIntent().getIntExtra("startPosition", 0);
        boolean canBuy = getIntent().getBooleanExtra("canBuy", false);

        ViewPager vpPager = findViewById(R.id.vpPager);
        vpPager.setAdapter(new SliderPageAdapter(getSupportFragmentManager(), items, canBuy));
        vpPager.setCurrentItem(startPosition);
        // The listener is attached only after setCurrentItem, so that call never reaches it, and
        // the start page's title is set here by hand.
        topTitle.setText(items[startPosition].getImageDescription());

        vpPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                topTitle.setText(items[position].getImageDescription());
            }
        });
    }
}
