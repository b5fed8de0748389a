/*
 * Converts a stream of 16-bit audio samples into bits for a BitDecoder. Each processSample call
 * conditions the sample according to the DecodeMode, slices it into a two-level signal in
 * outputSamples, times the gaps between alternating edges, and turns those gaps into bits. All
 * per-sample buffers are 64-slot rings indexed by writeIndex, with i1 to i11 tracking the previous
 * eleven write positions and readIndex trailing ten samples behind. The IDLE, PREAMBLE and DATA
 * states held in signalReader decide what each edge means: half-bit pulses lead to PREAMBLE, a
 * short-long pair starts DATA, and mismatches or a long silence fall back to IDLE. Callers feed
 * samples one at a time and call getOutput when processSample returns true.
 */
package com.bbpos.wisepad;

public final class SignalDecoder {

    /**
     * Receives decoded bits through writeBit, holds the IDLE/PREAMBLE/DATA state, and supplies
     * every bit-length bound used for timing checks.
     */
    private BitDecoder signalReader;

    /**
     * Selects which conditioning branch processSample runs before edge detection.
     */
    public enum DecodeMode {
        NORMAL,
        MOTOROLA,
        NexusOneWithOldSwiper,
        DiffNew2K,
        DiffNew4K,
    }

    /**
     * The LENGTH mode pins the slicing thresholds to plus or minus 300 and disables peak tracking.
     */
    public enum ToneState {
        SILENCE,
        LENGTH,
    }

    /**
     * Direction of the level change between the two sliced samples at ii2 and readIndex.
     */
    enum EdgeType {                                    //type of pattern edge
        NO_EDGE,
        RAISING,
        FALLING,
    };

    /**
     * Ring slot for the sample now being written; advances mod 64 at the end of each
     * processSample.
     */
    private int writeIndex = 0;
    /**
     * Slot where edges are read, ten behind writeIndex after reset. Every late rewrite of
     * outputSamples lands at most five slots back, so edges are read only from final values.
     */
    private int readIndex;
    /**
     * Running sample clock; edge gaps, Motorola mark spacing and diff-peak spacing are all
     * differences of this counter.
     */
    private long sampleCount;
    /**
     * Samples since the last alternating edge; once it passes the six-bit bound, the decoder is
     * forced back to IDLE.
     */
    private int stateCounter;

    //pattern recognition variables
    private EdgeType currentEdge;                    //current edge
    /**
     * Gap in samples between the two most recent alternating edges; 99999 means no valid gap.
     */
    private int edgeInterval;                        //edge interval (in # of samples)
    private long lastEdgeTime;
    private EdgeType previousEdge;
    private int previousInterval;
    /**
     * Number of one-bit pulse pairs seen in PREAMBLE; DATA may start only after 48 of them, unless
     * the syncState retry path applies.
     */
    private int preambleCount;

    /**
     * Values 0 or 1 are bit values and 2 means unset. pendingBit is the reference level that the
     * next differential symbol repeats or flips.
     */
    private byte lastBit, pendingBit;

    /**
     * Raw input ring, read back up to eight slots by the recursive filters.
     */
    private double[] samples;
    /**
     * Sliced ring holding only 32767 or -32768 once written; edge detection compares two adjacent
     * slots of it.
     */
    private int[] outputSamples;
    private double[] filtered;
    /**
     * Hysteresis levels: a filtered sample at or above the high level slices to 32767, at or below
     * the low level to -32768, and in between it keeps the previous output.
     */
    private int lowLevelThreshold, highLevelThreshold;
    private int highIndex, lowIndex;
    /**
     * Rings of 24 recent signal extremes; their halved or quartered means become the thresholds in
     * updateThresholds.
     */
    private double[] highPeaks, lowPeaks;

    private DecodeMode mode;

    /**
     * Samples left before the Motorola peak search may run again; set to 7 after each accepted
     * peak.
     */
    private int holdCounter;
    /**
     * pl is a 48-entry moving window of preamble pulse lengths, pli its next slot, and plSum its
     * running total, so averageLength is updated in constant time.
     */
    private int[] pl;
    private int pli;
    private int plSum;
    private double averageLength;
    /**
     * sampleCount of the last Motorola peak; peaks 15 to 17 samples after it are rejected.
     */
    private long lastMark;
    private int i1, i2, i3, i4, i5, i6, i7, i8;
    /**
     * Filtered samples still to run after entering PREAMBLE. In NORMAL mode it keeps the filter
     * active briefly even if the state drops back to IDLE.
     */
    private int settleCount;
    /**
     * NexusOneWithOldSwiper copy of the input that gets one- and two-sample spike removal before
     * filtering.
     */
    private double[] rawSamples;
    private int i9, i10, i11;
    private int ii2;
    /**
     * A value of 1 becomes 2 on entering DATA. While extraTry is positive, syncState 2 lets DATA
     * start without the 48-pulse preamble; when extraTry is exhausted, syncState returns to 0.
     */
    private int syncState;
    private int extraTry;
    /**
     * Bit flags. 1 turns off NORMAL conditional filtering, 2 forces NORMAL filtering, 4 quarters
     * rather than halves the thresholds, 8 pins them to plus or minus 300, 16 skips one-sample
     * spike removal, and 32 picks the alternate filter coefficients.
     */
    private int options;
    /**
     * 20-slot ring of DATA edge gaps. edgeName is the next write slot, edgeReadIndex the first
     * unconsumed slot, and edgei to edgel the four consecutive slots starting there.
     */
    private int[] edge;
    private int edgeName, edgeReadIndex;
    private int edgei, edgej, edgek, edgel;
    private int edgecount;
    /**
     * DiffNew pipeline: diffInt is the filtered slope, absDiffInt its magnitude, diffIntPeak marks
     * local peaks, diffIntMax keeps the signed slope at peaks, and diffIntMaxTemp holds the
     * surviving peaks that drive the output.
     */
    private int[] diffInt;
    private int[] absDiffInt;
    private int[] diffIntPeak;
    private int[] diffIntMax;
    private int[] diffIntMaxTemp;
    private int diffIntPeakHoldCounter;
    /**
     * Last kept diff peak (its value, ring slot and sampleCount) and the gap since it; a same-sign
     * peak within 30 samples replaces it.
     */
    private int lastPeakMax, lastPeakIndex;
    private long lastPeakTime, peakInterval;

