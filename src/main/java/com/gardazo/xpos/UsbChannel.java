/*
 * Speaks the same frame protocol as the UART channel, but over /dev/ttyACM0 at 115200 baud with no
 * power or switch control. open creates the port once and waits 1 s. read returns one frame of
 * header plus payload, blocking until it is complete or until close sets the cancel flag. write
 * sends raw bytes and closes the channel on failure. The instance is created lazily and discarded
 * by clearInstance.
 */
package com.gardazo.xpos;

import android.content.Context;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UsbChannel extends BaseChannel {
    private static UsbChannel instance = null;
    /**
     * These fields are public and close sets them to null, so outside code that reads them must
     * expect null after close.
     */
    public SerialPort serialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    private boolean opened = false;

    private UsbChannel() {

    }

    public static UsbChannel getInstance() {
        if (instance == null)
            instance = new UsbChannel();
        return instance;
    }


    private boolean openUsbPort() {
        try {

            serialPort = new SerialPort(false, "/system/xbin/su", new File("/dev/ttyACM0"), 115200, 0);

            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            return true;

        } catch (SecurityException e) {
            PosLog.logDebug("[VPosUsb] SerialPort SecurityException");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            PosLog.logDebug("[VPosUsb] SerialPort IOException");
            return false;
        }
    }


    @Override
    public boolean open() {

        if (opened) {
            return opened;
        }
        // Clears the cancel flag left by an earlier close so that new reads do not abort at once.
        setReadCancelled(false);
        opened = openUsbPort();

        try {
            // Waits 1 s after the attempt, whether or not opening succeeded.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return opened;
    }

    @Override
    public void close() {
        // Releases any blocked read first. Each stream field is nulled even if its close throws,
        // and opened is reset last.
        setReadCancelled(true);
        if (serialPort != null) {

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                outputStream = null;
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                inputStream = null;
            }

            try {
                serialPort.close();
            } catch (Exception e) {
            }
            serialPort = null;
        }
        opened = false;
    }

    @Override
    public byte[] read() {
        PosLog.logDebug("[VPosUsb] read()");
        byte[] b = new byte[0];
        try {
            b = readFrame();
            if (b.length > 0) {
                PosLog.logInfo("READ: " + ByteUtil.toHexString(b));
            } else {
                PosLog.logInfo("[VPosUsb] read frame failed");

            }

        } catch (IOException e) {
            PosLog.logDebug("read IOException");
            e.printStackTrace();
        }
        return b;

    }

    /**
     * Logs the first read value, then busy-retries -1 reads until data arrives or the cancel flag
     * is set; on cancel it returns 0.
     */
    private byte readByte(InputStream in) throws IOException {
        byte result = 0;

        int ret = in.read();
        PosLog.logDebug("[VPosUsb] readInputStream ret = " + ret);

        if (ret == -1) {
            while (ret == -1) {
                if (isReadCancelled()) {
                    return result;
                }
                ret = in.read();
            }
        }
        result = (byte) ret;
        return result;

    }

    private byte[] readFrame() throws IOException {
        byte[] lens = new byte[3];
        int len = 0;
        byte[] others = new byte[0];
        int backLen = 0;
        int i = 0;

        // wait for the frame head byte, then read the two length bytes
        for (; i < lens.length; ) {
            if (isReadCancelled())
                return new byte[0];
            lens[i] = readByte(inputStream);
            if (lens[0] == 77) {
                i++;
            }
        }

        // For 77, 0x00, 0x05 this gives len 5, so 6 bytes are read into a 9-byte array behind the
        // copied header.
        len = (lens[2] < 0) ? (lens[2] + 256) : lens[2];
        len = lens[1] * 256 + len;
        backLen = len + 1 + 3;
        others = new byte[backLen];

        for (int j = 0; j < len + 1; ) {
            if (isReadCancelled())
                return new byte[0];
            others[3 + j] = readByte(inputStream);
            j++;
        }
        System.arraycopy(lens, 0, others, 0, 3);

        return others;
    }


    /**
     * A failed write closes the channel, after which outputStream is null and later writes only
     * log.
     */
    @Override
    public void write(byte[] b) {
        if (outputStream == null) {
            PosLog.logDebug("[VPosUsb] write: port closed");
            return;
        }
        try {
            outputStream.write(b);
            outputStream.flush();
            PosLog.logInfo("WRITE: " + ByteUtil.toHexString(b));
        } catch (IOException e) {
            PosLog.logDebug("[VPosUsb] write IOException");
            close();
        }

    }

    @Override
    protected boolean isSupported(Context context) {
        return true;
    }

    @Override
    protected void connect(String address) {

    }

    @Override
    protected String getAddress() {
        return null;
    }

    /**
     * Reports true here, while the UART channel reports false.
     */
    @Override
    protected boolean isUsb() {
        return true;
    }

    protected void clearInstance() {
        instance = null;

    }

    /**
     * Only closes the port, because this channel has no power or switch handling.
     */
    @Override
    protected void destroy() {
        this.close();
    }

  
}
