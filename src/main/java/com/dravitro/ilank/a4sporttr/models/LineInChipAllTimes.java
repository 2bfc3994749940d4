/*
 * Timing record for a chip at one step, built from fields or leniently from JSON. It also holds
 * raceTime, israelTime, legTime and meters, which neither constructor sets. initFromJsArray maps a
 * JSON array, and getDistanceText turns meters into a kilometer label.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInChipAllTimes extends BaseLine {

    public LineInChipAllTimes(String chipNumber, int Step, String stepName, String Time) {
        this.chipNumber = chipNumber;
        this.Step = Step;
        this.stepName = stepName;
        this.Time = Time;
    }

    public LineInChipAllTimes(JSONObject object) {
        // Each field is read in its own try, so a missing or wrongly typed key skips only that
        // field and keeps its default. The JSON keys "description" and "competition" feed stepName
        // and triPlaces.
        try {this.Time = object.getString("Time");} catch (Exception e) {}
        try {this.Step = object.getInt("Step");} catch (Exception e) {}
        try {this.chipNumber = object.getString("chipNumber");} catch (Exception e) {}
        try {this.stepName = object.getString("description");} catch (Exception e) {}
        try {this.triPlaces = object.getString("competition");} catch (Exception e) {}
    }

    public String chipNumber = "";
    public int Step = 0;
    public String stepName = "";
    public String Time = "";
    public String triPlaces = "";
    public String raceTime = "";
    public String israelTime = "";
    public String legTime = "";

    /**
     * -1 marks an unknown distance, for which getDistanceText returns null.
     */
    public int meters = -1;

    /**
     * Only getJSONObject can throw here, when an element is not an object; field errors are
     * absorbed by the constructor.
     */
    public static LineInChipAllTimes[] initFromJsArray(JSONArray jsonArray) throws JSONException{
        LineInChipAllTimes[] lineInChipAllTimes = new LineInChipAllTimes[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            lineInChipAllTimes[i] = new LineInChipAllTimes(jsonArray.getJSONObject(i));
        }
        return lineInChipAllTimes;
    }

    public String getDistanceText() {
        int meters = this.meters;
        if (meters < 0) {return null; }

        float distance = (meters / (float)1000);
        // Same formatting as Leg.distanceDescription: 5000 gives "5K", 1500 gives "1.5K" and 0
        // gives "0K".
        return (distance + "K").replace(".0K", "K");
    }

}
