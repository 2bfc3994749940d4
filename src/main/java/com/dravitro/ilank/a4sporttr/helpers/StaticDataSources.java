package com.dravitro.ilank.a4sporttr.helpers;

import com.dravitro.ilank.a4sporttr.utils.Utils;

/**
 * Fixed lists of the card expiry pickers. The years are two-digit ("26"), because the payment
 * sends "20" + year.
 */
public final class StaticDataSources {
    private static final int numberOfCardYears = 10;

    public static String[] cardMonths;
    public static String[] cardYears;

    public static void setup() {
        cardMonths = new String[12];
        for (int i = 0; i < cardMonths.length; i++) {
            cardMonths[i] = String.format("%02d", i + 1);
        }
        cardYears = new String[numberOfCardYears];
        int year = Utils.getCurrenyYear() % 100;
        for (int i = 0; i < cardYears.length; i++) {
            cardYears[i] = String.format("%02d", year + i);
        }
    }
}
