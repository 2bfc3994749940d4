/*
 * Supplies a pager with one SliderPageFragment per SliderableItem. Each fragment gets its item and
 * the shared canBuy flag as arguments. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page
 * on screen reaches the resumed state.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravitro.ilank.a4sporttr.activities.SliderPageFragment;
import com.dravitro.ilank.a4sporttr.interfaces.SliderableItem;

public class SliderPageAdapter extends FragmentPagerAdapter {
    public SliderableItem[] datasource;
    private final boolean canBuy;

    public SliderPageAdapter(FragmentManager fm, SliderableItem[] sliderableItems, boolean _canBuy) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.datasource = sliderableItems;
        this.canBuy = _canBuy;
    }

    @Override
    public int getCount() {
        return this.datasource.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it has no fragment for the position yet. The item is
        // stored as Serializable under the "sliderableItem" key.
        SliderPageFragment fragment = new SliderPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("sliderableItem", this.datasource[position]);
        args.putBoolean("canBuy", this.canBuy);
        fragment.setArguments(args);
        return fragment;
    }
}
