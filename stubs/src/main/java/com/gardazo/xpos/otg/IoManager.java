// Stand-in for the terminal SDK's USB-serial I/O loop (com.gardazo.xpos.otg, not in this project):
// reads the port until stopped and hands each chunk to the listener.
package com.gardazo.xpos.otg;

import java.io.IOException;

public class IoManager implements Runnable {
    public interface IoListener {
        void onData(byte[] data);

        void onError(Exception e);
    }

    private final UsbSerialPort port;
    private final IoListener listener;
    private volatile boolean running = true;

    public IoManager(UsbSerialPort port, IoListener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        while (running) {
            try {
                int n = port.read(buffer, 200);
                if (n > 0 && running) {
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    listener.onData(data);
                }
            } catch (IOException e) {
                if (running) {
                    listener.onError(e);
                }
                return;
            }
        }
    }
}
