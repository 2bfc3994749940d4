/*
 * Callbacks for a selfie list: image and trash taps by row, a Context, and an ownership check for
 * an owner string.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.content.Context;

public interface SelfieAdapterInteface {
    Context getContext();
    void imgClicked(int rawNum);
    void trashClicked(int rawNum);
    boolean issOwned(String owner);
}
