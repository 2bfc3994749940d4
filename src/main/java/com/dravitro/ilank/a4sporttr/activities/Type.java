/*
 * Lists sport kinds and gives each a display label: language code "H" selects the first label of
 * each branch, any other code the English name, and nada always gives "0". The four sports call
 * equals on the code, so it must not be null for them.
 */
package com.dravitro.ilank.a4sporttr.activities;

enum Type {
    run,
    bike,
    swim,
    triathlon,
    nada;

    String get(String lange) {
        switch (this) {
            case run:
                if (lange.equals("H")) {
                    return "ריצה";
                }  else {
                    return "run";
                }

            case bike:
                if (lange.equals("H")) {
                    return "אופניים";
                }  else {
                    return "bike";
                }

            case swim:
                if (lange.equals("H")) {
                    return "שחייה";
                }  else {
                    return "swim";
                }

            case triathlon:
                if (lange.equals("H")) {
                    return "טריאתלון";
                }  else {
                    return "triathlon";
                }

            case nada:
                return "0";

        }

        // No constant reaches this line, but Java needs a return after a switch without default.
        return "";

    }

}
