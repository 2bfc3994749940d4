/*
 * Two-valued enum that tells a registration state from a modifing one, with no behavior.
 */
package com.dravitro.ilank.a4sporttr.enums;

public enum DetailState {
    registration,
    modifing
}
