/*
 * Lets a paging control read its label, ask whether previous or next pages exist, and report taps.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

public interface PagingInterface {
    String getPagingText();
    boolean havePrev();
    boolean haveNext();
    void nextClicked();
    void prevClicked();
}
