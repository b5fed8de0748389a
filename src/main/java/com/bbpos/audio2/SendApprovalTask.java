/*
 * Sends a transaction result as a one-byte code on a ready controller. The delegate path has no
 * such command and reports CMD_NOT_AVAILABLE instead.
 */
package com.bbpos.audio2;

final class SendApprovalTask
implements Runnable {
    private DeviceController controller;
    private final ReaderStates.TransactionResult result;

    SendApprovalTask(DeviceController deviceController, ReaderStates.TransactionResult result) {
        this.controller = deviceController;
        this.result = result;
    }

    @Override
    public final void run() {
        block3 : {
            block2 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block2;
                // In delegate mode the result is never forwarded; the caller gets
                // CMD_NOT_AVAILABLE.
                this.controller.reportError(ReaderStates.ErrorCode.CMD_NOT_AVAILABLE, "");
                break block3;
            }
            // APPROVED maps to 0 and DECLINED maps to 1. Any other result, including null, keeps
            // the default 0, the same byte as APPROVED.
            byte code = 0;
            if (this.result == ReaderStates.TransactionResult.APPROVED) {
                code = 0;
            } else if (this.result == ReaderStates.TransactionResult.DECLINED) {
                code = 1;
            }
            // Unlike most tasks here, this one does not reset the response handler before sending.
            boolean sent = DeviceController.sendCommand(new Command((byte)28, new byte[]{code}));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
