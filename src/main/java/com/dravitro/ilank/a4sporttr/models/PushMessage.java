/*
 * Bundles a competition, a participant and one step's name, time and race time. The constructor
 * takes stepTime before stepName, which is not the order of the fields.
 */
package com.dravitro.ilank.a4sporttr.models;

public class PushMessage {
    public LineInMain compline;
    public LineInEnrollment participant;
    public String stepName;
    public String stepTime;
    public String stepRaceTime;

    public PushMessage(LineInMain compline,
                       LineInEnrollment participant,
                       String stepTime,
                       String stepName,
                       String stepRaceTime)
    {
        this.compline = compline;
        this.participant = participant;
        this.stepName = stepName;
        this.stepTime = stepTime;
        this.stepRaceTime = stepRaceTime;
    }
}
