/*
 * Pairs an enrollment line with its competition line, plus a Bitmap slot that starts null.
 * instantiateArray parses both arrays from one JSON object, then pairs each enrollment with a
 * competition by comp number.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.graphics.Bitmap;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentAndComp extends BaseLine {
    public LineInEnrollment lineInEnrollment;
    public LineInMain compline;

    //CONSTUCTORS.
    public EnrollmentAndComp(LineInEnrollment lineInEnrollment, LineInMain compline) {
        this.lineInEnrollment = lineInEnrollment;
        this.compline = compline;
    }

    //MEMBERS.
    public Bitmap bitmap;

    //METHODS.
    public static EnrollmentAndComp[] instantiateArray(JSONObject jsonObject) throws JSONException {
        // Both keys are required; if either is missing, JSONException is thrown before any
        // pairing.
        final JSONArray mainJson = jsonObject.getJSONArray("lineInMain");
        final JSONArray enrollmentJson = jsonObject.getJSONArray("lineInEnrollment");

        LineInMain[] lineInMainArray = new LineInMain[mainJson.length()];
        LineInEnrollment[] lineInEnrollmentArray = new LineInEnrollment[enrollmentJson.length()];

        for (int i = 0; i < mainJson.length(); i++) {
            lineInMainArray[i] = new LineInMain(mainJson.getJSONObject(i));
        }
        for (int i = 0; i < enrollmentJson.length(); i++) {
            lineInEnrollmentArray[i] = new LineInEnrollment(enrollmentJson.getJSONObject(i));
        }

        // Pair each enrollment with the first competition that has the same comp.
        LinkedList<EnrollmentAndComp> linkedList = new LinkedList<>();
        // Enrollments with no matching competition are dropped, so the result can be shorter than
        // lineInEnrollment, and it keeps enrollment order. The nested scan costs up to enrollments
        // times competitions comparisons; for example, 3 enrollments against 4 competitions is at
        // most 12.
        for (LineInEnrollment enrollment : lineInEnrollmentArray) {
            for (LineInMain competition : lineInMainArray) {
                if (competition.comp == enrollment.comp) {
                    linkedList.add(new EnrollmentAndComp(enrollment, competition));
                    break;
                }
            }
        }
        // Passing a right-sized array lets toArray fill it directly; an empty list gives an empty
        // array.
        return linkedList.toArray(new EnrollmentAndComp[linkedList.size()]);
    }

}
