/*
 * Builds winner-list rows, either header rows that carry only a type and title, or data rows
 * parsed by LineInEnrollment plus leader time, step and score fields from the same JSON.
 */
package com.dravitro.ilank.a4sporttr.models;

import org.json.JSONObject;

public class Winner extends LineInEnrollment {

    public enum WinnerType{
        rollWinners, sectionWinners, header;
    }

    public String       headerTitle = "";
    public String       leaderTime = "";
    public int       leaderStep = 0;
    public String   leaderStepName = "";

    private String   leaderScore = "";

    public int winnerRow;
    public WinnerType type;

    public Winner(WinnerType _type, String _headerTitle) {
        type = _type;
        headerTitle = _headerTitle;
    }

    public Winner(JSONObject object, WinnerType _type) {
        super(object);
        // All four leader reads share one try block. A failure marks the inherited parsingSuccess
        // false, and fields read before the failure keep their values while the rest keep their
        // defaults.
        try {
            this.leaderTime = object.getString("leaderTime");
            this.leaderStep = object.getInt("leaderStep");
            this.leaderStepName = object.getString("leaderStepName");

            this.leaderScore = object.getString("leaderScore");

        } catch (Exception e) {
            parsingSuccess = false;
        }


        type = _type;
    }

    public String getLeaderScore() {
        // The inherited score is preferred; leaderScore is used only when score is empty.
        if (score.equals("")) {
            return leaderScore;
        } else {
            return score;
        }
    }
}
