/*
 * Callbacks through which a cart list reports trash and row taps by index and gets a Context.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.content.Context;

public interface CartAdapterInterface {
    void trashClicked(int index);
    void cellClicked(int index);
    Context getContext();
}
