/*
 * Releases the shared callback handler; the controller passed to the constructor is not stored.
 */
package com.bbpos.audio2;

final class ReleaseTask
implements Runnable {
    ReleaseTask(DeviceController deviceController) {
    }

    @Override
    public final void run() {
        DeviceController.callbackHandler.release();
    }
}
