package com.dravitro.ilank.a4sporttr.models;

/**
 * Pairs an untyped result with an error code; callers must cast data.
 */
public final class HendlerResponse {
    public Object data;
    public int errorCode;

    public HendlerResponse(Object data, int errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }
}
