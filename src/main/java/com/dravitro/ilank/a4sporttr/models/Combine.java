/*
 * Groups four model arrays, main lines, comp rolls, sections and union rolls, which are either
 * passed in directly or parsed from one JSON object by each type's initFromJsArray.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Combine extends BaseLine {
    public LineInMain[] lineInMain;
    public LineInComproll[] lineInComprolls;
    public CompSection[] compSections;
    public UnionRoll[] unionRolls;

    public Combine(LineInMain[] lineInMain, LineInComproll[] lineInComprolls, CompSection[] compSections, UnionRoll[] unionRolls) {
        this.lineInMain = lineInMain;
        this.lineInComprolls = lineInComprolls;
        this.compSections = compSections;
        this.unionRolls = unionRolls;
    }

    /**
     * Each key must hold a JSON array, and the keys are singular (for example "lineInComproll"). A
     * missing key or a bad element throws JSONException, so no partly built object escapes.
     */
    public Combine(JSONObject args) throws JSONException {
        lineInMain = LineInMain.initFromJsArray(args.getJSONArray("lineInMain"));
        lineInComprolls = LineInComproll.initFromJsArray(args.getJSONArray("lineInComproll"));
        compSections = CompSection.initFromJsArray(args.getJSONArray("compSection"));
        unionRolls = UnionRoll.initFromJsArray(args.getJSONArray("unionRoll"));
    }
}
