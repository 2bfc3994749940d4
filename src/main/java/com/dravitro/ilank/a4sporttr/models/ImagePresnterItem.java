/*
 * Serializable image entry with an image name, an access int and an optional title, plus a shared
 * base URL and a helper that zero-pads numbers to four digits.
 */
package com.dravitro.ilank.a4sporttr.models;

import java.io.Serializable;

public class ImagePresnterItem implements Serializable {
    public ImagePresnterItem(String imgName, int access, String title) {
        this.imgName = imgName;
        this.access = access;
        this.title = title;
    }

    public String imgName;
    public int access;
    public String title = null;

    /**
     * Static and not final, so one value is shared by every item and can be reassigned.
     */
    public static String baseImageUrl = "http://images.racephotos.example/cust/race/images";

    /**
     * Pads to four digits: 7 gives "0007", 42 gives "0042" and 123 gives "0123". Numbers above 999
     * stay as they are, and negatives return null.
     */
    public static String toImgNumberString(int number) {
        String retVal = null;
        if (number < 0) {
            return retVal;
        }
        else if (number > 999) {
            return (number + "");
        }
        else if (number > 99) {
            return ("0" + number);
        }
        else if (number > 9) {
            return ("00" + number);
        }
        return ("000" + number);
    }
}
