/*
 * Packs demodulated bits into byte frames. Callers move the IDLE, PREAMBLE and DATA state with
 * setState and push bits one at a time with writeBit, most significant bit first. A finished frame
 * is swapped into a second buffer and flagged, then collected with takeFrame, which clears the
 * flag. Two 2048-byte buffers alternate, so new bits fill one while the finished frame waits in
 * the other. The getters expose the bit period and fixed multiples of it, derived from the sample
 * and baud rates.
 */
package com.bbpos.wisepad;

final class BitDecoder {
    static {
        byte[] marker = new byte[]{(byte) 0xb7, (byte) 0x41, (byte) 0xb0, (byte) 0x44};
    }

    /**
     * Sample rate divided by baud rate; for example, 44100 / 2205 gives 20.
     */
    private double samplesPerBit;
    private int sampleRate;
    private int baudRate;

    /**
     * Set by computeThresholds as fixed multiples of samplesPerBit; with 20 samples per bit they
     * are 5, 8, 12, 15, 25, 35, 45 and 120.
     */
    private double quarterBit;
    private double twoFifthsBit;
    private double threeFifthsBit;
    private double threeQuartersBit;
    private double oneAndQuarterBit;
    private double oneAndThreeQuartersBit;
    private double twoAndQuarterBit;
    private double sixBit;

    private DecodeState state = DecodeState.IDLE;
    /**
     * In SILENCE mode a frame ends when the state moves from DATA to IDLE; in LENGTH mode with
     * templates, writeBit ends it by byte count.
     */
    private SignalDecoder.ToneState mode;

    /**
     * True while completedBuffer holds a frame not yet taken; while it is set, a newly finished
     * frame is not published and its bytes are dropped.
     */
    private boolean frameReady = false;

    private byte[] bufferOne = new byte[2048];
    private byte[] bufferTwo = new byte[2048];
    private byte[] activeBuffer = bufferOne;
    private byte[] completedBuffer = null;
    /**
     * Index of the byte being filled in activeBuffer. It stops at 2047, so a frame longer than
     * 2048 bytes keeps overwriting the last byte.
     */
    private int byteIndex = 0;
    private int completedLength = 0;

    private int trailerLength = 0;
    private int headerLength = 0;
    private byte bitMask = (byte) 0x80;

    private SignalTemplate[] templates;

    enum DecodeState {
        IDLE,
        PREAMBLE,
        DATA
    }

    final DecodeState getState() {
        return state;
    }

    final SignalDecoder.ToneState getMode() {
        return mode;
    }

    final double getSamplesPerBit() {
        return samplesPerBit;
    }

    final boolean isFrameReady() {
        return frameReady;
    }

    final int getBaudRate() {
        return baudRate;
    }

    final double getQuarterBit() {
        return quarterBit;
    }

    final double getTwoFifthsBit() {
        return twoFifthsBit;
    }

    final double getThreeFifthsBit() {
        return threeFifthsBit;
    }

    final double getThreeQuartersBit() {
        return threeQuartersBit;
    }

    final double getOneAndQuarterBit() {
        return oneAndQuarterBit;
    }

    final double getOneAndThreeQuartersBit() {
        return oneAndThreeQuartersBit;
    }

    final double getTwoAndQuarterBit() {
        return twoAndQuarterBit;
    }

    final double getSixBit() {
        return sixBit;
    }

    /**
     * The sampleRate argument is used only when it is 16000, and the thresholds are then
     * recomputed; any other value leaves the decoder at 44100 Hz.
     */
    public BitDecoder(SignalDecoder.ToneState mode, int baudRate, int sampleRate, SignalTemplate[] templates) {
        this.templates = templates;
        this.mode = mode;
        this.sampleRate = 44100;
        this.baudRate = baudRate;
        this.samplesPerBit = this.sampleRate / (double) this.baudRate;
        computeThresholds();

        if (sampleRate == 16000) {
            this.sampleRate = sampleRate;
            this.samplesPerBit = this.sampleRate / (double) this.baudRate;
            computeThresholds();
        }

        reset();
    }

    /**
     * Returns to IDLE with fresh empty buffers. A frame not yet taken is lost, and completedBuffer
     * stays null until the next frame completes.
     */
    final void reset() {
        this.state = DecodeState.IDLE;
        this.bufferOne = new byte[2048];
        this.bufferTwo = new byte[2048];
        this.activeBuffer = bufferOne;
        this.completedBuffer = null;
        this.byteIndex = 0;
        this.completedLength = 0;
        this.bitMask = (byte) 0x80;
        this.frameReady = false;
        this.trailerLength = 0;
        this.headerLength = 0;
    }

