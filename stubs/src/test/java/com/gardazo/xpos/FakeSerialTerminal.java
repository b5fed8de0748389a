// Host-side stand-in for the POS terminal at the far end of a serial line: it reads the frames
// ('M', length high, length low, payload, XOR check) that the SDK writes to <root><path>.tx and
// appends its answers to <root><path>.rx (the file pair of the SerialPort stand-in).
package com.gardazo.xpos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class FakeSerialTerminal extends Thread {
    /** Payloads of the frames received, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final File rx;
    private final File tx;
    private final Function<byte[], byte[]> answer;
    private volatile boolean running = true;

    /** answer maps a received payload to the payload to send back (null: no answer). */
    public FakeSerialTerminal(File root, String devicePath, Function<byte[], byte[]> answer) throws IOException {
        rx = new File(root, devicePath + ".rx");
        tx = new File(root, devicePath + ".tx");
        rx.getParentFile().mkdirs();
        rx.createNewFile();
        tx.createNewFile();
        this.answer = answer;
        setDaemon(true);
        start();
    }

    public static byte[] frame(byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 'M';
        frame[1] = (byte) (payload.length >> 8);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    /** Sends raw bytes to the SDK. */
    public synchronized void send(byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(rx, true)) {
            out.write(bytes);
        }
    }

    public void halt() {
        running = false;
    }

    @Override
    public void run() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = new FileInputStream(tx)) {
            while (running) {
                int n = in.read(buffer);
                if (n <= 0) {
                    Thread.sleep(5);
                    continue;
                }
                pending.write(buffer, 0, n);
                byte[] bytes = pending.toByteArray();
                if (bytes.length < 4) {
                    continue;
                }
                int length = ((bytes[1] & 0xFF) << 8) | (bytes[2] & 0xFF);
                if (bytes.length < length + 4) {
                    continue;
                }
                byte[] payload = new byte[length];
                System.arraycopy(bytes, 3, payload, 0, length);
                pending.reset();
                pending.write(bytes, length + 4, bytes.length - length - 4);
                received.add(payload);
                byte[] reply = answer.apply(payload);
                if (reply != null) {
                    send(frame(reply));
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
