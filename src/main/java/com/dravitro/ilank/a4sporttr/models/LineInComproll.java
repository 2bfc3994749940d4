/*
 * Roll line read from JSON with a start time, display flags and labels for the swim, T1, bike, T2
 * and run segments. It serves as a rolls picker item, with Rolls as the value and Description as
 * the text. Static helpers build an array from JSON and find the first line with a given roll
 * number.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.interfaces.RollsPickerViewItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineInComproll extends BaseLine implements RollsPickerViewItem {
    public int Rolls = 0;
    public String TimeStart = "";
    public String Description = "";
    public int ShowPersonal = 0;

    public int rollTypForSite = 0;
    /**
     * The segment labels default to their own names; the JSON constructor replaces them, while the
     * no-argument constructor keeps the defaults.
     */
    public String swim = "swim";
    public String T1 = "T1";
    public String bike = "bike";
    public String T2 = "T2";
    public String run = "run";
    private int relay = 0;

    //CONSTRUCTOR.
    public LineInComproll() { }
    /**
     * Every key is required, and one missing key throws JSONException. The JSON key is lowercase
     * "description" although the field is Description.
     */
    public LineInComproll(JSONObject object) throws JSONException {
        //NAME
        this.Description = object.getString("description");
        //ROLLS.
        this.Rolls = object.getInt("Rolls");
        //TIME START.
        this.TimeStart = object.getString("TimeStart");;
        //SHOW PERSONAL.
        this.ShowPersonal = object.getInt("ShowPersonal");

        this.rollTypForSite = object.getInt("rollTypForSite");
        //SWIM.
        this.swim = object.getString("swim");
        //T1.
        this.T1 = object.getString("T1");
        //BIKE.
        this.bike = object.getString("bike");
        //T2.
        this.T2 = object.getString("T2");
        //RUN.
        this.run = object.getString("run");
        //RELAY.
        this.relay = object.getInt("relay");
    }

    /**
     * Any positive rollTypForSite counts; for example, 2 gives true, and 0 or -1 give false.
     */
    public boolean belongToUnionRoll() { return rollTypForSite > 0; }

    /**
     * Only exactly 1 counts as relay; any other value, including 2, does not.
     */
    public boolean isRelay() {
        return relay == 1;
    }

    //STATIC METHODS.
    public static LineInComproll[] initFromJsArray (JSONArray jsonArray) throws JSONException {
        LineInComproll[] retVal = new LineInComproll[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            retVal[i] = new LineInComproll(jsonArray.getJSONObject(i));
        }
        return retVal;
    }

    /**
     * Linear scan returning the first line whose Rolls equals rollNumber. A null array or no match
     * returns null.
     */
    public static LineInComproll getCompRollLine (LineInComproll[] compRollsLines, int rollNumber) {
        if (compRollsLines == null) {return null;}
        for (LineInComproll line : compRollsLines) {
            if (line.Rolls == rollNumber) {
                return line;
            }
        }
        return null;
    }

    @Override
    public int valueForRollsPickerView() {
        return Rolls;
    }

    @Override
    public String Description() {
        return Description;
    }
}