    private static final byte[] NEW_MD_SYNC = {-126, -99, -116, 90};

	/**
	 * The BitDecoder must exist before resetState, because resetRuntime calls its reset.
	 */
	public SignalDecoder(ToneState toneMode, int baudRate, int sampleRate, DecodeMode decodeMode, SignalTemplate[] sampleBlocks, int combinationOptions) {
		this.mode = decodeMode;
		signalReader = new BitDecoder(toneMode, baudRate, sampleRate, null);

        options = combinationOptions;
        highPeaks = new double[24];
        lowPeaks = new double[24];
        pl = new int[48];
        edge = new int[20];

        resetState();
	}

    /**
     * The runtime reset must come first: snapshotIndices in resetBuffers derives i1 to i11 and ii2
     * from the writeIndex and readIndex that resetRuntime sets.
     */
    private void resetState() {
        resetRuntime();
        resetBuffers();
    }

    private void resetRuntime() {
        signalReader.reset();
        writeIndex = 0;
        // Places readIndex ten slots behind the fresh writeIndex of 0; from the initial readIndex
        // of 0 this gives 54.
        readIndex = ((readIndex - 10) % 64 + 64) % 64;
        sampleCount = 0;
        stateCounter = 0;

        currentEdge = EdgeType.NO_EDGE;
        // 99999 is a sentinel that fails every bit-range check, so the first real gap cannot pair
        // with a stale one.
        edgeInterval = 99999;
        lastEdgeTime = 0;
        previousEdge = EdgeType.NO_EDGE;
        previousInterval = 99999;
        preambleCount = 0;
    }

    private void resetBuffers() {
        // 2 is neither bit; appendBit's toggle maps 2 to 2, so nothing valid is written until DATA
        // sets pendingBit to 1.
        lastBit = 2;
        pendingBit = 2;
        samples = new double[64];
        outputSamples = new int[64];
        filtered = new double[64];
        rawSamples = new double[64];
        diffInt = new int[64];
        absDiffInt = new int[64];
        diffIntPeak = new int[64];
        diffIntMax = new int[64];
        diffIntMaxTemp = new int[64];
        // Both hold counters start nonzero, so the peak searches wait until the rings contain real
        // samples rather than initial zeros.
        holdCounter = 7;
        lastMark = 0;

        resetThresholds(true);
        resetLengthHistory();
        snapshotIndices();

        settleCount = 0;
        syncState = 0;
        extraTry = 0;
        diffIntPeakHoldCounter = 8;
        lastPeakMax = 0;
        lastPeakIndex = 0;
        lastPeakTime = 0;
        peakInterval = 0;
        // With edgeReadIndex at 0 this gives look-ahead slots 0, 1, 2 and 3.
        edgei = edgeReadIndex;
        edgej = nextIndex(edgei, 20);
        edgek = nextIndex(edgej, 20);
        edgel = nextIndex(edgek, 20);
        edgecount = 0;
    }

    /**
     * Keeping the peak rings (clearPeaks false) lets a later threshold update still use extremes
     * gathered before the fall back to IDLE.
     */
    private void resetThresholds(boolean clearPeaks) {
        highLevelThreshold = 300;
        lowLevelThreshold = -300;
        highIndex = 0;
        lowIndex = 0;
        if (clearPeaks) {
            highPeaks = new double[24];
            lowPeaks = new double[24];
        }
    }

    private void resetLengthHistory() {
        pl = new int[48];
        pli = 0;
        plSum = 0;
        averageLength = 0.0;
    }

    private void snapshotIndices() {
        // Slots one to eleven behind writeIndex, wrapped into 0..63. For example, writeIndex 0
        // gives i1 = 63 and i11 = 53.
        i1 = ((writeIndex - 1) % 64 + 64) % 64;
        i2 = ((writeIndex - 2) % 64 + 64) % 64;
        i3 = ((writeIndex - 3) % 64 + 64) % 64;
        i4 = ((writeIndex - 4) % 64 + 64) % 64;
        i5 = ((writeIndex - 5) % 64 + 64) % 64;
        i6 = ((writeIndex - 6) % 64 + 64) % 64;
        i7 = ((writeIndex - 7) % 64 + 64) % 64;
        i8 = ((writeIndex - 8) % 64 + 64) % 64;
        i9 = ((writeIndex - 9) % 64 + 64) % 64;
        i10 = ((writeIndex - 10) % 64 + 64) % 64;
        i11 = ((writeIndex - 11) % 64 + 64) % 64;
        ii2 = ((readIndex - 1) % 64 + 64) % 64;
    }

        //calculate thresholds
        private void updateThresholds() {
            // Adaptive thresholds apply only outside Nexus mode, LENGTH mode and option 8;
            // otherwise they stay at the reset values of plus or minus 300.
            if (mode == DecodeMode.NexusOneWithOldSwiper || signalReader.getMode() == ToneState.LENGTH || (options & 8) == 8) {
                highLevelThreshold = 300;
                lowLevelThreshold = -300;
            } else {
                highLevelThreshold = 0;
                lowLevelThreshold = 0;
                // Each peak is truncated to int before summing. With every high peak at 3000 and
                // every low peak at -3000, this yields plus or minus 1500, or plus or minus 750
                // with option 4.
                for (int i = 0; i < 24; i++) {
                    highLevelThreshold += (int) highPeaks[i];
                    lowLevelThreshold += (int) lowPeaks[i];
                }
                if ((options & 4) == 4) {
                    highLevelThreshold = highLevelThreshold / 24 / 4;
                    lowLevelThreshold = lowLevelThreshold / 24 / 4;
                } else {
                    highLevelThreshold = highLevelThreshold / 24 / 2;
                    lowLevelThreshold = lowLevelThreshold / 24 / 2;
                }
            }
        }

