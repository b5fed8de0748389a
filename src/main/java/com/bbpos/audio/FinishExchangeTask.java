/*
 * Finishes a pending exchange on a thread. It cancels the sender, hands part of the response to
 * the response handler, then wakes one thread waiting on responseLock.
 */
package com.bbpos.audio;

final class FinishExchangeTask implements Runnable {
    private Controller controller;
    private final byte[] response;

    FinishExchangeTask(Controller controller, byte[] data) {
        this.controller = controller;
        this.response = data;
    }

    @Override
    public final void run() {
        this.controller.sender.cancel();
        // Three bytes starting at offset 4 of the response
        byte[] bytes = new byte[3];
        // The response must hold at least 7 bytes, or arraycopy throws.
        System.arraycopy(this.response, 4, bytes, 0, bytes.length);
        this.controller.responseHandler.handleResponse(bytes);
        synchronized (this.controller.responseLock) {
            this.controller.responseLock.notify();
        }
    }
}
