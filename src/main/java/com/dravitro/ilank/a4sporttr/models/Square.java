/*
 * Builds a square record from one JSON object, or an array of squares from a JSON array. Then it
 * exposes helpers that derive an image URL, a label in the chosen language and a formatted date.
 * The constructor reads the fields squareId, dsecription, redirect, visible and v with getInt and
 * getString, which throw JSONException when a key is absent. Every other field is optional and
 * stays null when reading it fails.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Square {

    public int squareId;

    public String dsecription;

    public Integer  parentId;

    public String link;

    public String subTitle;
    public String englishSubTitle;

    public int redirect;
    public int visible;
    public String date;
    public int v;
    public Integer organizer;
    public Integer comp;

    public Square(JSONObject object) throws JSONException {
        this.squareId = object.getInt("squareId");
        this.dsecription = object.getString("dsecription");

        // Each optional read sits in its own try block, so one missing or malformed key leaves
        // only that field null and parsing carries on.
        try {
            this.parentId = object.getInt("parentId");

        } catch (Exception ex){}

        try {
            this.link = object.getString("link");
            // The literal text "null" is turned into a real null.
            if (this.link.equals("null")) this.link = null;
        } catch (Exception ex){}

        try {
            this.subTitle = object.getString("subTitle");
            // A value equal to the key name itself is treated as absent; date and englishSubTitle
            // below follow the same rule.
            if (this.subTitle.equals("subTitle")) this.subTitle = null;

        } catch (Exception ex){}

        this.redirect = object.getInt("redirect");
        this.visible = object.getInt("visible");

        try {
            this.date = object.getString("date");
            if (this.date.equals("date")) this.date = null;

        } catch (Exception ex) {}

        this.v = object.getInt("v");

        try {
            this.englishSubTitle = object.getString("englishSubTitle");
            if (this.englishSubTitle.equals("englishSubTitle")) this.englishSubTitle = null;

        } catch (Exception ex) {}

        try {
            this.comp = object.getInt("comp");

        } catch (Exception ex) {}

        try {
            this.organizer = object.getInt("organizer");
        } catch (Exception ex) {}
    }

    /**
     * Any object that lacks a required key throws, which aborts the whole array rather than
     * skipping that entry.
     */
    public static Square[] initFromJsArray(JSONArray array) throws JSONException {
        Square[] ret = new Square[array.length()];

        for (int i = 0; i < array.length(); i++) {
            Square item = new Square(array.getJSONObject(i));
            ret[i] = item;
        }
        return ret;
    }


    public boolean isRedirecrt() {
        return redirect == 1;
    }

    public String getImageUrl() {
        // v is added to the URL as a query parameter, so a new v gives a different URL for the
        // same squareId.
        return "http://www.racesquares.example/squares/" + squareId + ".png?v=" + v;
    }


    public String getRegistrationLabel() {
        // Picks subTitle or englishSubTitle according to the stored language setting. Either one
        // may be null.
        if (SharedPreferencesManager.isHebrew()) {
            return subTitle;
        }
        return englishSubTitle;
    }

    public String getDate() {
        if (date == null) {
            return "";
        }
        return Utils.mysqDateToMine(date);
    }
}
