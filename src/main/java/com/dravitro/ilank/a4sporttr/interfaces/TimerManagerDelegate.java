/*
 * Receives two kinds of timer callbacks: a regular tick and a sync tick.
 */
package com.dravitro.ilank.a4sporttr.interfaces;

public interface TimerManagerDelegate {
    void tick();
    void syncTick();
}
