/*
 * Carries an untyped data payload together with an int error code in one object.
 */
package com.dravitro.ilank.a4sporttr.models;

public final class HandlerResponse {
    public Object data;
    public int errorCode;

    public HandlerResponse(Object data, int errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }
}
