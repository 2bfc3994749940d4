/*
 * Three sort orders, Pname, Fname and birth, each with a fixed Hebrew description.
 */
package com.dravitro.ilank.a4sporttr.enums;

import java.util.Arrays;

public enum SortType {
    Pname,
    Fname,
    birth;

    public String getDescription()
    {
        switch (this) {
            case Pname:
                return "מיון לפי שם פרטי";

            case Fname:
                return "מיון לפי שם משפחה";
            case birth:
                return "מיון לפי שנת לידה";
            default:
                return null;
        }
    }

    /**
     * Maps values() in declaration order, so index i of the result describes SortType.values()[i].
     * For example, index 1 is Fname's text, which lets a chosen list position map back to its
     * constant.
     */
    public static String[] getDescriptions() {
        return Arrays.stream(SortType.values())
                .map(SortType::getDescription)
                .toArray(String[]::new);
    }
}
