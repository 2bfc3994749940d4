/*
 * Callbacks for a sign-up form field: reports an edited value by position, gets a Context, and
 * reads the form's DetailState.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import android.content.Context;

import com.dravitro.ilank.a4sporttr.enums.DetailState;

public interface SignUpFieldInterface{
    Context getContext();
    void valueEdited(int position, String value);
    DetailState getState();
}
