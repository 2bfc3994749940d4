/*
 * Records one virtual result (a competition id, a number, and start and end times) and derives its
 * score from the two times through Culculator.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.utils.Culculator;

public class VirtualResult {

    public int comp;
    public int number;
    public String startTime;
    public String endTime;

    public VirtualResult(int compId, int number, String start, String end){
        this.comp = compId;
        this.number = number;
        this.startTime = start;
        this.endTime = end;
    }

    public String score() {
        // The score is null until both times are present; otherwise the two strings are handed to
        // Culculator.sandwich.
        if (this.startTime == null || this.endTime == null) {
            return null;
        }
        return Culculator.sandwich(this.startTime, this.endTime);
    }
}
