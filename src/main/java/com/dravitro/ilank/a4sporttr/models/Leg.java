/*
 * Segment between two timing points. The constructor derives the elapsed time with
 * Culculator.sandwich, the distance from the meter difference, and then the average speed. The
 * description methods format the distance in kilometers and the speed with two decimals.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.utils.Culculator;

import java.util.Locale;

public class Leg {
    public LineInChipAllTimes begin;
    public LineInChipAllTimes end;
    public String time = "";
    public int meters = 0;

    public enum LegQuality {fasters, regular, slower}

    public float kmh = 0;
    public LegQuality quality = LegQuality.regular;

    public Leg(LineInChipAllTimes begin, LineInChipAllTimes end) {
        this.begin = begin;
        this.end = end;
        this.time = Culculator.sandwich(begin.Time, end.Time);
        // Both points must carry real meters values, since LineInChipAllTimes starts meters at -1.
        this.meters = end.meters - begin.meters;
        calcFrequency();
    }

    public String distanceDescription() {
        float distance = (meters / (float)1000);
        // Drops a trailing ".0" so that 5000 m shows "5K" while 2500 m shows "2.5K".
        return (distance + "K").replace(".0K", "K");
    }

    public String frequencyDescription() {
        // Formats with the device locale, so the decimal separator can be a comma, as in "12,50
        // km/h".
        return String.format(Locale.getDefault(), "%.2f", kmh) + " km/h";
    }

    private void calcFrequency() {
        // Divides the leg's milliseconds by 3600000, the milliseconds in an hour. For example,
        // 1800000 ms is 0.5 h, and 10000 m over that gives 20 km/h. A zero time makes the float
        // division yield Infinity or NaN rather than throw.
        float hours = (Culculator.StringToMills6(this.time) / (float)3600000);
        float km = meters / (float)1000;
        kmh = km / hours;
    }
}
