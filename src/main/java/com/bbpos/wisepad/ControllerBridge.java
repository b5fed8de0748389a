/*
 * WisePadController subclass that adds a listener with ready, data-received and error callbacks.
 */
package com.bbpos.wisepad;

class ControllerBridge extends WisePadController {

    interface BridgeListener extends WisePadController.WisePadControllerListener {
        void onReady();
        void onDataReceived();
        void onError();
    }
}
