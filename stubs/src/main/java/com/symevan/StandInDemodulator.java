// Stand-in for the reader vendor's audio demodulator (shared by the HighRateDecoder and LowRateDecoder
// stand-ins). The real DSP and the reader's device-to-phone line code are not known; this uses a plain
// format of its own, shared with the test stand-in reader (stubs/src/test/java):
// the reader keeps an idle level below -LEVEL while powered (the decoder "locks" on it), and sends each
// byte as 12 slots of SLOT samples (two high start marks, 8 data bits LSB first, even parity, a low stop),
// a frame being 0x25, length, payload, byte-sum checksum of the payload. Frames are handed up as
// lowercase two-digit hex bytes separated by spaces, as SwipeHandler.onParseData expects.
package com.symevan;

abstract class StandInDemodulator {
    static final int LEVEL = 6000;
    static final int SLOT = 4;
    static final int LOCK_SAMPLES = 64;
    static final int FRAME_START = 0x25;

    public SwipeHandler listener;
    private volatile boolean running;
    private volatile boolean locked;
    private int idleRun;
    private int position = -1;
    private final boolean[] slots = new boolean[12];
    private final java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
    private int expected = -1;

    StandInDemodulator(SwipeHandler listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void process(short[] samples) {
        for (short sample : samples) {
            if (!running || listener == null) {
                return;
            }
            boolean high = sample > LEVEL;
            if (!locked) {
                idleRun = sample < -LEVEL ? idleRun + 1 : 0;
                if (idleRun >= LOCK_SAMPLES) {
                    locked = true;
                    listener.setReadable(true);
                }
                continue;
            }
            if (position < 0 && !high) {
                continue;
            }
            if (position < 0) {
                position = 0;
            }
            if (position % SLOT == SLOT / 2) {
                slots[position / SLOT] = high;
            }
            if (++position == 12 * SLOT) {
                position = -1;
                onByte();
            }
        }
    }

    private void onByte() {
        int value = 0;
        int parity = 0;
        for (int bit = 0; bit < 8; bit++) {
            if (slots[2 + bit]) {
                value |= 1 << bit;
                parity ^= 1;
            }
        }
        if (!slots[0] || !slots[1] || slots[11] || slots[10] != (parity == 1)) {
            frame.reset();
            expected = -1;
            return;
        }
        if (frame.size() == 0 && value != FRAME_START) {
            return;
        }
        frame.write(value);
        if (frame.size() == 2) {
            expected = value + 3;
        }
        if (frame.size() == expected) {
            byte[] bytes = frame.toByteArray();
            frame.reset();
            expected = -1;
            int sum = 0;
            StringBuilder hex = new StringBuilder();
            for (int i = 2; i < bytes.length - 1; i++) {
                sum += bytes[i] & 0xff;
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02x", bytes[i] & 0xff));
            }
            if ((sum & 0xff) == (bytes[bytes.length - 1] & 0xff)) {
                // a reply proves that the reader hears the phone's commands
                listener.setWritable(true);
                post(hex.toString());
            }
        }
    }

    abstract void post(String hex);
}
