/*
 * Describes a selfie image by id, competition, participant number, description and name, with an
 * optional bitmap. It can be built from values, from another SelfieImg, or from a JSON object. All
 * five JSON keys are required, and the JSON form never sets a bitmap.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfieImg extends BaseLine implements Serializable {


    public int imgId;
    public int comp;
    public int number;
    public String description;
    public String name;
    public Bitmap bitmap;

    public SelfieImg(int imgId, int comp, int number, String description, String name, Bitmap bitmap){
        this.imgId = imgId;
        this.comp = comp;
        this.number = number;
        this.description = description;
        this.name = name;
        this.bitmap = bitmap;
    }
    /**
     * Copies every field except bitmap, which stays null in the new object.
     */
    public SelfieImg(SelfieImg selfie){
        this.imgId = selfie.imgId;
        this.comp = selfie.comp;
        this.number = selfie.number;
        this.description = selfie.description;
        this.name = selfie.name;

    }

    public SelfieImg(JSONObject object) throws JSONException {

            this.imgId = object.getInt("imgId");
            this.comp = object.getInt("comp");
            this.number = object.getInt("number");
            this.description = object.getString("description");
            this.name = object.getString("name");
    }

}
