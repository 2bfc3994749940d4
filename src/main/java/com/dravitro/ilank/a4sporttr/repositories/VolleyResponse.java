/*
 * Pairs a response string with a VolleyError so one object can carry either outcome.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import com.android.volley.VolleyError;

public class VolleyResponse {
    String response;
    VolleyError error;

    public VolleyResponse(String res, VolleyError err){
        response = res;
        error = err;
    }

}
