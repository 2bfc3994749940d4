/*
 * Race running state whose description is the label of the action that switches it: runing gives
 * STOP and stoping gives START.
 */
package com.dravitro.ilank.a4sporttr.enums;

public enum RaceState {
    runing,
    stoping;

    public String getDescription()
    {
        if(this == RaceState.runing) return "STOP";

        return "START";
    }
}
