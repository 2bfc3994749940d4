/*
 * Supplies the Context a splits graph adapter needs.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.content.Context;

public interface SplitsGraphAdapterInterface {
    Context getContext();
}
