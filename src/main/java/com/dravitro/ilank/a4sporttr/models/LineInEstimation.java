/*
 * Maps a Rolls and step pair to a distance in meters, with all four values required in the JSON,
 * and looks up the meters for a given pair.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONException;
import org.json.JSONObject;

public class LineInEstimation extends BaseLine {
    int comp;
    int Rolls;
    int step;
    int meters;

    public LineInEstimation(JSONObject object) throws JSONException {
        this.comp=object.getInt("comp");
        this.Rolls=object.getInt("Rolls");
        this.step=object.getInt("step");
        this.meters=object.getInt("meters");
    }


    /**
     * Does a linear search and returns the meters of the first match; it returns 0 when nothing
     * matches or the list is empty.
     */
    public static int getMetersFor(int Rolls, int step, LineInEstimation[] list ){
        for(LineInEstimation o:list){
            if (o.Rolls==Rolls && o.step==step){
                return o.meters;
            }
        }
        return 0;
    }
}
