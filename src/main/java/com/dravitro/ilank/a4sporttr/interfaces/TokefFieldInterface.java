/*
 * Sign-up field callbacks extended with separate month and year edit reports for a card field.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

public interface TokefFieldInterface extends SignUpFieldInterface{
    void cardMonthEdited(int position, String value);
    void cardYearEdited(int position, String value);

}
