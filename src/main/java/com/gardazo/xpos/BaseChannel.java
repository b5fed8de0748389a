package com.gardazo.xpos;

import android.content.Context;

/**
 * Common base of the links to the terminal (serial, USB, Bluetooth). A link carries frames
 * 'M', length high, length low, payload, check byte. Read loops end on one stop flag, which
 * the subclasses name setBusy/isStopRequested, setReadCancelled/isReadCancelled, setClosing
 * and isNeedQuit; receive(timeout) also ends them once its timeout has passed.
 */
public abstract class BaseChannel implements PosDevice {

    /** Told of a frame that the terminal sends on its own: mode, amount and terminal id. */
    public interface PosCommListener {
        void onGetPosComm(int mod, String amount, String posid);
    }

    protected PosCommListener posCommListener;

    private Context context;
    private volatile boolean stopRequested = false;
    private volatile long readDeadline = 0;
    private volatile boolean receiving = false;
    private volatile boolean writing = false;

    public abstract boolean open();

    public abstract void close();

    public abstract byte[] read();

    public abstract void write(byte[] data);

    protected abstract void destroy();

    protected boolean init(Context context) {
        this.context = context;
        return true;
    }

    protected Context getContext() {
        return context;
    }

    protected void setAddress(String address) {
    }

    protected String getAddress() {
        return null;
    }

    protected boolean isReady() {
        return true;
    }

    protected boolean isSupported(Context context) {
        return true;
    }

    protected void connect(String address) {
    }

    protected boolean isUsb() {
        return false;
    }

    protected boolean requiresRoot() {
        return false;
    }

    protected void clearBuffer() {
    }

    protected boolean isConnectedState() {
        return false;
    }

    protected void setAutoBond(boolean autoBond) {
    }

    protected void setConnectTimeout(int seconds) {
    }

    protected int getConnectTimeout() {
        return 0;
    }

    // the stop flag, under the names the channels use
    protected void setBusy(boolean stop) {
        stopRequested = stop;
    }

    protected void setReadCancelled(boolean stop) {
        stopRequested = stop;
    }

    protected void setClosing(boolean stop) {
        stopRequested = stop;
    }

    protected boolean isStopRequested() {
        long deadline = readDeadline;
        return stopRequested || (deadline != 0 && System.currentTimeMillis() > deadline);
    }

    protected boolean isReadCancelled() {
        return isStopRequested();
    }

    protected boolean isNeedQuit() {
        return isStopRequested();
    }

    protected void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }

    protected boolean isReceiving() {
        return receiving;
    }

    protected void setWriting(boolean writing) {
        this.writing = writing;
    }

    /** True while the terminal answers with firmware-update frames ('D','P'); the trade SDK drives that mode. */
    protected boolean isUpdateResponse() {
        return false;
    }

    /** Sends a command as one frame: 'M', length (2 bytes), code, sub code, timeout, parameters, check. */
    public void send(PosCommand command) {
        byte[] params = command.getParams();
        int length = 3 + params.length;
        byte[] frame = new byte[length + 4];
        frame[0] = 'M';
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) command.getCode();
        frame[4] = (byte) command.getSubCode();
        frame[5] = (byte) command.getTimeout();
        System.arraycopy(params, 0, frame, 6, params.length);
        byte check = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        frame[frame.length - 1] = check;
        write(frame);
    }

    /** Reads one frame, giving up after timeout seconds; null if none came. */
    public PosResponse receive(int timeout) {
        readDeadline = System.currentTimeMillis() + timeout * 1000L;
        try {
            return parse(read());
        } finally {
            readDeadline = 0;
        }
    }

    /** The payload of an 'M' frame (between the length and the check byte), or null. */
    protected PosResponse parse(byte[] frame) {
        if (frame == null || frame.length < 4 || frame[0] != 'M') {
            return null;
        }
        int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        if (frame.length != length + 4) {
            return null;
        }
        byte[] payload = new byte[length];
        System.arraycopy(frame, 3, payload, 0, length);
        return new PosResponse(payload);
    }
}