        private void trackEdgePeaks() {
            // A rising edge records the lowest filtered value over the last samples-per-bit slots
            // ending at readIndex; a falling edge records the highest. Each edge therefore stores
            // the extreme of the level that just ended.
            if (!(mode == DecodeMode.NexusOneWithOldSwiper || signalReader.getMode() == ToneState.LENGTH)) {
                if (currentEdge == EdgeType.RAISING) {
                    int start = readIndex;
                    double v = 32767;
                    for (int i = 0; i < (int) signalReader.getSamplesPerBit(); i++) {
                        if (filtered[start] < v) {
                            v = filtered[start];
                        }
                        // Walks backwards through the 64-slot ring, wrapping from slot 0 to slot
                        // 63.
                        if (--start < 0) {
                            start = 63;
                        }
                    }
                    lowPeaks[lowIndex] = v;
                    lowIndex = nextIndex(lowIndex, 24);
                } else if (currentEdge == EdgeType.FALLING) {
                    int start = readIndex;
                    double v = -32768;
                    for (int i = 0; i < (int) signalReader.getSamplesPerBit(); i++) {
                        if (filtered[start] > v) {
                            v = filtered[start];
                        }
                        if (--start < 0) {
                            start = 63;
                        }
                    }
                    highPeaks[highIndex] = v;
                    highIndex = nextIndex(highIndex, 24);
                }
            }
        }

