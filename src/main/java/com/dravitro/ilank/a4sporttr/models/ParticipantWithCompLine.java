/*
 * Pairs a participant entry with its competition line, so the pair can be passed as one BaseLine.
 */
package com.dravitro.ilank.a4sporttr.models;

public class ParticipantWithCompLine extends BaseLine {
    public LineInMain compline;
    public LineInEnrollment participant;

    public ParticipantWithCompLine(LineInMain compline, LineInEnrollment participant){
        this.compline = compline;
        this.participant = participant;
    }
}
