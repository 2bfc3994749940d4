/*
 * Reads an idd string and an int version v from JSON; a missing key throws JSONException.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONException;
import org.json.JSONObject;

public class IddImageVersion {


    public String idd;
    public int v;

    public IddImageVersion(JSONObject jsonObject) throws JSONException {
        idd = jsonObject.getString("idd");
        v = jsonObject.getInt("v");
    }

}