	public final boolean processSample(short sample)
	{
        // The chosen mode writes outputSamples at or behind writeIndex; the shared edge logic
        // below always reads at readIndex.
        samples[writeIndex] = sample;
        if (mode == DecodeMode.NORMAL) {
            // Option 2 filters every sample in NORMAL mode; the other branch filters only while
            // decoding is active.
            if ((options & 2) == 2) {
                if ((options & 32) == 32) {
                    // All three coefficient sets drive the same eighth-order recursive filter: the
                    // nine newest inputs minus eight weighted past outputs. Option 32 selects this
                    // set; otherwise baud rate selects one of the other two.
                    filtered[writeIndex] =
                            0.000012254131636585 * samples[writeIndex] +
                                    0.000098033053092680 * samples[i1] +
                                    0.000343115685824380 * samples[i2] +
                                    0.000686231371648760 * samples[i3] +
                                    0.000857789214560950 * samples[i4] +
                                    0.000686231371648760 * samples[i5] +
                                    0.000343115685824380 * samples[i6] +
                                    0.000098033053092680 * samples[i7] +
                                    0.000012254131636585 * samples[i8] -
                                    (
                                            -5.082691067292929 * filtered[i1] +
                                                    11.671939441545106 * filtered[i2] -
                                                    15.716031988819847 * filtered[i3] +
                                                    13.515543856388458 * filtered[i4] -
                                                    7.579335682826081 * filtered[i5] +
                                                    2.700585579498258 * filtered[i6] -
                                                    0.557983022920296 * filtered[i7] +
                                                    0.051109942126294 * filtered[i8]
                                    );
                } else if (signalReader.getBaudRate() < 6000) {
                    filtered[writeIndex] =
                            0.0012213021905500000 * samples[writeIndex] +
                                    0.0097704175244030000 * samples[i1] +
                                    0.0341964613354110000 * samples[i2] +
                                    0.0683929226708210000 * samples[i3] +
                                    0.0854911533385270000 * samples[i4] +
                                    0.0683929226708210000 * samples[i5] +
                                    0.0341964613354110000 * samples[i6] +
                                    0.0097704175244030000 * samples[i7] +
                                    0.0012213021905500000 * samples[i8] -
                                    (
                                            -2.18280371723522 * filtered[i1] +
                                                    2.990304913083172 * filtered[i2] -
                                                    2.530910169286827 * filtered[i3] +
                                                    1.500195796490402 * filtered[i4] -
                                                    0.600903424979110 * filtered[i5] +
                                                    0.160374894400523 * filtered[i6] -
                                                    0.025450316727860 * filtered[i7] +
                                                    0.001845385035817 * filtered[i8]
                                    );

                } else // baud rate of 6000 and above
                {
                    filtered[writeIndex] =
                            0.0157904828941830000 * samples[writeIndex] +
                                    0.1263238631534630000 * samples[i1] +
                                    0.4421335210371210000 * samples[i2] +
                                    0.8842670420742420000 * samples[i3] +
                                    1.1053338025928020000 * samples[i4] +
                                    0.8842670420742420000 * samples[i5] +
                                    0.4421335210371210000 * samples[i6] +
                                    0.1263238631534630000 * samples[i7] +
                                    0.0157904828941830000 * samples[i8] -
                                    (
                                            0.703089537654633 * filtered[i1] +
                                                    1.260523059873258 * filtered[i2] +
                                                    0.553059169732008 * filtered[i3] +
                                                    0.392799319753115 * filtered[i4] +
                                                    0.098826343469480 * filtered[i5] +
                                                    0.030423827492119 * filtered[i6] +
                                                    0.003366207326548 * filtered[i7] +
                                                    0.000276155609659 * filtered[i8]
                                    );
                }
            } else {
                // Without option 2, filtering runs only while the decoder is past IDLE, the settle
                // period is running, or a sync retry is pending, and never with option 1. Idle
                // samples therefore reach the slicer unfiltered.
                if ((signalReader.getState() != BitDecoder.DecodeState.IDLE || settleCount > 0 || syncState != 0) && (options & 1) != 1) {
                    if ((options & 32) == 32) {
                        filtered[writeIndex] =
                                0.000012254131636585 * samples[writeIndex] +
                                        0.000098033053092680 * samples[i1] +
                                        0.000343115685824380 * samples[i2] +
                                        0.000686231371648760 * samples[i3] +
                                        0.000857789214560950 * samples[i4] +
                                        0.000686231371648760 * samples[i5] +
                                        0.000343115685824380 * samples[i6] +
                                        0.000098033053092680 * samples[i7] +
                                        0.000012254131636585 * samples[i8] -
                                        (
                                                -5.082691067292929 * filtered[i1] +
                                                        11.671939441545106 * filtered[i2] -
                                                        15.716031988819847 * filtered[i3] +
                                                        13.515543856388458 * filtered[i4] -
                                                        7.579335682826081 * filtered[i5] +
                                                        2.700585579498258 * filtered[i6] -
                                                        0.557983022920296 * filtered[i7] +
                                                        0.051109942126294 * filtered[i8]
                                        );
                    } else if (signalReader.getBaudRate() < 6000) {
                        filtered[writeIndex] =
                                0.0012213021905500000 * samples[writeIndex] +
                                        0.0097704175244030000 * samples[i1] +
                                        0.0341964613354110000 * samples[i2] +
                                        0.0683929226708210000 * samples[i3] +
                                        0.0854911533385270000 * samples[i4] +
                                        0.0683929226708210000 * samples[i5] +
                                        0.0341964613354110000 * samples[i6] +
                                        0.0097704175244030000 * samples[i7] +
                                        0.0012213021905500000 * samples[i8] -
                                        (
                                                -2.18280371723522 * filtered[i1] +
                                                        2.990304913083172 * filtered[i2] -
                                                        2.530910169286827 * filtered[i3] +
                                                        1.500195796490402 * filtered[i4] -
                                                        0.600903424979110 * filtered[i5] +
                                                        0.160374894400523 * filtered[i6] -
                                                        0.025450316727860 * filtered[i7] +
                                                        0.001845385035817 * filtered[i8]
                                        );
                    } else // baud rate of 6000 and above
                    {
                        filtered[writeIndex] =
                                0.0157904828941830000 * samples[writeIndex] +
                                        0.1263238631534630000 * samples[i1] +
                                        0.4421335210371210000 * samples[i2] +
                                        0.8842670420742420000 * samples[i3] +
                                        1.1053338025928020000 * samples[i4] +
                                        0.8842670420742420000 * samples[i5] +
                                        0.4421335210371210000 * samples[i6] +
                                        0.1263238631534630000 * samples[i7] +
                                        0.0157904828941830000 * samples[i8] -
                                        (
                                                0.703089537654633 * filtered[i1] +
                                                        1.260523059873258 * filtered[i2] +
                                                        0.553059169732008 * filtered[i3] +
                                                        0.392799319753115 * filtered[i4] +
                                                        0.098826343469480 * filtered[i5] +
                                                        0.030423827492119 * filtered[i6] +
                                                        0.003366207326548 * filtered[i7] +
                                                        0.000276155609659 * filtered[i8]
                                        );
                    }
                    // The settle period counts down only on filtered samples.
                    if (settleCount > 0) {
                        settleCount--;
                    }
                } else {
                    filtered[writeIndex] = samples[writeIndex]; // bypass DSP
                }
            }

            // Hysteresis example with thresholds of plus or minus 300: a filtered value of 150
            // copies the previous output, so noise inside the band causes no edges.
            if (filtered[writeIndex] >= highLevelThreshold) {
                outputSamples[writeIndex] = 32767;
            } else if (filtered[writeIndex] <= lowLevelThreshold) {
                outputSamples[writeIndex] = -32768;
            } else {
                outputSamples[writeIndex] = outputSamples[i1];
            }
            // Removes one-sample spikes. With low, high, low at i2, i1 and writeIndex, the middle
            // slot is set low, and the reverse pattern is set high.
            if (signalReader.getBaudRate() < 6000 && (options & 16) != 16) {
                if (outputSamples[i2] <= -32768 && outputSamples[i1] >= 32767 && outputSamples[writeIndex] <= -32768) {
                    outputSamples[i1] = -32768;
                } else if (outputSamples[i2] >= 32767 && outputSamples[i1] <= -32768 && outputSamples[writeIndex] >= 32767) {
                    outputSamples[i1] = 32767;
                }
            }
            // Below 5000 baud, a two-sample spike at i2 and i1 between opposite levels is
            // flattened the same way.
            if (signalReader.getBaudRate() < 5000) {
                if (outputSamples[i3] <= -32768 && outputSamples[i2] >= 32767 && outputSamples[i1] >= 32767 && outputSamples[writeIndex] <= -32768) {
                    outputSamples[i1] = -32768;
                    outputSamples[i2] = -32768;
                } else if (outputSamples[i3] >= 32767 && outputSamples[i2] <= -32768 && outputSamples[i1] <= -32768 && outputSamples[writeIndex] >= 32767) {
                    outputSamples[i1] = 32767;
                    outputSamples[i2] = 32767;
                }
            }
        } else if (mode == DecodeMode.MOTOROLA) {
            filtered[writeIndex] = samples[writeIndex]; // bypass DSP, for Motorola devices

            // A peak search runs only when the hold counter has expired.
            if (holdCounter == 0) {
                // Accepts a mark at i5 when it is the maximum of the eleven samples from i10 to
                // writeIndex, reaches at least 7000, and lies 14 or fewer, or 18 or more, samples
                // after the previous mark.
                if (
                        filtered[i5] >= filtered[i10] &&
                                filtered[i5] >= filtered[i9] &&
                                filtered[i5] >= filtered[i8] &&
                                filtered[i5] >= filtered[i7] &&
                                filtered[i5] >= filtered[i6] &&
                                filtered[i5] >= filtered[writeIndex] &&
                                filtered[i5] >= filtered[i1] &&
                                filtered[i5] >= filtered[i2] &&
                                filtered[i5] >= filtered[i3] &&
                                filtered[i5] >= filtered[i4] &&
                                filtered[i5] >= 7000 &&
                                (filtered[i5] > 0 || filtered[((writeIndex - 4) % 64 + 64) % 64] > 0) &&
                                (sampleCount - lastMark <= 14 || sampleCount - lastMark >= 18)) {
                    // Each accepted peak flips the level relative to the slot before it, so one
                    // peak becomes one edge.
                    if (outputSamples[((writeIndex - 6) % 64 + 64) % 64] >= 0) {
                        outputSamples[i5] = -32768;
                    } else {
                        outputSamples[i5] = 32767;
                    }
                    holdCounter = 7;
                    lastMark = sampleCount;
                } else {
                    // With no peak, the level at i5 continues from the preceding slot.
                    outputSamples[i5] = outputSamples[((writeIndex - 6) % 64 + 64) % 64];
                }
            } else {
                outputSamples[i5] = outputSamples[((writeIndex - 6) % 64 + 64) % 64];
                if (holdCounter > 0) {
                    holdCounter--;
                }
            }
        } else if (mode == DecodeMode.NexusOneWithOldSwiper) {
            // Spike removal runs on the raw copy before filtering, for the same patterns as the
            // NORMAL-mode output spike removal.
            rawSamples[writeIndex] = samples[writeIndex]; // bypass DSP

            if (rawSamples[i2] <= -32768 && rawSamples[i1] >= 32767 && rawSamples[writeIndex] <= -32768) {
                rawSamples[i1] = -32768;
            } else if (rawSamples[i2] >= 32767 && rawSamples[i1] <= -32768 && rawSamples[writeIndex] >= 32767) {
                rawSamples[i1] = 32767;
            }

            if (rawSamples[i3] <= -32768 && rawSamples[i2] >= 32767 && rawSamples[i1] >= 32767 && rawSamples[writeIndex] <= -32768) {
                rawSamples[i1] = -32768;
                rawSamples[i2] = -32768;
            } else if (rawSamples[i3] >= 32767 && rawSamples[i2] <= -32768 && rawSamples[i1] <= -32768 && rawSamples[writeIndex] >= 32767) {
                rawSamples[i1] = 32767;
                rawSamples[i2] = 32767;
            }

            // The filter runs three slots back at i3. The spike pass above can still rewrite i1
            // and i2, so only from i3 backwards are raw values final.
            filtered[i3] =
                    0.0012213021905500000 * rawSamples[i3] +
                            0.0097704175244030000 * rawSamples[i4] +
                            0.0341964613354110000 * rawSamples[i5] +
                            0.0683929226708210000 * rawSamples[i6] +
                            0.0854911533385270000 * rawSamples[i7] +
                            0.0683929226708210000 * rawSamples[i8] +
                            0.0341964613354110000 * rawSamples[i9] +
                            0.0097704175244030000 * rawSamples[i10] +
                            0.0012213021905500000 * rawSamples[i11] -
                            (
                                    -2.18280371723522 * filtered[i4] +
                                            2.990304913083172 * filtered[i5] -
                                            2.530910169286827 * filtered[i6] +
                                            1.500195796490402 * filtered[i7] -
                                            0.600903424979110 * filtered[i8] +
                                            0.160374894400523 * filtered[i9] -
                                            0.025450316727860 * filtered[i10] +
                                            0.001845385035817 * filtered[i11]
                            );

            // Slicing and output spike removal also run three slots late, at i3 to i6.
            if (filtered[i3] >= highLevelThreshold) {
                outputSamples[i3] = 32767;
            } else if (filtered[i3] <= lowLevelThreshold) {
                outputSamples[i3] = -32768;
            } else {
                outputSamples[i3] = outputSamples[i4];
            }

            if (outputSamples[i5] <= -32768 && outputSamples[i4] >= 32767 && outputSamples[i3] <= -32768) {
                outputSamples[i4] = -32768;
            } else if (outputSamples[i5] >= 32767 && outputSamples[i4] <= -32768 && outputSamples[i3] >= 32767) {
                outputSamples[i4] = 32767;
            }

            if (outputSamples[i6] <= -32768 && outputSamples[i5] >= 32767 && outputSamples[i4] >= 32767 && outputSamples[i3] <= -32768) {
                outputSamples[i4] = -32768;
                outputSamples[i5] = -32768;
            } else if (outputSamples[i6] >= 32767 && outputSamples[i5] <= -32768 && outputSamples[i4] <= -32768 && outputSamples[i3] >= 32767) {
                outputSamples[i4] = 32767;
                outputSamples[i5] = 32767;
            }
        } else if (mode == DecodeMode.DiffNew2K) {
            filtered[writeIndex] = 0.000056153572214000 * samples[writeIndex] + 0.000449228577710000 * samples[i1] + 0.001572300021984000 * samples[i2] + 0.003144600043967000 * samples[i3] + 0.003930750054959000 * samples[i4] + 0.003144600043967000 * samples[i5] + 0.001572300021984000 * samples[i6] + 0.000449228577710000 * samples[i7] + 0.000056153572214000 * samples[i8] -
                    (-4.355808286466951 * filtered[i1] + 8.818291617321238 * filtered[i2] - 10.652441899879769 * filtered[i3] + 8.326165573036315 * filtered[i4] - 4.286901445233071 * filtered[i5] + 1.414001912920507 * filtered[i6] - 0.272318832763285 * filtered[i7] + 0.023386675551722 * filtered[i8]);
            // The slope is the filtered value now minus the value two samples earlier (three in
            // DiffNew4K), truncated to int.
            diffInt[writeIndex] = (int) (filtered[writeIndex] - filtered[i2]);
            absDiffInt[writeIndex] = Math.abs(diffInt[writeIndex]);

            diffIntPeak[i5] = 0;
            if (diffIntPeakHoldCounter == 0) {
                // Marks i5 as a peak when its slope magnitude is at least 100 and is no smaller
                // than each of the compared neighbours. A peak then blocks new peaks for 8 samples
                // (4 in DiffNew4K).
                if (
                        absDiffInt[i5] >= 100 && absDiffInt[i5] - absDiffInt[i8] >= 0 && absDiffInt[i5] - absDiffInt[i9] >= 0 && absDiffInt[i5] - absDiffInt[i10] >= 0 && absDiffInt[i5] - absDiffInt[i2] >= 0 && absDiffInt[i5] - absDiffInt[i1] >= 0 && absDiffInt[i5] - absDiffInt[writeIndex] >= 0
                ) {
                    diffIntPeak[i5] = 1;
                    diffIntPeakHoldCounter = 8;
                }
            }
            if (diffIntPeakHoldCounter > 0) {
                diffIntPeakHoldCounter--;
            }
            diffIntMax[i5] = diffIntPeak[i5] * diffInt[i5];

            // Clears the slot read one sample earlier. diffIntMaxTemp is written only at peaks, so
            // this keeps stale peaks from being read again after the ring wraps.
            diffIntMaxTemp[((writeIndex - 31) % 64 + 64) % 64] = 0;

            // Measured before any peak in this sample updates lastPeakTime.
            peakInterval = sampleCount - lastPeakTime;

            // A same-sign peak within 30 samples zeroes the earlier one, so only the latest of a
            // close run survives. Example: positive peaks at samples 100 and 120 leave only the
            // one at 120, while a negative peak at 120 leaves both.
            if (diffIntMax[i5] > 0) {
                diffIntMaxTemp[i5] = diffIntMax[i5];
                if (lastPeakMax > 0 && peakInterval <= 30) {
                    diffIntMaxTemp[lastPeakIndex] = 0;
                }
                lastPeakMax = diffIntMaxTemp[i5];
                lastPeakIndex = i5;
                lastPeakTime = sampleCount;
            } else if (diffIntMax[i5] < 0) {
                diffIntMaxTemp[i5] = diffIntMax[i5];
                if (lastPeakMax < 0 && peakInterval <= 30) {
                    diffIntMaxTemp[lastPeakIndex] = 0;
                }
                lastPeakMax = diffIntMaxTemp[i5];
                lastPeakIndex = i5;
                lastPeakTime = sampleCount;
            }

            // After more than 30 quiet samples, no earlier peak is eligible for cancelling.
            if (peakInterval > 30) {
                lastPeakMax = 0;
            }

            // Reads peaks 30 slots back, 25 samples after they were stored at i5, giving the
            // cancelling rule time to act. A positive peak switches the output high, a negative
            // one low, and no peak holds the level.
            if (diffIntMaxTemp[((writeIndex - 30) % 64 + 64) % 64] > 0) {
                outputSamples[writeIndex] = 32767;
            } else if (diffIntMaxTemp[((writeIndex - 30) % 64 + 64) % 64] < 0) {
                outputSamples[writeIndex] = -32768;
            } else {
                outputSamples[writeIndex] = outputSamples[i1];
            }
        } else if (mode == DecodeMode.DiffNew4K) {
            filtered[writeIndex] = 0.000189134728832 * samples[writeIndex] + 0.001513077830660 * samples[i1] + 0.005295772407309 * samples[i2] + 0.010591544814617 * samples[i3] + 0.013239431018271 * samples[i4] + 0.010591544814617 * samples[i5] + 0.005295772407309 * samples[i6] + 0.001513077830660 * samples[i7] + 0.000189134728832 * samples[i8] -
                    (-3.630227895916819 * filtered[i1] + 6.428098786417692 * filtered[i2] - 6.942983628806667 * filtered[i3] + 4.932067023910494 * filtered[i4] - 2.335152309910459 * filtered[i5] + 0.715004275771348 * filtered[i6] - 0.128800362342363 * filtered[i7] + 0.010412601457880 * filtered[i8]);
            diffInt[writeIndex] = (int) (filtered[writeIndex] - filtered[i3]);
            absDiffInt[writeIndex] = Math.abs(diffInt[writeIndex]);

            diffIntPeak[i5] = 0;
            if (diffIntPeakHoldCounter == 0) {
                if (
                        absDiffInt[i5] >= 100 && absDiffInt[i5] - absDiffInt[i7] >= 0 && absDiffInt[i5] - absDiffInt[i8] >= 0 && absDiffInt[i5] - absDiffInt[i3] >= 0 && absDiffInt[i5] - absDiffInt[i2] >= 0
                ) {
                    diffIntPeak[i5] = 1;
                    diffIntPeakHoldCounter = 4;
                }
            }
            if (diffIntPeakHoldCounter > 0) {
                diffIntPeakHoldCounter--;
            }
            diffIntMax[i5] = diffIntPeak[i5] * diffInt[i5];

            diffIntMaxTemp[((writeIndex - 31) % 64 + 64) % 64] = 0;

            peakInterval = sampleCount - lastPeakTime;

            if (diffIntMax[i5] > 0) {
                diffIntMaxTemp[i5] = diffIntMax[i5];
                if (lastPeakMax > 0 && peakInterval <= 30) {
                    diffIntMaxTemp[lastPeakIndex] = 0;
                }
                lastPeakMax = diffIntMaxTemp[i5];
                lastPeakIndex = i5;
                lastPeakTime = sampleCount;
            } else if (diffIntMax[i5] < 0) {
                diffIntMaxTemp[i5] = diffIntMax[i5];
                if (lastPeakMax < 0 && peakInterval <= 30) {
                    diffIntMaxTemp[lastPeakIndex] = 0;
                }
                lastPeakMax = diffIntMaxTemp[i5];
                lastPeakIndex = i5;
                lastPeakTime = sampleCount;
            }

            if (peakInterval > 30) {
                lastPeakMax = 0;
            }

            if (diffIntMaxTemp[((writeIndex - 30) % 64 + 64) % 64] > 0) {
                outputSamples[writeIndex] = 32767;
            } else if (diffIntMaxTemp[((writeIndex - 30) % 64 + 64) % 64] < 0) {
                outputSamples[writeIndex] = -32768;
            } else {
                outputSamples[writeIndex] = outputSamples[i1];
            }
        }

		//check signs of current and previous samples to find the edge
		if (outputSamples[readIndex] > outputSamples[ii2])
			currentEdge = EdgeType.RAISING; else if (outputSamples[readIndex] < outputSamples[ii2])
			currentEdge = EdgeType.FALLING; else
			currentEdge = EdgeType.NO_EDGE;

		//detect EdgeType
		if ( (currentEdge == EdgeType.RAISING && previousEdge == EdgeType.FALLING)
				|| (currentEdge == EdgeType.FALLING && previousEdge == EdgeType.RAISING) )
		{
			
			//calculate EdgeType distance
			edgeInterval = (int) (sampleCount - this.lastEdgeTime);
			// Reached only for an edge opposite in direction to the previous one; edgeInterval is
			// the number of samples since that edge. Clearing stateCounter restarts the silence
			// timeout below.
			stateCounter = 0;

				if (signalReader.getState() == BitDecoder.DecodeState.IDLE)
				{
					// Two consecutive half-bit pulses that add up to about one bit begin a
					// preamble. Thresholds and the length window start fresh so that only preamble
					// pulses feed them.
					if (isWithinOneRange(edgeInterval + previousInterval)
						&& isWithinZeroRange(edgeInterval)
						&& isWithinZeroRange(previousInterval))
					{
						signalReader.setState(BitDecoder.DecodeState.PREAMBLE);
						preambleCount = 0;
						resetThresholds(true);
						resetLengthHistory();
						// Keeps NORMAL-mode filtering running for 150 filtered samples even if the
						// state drops to IDLE.
						settleCount = 150;
					}
					else
					{
						// The gap pair does not look like preamble, so decoding stays idle and
						// thresholds return to plus or minus 300.
						signalReader.setState(BitDecoder.DecodeState.IDLE);
						resetThresholds(false);
					}
				}
				else if (signalReader.getState() == BitDecoder.DecodeState.PREAMBLE)
				{
					// DATA starts on a half-bit pulse followed by a one-bit pulse, totalling 1.25
					// to 1.75 bits. This also needs 48 counted preamble pulses with an average
					// length within the two-fifths to three-fifths bit bounds, or a pending sync
					// retry.
					if (    ((edgeInterval + previousInterval >= signalReader.getOneAndQuarterBit() && edgeInterval + previousInterval <= signalReader.getOneAndThreeQuartersBit())
					&& isWithinOneRange(edgeInterval)
					&& isWithinZeroRange(previousInterval))
					&&    (   (preambleCount >= 48 && (averageLength >= signalReader.getTwoFifthsBit() && averageLength <= signalReader.getThreeFifthsBit()))
					|| (syncState == 2 && extraTry > 0)))
					{
						// The first data symbol is read against a reference of 1.
						pendingBit = 1;
						signalReader.setState(BitDecoder.DecodeState.DATA);
						updateThresholds();
						// Empties the edge ring so DATA decoding sees only gaps measured from here
						// on.
						for (int i = 0; i < 20; i++) {
							edge[i] = 0;
						}
						edgeName = edgeReadIndex = 0;
						// Each DATA entry moves syncState from 1 to 2, then spends one extraTry;
						// with no retries left, syncState returns to 0.
						if (syncState == 1) {
							syncState = 2;
						}
						if (extraTry > 0) {
							extraTry--;
						} else {
							syncState = 0;
						}
					}
					else if (isWithinOneRange(edgeInterval + previousInterval))
					{
						// One more pair adding up to one bit lengthens the preamble, feeding peak
						// tracking and the length window.
						preambleCount++;
						EdgeType m = currentEdge;
						trackEdgePeaks();
						// Recomputes thresholds whenever an edge finds the high-peak ring index at
						// 21.
						if (highIndex == 21)
						{
							updateThresholds();
						}

						// =================================================================
						// measure pulse length (in number of samples)
						// =================================================================
						int intervalV;
						int halfBitValue, doublebitValue;

						intervalV = edgeInterval;
						// Sets the accepted pulse length. With 20 samples per bit, the low bound
						// is (int)(7.0) = 7 and the upper bound (int)(13.0) = 13, raised to 20 + 2
						// = 22. This gives a range of 7 to 22.
						halfBitValue = (int)(signalReader.getSamplesPerBit() * 0.7 / 2);
						doublebitValue = (int)(signalReader.getSamplesPerBit() * 1.3 / 2);
						if (halfBitValue > (int)signalReader.getSamplesPerBit() - 2)
						{
							halfBitValue = (int)signalReader.getSamplesPerBit() - 2;
						}
						if (doublebitValue < (int)signalReader.getSamplesPerBit() + 2)
						{
							doublebitValue = (int)signalReader.getSamplesPerBit() + 2;
						}
						// An out-of-range pulse enters as 9999, which pushes the average far out
						// of bounds. For example, 47 pulses of 10 plus one of 9999 average about
						// 218, blocking DATA until it leaves the 48-entry window.
						if (intervalV < halfBitValue || intervalV > doublebitValue)
						{
							intervalV = 9999;
						}
						plSum -= pl[pli];						// subtract the oldest sample
						plSum += intervalV;					// add the newest sample
						pl[pli] = intervalV;					// replace the oldest sample with the new sample
						averageLength = plSum / 48.;			// divided by the window size

						pli = nextIndex(pli, 48);
						// =================================================================
					}
					else
					{
						// A pair that is not about one bit long breaks the preamble.
						signalReader.setState(BitDecoder.DecodeState.IDLE);
						resetThresholds(false);
					}
				}
				else if (signalReader.getState() == BitDecoder.DecodeState.DATA) // DATA packet is expected
				{
					// Stores the gap and picks the four consecutive gaps from the first unconsumed
					// slot.
					edge[edgeName] = edgeInterval;
					edgei = edgeReadIndex;
					edgej = nextIndex(edgei, 20);
					edgek = nextIndex(edgej, 20);
					edgel = nextIndex(edgek, 20);
					// Counts the gaps stored before the current slot, wrapping at 20. For example,
					// edgeName 3 with edgei 18 gives 3 + 20 - 18 = 5.
					if (edgeName < edgei) {
						edgecount = edgeName + 20 - edgei;
					} else {
						edgecount = edgeName - edgei;
					}

					// Decoding waits for five gaps of look-ahead. Symbol 0 is two half-bit gaps
					// and symbol 1 is one full-bit gap. The rules try the two-bit groups first: 0
					// 0, then short-short-long as 0 1, long-short-short as 1 0, and long-long as 1
					// 1. With 20 samples per bit, short is 4 to 16 samples and long is 14 to 26.
					if (edgecount >= 5) {
						if (isWithinSyncRange(edge[edgei] + edge[edgej] + edge[edgek] + edge[edgel])) {
							appendBit(0);
							appendBit(0);
						} else if (isWithinSyncRange(edge[edgei] + edge[edgej] + edge[edgek])
								&& isWithinRatio(edge[edgei], 0.2, 0.8)
								&& isWithinRatio(edge[edgej], 0.2, 0.8)
								&& isWithinRatio(edge[edgek], 0.7, 1.3)) {
							appendBit(0);
							appendBit(1);
						} else if (isWithinSyncRange(edge[edgei] + edge[edgej] + edge[edgek])
								&& isWithinRatio(edge[edgei], 0.7, 1.3)
								&& isWithinRatio(edge[edgej], 0.2, 0.8)
								&& isWithinRatio(edge[edgek], 0.2, 0.8)) {
							appendBit(1);
							appendBit(0);
						} else if (isWithinSyncRange(edge[edgei] + edge[edgej])
								&& isWithinRatio(edge[edgei], 0.7, 1.3)
								&& isWithinRatio(edge[edgej], 0.7, 1.3)) {
							appendBit(1);
							appendBit(1);
						} else if (isWithinOneRange(edge[edgei] + edge[edgej])) {
							// When no two-bit group fits, the decoder falls back to single
							// symbols. These fallbacks also accept a long gap of up to two bits.
							appendBit(0);
						} else if (isWithinOneRange(edge[edgei])) {
							appendBit(1);
						} else if (isWithinRatio(edge[edgei], 0.75, 2)) {
							appendBit(1);
						} else if (isWithinOneRange(edge[edgej] + edge[edgek])) {
							// Treats the first gap as a 1 and checks whether the next two gaps
							// form a 0 pair.
							appendBit(1);
							appendBit(0);
						} else if (isWithinRatio(edge[edgej], 0.75, 2)) {
							appendBit(1);
							appendBit(1);
						} else {
							// No pattern fits the gaps, so the frame is abandoned.
							signalReader.setState(BitDecoder.DecodeState.IDLE);
							resetThresholds(false);
						}
					}

					// Advances the write slot whether or not symbols were consumed.
					edgeName = nextIndex(edgeName, 20);

					EdgeType m = currentEdge;
					// Extremes keep updating in DATA so the thresholds follow the signal level.
					trackEdgePeaks();
					if (highIndex == 21)
					{
						updateThresholds();
					}
				}

			// The current edge becomes the reference for the next gap.
			this.lastEdgeTime = sampleCount;
			previousEdge = currentEdge;
			previousInterval = edgeInterval;
		}
		else if (currentEdge != EdgeType.NO_EDGE && previousEdge == EdgeType.NO_EDGE)
		{
			// First edge after start: there is no earlier opposite edge to measure from, so only
			// its time is recorded.
			this.lastEdgeTime = sampleCount;
			previousEdge = currentEdge;
			previousInterval = 99999;
			signalReader.setState(BitDecoder.DecodeState.IDLE);
			resetThresholds(false);
		}

		stateCounter++;
		// No alternating edge for more than six bits means the signal has ended; decoding returns
		// to IDLE.
		if (stateCounter > signalReader.getSixBit())        // if no edge for a period of time
		{
			stateCounter = 0;
			signalReader.setState(BitDecoder.DecodeState.IDLE);
			resetThresholds(false);
		}

		// Shifts the history so each iN again points N slots behind the advanced writeIndex,
		// matching what snapshotIndices computes.
		i11 = i10;
		i10 = i9;
		i9 = i8;
		i8 = i7;
		i7 = i6;
		i6 = i5;
		i5 = i4;
		i4 = i3;
		i3 = i2;
		i2 = i1;
		i1 = writeIndex;
		writeIndex++;
		if (writeIndex >= 64)
			writeIndex = 0;

		// ii2 must take readIndex before the increment so that it stays one slot behind.
		ii2 = readIndex;
		readIndex++;
		if (readIndex >= 64)
			readIndex = 0;

		sampleCount++;
        // Signals the caller to collect a frame through getOutput.
        return signalReader.isFrameReady();
    }

