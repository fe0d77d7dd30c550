package com.caldadex.ts.ui.controls;

/**
 * Listener for flash action events.
 * 
 */

public interface FlashTimerListener {
    /**
     * Called on every tick. tic is -1 on the final call after the timer stops.
     */
    public void timerUpdated(int tic, boolean odd,
            double cnt, double dur, Object obj, int arg, boolean flg);
}
