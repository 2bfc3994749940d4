/*
 * Describes a product by kind, code, access number and description, exposed through SliderableItem
 * and written out as JSON.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.graphics.Bitmap;

import com.dravitro.ilank.a4sporttr.enums.ProductKind;
import com.dravitro.ilank.a4sporttr.interfaces.SliderableItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements SliderableItem {
    public ProductKind kind;
    public String code;
    public int access;
    public String description;

    public Product(ProductKind kind, String code, int access, String description){
        this.kind = kind;
        this.code = code;
        this.access = access;
        this.description = description;
    }

    @Override
    public Bitmap getImage() {
        return null;
    }

    @Override
    public String getImageDescription() {
        return description;
    }

    @Override
    public String getImgUrl() {
        // The image URL takes access and code as its last two path segments.
        return "http://www.timing-co.example/cust/race/images/" + access + "/" + code;
    }

    /**
     * Only kind, code and access are written, and description is left out; the method returns null
     * if any put throws.
     */
    public JSONObject toJSONObject(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("kind", kind);
            jsonObj.put("code", code);
            jsonObj.put("access", access);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
         return jsonObj;
    }

    /**
     * Writes one element per product, in array order.
     */
    public static JSONArray toJSONArray(Product[] products){
        JSONArray jsArr = new JSONArray();
        for (Product p:products) {
            jsArr.put(p.toJSONObject());
        }
        return jsArr;
    }

}
