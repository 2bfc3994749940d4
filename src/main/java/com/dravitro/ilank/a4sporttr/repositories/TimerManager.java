/*
 * Runs one shared 10 ms CountDownTimer, started by the first factory call, and forwards each tick
 * to a delegate. It sends syncTick instead once more than 60 s have passed since the last sync.
 * onTick calls the delegate without a null check, so setDelegate should come before the first
 * tick.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.os.CountDownTimer;

import com.dravitro.ilank.a4sporttr.interfaces.TimerManagerDelegate;

public class TimerManager {

    private static final long timerInterval = 10;
    private static final long timerSyncInterval = 60000;

    private CountDownTimer countDownTimer;
    private TimerManagerDelegate delegate;
    private static TimerManager instance;
    private long lastSyncTick = 0;

    public static TimerManager factory(){
        if (instance == null){
            instance = new TimerManager();
        }
        return instance;
    }

    private TimerManager(){

        countDownTimer = new CountDownTimer(1000000000, timerInterval) {

            public void onTick(long millisUntilFinished) {

                long curTime = System.currentTimeMillis();
                if ((curTime - lastSyncTick) > timerSyncInterval) {
                    lastSyncTick = curTime;
                    delegate.syncTick();
                }
                else {
                    delegate.tick();
                }
            }

            // The 1e9 ms countdown (about 11.6 days) is restarted when it finishes, so ticks never
            // stop.
            public void onFinish() {
                countDownTimer.start();
            }
        };

        countDownTimer.start();
    }


    public void setDelegate(TimerManagerDelegate d){
        delegate = d;
        lastSyncTick = System.currentTimeMillis();
    }
}
