/*
 * Code-and-name model read from JSON. One static helper parses a JSON array into an array; another
 * finds an entry by code in the app-wide MyApplication.agudaTti array.
 */
package com.dravitro.ilank.a4sporttr.models;

import com.dravitro.ilank.a4sporttr.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aguda {
    public int aguda;
    public String name;

    //CONSTRUCTORS.
    public Aguda(JSONObject jsonObject) throws JSONException{
        aguda = jsonObject.getInt("aguda");
        name = jsonObject.getString("name");
    }

    //STATIC METHODS.
    public static Aguda[] initFromJsArray (JSONArray jsonArray) throws JSONException {
        Aguda[] agudas = new Aguda[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            agudas[i] = new Aguda(jsonArray.getJSONObject(i));
        }
        return agudas;
    }

    public static Aguda getAgudaByNumber (Integer aguda) {
        if (aguda == null) {return null;}
        if (MyApplication.agudaTti == null) {return null;}
        for (Aguda a : MyApplication.agudaTti) {
            // Unboxes the Integer and returns the first match. A null code, a null agudaTti or no
            // match all return null.
            if (a.aguda == aguda.intValue()) {return a;}
        }
        return null;
    }

}
