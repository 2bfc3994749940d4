/*
 * Holds one relay team member read from JSON. comp, number, relayPosition, names, sex and birth
 * are required and throw JSONException when missing. club, the leg times and score are optional.
 * initFromJsArray builds one Relay per element and lets the first failure propagate;
 * LineInEnrollment catches that failure and leaves its relays null.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Relay {

    public int comp;
    public int number;
    public int relayPosition;
    public String Fname;
    public String Pname;
    public String club;
    public String sex;
    public String birth;
    public String swim;
    public String T1;
    public String bike;
    public String T2;
    public String run;
    public String score;

    public String fullName(){
        return Pname+" "+Fname;
    }


    public Relay(JSONObject object) throws JSONException {

        this.comp = object.getInt("comp");
        this.number = object.getInt("number");
        this.relayPosition = object.getInt("relayPosition");
        this.Fname = object.getString("Fname");
        this.Pname = object.getString("Pname");

        // Optional fields have no default value, so they stay null when absent rather than
        // becoming empty strings.
        try {
            this.club = object.getString("club");
        } catch (Exception e) {}

        this.sex = object.getString("sex");
        this.birth = object.getString("birth");

        try {
            this.swim = object.getString("swim");
        } catch (Exception e) {}
        try {
            this.T1 = object.getString("T1");
        }catch (Exception e){}
        try {
            this.bike = object.getString("bike");
        } catch (Exception e) {}
        try {
            this.T2 = object.getString("T2");
        } catch (Exception e) {}
        try {
            this.run = object.getString("run");
        } catch (Exception e) {}
        try {
            this.score = object.getString("score");
        } catch (Exception e) {}
    }

    public static Relay[] initFromJsArray(JSONArray jsArr) throws JSONException {
        Relay[] items = new Relay[jsArr.length()];

        for (int i = 0; i < jsArr.length(); i++) {
            items[i] = new Relay(jsArr.getJSONObject(i));
        }

        return items;
    }


    public int getYear(){
        return 1990;
    }
}
