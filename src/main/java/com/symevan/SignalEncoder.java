/*
 * Turns a space-separated hex command into a two-level PCM waveform and queues it for
 * AudioPlaybackTask to play on the stereo stream-mode AudioTrack built here. encodeCommand appends
 * a checksum byte and expands every byte into a twelve-slot frame with encodeByte. It then shapes
 * those levels into samples with one of two edge styles and adds the result to the synchronized
 * queue. AudioPlaybackTask reads queue, idleBuffer, minBufferSize, track and playing directly, and
 * it sets finished.
 */
package com.symevan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;
import com.symevan.utils.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class SignalEncoder {
    private int frameMillis;
    private int sampleRate;
    private int channel;
    private short lowLevel;
    private short highLevel;
    /**
     * Four slots of lowLevel, 464 samples or 56 in legacy mode, played by AudioPlaybackTask
     * whenever nothing is queued.
     */
    short[] idleBuffer;
    private int samplesPerBit;
    /**
     * Platform minimum for this track, also used as the rounding unit for every waveform length,
     * so queued waveforms split into whole write slices.
     */
    int minBufferSize;
    /**
     * Waveforms waiting to play, added in encodeCommand and taken from the front by
     * AudioPlaybackTask, both under the list's own lock.
     */
    public List queue;
    public boolean playing;
    public volatile boolean finished;
    public AudioTrack track;
    private boolean legacyMode;

    /**
     * Frame time and sample rate are fixed at 1320 and 44100. The idle buffer is sized from
     * samplesPerBit, and the track is created and configured but not started.
     */
    public SignalEncoder(final SwipeHandler swipeHandler, final int firstReserved, final int secondReserved, final int channel, final short lowLevel, final short highLevel, final boolean legacyMode) {
        this.playing = false;
        this.finished = false;
        this.frameMillis = 0;
        this.sampleRate = 0;
        this.channel = 0;
        this.idleBuffer = null;
        this.samplesPerBit = 0;
        this.minBufferSize = 0;
        this.lowLevel = 0;
        this.highLevel = 0;
        this.legacyMode = false;
        this.queue = Collections.synchronizedList(new LinkedList<Object>());
        this.frameMillis = 1320;
        this.sampleRate = 44100;
        this.channel = channel;
        this.lowLevel = lowLevel;
        this.highLevel = highLevel;
        this.legacyMode = legacyMode;
        if (this.legacyMode) {
            // Legacy example: (int)(2 × 1.32 ÷ (1000 ÷ 44100)) = (int)116.42 = 116, then integer
            // division by 8 gives 14 samples per slot.
            this.samplesPerBit = (int)(2.0 * (this.frameMillis / 1000.0) / (1000.0 / this.sampleRate)) / 8;
        }
        else {
            // Normal mode keeps the full 116 samples per slot.
            this.samplesPerBit = (int)(2.0 * (this.frameMillis / 1000.0) / (1000.0 / this.sampleRate));
        }
        Arrays.fill(this.idleBuffer = new short[this.samplesPerBit * 4], this.lowLevel);
        this.minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize, AudioTrack.MODE_STREAM);
        AudioUtils.configureTrack(this.track, this.channel);
    }

    /**
     * Expects two-digit hex bytes separated by single spaces. Each byte fills 12 entries of bits
     * and the last 12 hold the checksum, so "aa 01 02" gives 48 entries, or 60 in legacy mode
     * after the added 02.
     */
    public final void encodeCommand(final String hex) {
        String command;
        if (this.legacyMode) {
            command = "02 " + hex;
        }
        else {
            command = hex;
        }
        final String[] hexBytes = command.split(" ");
        final short[] bits = new short[hexBytes.length * 12 + 12];
        int i = 0;
        long checksum = 0L;
        // Byte-sum checksum; the leading header bytes are left out
        while (i < hexBytes.length) {
            // Non-legacy mode sums every byte after the first. Legacy mode also skips index 1, and
            // skips index 2 when there are at least 258 entries. Example: "aa 01 02" sums 0x01 +
            // 0x02 = 3, giving the checksum byte 03.
            if (i != 0 && (!this.legacyMode || i != 1) && (!this.legacyMode || i != 2 || hexBytes.length - 3 < 255)) {
                checksum += Integer.parseInt(hexBytes[i], 16);
            }
            final short[] encoded = this.encodeByte(StringUtils.convertHexToBinary(hexBytes[i]));
            System.arraycopy(encoded, 0, bits, i * 12, 12);
            ++i;
        }
        // Only the low eight bits are kept, e.g. 0xff + 0x02 = 0x101 gives 01 after padding to two
        // digits.
        final long checksumByte = checksum % 256L;
        String checksumHex = Long.toHexString(checksumByte);
        if (checksumHex.length() == 1) {
            checksumHex = "0" + checksumHex;
        }
        final short[] checksumBits = this.encodeByte(StringUtils.convertHexToBinary(checksumHex));
        System.arraycopy(checksumBits, 0, bits, i * 12, 12);
        final String manufacturer = DeviceUtils.getManufacturer();
        // Legacy mode and three listed manufacturers get flat highs with short edges; all other
        // devices get the style with a sine transition at each slot boundary.
        final short[] waveform = (this.legacyMode || "htc".equalsIgnoreCase(manufacturer) || "coolpad".equalsIgnoreCase(manufacturer) || "xiaomi".equalsIgnoreCase(manufacturer)) ? this.shapeWaveform(bits) : this.shapeWaveformAlt(bits);
        // Waiters on the queue's lock are woken after the add.
        synchronized (this.queue) {
            this.queue.add(waveform);
            this.queue.notifyAll();
        }
    }

    // 12-level frame: two high start marks, the bits from last to first, a parity mark and a closing low
    private short[] encodeByte(final String s) {
        // Expects exactly eight '0'/'1' digits; more would overrun the 12 slots. Example:
        // "00000001" yields H H H L L L L L L L H L, because the lowest bit comes first and one
        // set bit makes the parity slot high.
        int index = 0;
        final short[] frame = new short[12];
        frame[index++] = this.highLevel;
        frame[index++] = this.highLevel;
        final byte[] bytes = s.getBytes();
        int parity = 0;
        for (int i = bytes.length - 1; i >= 0; --i) {
            // Any digit other than '0' counts as a one.
            if (bytes[i] == 48) {
                bytes[i] = 0;
            }
            else {
                bytes[i] = 1;
            }
            if (bytes[i] == 1) {
                frame[index++] = this.highLevel;
            }
            else {
                frame[index++] = this.lowLevel;
            }
            if (i == bytes.length - 1) {
                parity = bytes[i];
            }
            else {
                parity ^= bytes[i];
            }
        }
        // Parity ends as the XOR of all eight bits, so it is 1 for an odd number of ones.
        if (parity == 1) {
            frame[index++] = this.highLevel;
        }
        else {
            frame[index++] = this.lowLevel;
        }
        frame[index] = this.lowLevel;
        return frame;
    }

    /**
     * Gives each slot samplesPerBit samples: a high is held flat with short half-sine edges, a low
     * is flat, and each 12-slot frame is preceded by leadSamples of low.
     */
    private short[] shapeWaveform(final short[] bits) {
        int leadSamples;
        if (this.legacyMode) {
            leadSamples = this.samplesPerBit * 10;
        }
        else {
            leadSamples = this.samplesPerBit * 4;
        }
        final int length = bits.length;
        // Example for a one-byte non-legacy command (24 slots of 116, lead 464): 2×464 + 24×116 +
        // 2×464 = 4640. This is rounded up to a multiple of minBufferSize, e.g. 6144 for a minimum
        // of 3072, and is never below one minimum.
        int totalSamples = leadSamples * 2 + length * this.samplesPerBit + length / 12 * leadSamples;
        if (totalSamples < this.minBufferSize) {
            totalSamples = this.minBufferSize;
        }
        else if (totalSamples % this.minBufferSize != 0) {
            totalSamples = this.minBufferSize * (totalSamples / this.minBufferSize + 1);
        }
        final short[] samples = new short[totalSamples];
        // Pre-filled low, so the padding after the last frame plays at the same level as
        // idleBuffer.
        Arrays.fill(samples, this.lowLevel);
        int out = 0;
        double phase = 0.0;
        // phaseStep ≈ π × (1000 ÷ 2.64) ÷ 44100 ≈ 0.027 rad. The edges here advance ten times that
        // per sample, so the 11 samples of an edge span about 3 rad, nearly a half sine.
        final double phaseStep = Math.PI * (1000.0 / (2 * this.frameMillis / 1000.0)) / this.sampleRate;
        // Midpoint of the two levels, so sin = -1 and +1 map to about lowLevel and highLevel, and
        // a ramp from 3π/2 climbs from low toward high.
        final short midLevel = (short)((this.highLevel + this.lowLevel) / 2);
        for (int i = 0; i < length; ++i) {
            if (i == 0 || i % 12 == 0) {
                for (int j = 0; j < leadSamples; ++j) {
                    samples[out++] = this.lowLevel;
                }
            }
            if (bits[i] == this.highLevel) {
                int sample = 0;
                // Rising ramp at a frame start or after a low level
                if (i == 0 || i % 12 == 0 || bits[i - 1] != this.highLevel) {
                    double risePhase = 4.71238898038469;
                    while (sample < this.samplesPerBit / 10) {
                        risePhase += phaseStep * 2.0 * 10.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(risePhase));
                        ++sample;
                    }
                }
                while (sample < this.samplesPerBit / 3) {
                    samples[out++] = this.highLevel;
                    ++sample;
                }
                if (i == 0 || i % 12 == 0) {
                    // The first slot of each frame is stretched by samplesPerBit/6 extra high
                    // samples (19 at 116), which the slot's sample counter does not include.
                    for (int extra = 0; extra < this.samplesPerBit / 6; ++extra) {
                        samples[out++] = this.highLevel;
                    }
                }
                while (sample < this.samplesPerBit * 2 / 3) {
                    samples[out++] = this.highLevel;
                    ++sample;
                }
                // A high falls over its last tenth, from sample 104 of 116, when the next slot is
                // low or the frame ends; before another high it stays flat to the end.
                double fallPhase = 1.5707963267948966;
                if (i != length - 1 && i % 12 != 11 && bits[i + 1] != this.highLevel) {
                    while (sample < this.samplesPerBit * 9 / 10) {
                        samples[out++] = this.highLevel;
                        ++sample;
                    }
                    while (sample < this.samplesPerBit) {
                        fallPhase += phaseStep * 2.0 * 10.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(fallPhase));
                        ++sample;
                    }
                }
                else if (i == length - 1 || i % 12 == 11) {
                    while (sample < this.samplesPerBit * 9 / 10) {
                        samples[out++] = this.highLevel;
                        ++sample;
                    }
                    while (sample < this.samplesPerBit) {
                        fallPhase += phaseStep * 2.0 * 10.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(fallPhase));
                        ++sample;
                    }
                }
                else {
                    while (sample < this.samplesPerBit) {
                        samples[out++] = this.highLevel;
                        ++sample;
                    }
                }
            }
            else {
                for (int idle = 0; idle < this.samplesPerBit; ++idle) {
                    samples[out++] = this.lowLevel;
                }
            }
        }
        return samples;
    }

    /**
     * Slot lengths and lead padding work as in shapeWaveform. Here, though, every boundary between
     * slots carries a sine transition whose shape depends on the neighbouring levels.
     */
    private short[] shapeWaveformAlt(final short[] bits) {
        // A shorter lead of two slots, 232 samples at 116.
        final int leadSamples = this.samplesPerBit * 2;
        final int length = bits.length;
        int totalSamples = leadSamples * 2 + length * this.samplesPerBit + length / 12 * leadSamples;
        if (totalSamples < this.minBufferSize) {
            totalSamples = this.minBufferSize;
        }
        else if (totalSamples % this.minBufferSize != 0) {
            totalSamples = this.minBufferSize * (totalSamples / this.minBufferSize + 1);
        }
        final short[] samples = new short[totalSamples];
        Arrays.fill(samples, this.lowLevel);
        int out = 0;
        // phase is shared between neighbouring slots. When two levels differ, a slot's tail and
        // the next slot's head form one half-sine, each covering about π/2 at 1.5 × phaseStep per
        // sample (39 and 38 samples, about 1.6 rad each).
        double phase = 0.0;
        final double phaseStep = Math.PI * (1000.0 / (2 * this.frameMillis / 1000.0)) / this.sampleRate;
        final short midLevel = (short)((this.highLevel + this.lowLevel) / 2);
        for (int i = 0; i < length; ++i) {
            if (i == 0 || i % 12 == 0) {
                for (int j = 0; j < leadSamples; ++j) {
                    samples[out++] = this.lowLevel;
                }
            }
            if (bits[i] == this.highLevel) {
                int sample = 0;
                // At a frame start or after a high, the head swings fully from low to high over a
                // third of the slot (38 × 3 × phaseStep ≈ 3.1 rad), so consecutive highs are
                // parted by a dip to low.
                if (i == 0 || i % 12 == 0 || bits[i - 1] == this.highLevel) {
                    double risePhase = 4.71238898038469;
                    while (sample < this.samplesPerBit / 3) {
                        risePhase += phaseStep * 2.0 * 3.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(risePhase));
                        ++sample;
                    }
                }
                else {
                    // After a low, the head completes the rise that the previous low's tail began,
                    // from midLevel up to highLevel.
                    while (sample < this.samplesPerBit / 3) {
                        phase += phaseStep * 3.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(phase));
                        ++sample;
                    }
                }
                if (i == 0 || i % 12 == 0) {
                    // Frame starts get samplesPerBit/4 extra high samples (29 at 116).
                    for (int extra = 0; extra < this.samplesPerBit / 4; ++extra) {
                        samples[out++] = this.highLevel;
                    }
                }
                while (sample < this.samplesPerBit * 2 / 3) {
                    samples[out++] = this.highLevel;
                    ++sample;
                }
                phase = 1.5707963267948966;
                // A high in a frame's last slot ends after its flat part, and its remaining third
                // is not written.
                if (i == length - 1 || i % 12 == 11) {
                    continue;
                }
                // Before another high the tail swings fully from high to low; before a low it only
                // reaches midLevel and the low slot's head completes the fall.
                if (bits[i + 1] == this.highLevel) {
                    while (sample < this.samplesPerBit) {
                        phase += phaseStep * 2.0 * 3.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(phase));
                        ++sample;
                    }
                }
                else {
                    while (sample < this.samplesPerBit) {
                        phase += phaseStep * 3.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(phase));
                        ++sample;
                    }
                }
            }
            else {
                int sample = 0;
                // After a high, a low's head completes the falling half-sine. After a low, it
                // swings from high down to low, undoing the previous low's rising tail, so
                // consecutive lows are parted by a bump.
                if (i != 0 && i % 12 != 0) {
                    if (bits[i - 1] == this.highLevel) {
                        while (sample < this.samplesPerBit / 3) {
                            phase += phaseStep * 3.0 / 2.0;
                            samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(phase));
                            ++sample;
                        }
                    }
                    else {
                        double fallPhase = 1.5707963267948966;
                        while (sample < this.samplesPerBit / 3) {
                            fallPhase += phaseStep * 2.0 * 3.0 / 2.0;
                            samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(fallPhase));
                            ++sample;
                        }
                    }
                }
                while (sample < this.samplesPerBit * 2 / 3) {
                    samples[out++] = this.lowLevel;
                    ++sample;
                }
                phase = 4.71238898038469;
                // The last slot of a frame stays low to the end; otherwise the tail starts the
                // swing toward the next slot's level.
                if (i == length - 1 || i % 12 == 11) {
                    while (sample < this.samplesPerBit) {
                        samples[out++] = this.lowLevel;
                        ++sample;
                    }
                }
                else if (bits[i + 1] == this.highLevel) {
                    while (sample < this.samplesPerBit) {
                        phase += phaseStep * 3.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(phase));
                        ++sample;
                    }
                }
                else {
                    while (sample < this.samplesPerBit) {
                        phase += phaseStep * 2.0 * 3.0 / 2.0;
                        samples[out++] = (short)(midLevel + (this.highLevel - midLevel) * Math.sin(phase));
                        ++sample;
                    }
                }
            }
        }
        return samples;
    }
}
