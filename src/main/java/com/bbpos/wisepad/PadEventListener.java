/*
 * Controller listener extension with ready, data-received and error callbacks.
 */
package com.bbpos.wisepad;

interface PadEventListener extends WisePadController.WisePadControllerListener {

    void onReady();
    void onDataReceived();
    void onError();
}
