/*
 * Releases the package from the saved broadcast extras after the previous instance closed, and
 * opens it 50 ms after a successful release.
 */
package com.bellemex.freecar.application;

class ReopenAppRunnable implements Runnable {

    final ReleaseOpenCloseCallback callback;

    ReopenAppRunnable(ReleaseOpenCloseCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        callback.receiver.application.releaseAndOpenWgt(callback.extras.getString("appId"), callback.extras.getString("downloadPath"), true, 50);
    }
}
