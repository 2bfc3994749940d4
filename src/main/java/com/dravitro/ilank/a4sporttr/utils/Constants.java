/*
 * Holds FINISH_ACTIVITY, a shared int constant equal to -1.
 */
package com.dravitro.ilank.a4sporttr.utils;

public class Constants {

    public static final int   FINISH_ACTIVITY = -1;
}
