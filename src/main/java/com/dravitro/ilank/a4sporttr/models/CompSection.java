/*
 * Section model holding a number, name, Rolls and sex. It can be built empty, as a field copy of
 * another section, or from JSON; initFromJsArray maps a JSON array element by element.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompSection extends BaseLine {
    public int section = 0;
    public String name = "";
    public int Rolls = 0;
    public String sex = "";

    public CompSection() {
        section = 0;
        name = "";
        Rolls = 0;
        sex = "";
    }

    /**
     * Copies each field; the strings are shared references, which Java's immutable strings make
     * equivalent to copies.
     */
    public CompSection(CompSection compSection) {
        this.section = compSection.section;
        this.name = compSection.name;
        this.Rolls = compSection.Rolls;
        this.sex = compSection.sex;
    }

    /**
     * All four keys are required; a missing or wrongly typed one throws JSONException out of the
     * constructor.
     */
    public CompSection(JSONObject jsonObject) throws JSONException {
        this.section = jsonObject.getInt("section");
        this.name = jsonObject.getString("name");
        this.Rolls = jsonObject.getInt("Rolls");
        this.sex = jsonObject.getString("sex");
    }

    /**
     * Fails as a whole on the first bad element; an empty JSON array yields an empty array, not
     * null.
     */
    public static CompSection[] initFromJsArray(JSONArray jsonArray) throws JSONException {
        CompSection[] compSections = new CompSection[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            compSections[i] = new CompSection(jsonArray.getJSONObject(i));
        }
        return compSections;
    }
}
