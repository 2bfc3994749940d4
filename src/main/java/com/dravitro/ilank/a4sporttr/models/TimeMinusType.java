/*
 * Names the five timed segments of a race, and getName gives each one a display label in Hebrew or
 * English.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;

public enum TimeMinusType {

    SwimTime,
    SycleTime,
    RunTime,
    T1Time,
    T2Time;

    public String getName(Boolean hebrew) {
        // A null argument falls back to the stored language preference, so callers can force a
        // language or follow the setting.
        if (hebrew == null) {
            hebrew = SharedPreferencesManager.isHebrew();
        }
        switch (this) {
            case SwimTime:{
                return hebrew ? "שחייה" : "swim";
            }
            case SycleTime: {
                return hebrew ? "אופניים" : "bike";
            }
            case RunTime: {
                return hebrew ? "ריצה" : "run";
            }
            // T1 and T2 have the same label in both languages.
            case T1Time: return "T1";
            case T2Time: return "T2";
        }
        // The compiler does not treat a switch over an enum as exhaustive, so this return is
        // required.
        return "";
    }
}
