/*
 * Callbacks that supply a competition line and report splits, selfie and finish-estimate changes
 * to a screen.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import com.dravitro.ilank.a4sporttr.models.LineInMain;

public interface PersonalViewModelInterface {
    LineInMain getCompline();
    void sendSelfiesChangedBroadCast();
    void showSplitsGraphBtn();
    void splitsTableDataChanged();
    void selfieTableDataChanged();
    void selfieImageAdded();
    void setEstimateFinishTime(String estimate);
}
