/*
 * Parses a union roll from JSON: a description, a RollType number and a nested "rolls" array
 * turned into LineInComproll entries. rollType and Description are then exposed to the rolls
 * picker through RollsPickerViewItem. Static helpers build an array of rolls from a JSON array and
 * find a roll by type.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.interfaces.RollsPickerViewItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionRoll  extends BaseLine implements RollsPickerViewItem {

    public String        Description;
    public LineInComproll[] lineInComproll;

    public int       rollType;

    /**
     * The keys description, RollType and rolls are all required; a missing key or a malformed
     * sub-roll throws JSONException.
     */
    public UnionRoll(JSONObject line) throws JSONException {
        this.Description = line.getString("description");
        this.rollType = line.getInt("RollType");

        JSONArray subRolls = line.getJSONArray("rolls");
        lineInComproll = new LineInComproll[subRolls.length()];
        for (int i = 0; i < subRolls.length(); i++) {
            lineInComproll[i]  = new LineInComproll(subRolls.getJSONObject(i));
        }
    }

    /**
     * Linear search that returns the first roll whose rollType matches. It returns null when the
     * array is null or nothing matches, so callers must check.
     */
    public static UnionRoll getUnionRoll(UnionRoll[] rolls, int rollTypeDds) {
        if (rolls == null) return null;
        for (UnionRoll roll : rolls) {
            if (roll.rollType == rollTypeDds) {
                return roll;
            }
        }
        return null;
    }

    @Override
    public int valueForRollsPickerView() {
        return this.rollType;
    }

    @Override
    public String Description() {
        return this.Description;
    }

    public static UnionRoll[] initFromJsArray(JSONArray array) throws JSONException {
        UnionRoll[] ret = new UnionRoll[array.length()];

        for (int i = 0; i < array.length(); i++) {
            UnionRoll item = new UnionRoll(array.getJSONObject(i));
            ret[i] = item;
        }
        return ret;


    }




}
