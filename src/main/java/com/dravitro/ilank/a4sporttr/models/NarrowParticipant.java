/*
 * Holds a participant's competition, number, names and birth, read from a JSON object that must
 * contain all five keys. A missing key throws JSONException out of the constructor and out of
 * initFromJsArray, so one bad element fails the whole array. fullName puts Pname before Fname.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NarrowParticipant {
    public int comp;
    public int number;
    public String Fname;
    public String Pname;
    public String birth;

    public String fullName(){
        return Pname+" "+Fname;
    }

    public NarrowParticipant(JSONObject object) throws JSONException {

        this.comp = object.getInt("comp");
        this.number = object.getInt("number");
        this.Fname = object.getString("Fname");
        this.Pname = object.getString("Pname");
        this.birth = object.getString("birth");
    }

    public static NarrowParticipant[] initFromJsArray(JSONArray jsArr) throws JSONException {
        NarrowParticipant[] items = new NarrowParticipant[jsArr.length()];

        for (int i = 0; i < jsArr.length(); i++) {
            items[i] = new NarrowParticipant(jsArr.getJSONObject(i));
        }

        return items;
    }
}
