// Stand-in for the audio-jack swipe reader (the device itself), for tests under Robolectric.
// It hears the phone's commands (the SignalEncoder waveform, through ShadowReaderAudioTrack), answers the
// serial-number, battery, version and probe requests, and delivers the card that the test swipes.
// It talks back through Robolectric's AudioRecord source in the plain line code of StandInDemodulator
// (the stand-in decoders), which is this stand-in's own: the real device-to-phone format is not known.
package com.symevan;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class StandInSwipeReader {
    private static final short IDLE = -12000;
    private static final short MARK = 12000;
    private static volatile StandInSwipeReader attached;
    private static volatile boolean powered;

    public String serialNumber = "201905012345";
    public int batteryLevel = 11;
    public String version = "SR01-V2.10.07";
    public final List<String> commands = new ArrayList<String>();
    private final ConcurrentLinkedQueue<Short> line = new ConcurrentLinkedQueue<Short>();

    /** Plugs this reader into the jack. */
    public static StandInSwipeReader plugIn(Context context) {
        StandInSwipeReader reader = new StandInSwipeReader();
        attached = reader;
        plugInHeadset(context);
        return reader;
    }

    /** Plugs something into the jack that is not a reader (nothing answers). */
    public static void plugInHeadset(Context context) {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new Microphone(record.getSampleRate());
            }
        });
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    public static void unplug() {
        attached = null;
        powered = false;
    }

    static void setPowered(boolean on) {
        powered = on;
    }

    /** Swipes a card: the reader sends its tracks as read. */
    public void swipe(String tracks) {
        send(tracks.getBytes());
    }

    private void answer(String command) {
        synchronized (commands) {
            commands.add(command);
        }
        if (command.equals(CipherCode.PROBE_CODE)) {
            send(new byte[] { 0 });
        } else if (command.equals(CipherCode.GET_SN)) {
            byte[] sn = new byte[8];
            java.util.Arrays.fill(sn, (byte) 0xff);
            for (int i = 0; i < serialNumber.length() / 2; i++) {
                sn[i] = (byte) Integer.parseInt(serialNumber.substring(i * 2, i * 2 + 2), 16);
            }
            send(sn);
        } else if (command.equals(CipherCode.GET_BATTERY)) {
            send(new byte[] { (byte) batteryLevel, 0 });
        } else if (command.equals(CipherCode.VERSION)) {
            send(version.getBytes());
        }
    }

    /** Frame 0x25, length, payload, checksum; each byte as 12 slots (see StandInDemodulator). */
    private void send(byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(StandInDemodulator.FRAME_START);
        frame.write(payload.length);
        int sum = 0;
        for (byte b : payload) {
            frame.write(b);
            sum += b & 0xff;
        }
        frame.write(sum & 0xff);
        List<Short> samples = new ArrayList<Short>();
        for (byte b : frame.toByteArray()) {
            boolean[] slots = new boolean[12];
            slots[0] = slots[1] = true;
            boolean parity = false;
            for (int bit = 0; bit < 8; bit++) {
                slots[2 + bit] = ((b >> bit) & 1) == 1;
                parity ^= slots[2 + bit];
            }
            slots[10] = parity;
            for (boolean slot : slots) {
                for (int i = 0; i < StandInDemodulator.SLOT; i++) {
                    samples.add(slot ? MARK : IDLE);
                }
            }
        }
        // the frame goes on the line whole: a microphone read between two of its samples would hear idle there
        synchronized (line) {
            line.addAll(samples);
        }
    }

    /** What the phone's microphone input hears: the reader's line while it is powered, else silence. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int sampleRate;

        Microphone(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            int count = Math.min(sizeInShorts, 256);
            StandInSwipeReader reader = attached;
            synchronized (reader == null ? this : reader.line) {
                for (int i = 0; i < count; i++) {
                    Short sample = reader == null || !powered ? null : reader.line.poll();
                    audioData[offsetInShorts + i] = reader == null || !powered ? 0 : sample == null ? IDLE : sample;
                }
            }
            try {
                Thread.sleep(Math.max(1, count * 1000L / sampleRate));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return count;
        }
    }

    /** Demodulates one command track: SignalEncoder's 12 slots a byte, bytes led by a low gap, a byte-sum checksum. */
    static final class CommandListener {
        private static final int[][] GRIDS = { { 116, 29, 16 }, { 116, 19, 4 }, { 14, 2, 1 } };
        private Short low;
        private boolean inBurst;
        private int lowRun;
        private short[] burst = new short[0];
        private int length;

        void hear(short[] data, int offset, int size) {
            for (int i = offset; i < offset + size; i++) {
                short s = data[i];
                if (low == null) {
                    low = s;
                }
                boolean mark = isMark(s);
                if (!inBurst && !mark) {
                    continue;
                }
                if (!inBurst) {
                    inBurst = true;
                    length = 0;
                }
                if (length == burst.length) {
                    burst = java.util.Arrays.copyOf(burst, Math.max(4096, length * 2));
                }
                burst[length++] = s;
                lowRun = mark ? 0 : lowRun + 1;
                if (lowRun >= 2000) {
                    inBurst = false;
                    String command = decode();
                    StandInSwipeReader reader = attached;
                    if (command != null && reader != null && powered) {
                        reader.answer(command);
                    }
                }
            }
        }

        private boolean isMark(short s) {
            return Math.abs(s - low) > 16000;
        }

        private String decode() {
            for (int[] grid : GRIDS) {
                List<Integer> bytes = bytes(grid[0], grid[1], grid[2]);
                boolean legacy = grid[0] < 100;
                int first = legacy ? 2 : 1;
                if (bytes == null || bytes.size() < first + 2 || (legacy && bytes.get(0) != 2)) {
                    continue;
                }
                int sum = 0;
                for (int i = first; i < bytes.size() - 1; i++) {
                    sum += bytes.get(i);
                }
                if (sum % 256 != bytes.get(bytes.size() - 1)) {
                    continue;
                }
                StringBuilder hex = new StringBuilder();
                for (int i = legacy ? 1 : 0; i < bytes.size() - 1; i++) {
                    hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02x", bytes.get(i)));
                }
                return hex.toString();
            }
            return null;
        }

        private List<Integer> bytes(int spb, int extra, int rise) {
            List<Integer> out = new ArrayList<Integer>();
            int pos = 0;
            while (true) {
                int f = pos;
                while (f < length && !isMark(burst[f])) {
                    f++;
                }
                if (f >= length) {
                    return out;
                }
                int s0 = f - rise;
                boolean[] slots = new boolean[12];
                for (int k = 0; k < 12; k++) {
                    int center = k == 0 ? s0 + (spb + extra) / 2 : s0 + spb + extra + (k - 1) * spb + spb / 2;
                    if (center >= length) {
                        return null;
                    }
                    slots[k] = isMark(burst[center]);
                }
                int value = 0;
                boolean parity = false;
                for (int bit = 0; bit < 8; bit++) {
                    if (slots[2 + bit]) {
                        value |= 1 << bit;
                        parity = !parity;
                    }
                }
                if (!slots[0] || !slots[1] || slots[11] || slots[10] != parity) {
                    return null;
                }
                out.add(value);
                pos = s0 + spb + extra + 11 * spb;
            }
        }
    }
}