    /**
     * A value of 0 clears the current bit and 1 sets it; any other value leaves the bit unchanged
     * but still advances the mask.
     */
    @SuppressWarnings("PointlessBitwiseExpression")
    final void writeBit(byte value) {
        if (value == 0) {
            activeBuffer[byteIndex] &= ~bitMask;
        } else if (value == 1) {
            activeBuffer[byteIndex] |= bitMask;
        }

        // Shifting the byte mask promotes it to a sign-extended int: 0x80 is -128 and shifts to
        // -64 (0xC0), so the & 0x7f is needed to leave 0x40 with a single bit set.
        bitMask >>= 1;
        bitMask &= (byte) 0x7f;
        if (byteIndex < 2) {
            if (byteIndex == 0) {
            } else if (byteIndex == 1) {
                byte[] buffer = activeBuffer;
            }
        }

        // After the bit under mask 0x01 the mask falls to zero, which means a byte is complete.
        if (bitMask == 0) {
            bitMask = (byte) 0x80;
            if (byteIndex < 2047) {
                byteIndex++;
            }

            if (mode != SignalDecoder.ToneState.SILENCE) {
                // The first completed byte is accepted only when it is zero and at least one
                // template exists; otherwise decoding drops back to IDLE.
                if (mode == SignalDecoder.ToneState.LENGTH && templates != null) {
                    int firstByte = activeBuffer[0] & 0xff;
                    if (byteIndex == 1) {
                        Boolean matched = false;
                        int length = templates.length;
                        for (int index = 0; index < length; index++) {
                            if (firstByte == 0) {
                                headerLength = 0;
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            setState(DecodeState.IDLE);
                        }
                        return;
                    }

                    if (byteIndex == 4) {
                        int length = templates.length;
                        for (int index = 0; index < length; index++) {
                            if (firstByte == 0) {
                                trailerLength = 0;
                                return;
                            }
                        }
                        return;
                    }

                    // Once more than four bytes are in and the count reaches headerLength plus
                    // trailerLength, the buffers swap and the frame is published, unless an
                    // earlier frame is still waiting.
                    if (byteIndex > 4 && byteIndex >= headerLength + trailerLength) {
                        setState(DecodeState.IDLE);
                        if (!frameReady) {
                            if (activeBuffer == bufferOne) {
                                activeBuffer = bufferTwo;
                                completedBuffer = bufferOne;
                            } else {
                                activeBuffer = bufferOne;
                                completedBuffer = bufferTwo;
                            }
                            frameReady = true;
                            byteIndex = 0;
                            bitMask = (byte) 0x80;
                            completedLength = headerLength + trailerLength;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the state is unchanged. Entering IDLE always restarts at byte 0 with a fresh
     * mask. In SILENCE mode, moving from DATA to IDLE first publishes the whole bytes collected:
     * 17 written bits publish 2 bytes and the partial third is dropped. Entering PREAMBLE clears
     * frameReady, which discards any frame not yet taken.
     */
    final void setState(DecodeState state) {
        DecodeState prevState = this.state;

        if (state != this.state) {
            this.state = state;
            if (this.state == DecodeState.IDLE) {
                if (mode == SignalDecoder.ToneState.SILENCE) {
                    if (prevState == DecodeState.DATA && !frameReady) {
                        if (activeBuffer == bufferOne) {
                            activeBuffer = bufferTwo;
                            completedBuffer = bufferOne;
                        } else {
                            activeBuffer = bufferOne;
                            completedBuffer = bufferTwo;
                        }

                        frameReady = true;
                        completedLength = byteIndex;
                        byteIndex = 0;
                        bitMask = (byte) 0x80;
                    }
                } else {
                    SignalDecoder.ToneState toneState = SignalDecoder.ToneState.LENGTH;
                }

                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (this.state == DecodeState.PREAMBLE) {
                frameReady = false;
                trailerLength = 0;
                headerLength = 0;
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (this.state != DecodeState.DATA) {
                DecodeState decodeState = DecodeState.DATA;
            }
        }

        DecodeState decodeState;
        if (prevState != this.state) {
            if (prevState == DecodeState.IDLE && this.state == DecodeState.PREAMBLE) {
            } else if (prevState == DecodeState.PREAMBLE && this.state == DecodeState.DATA) {
            } else if (prevState == DecodeState.DATA && this.state == DecodeState.IDLE) {
            } else if (prevState == DecodeState.PREAMBLE) {
                decodeState = DecodeState.IDLE;
            }
        }
    }

    /**
     * Returns a copy of the completed frame and clears frameReady. Call it only after isFrameReady
     * returns true: after reset completedBuffer is null and the copy throws.
     */
    final byte[] takeFrame() {
        byte[] frame = new byte[completedLength];
        System.arraycopy(completedBuffer, 0, frame, 0, completedLength);
        frameReady = false;
        return frame;
    }

    private void computeThresholds() {
        quarterBit = 0.25 * samplesPerBit;
        twoFifthsBit = 0.4 * samplesPerBit;
        threeFifthsBit = 0.6 * samplesPerBit;
        threeQuartersBit = 0.75 * samplesPerBit;
        oneAndQuarterBit = 1.25 * samplesPerBit;
        oneAndThreeQuartersBit = 1.75 * samplesPerBit;
        twoAndQuarterBit = 2.25 * samplesPerBit;
        sixBit = 6.0 * samplesPerBit;
    }
}
