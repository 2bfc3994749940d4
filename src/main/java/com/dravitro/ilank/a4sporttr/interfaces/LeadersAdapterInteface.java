/*
 * Callbacks through which a leaders list reports image and row taps by row and gets a Context.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.content.Context;

public interface LeadersAdapterInteface {
    void imgClicked(int rawNum);
    void cellClicked(int rawNum);
    Context getContext();
}
