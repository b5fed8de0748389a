/*
 * A single, lazily created serial-port channel: open() opens the configured device at 115200 baud,
 * and a background reader thread passes each chunk of incoming bytes to the registered
 * DataListener. The opened flag makes repeated open() calls return early. close() interrupts the
 * reader, releases the port and clears the flag so open() can run again. The read, write,
 * getAddress and isReady overrides here return fixed values, so incoming data reaches callers
 * through the listener.
 */
package com.gardazo.xpos;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class SerialPosChannel extends BaseChannel {
    private boolean opened = false;
    private boolean closed = true;
    private String path = "/dev/ttyS3";
    private int extra = 0;
    private static SerialPosChannel instance;
    protected SerialPort serialPort;
    protected OutputStream outputStream;
    private InputStream inputStream;
    protected ReadThread readThread;
    protected DataListener listener;

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    private SerialPosChannel() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so a path set
     * through setAddress stays with it.
     */
    public static SerialPosChannel getInstance() {
        if (instance == null) {
            instance = new SerialPosChannel();
        }
        return instance;
    }

    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                int size;
                try {
                    // A fresh 64-byte buffer is used for each read, so a listener may keep the
                    // array; only the first size bytes hold data.
                    byte[] buffer = new byte[64];
                    // With no input stream set, the thread ends instead of looping.
                    if (inputStream == null) return;
                    size = inputStream.read(buffer);
                    if (size > 0) {
                        if (listener != null) {
                            listener.onData(buffer, size, extra);
                        }
                    }
                } catch (IOException e) {
                    // A read error ends the thread; a new reader starts only when the port is
                    // opened again.
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    public interface DataListener {
        void onData(byte[] data, int length, int code);
    }

    @Override
    public boolean open() {
        if (opened) return opened;
        openPort(path, 115200);
        // openPort swallows failures, so success is judged only by whether a port object was
        // obtained.
        opened = serialPort != null;
        return opened;
    }

    @Override
    protected void setAddress(String address) {
        path = address;
    }

    protected void openPort(String dev, int speed) {
        try {
            serialPort = SerialPortManager.openSerialPort(dev, speed);
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();
            readThread = new ReadThread();
            readThread.start();
        } catch (SecurityException | IOException | InvalidParameterException e) {
            return;
        }
    }


    @Override
    public void close() {
        setClosing(true);
        closed = true;
        onDestroy();
        opened = false;
    }

    protected void onDestroy() {
        if (readThread != null) {
            // Interruption is checked only between reads, so it does not stop a read that is
            // already in progress.
            readThread.interrupt();
        }
        SerialPortManager.closeSerialPort();
        serialPort = null;
        try {
            if (outputStream != null) outputStream.close();
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            return;
        }
    }

    @Override
    protected String getAddress() {
        return null;
    }

    @Override
    public byte[] read() {
        return null;
    }

    @Override
    public void write(byte[] msgArr) {

    }


    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected void destroy() {
        close();
    }
}
