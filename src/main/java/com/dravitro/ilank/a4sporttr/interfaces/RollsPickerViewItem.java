/*
 * Item a rolls picker can show, as an int value plus description text.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

public interface RollsPickerViewItem {
    int valueForRollsPickerView();
    String Description();
}
