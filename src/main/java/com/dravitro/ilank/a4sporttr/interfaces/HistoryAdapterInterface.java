/*
 * Callbacks through which a history list reports a row tap by index and gets a Context.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.content.Context;

public interface HistoryAdapterInterface {
    void cellClicked(int index);
    Context getContext();
}
