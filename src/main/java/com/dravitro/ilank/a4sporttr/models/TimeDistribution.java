/*
 * Pairs a year with a count; both are public fields set by the constructor.
 */
package com.dravitro.ilank.a4sporttr.models;

public class TimeDistribution {

        public int year;
        public int count;

        public TimeDistribution(int _year, int _count) {
            this.year = _year;
            this.count = _count;
        }
}
