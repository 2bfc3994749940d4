/*
 * Two product kinds, raceImage and video, with no data or behavior attached.
 */
package com.dravitro.ilank.a4sporttr.enums;

public enum ProductKind {

    raceImage,
    video;

}
