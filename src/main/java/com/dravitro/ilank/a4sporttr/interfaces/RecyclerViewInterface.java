/*
 * Single callback that reports a tap on a list row by its row number.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

public interface RecyclerViewInterface {
    void click(int rawNum);
}
