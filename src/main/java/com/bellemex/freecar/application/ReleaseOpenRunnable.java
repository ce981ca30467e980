/*
 * Releases the downloaded package named by the broadcast extras appId and downloadPath, and opens
 * it 50 ms after the release reports success.
 */
package com.bellemex.freecar.application;

import android.os.Bundle;

class ReleaseOpenRunnable implements Runnable {
    final UniAppReceiver receiver;
    final Bundle extras;

    ReleaseOpenRunnable(UniAppReceiver r, Bundle e) {
        receiver = r;
        extras = e;
    }

    @Override
    public void run() {
        receiver.application.releaseAndOpenWgt(extras.getString("appId"), extras.getString("downloadPath"), true, 50);
    }
}
