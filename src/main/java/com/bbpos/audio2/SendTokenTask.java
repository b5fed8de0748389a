package com.bbpos.audio2;

final class SendTokenTask
implements Runnable {
    private DeviceController pin;
    private final String token;

    SendTokenTask(DeviceController deviceController, String token) {
        this.pin = deviceController;
        this.token = token;
    }

    @Override
    public final void run() {
        block4 : {
            boolean sent;
            block3 : {
                if (!this.pin.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block3;
                DeviceController.delegate.sendToken(this.token);
                break block4;
            }
            if (this.token != null) {
                sent = DeviceController.sendCommand(new KeyHolder((byte)18, TransactionMapper.hexToBytes(this.token)));
            } else {
                sent = DeviceController.sendCommand(new KeyHolder((byte)18, null));
            }
            if (sent) break block4;
            this.pin.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
        }
    }
}
