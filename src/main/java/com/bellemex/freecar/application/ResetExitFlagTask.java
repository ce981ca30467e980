/*
 * Runs on the Timer thread two seconds after a first capsule close press and clears exiting, so a
 * later press starts the sequence again.
 */
package com.bellemex.freecar.application;

import java.util.TimerTask;

class ResetExitFlagTask extends TimerTask {
    final CloseButtonRunnable runnable;

    ResetExitFlagTask(CloseButtonRunnable r) {
        runnable = r;
    }

    @Override
    public void run() {
        BaseApplication.exiting = false;
    }
}
