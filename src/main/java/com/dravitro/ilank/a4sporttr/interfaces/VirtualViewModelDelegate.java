/*
 * Callbacks through which a view model drives a race screen: clock, result and distance labels,
 * the start button per RaceState, the upload button, lock, shake and unlock, map button visibility
 * and animation. It also starts and stops the location service, shows alerts, asks the user
 * whether to upload a result, and pushes a personal screen for an enrollment.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

import com.dravitro.ilank.a4sporttr.enums.RaceState;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;

public interface VirtualViewModelDelegate {
    void setClockLabel(String label);
    void startLocationService();

    void lock();
    void shakeLock();
    void unlock();
    void updateStartBtnUI(RaceState state);
    void upateResultLabel(String result);
    void setUploadBtnUI(boolean enable);
    void askUserForUploadResult();
    void pushPersonal(LineInEnrollment enrollment);
    void displayAlert(String title, String message);
    void updateDistanceLabel(Double distance);
    void stopLocationService();
    void startAnimate();
    void stopAnimate();
    void showMapBtn();
    void hideMapBtn();
}