        public final byte[] getOutput()
        {
            // Hands over whatever frame signalReader has assembled.
            return signalReader.takeFrame();
        }

        /**
         * Increments index and wraps to 0 at size, so the result stays in 0..size-1.
         */
        private static int nextIndex (int index, int size) {
            index++;
            if (index >= size) {
                index = 0;
            }
            return index;
        }

        /**
         * Bounds are fractions of samples per bit. With 20 samples per bit, 0.2 to 0.8 accepts 4
         * to 16 and 0.7 to 1.3 accepts 14 to 26.
         */
        private boolean isWithinRatio(double value, double min, double max) {
            return value >= signalReader.getSamplesPerBit() * min && value <= signalReader.getSamplesPerBit() * max;
        }

        /**
         * Accepts values between the decoder's three-quarter-bit and one-and-a-quarter-bit bounds.
         */
        private boolean isWithinOneRange(double value) {
            return value >= signalReader.getThreeQuartersBit() && value <= signalReader.getOneAndQuarterBit();
        }

        /**
         * Accepts values between the quarter-bit and three-quarter-bit bounds.
         */
        private boolean isWithinZeroRange(double value) {
            return value >= signalReader.getQuarterBit() && value <= signalReader.getThreeQuartersBit();
        }

        /**
         * Accepts values between the one-and-three-quarter-bit and two-and-a-quarter-bit bounds.
         */
        private boolean isWithinSyncRange(double value) {
            return value >= signalReader.getOneAndThreeQuartersBit() && value <= signalReader.getTwoAndQuarterBit();
        }

    /**
     * Differential output. Symbol 0 repeats pendingBit and consumes two gaps; symbol 1 writes the
     * opposite bit, makes it the new reference and consumes one gap. For example, from pendingBit
     * 1, symbols 0, 1, 1 write 1, 0, 1.
     */
    private void appendBit(int bit) {
        if (bit == 0) {
            lastBit = pendingBit;
            signalReader.writeBit(lastBit);
            edgeReadIndex = nextIndex(edgeReadIndex, 20);
            edgeReadIndex = nextIndex(edgeReadIndex, 20);
        } else if (bit == 1) {
            // Flips 0 and 1; the unset marker 2 stays 2.
            lastBit = (pendingBit == 0 ? (byte) 1 : (pendingBit == 1 ? (byte) 0 : 2));
            signalReader.writeBit(lastBit);
            pendingBit = lastBit;
            edgeReadIndex = nextIndex(edgeReadIndex, 20);
        }
    }

}
