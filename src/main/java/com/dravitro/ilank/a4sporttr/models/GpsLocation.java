/*
 * Timestamped latitude and longitude fix tagged with siduri, comp and number, with a method giving
 * the distance to another fix.
 */
package com.dravitro.ilank.a4sporttr.models;

import android.location.Location;

public class GpsLocation {
    //LOCATION.
    int siduri;
    int comp;
    int number;

    double latitude;
    double longitude;
    long timeStamp;

    //CONSTRUCTORS.
    public GpsLocation(int siduri, int comp, int number, double latitude, double longitude, long timeStamp) {
        this.siduri = siduri;
        this.comp = comp;
        this.number = number;

        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStamp = timeStamp;
    }

    //METHOD.
    public double distance(GpsLocation other) {
        float[] result = new float[1];
        Location.distanceBetween(this.latitude, this.longitude, other.latitude, other.longitude, result);
        // Location.distanceBetween writes meters into result[0], and dividing by 1000 gives
        // kilometers; for example, 1500 m returns 1.5.
        return result[0] / 1000;
    }

}
