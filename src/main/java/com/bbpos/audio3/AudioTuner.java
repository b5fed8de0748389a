/*
 * Tunes the audio link to a reader by holding one process-wide set of transmit settings in static
 * fields: polarity, sample rate, level, retry count, gain, bias, block size, extended flag, frame
 * mode and offset, and tone value. The static initializer, reset and calibrate seed those fields
 * from per-model lookup tables keyed on Build.MODEL and Build.MANUFACTURER. calibrate then
 * searches the settings space. For each candidate it applies the values, plays a tone and blocks
 * in waitForResponses until another thread reports five acknowledgements through signalResult, and
 * it tells the listener about progress, interruption, lack of support or an encrypted settings
 * string. applyConfig takes such a string back and installs its values. cancel, signalResult and
 * the busy, cancelled and configured flags are the state shared between the calibrating thread and
 * its callers.
 */
package com.bbpos.audio3;

import android.os.Build;

import com.bbpos.audio3.ReaderCallback.ErrorCode;
import com.bbpos.audio3.ReaderCallback.ReaderInfo;
import com.bbpos.audio3.ReaderCallback.ReaderType;
import com.bbpos.audio3.ToneFrame.FrameMode;
import com.bbpos.audio3.ToneFrame.ToneKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Every member is static, so there is one live configuration per process. calibrate, applyConfig,
 * reset and restoreSettings overwrite it in place, and they always change these fields before
 * calling prepareTransmit or playTone, so those calls run with whichever values are current at
 * that moment.
 */
final class AudioTuner {
    /**
     * Derived from isExtended and blockSize. Bit 0 is set when extended, 0x02 marks a 2000 block,
     * 0x10 marks any size other than 2000 or 4000, and 4000 adds neither. So a non-extended 4000
     * gives 0x00 and an extended 7350 gives 0x11. It is recomputed by updateModeByte, the static
     * initializer and reset whenever either input changes.
     */
    protected static byte modeByte;
    /**
     * Carries the outcome of the latest acknowledgement. signalResult sets it together with
     * ackPending under lock, and waitForAck clears both when it takes the value.
     */
    private static boolean ackReceived;
    /**
     * Set by signalResult under lock when an acknowledgement is waiting to be taken by waitForAck.
     */
    private static boolean ackPending;
    private static boolean paused;
    /**
     * Filled in the static initializer with 254 entries, each holding its index plus one, so the
     * values run 1, 2, ..., 254.
     */
    private static byte[] sequenceTable;
    /**
     * The first field of the settings string. calibrate's search always sets it false, and
     * applyConfig accepts only 0 or 1 for it.
     */
    protected static boolean reversePolarity;
    /**
     * The saved* fields hold the last settings accepted by calibrate or applyConfig. calibrate
     * writes them only on its final success path, and applyConfig writes them together with the
     * live values.
     */
    private static boolean savedReversePolarity;
    /**
     * Always 3000 or 11025 when set by selectSampleRate or calibrate. calibrate tries 3000 first
     * and 11025 in its rate phase. applyConfig stores whatever double the string holds.
     */
    protected static double sampleRate;
    private static double savedSampleRate;
    /**
     * Index 0 or 1, from getRateIndex or rateTable. calibrate pairs it with sampleRate 11025 in
     * its rate phase and resets it to 0 when that phase fails.
     */
    protected static int levelIndex;
    private static int savedLevelIndex;
    /**
     * Set to 0 by the static initializer. calibrate, reset, applyConfig and restoreSettings leave
     * it unchanged.
     */
    protected static int level2;
    /**
     * Candidate values for isExtended in calibrate's search. Index 1, the value true, is tried
     * only when isMotorolaOrZte is set.
     */
    private static final boolean[] flagTable;
    /**
     * Candidate toneIndex values, tried 6 first and then 1. These are the same two values that
     * getToneIndex returns.
     */
    private static final int[] toneRepeats;
    /**
     * Candidate gainIndex values for calibrate's gain and bias phases. getTrimLevel can also
     * return 75 or 100, but calibrate never tries those.
     */
    private static final int[] levelTable;
    /**
     * Candidate biasIndex values. The third gain and bias phase pairs them by index with
     * levelTable, so both tables must keep the same length.
     */
    private static final int[] biasTable;
    /**
     * Candidate levelIndex values, tried only at sample rate 11025.
     */
    private static final int[] rateTable;
    protected static int biasIndex;
    protected static int gainIndex;
    /**
     * Per-model value from getGainLevel: 0, 1, 2, 3, 4, 5, 6 or 8. calibrate walks it through 0, 2
     * and 4 in both of its retry loops and writes the final value as the second field of the
     * settings string.
     */
    protected static int retryCount;
    private static int savedRetryCount;
    /**
     * 2000, 4000 or 7350 from getBlockSize. It drives modeByte, and calibrate keeps the 2K or 4K
     * variant of the DiffNew frame modes in step with it.
     */
    protected static int blockSize;
    /**
     * Per-model default from isLegacyModel. calibrate's search sets it false, and applyConfig also
     * clears it, because the settings string has no field for it.
     */
    protected static boolean isLegacyDevice;
    private static boolean savedLegacyDevice;
    /**
     * Set true after calibrate builds a settings string or applyConfig succeeds. While true, the
     * next calibrate first puts the per-model defaults back and plays a tone before probing.
     */
    private static boolean configured;
    private static int savedBiasIndex;
    private static int savedGainIndex;
    private static int savedBlockSize;
    /**
     * Set true at the start of calibrate. Every return path in calibrate sets it false before
     * notifying the listener.
     */
    protected static boolean busy;
    /**
     * The collaborators modem, tracker, recorder and listener are dereferenced without null checks
     * by calibrate, applyConfig, reset and the wait helpers. They must be assigned before any of
     * those run.
     */
    protected static AudioPlayer modem;
    protected static AudioDataSender tracker;
    protected static ChannelMode recorder;
    protected static ReaderCallback listener;
    /**
     * Empty after reset or when calibrate finds that the entry settings already answer. Otherwise
     * it holds the encrypted string from calibrate or the string given to applyConfig.
     */
    protected static String resultString;
    /**
     * Chooses getGainLevel's result for unlisted models: 2 when true and 0 when false.
     */
    private static boolean fallbackEnabled;
    /**
     * Cleared when calibrate starts. calibrate checks it only at the top of its search loop, where
     * a set flag ends the loop early.
     */
    private static boolean aborted;
    private static boolean forceRetry;
    /**
     * Set once in the static initializer from Build.MANUFACTURER. When true, calibrate decodes
     * each failed recording against three extra frame layouts, which makes each search step count
     * four progress ticks.
     */
    private static boolean isSony;
    /**
     * Compares the manufacturer, ignoring case, against three names. When true it enables the
     * extended-flag pass of calibrate's search and doubles that loop's step count.
     */
    private static boolean isMotorolaOrZte;
    /**
     * Per-model flag from isSpecialModel. Together with blockSize it selects modeByte.
     */
    private static boolean isExtended;
    private static boolean savedExtended;
    /**
     * Set by cancel from another thread and polled by calibrate between steps. calibrate clears it
     * on entry, so a cancel issued before calibrate starts has no effect on that run.
     */
    private static boolean cancelled;
    /**
     * NORMAL, DiffNew2K or DiffNew4K. calibrate switches DiffNew2K and DiffNew4K together with
     * block sizes 2000 and 4000, and uses NORMAL when it tries 7350.
     */
    protected static FrameMode frameMode;
    private static FrameMode savedFrameMode;
    /**
     * Offset paired with frameMode. The per-model value is 0, 32, 34 or 46, while calibrate tries
     * only 0 and 34.
     */
    protected static int frameOffset;
    private static int savedFrameOffset;
    /**
     * Holds 6 or 1, the two values in toneRepeats. It comes from getToneIndex or from calibrate's
     * search.
     */
    protected static int toneIndex;
    private static int savedToneIndex;
    /**
     * Monitor that waitForAck waits on and signalResult notifies. It carries no data; the result
     * travels in ackReceived.
     */
    private static final Object lock = new Object();
    static {
        // This is assigned before the per-model lookups below because getGainLevel reads it. If it
        // were set later, getGainLevel would see the default false and return 0 instead of 2 for
        // every unlisted model.
        fallbackEnabled = true;
        busy = false;
        configured = false;
        resultString = "";
        aborted = false;
        forceRetry = false;
        // The manufacturer flags are computed once here. reset and calibrate do not recompute
        // them.
        isSony = Build.MANUFACTURER.equalsIgnoreCase("SONY");
        isMotorolaOrZte = Build.MANUFACTURER
                .equalsIgnoreCase("MOTOROLA")
                || Build.MANUFACTURER.equalsIgnoreCase("COOLPAD")
                || Build.MANUFACTURER.equalsIgnoreCase("ZTE");
        // 0xfe gives 254 entries.
        sequenceTable = new byte[0xfe];
        for (int i = 0; i < sequenceTable.length; i++) {
            sequenceTable[i] = (byte) (i + 0x01);
        }
        reversePolarity = false;
        // reset and calibrate repeat these same per-model calls. Adding a setting means adding its
        // lookup to all three places so they stay in step.
        sampleRate = selectSampleRate(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        levelIndex = getRateIndex(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        level2 = 0;
        // The candidate tables are assigned after the lookups above. Those lookup methods read
        // none of these tables, so assigning the tables later does not change their results.
        flagTable = new boolean[] { false, true };
        toneRepeats = new int[] { 6, 1 };
        levelTable = new int[] { 16, 25, 50 };
        biasTable = new int[] { 1, 25, 50 };
        rateTable = new int[] { 0, 1 };
        retryCount = getGainLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        isLegacyDevice = isLegacyModel(android.os.Build.MODEL);
        gainIndex = getTrimLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        biasIndex = getBiasLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        blockSize = getBlockSize(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        isExtended = isSpecialModel(android.os.Build.MODEL);
        frameMode = getFrameMode(android.os.Build.MODEL);
        frameOffset = getFrameOffset(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        toneIndex = getToneIndex(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        // Same mapping as updateModeByte, written out inline. For example, a model with isExtended
        // false and blockSize 7350 starts with modeByte 0x10.
        if (isExtended) {
            if (blockSize == 2000) {
                modeByte = 0x03;
            } else if (blockSize == 4000) {
                modeByte = 0x01;
            } else {
                modeByte = 0x11;
            }
        } else {
            if (blockSize == 2000) {
                modeByte = 0x02;
            } else if (blockSize == 4000) {
                modeByte = 0x00;
            } else {
                modeByte = 0x10;
            }
        }
    }

    /**
     * Case-insensitive maker check, then a case-sensitive substring match on the model, then three
     * exact model strings are excluded, ignoring case. A model that contains one of the excluded
     * strings plus extra characters is not equal to it, so it still returns true.
     */
    private static boolean isGalaxyS3(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Samsung")) {
            if (model.contains("GT-I9300") || model.contains("GT-I9305")
                    || model.contains("SHV-E210") || model.contains("SGH-T999")
                    || model.contains("SGH-I747")
                    || model.contains("SCH-R530") || model.contains("SCH-I535")
                    || model.contains("SPH-L710")
                    || model.contains("GT-I9308")
                    || model.contains("SCH-I939")
                    || model.contains("SGH-N064")
                    || model.contains("SC-06D")
                    || model.contains("SGH-N035") || model.contains("SC-03E")
                    || model.contains("SCH-J021")
                    || model.contains("SCL21")) {
                if (!model.equalsIgnoreCase("GT-I9308")
                        && !model.equalsIgnoreCase("GT-I9300")
                        && !model.equalsIgnoreCase("GT-I9300I")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Substring test, so any model containing the fragment matches once the maker check passes.
     */
    private static boolean isGalaxyS5(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Samsung")) {
            if (model.contains("SM-G900")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any of three case-sensitive substrings matches once the maker check passes.
     */
    private static boolean isGalaxyTab10(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Samsung")) {
            if (model.contains("GT-P7500")
                    || model.contains("GT-P7510")
                    || model.contains("SCH-I905")
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on four case-sensitive substrings, with the same case-insensitive maker check as the
     * other helpers.
     */
    private static boolean isGalaxyTab2(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Samsung")) {
            if (model.contains("GT-P5100") || model.contains("GT-P5110") || model.contains("GT-P5113") || model.contains("SCH-I915")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fragment is short and unanchored, so any model of that maker that contains it anywhere
     * matches.
     */
    private static boolean isGalaxyNote3(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Samsung")) {
            if (model.contains("N900")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring test on a single fragment, after the maker check.
     */
    private static boolean isGalaxyNote4(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Samsung")) {
            if (model.contains("SM-N910")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring test on a single fragment, after the maker check.
     */
    private static boolean isGalaxyS6Edge(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Samsung")) {
            if (model.contains("SM-G928")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on case-sensitive substrings. isSonyXperiaZ2, by contrast, requires an exact model
     * name compared without case.
     */
    private static boolean isSonyXperiaZ(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Sony")) {
            if (model.contains("C6902")
                    || model.contains("L39")
                    || model.contains("C6906")
                    || model.contains("C6903")
                    || model.contains("C6943") || model.contains("SO-01F")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on case-sensitive substrings after a case-insensitive maker check.
     */
    private static boolean isSonyXperiaZ1(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Sony")) {
            if (model.contains("L50T")
                    || model.contains("D6502")
                    || model.contains("D6503")
                    || model.contains("D6543")
                    || model.contains("SO-03F")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact names compared without case, so a model with any suffix does not match.
     */
    private static boolean isSonyXperiaZ2(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("Sony")) {
            if (model.equalsIgnoreCase("C6802")
                    || model.equalsIgnoreCase("XL39h") || model.equalsIgnoreCase("C6806")
                    || model.equalsIgnoreCase("C6833")
                    || model.equalsIgnoreCase("C6843")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Four exact names compared without case, after the maker check.
     */
    private static boolean isMotorolaXT1063(String model, String manufacturer) {
        if (manufacturer.equalsIgnoreCase("motorola")) {
            if (model.equalsIgnoreCase("XT1063") || model.equalsIgnoreCase("XT1064")
                    || model.equalsIgnoreCase("XT1068") || model.equalsIgnoreCase("XT1069")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches for audio settings the reader answers to and reports them to the
     * listener as an encrypted configuration string.
     */
    protected static void calibrate() {
        // resultBuffer receives the encrypted string at the end of a successful search. pingStatus
        // holds the latest waitForResponses outcome.
        String resultBuffer = "";
        boolean pingStatus = false;
        // Snapshot of the settings on entry. Every interrupted or unsupported exit hands these
        // values back to restoreSettings, so the link returns to where it started.
        boolean lastReversePolarity = reversePolarity;
        int lastFrameOffset = frameOffset;
        FrameMode lastFrameMode = frameMode;
        int lastToneIndex = toneIndex;

        // (int) Math.ceil(2.5) is 3: the search loop makes three passes, for retryCount 0, 2 and
        // 4, before it reaches 6 and stops. Multiplied by the 2 tone values, that gives 6 base
        // steps.
        int calibrationStepCount = (int) Math.ceil(2.5) * toneRepeats.length;
        // 9 ticks for the gain and bias phases: three phases of three trials each.
        int calibrationStepCount2 = levelTable.length * 3;
        // Each search step adds 3 extra ticks when isSony is set, one per decoded layout. The
        // extended pass doubles the steps when isMotorolaOrZte is set. With both set this gives 6
        // * 4 * 2 = 48.
        calibrationStepCount = calibrationStepCount * (isSony ? 4 : 1) * (isMotorolaOrZte ? flagTable.length : 1);
        // 6 ticks for the 11025 phase: 3 retryCount passes times 2 levelIndex values.
        int calibrationStepCount3 = (int) Math.ceil(2.5) * rateTable.length;
        // Total ticks: the search steps, 4 tries of the entry settings, 9 for gain and bias, 6 for
        // rate, and 2 for block size. With neither maker flag this is 6 + 4 + 9 + 6 + 2 = 27, so
        // each tick is about 3.7 percent.
        int elementCount = calibrationStepCount + 4 + calibrationStepCount2 + calibrationStepCount3 + 2;
        int progressPercentage = 0;

        double lastSampleRate = sampleRate;
        int lastLevelIndex = levelIndex;
        int lastLevel2 = retryCount;
        // isLegacyDevice is held as 1 or 0 and turned back into a boolean at each restoreSettings
        // call.
        int lastLevel3 = isLegacyDevice ? 1 : 0;
        int lastTrimLevel = gainIndex;
        int lastbias = biasIndex;
        int lastBlockSize = blockSize;
        boolean lastExtended = isExtended;

        // Reports the starting point. The value is 0 whatever elementCount is.
        listener.onProgress(0.0 / elementCount);

        // These flags are cleared after the snapshot. A cancel left over from an earlier run
        // therefore does not stop this one.
        cancelled = false;
        synchronized (lock) {
            ackPending = false;
        }
        busy = true;
        aborted = false;

        // After an earlier calibrate or applyConfig, the live values are a found configuration.
        // They are replaced with the per-model defaults and applied with a tone, so the four tries
        // below test the model defaults. A failed run still restores the found configuration from
        // the snapshot.
        if (configured) {
            reversePolarity = false;
            sampleRate = selectSampleRate(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
            levelIndex = getRateIndex(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
            retryCount = getGainLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
            isLegacyDevice = isLegacyModel(android.os.Build.MODEL);
            gainIndex = getTrimLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
            biasIndex = getBiasLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
            blockSize = getBlockSize(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
            isExtended = isSpecialModel(android.os.Build.MODEL);
            frameMode = getFrameMode(android.os.Build.MODEL);
            frameOffset = getFrameOffset(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
            toneIndex = getToneIndex(android.os.Build.MODEL, android.os.Build.MANUFACTURER);

            // modeByte is brought in line with the new blockSize and isExtended before
            // prepareTransmit and playTone run.
            updateModeByte();
            prepareTransmit();
            playTone();
        }

        // cancel may have been called during the sleeps in prepareTransmit and playTone.
        if (cancelled) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.INTERRUPTED);
            return;
        } else {
            // first try the current settings
            tracker.clearBoost();
            // Each try needs five acknowledgements in a row. A cancel makes it fail at once.
            pingStatus = waitForResponses();
            // A success keeps the settings as they are, leaves resultString empty and tells the
            // listener true with a null string. The snapshot and the saved copies are not touched.
            if (pingStatus) {
                busy = false;
                resultString = "";
                listener.onResult(true, null);
                return;
            } else {
                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode, lastFrameOffset,
                            lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }

                // Each failed try is one of the 4 ticks counted in elementCount. With elementCount
                // 27, the first failure reports 100 / 27, about 3.7.
                progressPercentage++;
                listener.onProgress((double) progressPercentage * 100 / elementCount);
            }

            // The first toggle; the next two tries run in this boost state.
            tracker.toggleBoost();
            pingStatus = waitForResponses();
            if (pingStatus) {
                busy = false;
                resultString = "";
                listener.onResult(true, null);
                return;
            } else {
                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode, lastFrameOffset,
                            lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }

                progressPercentage++;
                listener.onProgress((double) progressPercentage * 100 / elementCount);
            }

            // Third try, in the same boost state as the one before.
            pingStatus = waitForResponses();
            if (pingStatus) {
                busy = false;
                resultString = "";
                listener.onResult(true, null);
                return;
            } else {
                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode, lastFrameOffset,
                            lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }

                progressPercentage++;
                listener.onProgress((double) progressPercentage * 100 / elementCount);
            }

            // Second toggle, followed by the last try of the entry settings.
            tracker.toggleBoost();
            pingStatus = waitForResponses();
            if (pingStatus) {
                busy = false;
                resultString = "";
                listener.onResult(true, null);
                return;
            } else {
                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode, lastFrameOffset,
                            lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }

                // Boost is cleared before the search, so every candidate below runs in the same
                // boost state as the first try.
                tracker.clearBoost();

                progressPercentage++;
                listener.onProgress((double) progressPercentage * 100 / elementCount);
            }
        }

        // start the search from default parameters
        reversePolarity = false;
        // The search starts from fixed values, not per-model ones: rate 3000, level 0, gain and
        // bias 50, block 2000, NORMAL frames at offset 0 and tone value 1.
        sampleRate = 3000;
        levelIndex = 0;
        retryCount = 0;
        isLegacyDevice = false;
        gainIndex = 50;
        biasIndex = 50;
        blockSize = 2000;
        isExtended = false;
        frameMode = FrameMode.NORMAL;
        frameOffset = 0;
        toneIndex = 1;
        // Records whether any step of the search loop got five acknowledgements. The later phases
        // run only when it is true.
        boolean foundInInverted = false;
        // Applies the defaults. restoreSettings writes the fields back onto themselves, recomputes
        // modeByte, and prepares and plays a tone, taking about 600 ms.
        restoreSettings(reversePolarity, sampleRate, levelIndex,
                retryCount, isLegacyDevice, gainIndex, biasIndex, blockSize,
                isExtended, frameMode, frameOffset, toneIndex);
        // try each extended flag and tone repeat, stepping the retry count by 2
        searchLoop:
        while (true) {
            // retryCount takes 0, 2 and 4, and at 6 the loop ends, matching the 3 passes counted
            // in calibrationStepCount. A set aborted flag also ends it, and foundInInverted stays
            // false unless a step has already succeeded.
            if (retryCount >= 5 || aborted) {
                break;
            }
            for (int k = 0; k < flagTable.length; k++) {
                // The extended value true is tried only when isMotorolaOrZte is set. Other devices
                // try only false, which halves the steps.
                if (k == 1 && !isMotorolaOrZte) {
                    continue;
                }
                isExtended = flagTable[k];

                // modeByte depends on isExtended, so it is refreshed once per flag value, before
                // any tone for that value.
                updateModeByte();
                for (int index2 = 0; index2 < toneRepeats.length; index2++) {
                    // Tone value 6 is tried first, then 1.
                    toneIndex = toneRepeats[index2];
                    // Each step plays the tone with the new toneIndex before anything is prepared
                    // or recorded.
                    playTone();

                    if (cancelled) {
                        busy = false;
                        restoreSettings(lastReversePolarity, lastSampleRate,
                                lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                                lastbias, lastBlockSize, lastExtended, lastFrameMode, lastFrameOffset,
                                lastToneIndex);
                        listener.onInfo(ReaderInfo.INTERRUPTED);
                        return;
                    }

                    // Each step starts from NORMAL at offset 0. A decoded layout tried in the
                    // previous step may have changed these fields, and this resets them.
                    frameMode = FrameMode.NORMAL;
                    frameOffset = 0;
                    prepareTransmit();

                    // The recording brackets the five acknowledgement tries, so the audio received
                    // during them can be decoded afterwards when isSony is set.
                    modem.startRecording();
                    pingStatus = waitForResponses();
                    // On success the recording is stopped and discarded. The labelled break leaves
                    // both for loops and the while loop with the current settings in place.
                    if (pingStatus == true) {
                        foundInInverted = true;
                        modem.stopRecording();
                        break searchLoop;
                    }
                    // The recording is used only by the decoding below; without isSony it is
                    // dropped.
                    short[] audioData = modem.stopRecording();

                    progressPercentage++;
                    listener.onProgress((double) progressPercentage * 100 / elementCount);

                    // The same recording is tested against three layouts in turn: NORMAL at offset
                    // 34, DiffNew2K at 0, and DiffNew2K at 34. A layout is applied and pinged only
                    // when verifyFrames finds checksum-valid frames under it.
                    if (isSony) {
                        // NORMAL, offset=34
                        ToneFrame toneFrame = new ToneFrame(ToneKind.SILENCE,
                                blockSize, 44100, FrameMode.NORMAL, null, 34);
                        // The decoder is built with rate 44100 and kind SILENCE whatever
                        // sampleRate is, and with the current blockSize.
                        if (verifyFrames(toneFrame, audioData)) {
                            frameMode = FrameMode.NORMAL;
                            frameOffset = 34;
                            // prepareTransmit applies the accepted layout before the five
                            // acknowledgement tries.
                            prepareTransmit();

                            pingStatus = waitForResponses();
                            if (pingStatus == true) {
                                foundInInverted = true;
                                break searchLoop;
                            }
                        }

                        // One tick per layout, counted whether or not verifyFrames allowed the
                        // layout to be tried.
                        progressPercentage++;
                        listener.onProgress((double) progressPercentage * 100 / elementCount);

                        // DiffNew2K, offset=0
                        toneFrame = new ToneFrame(ToneKind.SILENCE, blockSize,
                                44100, FrameMode.DiffNew2K, null, 0);
                        // Second layout: DiffNew2K with no offset, decoded from the same
                        // recording.
                        if (verifyFrames(toneFrame, audioData)) {
                            frameMode = FrameMode.DiffNew2K;
                            frameOffset = 0;
                            prepareTransmit();

                            pingStatus = waitForResponses();
                            if (pingStatus == true) {
                                foundInInverted = true;
                                break searchLoop;
                            }
                        }

                        progressPercentage++;
                        listener.onProgress((double) progressPercentage * 100 / elementCount);

                        // DiffNew2K, offset=34
                        toneFrame = new ToneFrame(ToneKind.SILENCE, blockSize,
                                44100, FrameMode.DiffNew2K, null, 34);

                        // Third layout: DiffNew2K at offset 34.
                        if (verifyFrames(toneFrame, audioData)) {
                            frameMode = FrameMode.DiffNew2K;
                            frameOffset = 34;
                            prepareTransmit();

                            pingStatus = waitForResponses();
                            if (pingStatus == true) {
                                foundInInverted = true;
                                break searchLoop;
                            }
                        }

                        progressPercentage++;
                        listener.onProgress((double) progressPercentage * 100 / elementCount);

                        // Checked once per step after the decoded layouts. Without isSony, the
                        // next check comes after the following playTone.
                        if (cancelled) {
                            busy = false;
                            restoreSettings(lastReversePolarity,
                                    lastSampleRate, lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false,
                                    lastTrimLevel, lastbias, lastBlockSize, lastExtended,
                                    lastFrameMode, lastFrameOffset, lastToneIndex);
                            listener.onInfo(ReaderInfo.INTERRUPTED);
                            return;
                        }
                    }
                }
            }

            // Moves to the next pass: 0 to 2, 2 to 4, then 6 ends the loop.
            retryCount += 2;
        }

        // Also catches a cancel that arrived during the wait in the last step.
        if (cancelled) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.INTERRUPTED);
            return;
        }

        // One-second pause between the search and the gain and bias phases. An interrupt is
        // printed and the run goes on.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // The search found nothing, so the snapshot is restored and the device is reported
        // unsupported without trying gain, bias, rate or block size.
        if (!foundInInverted) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.PHONE_NOT_SUPPORTED);
            return;
        }

        // Progress jumps to the end of the search ticks plus the 4 entry tries, however many steps
        // actually ran. For 27 ticks that is 10 / 27, about 37 percent.
        progressPercentage = calibrationStepCount + 4;
        listener.onProgress((double) progressPercentage * 100 / elementCount);

        // find a working gain and bias
        boolean foundInLoop = false;
        // Phase one: gain stays at 16 while bias goes 1, 25, 50. The values are only written to
        // the fields; unlike the search loop, no prepareTransmit or tone is issued between trials.
        gainIndex = levelTable[0];
        for (int k = 0; k < biasTable.length; k++) {
            biasIndex = biasTable[k];

            if (cancelled) {
                busy = false;
                restoreSettings(lastReversePolarity, lastSampleRate,
                        lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias,
                        lastBlockSize, lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
                listener.onInfo(ReaderInfo.INTERRUPTED);
                return;
            }

            // Five acknowledgements with the current gain and bias end this phase and skip the
            // other two.
            pingStatus = waitForResponses();
            if (pingStatus == true) {
                foundInLoop = true;
                break;
            }

            if (cancelled) {
                busy = false;
                restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                        lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                        lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
                listener.onInfo(ReaderInfo.INTERRUPTED);
                return;
            }

            progressPercentage++;
            listener.onProgress((double) progressPercentage * 100 / elementCount);
        }

        if (cancelled) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.INTERRUPTED);
            return;
        }

        // Phase two holds bias at 1 while gain goes 16, 25, 50. Progress is first set to the end
        // of phase one's 3 ticks.
        if (!foundInLoop) {
            progressPercentage = calibrationStepCount + 4 + biasTable.length;
            listener.onProgress((double) progressPercentage * 100 / elementCount);

            biasIndex = biasTable[0];
            for (int k = 0; k < levelTable.length; k++) {
                gainIndex = levelTable[k];

                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode,
                            lastFrameOffset, lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }

                pingStatus = waitForResponses();
                if (pingStatus == true) {
                    foundInLoop = true;
                    break;
                }

                progressPercentage++;
                listener.onProgress((double) progressPercentage * 100 / elementCount);

                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode,
                            lastFrameOffset, lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }
            }
        }

        if (cancelled) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.INTERRUPTED);
            return;
        }

        // Phase three pairs the tables by index: (16, 1), (25, 25), (50, 50). Progress is first
        // set to 3 + 3 = 6 ticks past the search.
        if (!foundInLoop) {
            progressPercentage = calibrationStepCount + 4 + levelTable.length
                    + levelTable.length;
            listener.onProgress((double) progressPercentage * 100 / elementCount);

            // biasTable.length bounds both lookups; the two tables have the same length, 3.
            for (int k = 0; k < biasTable.length; k++) {
                gainIndex = levelTable[k];
                biasIndex = biasTable[k];

                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode,
                            lastFrameOffset, lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }

                pingStatus = waitForResponses();
                if (pingStatus == true) {
                    foundInLoop = true;
                    break;
                }

                progressPercentage++;
                listener.onProgress((double) progressPercentage * 100 / elementCount);

                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode,
                            lastFrameOffset, lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }
            }
        }

        if (cancelled) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.INTERRUPTED);
            return;
        }

        // None of the nine gain and bias pairs answered, even though the search did. The snapshot
        // is restored and the device is reported unsupported.
        if (!foundInLoop) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.PHONE_NOT_SUPPORTED);
            return;
        }

        // Progress goes to the end of the 9 gain and bias ticks, whichever phase succeeded.
        progressPercentage = calibrationStepCount + 4 + calibrationStepCount2;
        listener.onProgress((double) progressPercentage * 100 / elementCount);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // try the higher sample rate with each level
        boolean foundInLowRate = false;
        // Rate phase: 11025 with levelIndex 0 and 1 for retryCount 0, 2 and 4, up to 6 trials. The
        // retryCount found by the search is kept aside so it can be put back if nothing answers.
        sampleRate = 11025;
        int previousRetryCount = retryCount;
        retryCount = 0;
        while (true) {
            if (retryCount >= 5) {
                break;
            }
            // A success breaks only this for loop. The check after it then breaks the while loop,
            // leaving retryCount, levelIndex and 11025 as found.
            for (int k = 0; k < rateTable.length; k++) {
                levelIndex = rateTable[k];
                pingStatus = waitForResponses();
                if (pingStatus == true) {
                    foundInLowRate = true;
                    break;
                }

                if (cancelled) {
                    busy = false;
                    restoreSettings(lastReversePolarity, lastSampleRate,
                            lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                            lastbias, lastBlockSize, lastExtended, lastFrameMode,
                            lastFrameOffset, lastToneIndex);
                    listener.onInfo(ReaderInfo.INTERRUPTED);
                    return;
                }

                progressPercentage++;
                listener.onProgress((double) progressPercentage * 100 / elementCount);
            }
            if (foundInLowRate) {
                break;
            }

            retryCount += 2;
        }
        // not found, use last settings
        if (!foundInLowRate) {
            // All six trials failed, so the values in place before this phase come back: 3000,
            // level 0 and the search's retryCount.
            levelIndex = 0;
            sampleRate = 3000;
            retryCount = previousRetryCount;
        }

        // blocksize 4000
        blockSize = 4000;
        if (frameMode == FrameMode.DiffNew2K) {
            frameMode = FrameMode.DiffNew4K;
        }
        updateModeByte();
        prepareTransmit();
        if (cancelled) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.INTERRUPTED);
            return;
        }

        progressPercentage = calibrationStepCount + 4 + calibrationStepCount2
                + calibrationStepCount3;
        listener.onProgress((double) progressPercentage * 100 / elementCount);

        // If 4000 fails, the link returns to 2000 and the 2K layout and stops there. If it
        // answers, 7350 is tried as well.
        if (!waitForResponses()) {
            if (frameMode == FrameMode.DiffNew4K) {
                frameMode = FrameMode.DiffNew2K;
            }
            blockSize = 2000;

            updateModeByte();
            prepareTransmit();

            if (cancelled) {
                busy = false;
                restoreSettings(lastReversePolarity, lastSampleRate,
                        lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                        lastbias, lastBlockSize, lastExtended, lastFrameMode,
                        lastFrameOffset, lastToneIndex);
                listener.onInfo(ReaderInfo.INTERRUPTED);
                return;
            }

            progressPercentage++;
            listener.onProgress((double) progressPercentage * 100 / elementCount);
        } else {
            progressPercentage++;
            listener.onProgress((double) progressPercentage * 100 / elementCount);

            // try 7350 blocksize
            FrameMode previousFrameMode = frameMode;
            // 7350 is tried only with NORMAL frames. The 4000 layout is remembered for the
            // fallback.
            frameMode = FrameMode.NORMAL;
            blockSize = 7350;
            updateModeByte();

            prepareTransmit();
            if (cancelled) {
                busy = false;
                restoreSettings(lastReversePolarity, lastSampleRate,
                        lastLevelIndex, lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel,
                        lastbias, lastBlockSize, lastExtended, lastFrameMode,
                        lastFrameOffset, lastToneIndex);
                listener.onInfo(ReaderInfo.INTERRUPTED);
                return;
            }

            // When 7350 answers, NORMAL frames and 7350 stay as the result.
            if (!waitForResponses()) { // fallback to 4000 blocksize
                frameMode = previousFrameMode;
                blockSize = 4000;
                updateModeByte();
                prepareTransmit();
            }
        }

        if (cancelled) {
            busy = false;
            restoreSettings(lastReversePolarity, lastSampleRate, lastLevelIndex,
                    lastLevel2, lastLevel3 == 1 ? true : false, lastTrimLevel, lastbias, lastBlockSize,
                    lastExtended, lastFrameMode, lastFrameOffset, lastToneIndex);
            listener.onInfo(ReaderInfo.INTERRUPTED);
            return;
        }

        // Progress reaches elementCount, 100 percent, on either branch.
        progressPercentage = calibrationStepCount + 4 + calibrationStepCount2
                + calibrationStepCount3 + 2;
        listener.onProgress((double) progressPercentage * 100 / elementCount);

        // build the result string: 8 random bytes followed by the settings
        byte[] payload = new byte[8];
        // The 8 leading bytes are random for each call, so the same settings yield a different
        // string each time.
        Random random = new Random();
        random.nextBytes(payload);
        String str = "";
        // Fields in order: polarity, retryCount, extended flag, toneIndex, gainIndex, biasIndex,
        // sampleRate, levelIndex, blockSize, frameMode, frameOffset, then maker, model, OS release
        // and a version tag, each followed by a comma. applyConfig reads the first 11 by position,
        // so this order must stay matched with it.
        str += (reversePolarity == true) ? "1," : "0,";
        str += retryCount + ",";
        str += (isExtended == true) ? "1," : "0,";
        str += toneIndex + ",";
        str += gainIndex + ",";
        str += biasIndex + ",";
        // sampleRate is a double, so it is written with a decimal point, for example 3000.0 or
        // 11025.0. applyConfig parses it with Double.parseDouble.
        str += sampleRate + ",";
        str += levelIndex + ",";
        str += blockSize + ",";
        // Written through toString. applyConfig compares this token with NORMAL, DiffNew2K and
        // DiffNew4K and treats anything else as NORMAL.
        str += frameMode + ",";
        str += frameOffset + ",";
        str += android.os.Build.MANUFACTURER + ",";
        str += android.os.Build.MODEL + ",";
        str += android.os.Build.VERSION.RELEASE + ",";
        str += "bbdeviceapi-android-" + ReaderCallback.getVersion() + ",";
        // Holds the 8 random bytes followed by the text. The copy takes str.length() bytes from
        // getBytes(), one per character for single-byte text.
        byte[] payloadNonce = new byte[payload.length + str.length()];
        System.arraycopy(payload, 0, payloadNonce, 0, payload.length);
        System.arraycopy(str.getBytes(), 0, payloadNonce, payload.length, str.length());

        str = Base64Util.encode(payloadNonce);
        // Pads the Base64 text to a multiple of 16 characters with two-character groups that each
        // spell the group count. For length 44: 44 % 16 = 12, 12 / 2 = 6, and 8 - 6 = 2, so two
        // groups of 02 are added and the length becomes 48. A length already divisible by 16 gets
        // eight groups of 08.
        int paddingLength = 8 - (str.length() % 16) / 2;
        for (int i = 0; i < paddingLength; i++) {
            str += "0" + paddingLength;
        }
        // Encrypted with the same key string that applyConfig decrypts with, so the two must
        // change together.
        resultBuffer = CipherUtil.encrypt(str, "REPLACE_WITH_SHARED_KEY");

        // save current option
        savedReversePolarity = reversePolarity;
        savedSampleRate = sampleRate;
        savedLevelIndex = levelIndex;
        savedRetryCount = retryCount;
        savedLegacyDevice = isLegacyDevice;
        savedGainIndex = gainIndex;
        savedBiasIndex = biasIndex;
        savedBlockSize = blockSize;
        savedExtended = isExtended;
        savedFrameMode = frameMode;
        savedFrameOffset = frameOffset;
        savedToneIndex = toneIndex;

        // configured is set before the listener is told, so the next calibrate resets to model
        // defaults first.
        busy = false;
        configured = true;
        resultString = resultBuffer;
        // The listener receives false with the string here, unlike the true-and-null calls made
        // when the entry settings answered.
        listener.onResult(false, resultBuffer);
    }

    /**
     * Decodes a recording with the given ToneFrame and accepts it only if at least one frame came
     * out and every kept frame ends with its checksum. Every sample is fed in order. Whenever feed
     * returns true, the frame from getFrame is kept unless it is empty or its first byte is 'N'.
     * For a 5-byte frame, bytes 0 to 3 go into Checksum.compute and the result is compared with
     * byte 4.
     */
    private static boolean verifyFrames(ToneFrame frame, short[] data) {
        List<byte[]> frames = new ArrayList<byte[]>();
        for (int i = 0; i < data.length; i++) {
            if (frame.feed(data[i]) == true) {
                byte[] frameData = frame.getFrame();
                if (frameData.length != 0 && frameData[0] != 'N') {
                    frames.add(frameData);
                }
            }
        }
        // A recording that yields only empty or 'N' frames returns false, so its layout is never
        // tried.
        if (frames.size() == 0) {
            return false;
        }

        boolean result = true;
        for (int i = 0; i < frames.size(); i++) {
            byte[] frameData = frames.get(i);
            byte[] data2 = new byte[frameData.length - 1];
            System.arraycopy(frameData, 0, data2, 0, data2.length);
            int chksum = Checksum.compute(data2);
            // result is overwritten for each frame, and the break keeps the first false.
            result = chksum == frameData[data2.length] ? true : false;
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Marks the run cancelled and wakes a blocked waitForAck with false as its result. calibrate
     * then sees a failed try, finds cancelled set, restores its snapshot and reports INTERRUPTED.
     * If calibrate is between waits, it sees the flag at its next check.
     */
    protected static void cancel() {
        cancelled = true;
        signalResult(false);
    }

    /**
     * Installs settings from a string in the format calibrate builds. On any decryption, padding,
     * parse or range failure it reports INPUT_INVALID and returns with no field changed. On
     * success it writes the live and saved fields, forces isLegacyDevice false, refreshes
     * modeByte, keeps the string as resultString and marks configured. Only the first 11
     * comma-separated fields are read; maker, model, release and version are ignored.
     */
    protected static void applyConfig(String config) {
        // These defaults are all overwritten before use, because every failure returns before the
        // assignments below.
        boolean config_reversePolarity = false;
        int config_retryCount = 0;
        boolean config_isExtended = false;
        int config_toneIndex = 1;
        int config_gainIndex = 50;
        int config_biasIndex = 25;
        double config_sampleRate = 3000;
        int config_levelIndex = 0;
        int config_blockSize = 2000;
        FrameMode config_frameMode = FrameMode.NORMAL;
        int config_frameOffset = 0;

        // decrypt
        String str = null;
        try {
            // The first 16 characters of the decrypted text are dropped before the padding is
            // examined. Any exception from a null result, a short string or bad digits lands in
            // the catch.
            String csvString = CipherUtil.decrypt(config, "REPLACE_WITH_SHARED_KEY").substring(16);
            // The last two characters give the pad group count written by calibrate; for example
            // 02 means two groups, four characters.
            String lastTwoDigitString = csvString.substring(csvString.length() - 2, csvString.length());
            int numberOfRandomBytes = Integer.parseInt(lastTwoDigitString);
            // calibrate's padding ranges from 1 to 8 groups, so larger counts are rejected. A
            // negative count makes the substring throw and also ends in INPUT_INVALID.
            if (numberOfRandomBytes > 8) {
                listener.onError(ErrorCode.INPUT_INVALID, "");
                return;
            }
            // Each group is two characters, so count * 2 characters come off the end; with 02 that
            // is 4.
            csvString = csvString.substring(0, csvString.length() - numberOfRandomBytes * 2);
            str = new String(Base64Util.decode(csvString));
        } catch (Exception e) {
            listener.onError(ErrorCode.INPUT_INVALID, "");
            return;
        }

        // split drops trailing empty strings, so calibrate's comma-terminated 15 fields give 15
        // tokens. Fewer than 11 is rejected.
        String[] tokens = str.split(",");

        if (tokens.length < 11) {
            listener.onError(ErrorCode.INPUT_INVALID, "");
            return;
        }

        try {
            int index;
            // Polarity and the extended flag accept only 0 or 1. Any other number is rejected
            // rather than coerced.
            index = Integer.parseInt(tokens[0]);
            if (index == 0) {
                config_reversePolarity = false;
            } else if (index == 1) {
                config_reversePolarity = true;
            } else {
                listener.onError(ErrorCode.INPUT_INVALID, "");
                return;
            }
            // The other numeric fields are taken as parsed, with no range check. A
            // NumberFormatException from any of them goes to the catch.
            config_retryCount = Integer.parseInt(tokens[1]);
            index = Integer.parseInt(tokens[2]);
            if (index == 0) {
                config_isExtended = false;
            } else if (index == 1) {
                config_isExtended = true;
            } else {
                listener.onError(ErrorCode.INPUT_INVALID, "");
                return;
            }
            config_toneIndex = Integer.parseInt(tokens[3]);
            config_gainIndex = Integer.parseInt(tokens[4]);
            config_biasIndex = Integer.parseInt(tokens[5]);
            config_sampleRate = Double.parseDouble(tokens[6]);
            config_levelIndex = Integer.parseInt(tokens[7]);
            config_blockSize = Integer.parseInt(tokens[8]);

            // An unknown frame mode name falls back to NORMAL instead of failing.
            if (!tokens[9].equals("NORMAL")) {
                if (tokens[9].equals("DiffNew2K")) {
                    config_frameMode = FrameMode.DiffNew2K;
                } else if (tokens[9].equals("DiffNew4K")) {
                    config_frameMode = FrameMode.DiffNew4K;
                } else {
                    config_frameMode = FrameMode.NORMAL;
                }
            } else {
                config_frameMode = FrameMode.NORMAL;
            }

            config_frameOffset = Integer.parseInt(tokens[10]);
        } catch (Exception e) {
            listener.onError(ErrorCode.INPUT_INVALID, "");
            return;
        }

        // Live and saved copies are written together, so both reflect the applied configuration.
        savedReversePolarity = config_reversePolarity;
        reversePolarity = config_reversePolarity;
        savedSampleRate = config_sampleRate;
        sampleRate = config_sampleRate;
        savedLevelIndex = config_levelIndex;
        levelIndex = config_levelIndex;
        savedRetryCount = config_retryCount;
        retryCount = config_retryCount;
        // The string has no field for this flag, so it is always cleared.
        savedLegacyDevice = false;
        isLegacyDevice = false;
        savedGainIndex = config_gainIndex;
        gainIndex = config_gainIndex;
        savedBiasIndex = config_biasIndex;
        biasIndex = config_biasIndex;
        savedBlockSize = config_blockSize;
        blockSize = config_blockSize;
        savedExtended = config_isExtended;
        isExtended = config_isExtended;
        savedFrameMode = config_frameMode;
        frameMode = config_frameMode;
        frameOffset = config_frameOffset;
        savedFrameOffset = config_frameOffset;
        toneIndex = config_toneIndex;
        savedToneIndex = config_toneIndex;
        // modeByte must follow the new isExtended and blockSize before any tone is played.
        updateModeByte();

        // The tone is played only when ReaderCallback.handler is null and the listener's reader
        // type is AUDIO. Otherwise the settings are stored without a tone.
        if (ReaderCallback.handler == null)
            if (listener.getReaderType() == ReaderType.AUDIO) {
                prepareTransmit();
                playTone();
            }
        // The string as given, not a rebuilt one, becomes resultString.
        resultString = config;
        configured = true;
    }

    /**
     * Writes all twelve values into the static fields, then refreshes modeByte and runs
     * prepareTransmit and playTone, taking about 600 ms in sleeps. calibrate uses it both to
     * restore its entry snapshot and to apply the search defaults. The parameters shadow the
     * fields, which is why each assignment names the class.
     */
    private static void restoreSettings(boolean reversePolarity, double sampleRate, int levelIndex, int retryCount, boolean isLegacyDevice,
                                        int gainIndex, int biasIndex, int blockSize, boolean isExtended, FrameMode frameMode, int frameOffset,
                                        int toneIndex) {
        AudioTuner.reversePolarity = reversePolarity;
        AudioTuner.sampleRate = sampleRate;
        AudioTuner.levelIndex = levelIndex;
        AudioTuner.retryCount = retryCount;
        AudioTuner.isLegacyDevice = isLegacyDevice;
        AudioTuner.gainIndex = gainIndex;
        AudioTuner.biasIndex = biasIndex;
        AudioTuner.blockSize = blockSize;
        AudioTuner.isExtended = isExtended;
        AudioTuner.frameMode = frameMode;
        AudioTuner.frameOffset = frameOffset;
        AudioTuner.toneIndex = toneIndex;

        // modeByte must be refreshed before prepareTransmit, because blockSize or isExtended may
        // have changed.
        updateModeByte();

        prepareTransmit();
        playTone();
    }

    /**
     * Waits for one acknowledgement. It clears modem.running, then, only while recorder is
     * recording, blocks on lock until signalResult has left an acknowledgement or cancel has been
     * called, and returns the value signalResult stored. There is no timeout. An acknowledgement
     * signalled before the wait begins stays pending and is taken by this wait.
     */
    private static boolean waitForAck() {
        boolean result = false;
        // Cleared before each wait, whether or not a wait follows.
        modem.running = false;
        // Without an active recording it returns false at once, and waitForResponses then fails on
        // its first try.
        if (recorder.isRecording()) {
            synchronized (lock) {
                try {
                    // An interrupt is printed and treated like a wakeup; a pending value is
                    // returned as it stands.
                    while (!ackPending && !cancelled) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                result = ackPending && ackReceived;
                ackPending = false;
                ackReceived = false;
            }
        }

        return result;
    }

    // succeeds only if five acknowledgements in a row are received
    private static boolean waitForResponses() {
        // Requires five acknowledgements in a row and stops at the first failure. A cancel makes
        // the current wait return false, so this returns right away.
        for (int i = 0; i < 5; i++) {
            if (!waitForAck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called with the outcome of each acknowledgement. It stores the value before notifying, so
     * the thread woken in waitForAck reads the new value. If no thread is waiting, the value stays
     * pending and the next waitForAck takes it.
     */
    protected static void signalResult(boolean result) {
        synchronized (lock) {
            ackReceived = result;
            ackPending = true;
            lock.notify();
        }
    }

    /**
     * Recomputes modeByte from isExtended and blockSize. Call it after changing either and before
     * prepareTransmit, as calibrate, applyConfig and restoreSettings do. Any size other than 2000
     * or 4000, such as 7350, takes the 0x10 branch.
     */
    private static void updateModeByte() {
        if (isExtended) {
            if (blockSize == 2000) {
                modeByte = 0x03;
            } else if (blockSize == 4000) {
                modeByte = 0x01;
            } else {
                modeByte = 0x11;
            }
        } else {
            if (blockSize == 2000) {
                modeByte = 0x02;
            } else if (blockSize == 4000) {
                modeByte = 0x00;
            } else {
                modeByte = 0x10;
            }
        }
    }

    /**
     * Calls modem.prepare, then sleeps 200 ms before returning, so the caller's next step starts
     * after that pause. Interrupts are printed and ignored.
     */
    private static void prepareTransmit() {
        modem.prepare();

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a tone, lets it run 200 ms, stops it and waits 200 ms more, so each call blocks for
     * about 400 ms. Exceptions from stopTone are swallowed, so a failed stop does not abort
     * calibrate.
     */
    private static void playTone() {
        modem.startTone();

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            modem.stopTone();
        } catch (Exception e) {
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every setting to its per-model default and clears resultString. It then plays a tone
     * for an audio reader when no handler is set, and recomputes modeByte with the same mapping as
     * updateModeByte. configured and the saved copies are left as they were.
     */
    protected static void reset(boolean norMode) {
        boolean previousConfigured = configured;

        reversePolarity = false;
        // The same per-model calls as the static initializer and calibrate's reset block.
        sampleRate = selectSampleRate(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        levelIndex = getRateIndex(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        retryCount = getGainLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        isLegacyDevice = isLegacyModel(android.os.Build.MODEL);
        gainIndex = getTrimLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        biasIndex = getBiasLevel(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        blockSize = getBlockSize(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        isExtended = isSpecialModel(android.os.Build.MODEL);
        frameMode = getFrameMode(android.os.Build.MODEL);
        frameOffset = getFrameOffset(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        toneIndex = getToneIndex(android.os.Build.MODEL, android.os.Build.MANUFACTURER);
        // resultString is cleared while configured is not, so the next calibrate still resets to
        // defaults first.
        resultString = "";

        // Plays a tone only for an audio reader with no handler, as applyConfig does. modeByte
        // follows the new defaults before the tone.
        updateModeByte();
        if (ReaderCallback.handler == null)
            if (listener.getReaderType() == ReaderType.AUDIO) {
                prepareTransmit();
                playTone();
            }

        if (isExtended) {
            if (blockSize == 2000) {
                modeByte = 0x03;
            } else if (blockSize == 4000) {
                modeByte = 0x01;
            } else {
                modeByte = 0x11;
            }
        } else {
            if (blockSize == 2000) {
                modeByte = 0x02;
            } else if (blockSize == 4000) {
                modeByte = 0x00;
            } else {
                modeByte = 0x10;
            }
        }
    }

    /**
     * Returns 3000 for listed models, matched exactly without case, for the helper groups, or for
     * a model that contains the fragment after upper-casing in the English locale. All others get
     * 11025. The fixed locale keeps the upper-casing independent of the device language.
     */
    private static double selectSampleRate(String model, String manufacturer) {
        if (model.equalsIgnoreCase("5860E") || model.equalsIgnoreCase("7260A")
                || model.equalsIgnoreCase("along82_tb_jb5") || model.equalsIgnoreCase("C6603") || model.equalsIgnoreCase("C771")
                || model.equalsIgnoreCase("Che1-CL10") || model.equalsIgnoreCase("Che1-CL20") || model.equalsIgnoreCase("Coolpad 7290")
                || model.equalsIgnoreCase("Coolpad 8017") || model.equalsIgnoreCase("Coolpad 8970L") || model.equalsIgnoreCase("DROID X2")
                || model.equalsIgnoreCase("E5670") || model.equalsIgnoreCase("F-05E") || model.equalsIgnoreCase("GN151")
                || model.equalsIgnoreCase("GN800") || model.equalsIgnoreCase("GT-I8250") || model.equalsIgnoreCase("GT-I9208")
                || model.equalsIgnoreCase("GT-S6102") || model.equalsIgnoreCase("HTC6435LVW") || model.equalsIgnoreCase("HTC 5088")
                || model.equalsIgnoreCase("HTC 603e") || model.equalsIgnoreCase("HTC 7088") || model.equalsIgnoreCase("HTC M8St")
                || model.equalsIgnoreCase("HTC One S") || model.equalsIgnoreCase("HTC One X") || model.equalsIgnoreCase("HTC Z560e")
                || model.equalsIgnoreCase("HUAWEI G6-C00") || model.equalsIgnoreCase("HUAWEI G630-T00")
                || model.equalsIgnoreCase("HUAWEI MT1-U06") || model.equalsIgnoreCase("HUAWEI T8300") || model.equalsIgnoreCase("HUAWEI U8815")
                || model.equalsIgnoreCase("HUAWEI U8825D") || model.equalsIgnoreCase("HUAWEI Y320-U151") || model.equalsIgnoreCase("HUAWEI-M835")
                || model.equalsIgnoreCase("Huawei-U8665") || model.equalsIgnoreCase("K-Touch Tou ch3") || model.equalsIgnoreCase("K-Touch U81t")
                || model.equalsIgnoreCase("Lenovo A298t") || model.equalsIgnoreCase("Lenovo A320t") || model.equalsIgnoreCase("Lenovo A360")
                || model.equalsIgnoreCase("Lenovo A65") || model.equalsIgnoreCase("Lenovo A690") || model.equalsIgnoreCase("Lenovo A710e")
                || model.equalsIgnoreCase("Lenovo A765e") || model.equalsIgnoreCase("Lenovo A788t") || model.equalsIgnoreCase("Lenovo A828t")
                || model.equalsIgnoreCase("Lenovo K30-T") || model.equalsIgnoreCase("Lenovo K800") || model.equalsIgnoreCase("Lenovo K860")
                || model.equalsIgnoreCase("Lenovo S850t") || model.equalsIgnoreCase("Lenovo S880i") || model.equalsIgnoreCase("Lenovo S899T")
                || model.equalsIgnoreCase("Lenovo S930") || model.equalsIgnoreCase("LG-F240L") || model.equalsIgnoreCase("LT18i")
                || model.equalsIgnoreCase("LT22i") || model.equalsIgnoreCase("MI 2S") || model.equalsIgnoreCase("MI 2SC")
                || model.equalsIgnoreCase("MOTWX435KT") || model.equalsIgnoreCase("Mswipe") || model.equalsIgnoreCase("MT620")
                || model.equalsIgnoreCase("MT865") || model.equalsIgnoreCase("MX4 Pro") || model.equalsIgnoreCase("MyPhone Rio Craze 3G")
                || model.equalsIgnoreCase("PAP3400DUO") || model.equalsIgnoreCase("Prism") || model.equalsIgnoreCase("R819T")
                || model.equalsIgnoreCase("SGH-T679") || model.equalsIgnoreCase("SM-T111M") || model.equalsIgnoreCase("SM-T331")
                || model.equalsIgnoreCase("T9200") || model.equalsIgnoreCase("TC55") || model.equalsIgnoreCase("TCLW989")
                || model.equalsIgnoreCase("T-Mobile myTouch 3G Slide") || model.equalsIgnoreCase("TOOKY T1982")
                || model.equalsIgnoreCase("U8510") || model.equalsIgnoreCase("U9500") || model.equalsIgnoreCase("vivo S7t")
                || model.equalsIgnoreCase("vivo X710L") || model.equalsIgnoreCase("vivo Y1") || model.equalsIgnoreCase("vivo Y15T")
                || model.equalsIgnoreCase("XT882") || model.equalsIgnoreCase("ZTE Grand S") || model.equalsIgnoreCase("ZTE N9120")
                || model.equalsIgnoreCase("ZTE Q505T") || model.equalsIgnoreCase("ZTE Q705U") || model.equalsIgnoreCase("ZTE U788+")
                || model.equalsIgnoreCase("ZTE U807") || model.equalsIgnoreCase("ZTE U817") || model.equalsIgnoreCase("ZTE U880F1")
                || model.equalsIgnoreCase("ZTE U880s") || model.equalsIgnoreCase("ZTE U970") || model.equalsIgnoreCase("ZTE V988")
                || model.equalsIgnoreCase("ZTE-T U812") || model.equalsIgnoreCase("V.35") || model.equalsIgnoreCase("XT1008")
                || model.equalsIgnoreCase("HTC 8088") || model.equalsIgnoreCase("HTC M8Sw") || model.equalsIgnoreCase("HTC M9pw")
                || model.equalsIgnoreCase("HTC D826d") || model.equalsIgnoreCase("YQ601") || model.equalsIgnoreCase("Lenovo Z90-7")
                || model.equalsIgnoreCase("8681-M02") || model.equalsIgnoreCase("PRO 5") || model.equalsIgnoreCase("ASUS_Z007")
                || model.equalsIgnoreCase("SAMSUNG-SGH-I547") || model.equalsIgnoreCase("Lenovo A2010-a")
                || model.equalsIgnoreCase("HUAWEI TAG-AL00") || model.equalsIgnoreCase("LG-H860") || model.equalsIgnoreCase("ZUK Z2131")
                || isGalaxyNote3(model, manufacturer) || isGalaxyNote4(model, manufacturer) || isSonyXperiaZ(model, manufacturer)
                || isGalaxyS6Edge(model, manufacturer) || model.toUpperCase(Locale.ENGLISH).contains("SC-01D")
        ) {
            return 3000;
        }

        return 11025;
    }

    /**
     * Returns 1 for listed exact models, for one model only when the manufacturer argument is one
     * of two names, for two helper groups, and for a substring group when the maker check passes.
     * Everything else gets 0. The two branches that return 1 differ only in how they match.
     */
    private static int getRateIndex(String model, String manufacturer) {
        if (model.equalsIgnoreCase("A500")
                || model.equalsIgnoreCase("ADR6410LVW") || model.equalsIgnoreCase("Coolpad 5952")
                || model.equalsIgnoreCase("DROID2") || model.equalsIgnoreCase("F-05D") || model.equalsIgnoreCase("GHONG W100")
                || model.equalsIgnoreCase("GT-I8250") || model.equalsIgnoreCase("GT-S5360B") || model.equalsIgnoreCase("H30-C00")
                || model.equalsIgnoreCase("HM 1SW") || model.equalsIgnoreCase("HTC 8060")
                || model.equalsIgnoreCase("HTC M8t") || model.equalsIgnoreCase("HTC_M8x") || model.equalsIgnoreCase("HTC One")
                || model.equalsIgnoreCase("HTC X920e") || model.equalsIgnoreCase("Hyundai H6") || model.equalsIgnoreCase("K-Touch Tou ch 1")
                || model.equalsIgnoreCase("K-Touch U9") || model.equalsIgnoreCase("Lenovo A278t") || model.equalsIgnoreCase("Lenovo A288t")
                || model.equalsIgnoreCase("Lenovo A360t") || model.equalsIgnoreCase("Lenovo A520") || model.equalsIgnoreCase("Lenovo B6000-H")
                || model.equalsIgnoreCase("Lenovo A590")
                || model.equalsIgnoreCase("Lenovo A820t") || model.equalsIgnoreCase("Lenovo K900") || model.equalsIgnoreCase("Lenovo P70")
                || model.equalsIgnoreCase("Lenovo S720") || model.equalsIgnoreCase("LG-P970") || model.equalsIgnoreCase("LT26i")
                || model.equalsIgnoreCase("LT28at") || model.equalsIgnoreCase("LT30at") || model.equalsIgnoreCase("M030")
                || model.equalsIgnoreCase("M031") || model.equalsIgnoreCase("MediaPad 7 Youth") || model.equalsIgnoreCase("MediaPad X1 7.0")
                || model.equalsIgnoreCase("MI 4LTE") || model.equalsIgnoreCase("Milestone 2") || model.equalsIgnoreCase("MT680")
                || model.equalsIgnoreCase("R801") || model.equalsIgnoreCase("S36h") || model.equalsIgnoreCase("TOOKY T1982")
                || model.equalsIgnoreCase("VS840 4G") || model.equalsIgnoreCase("VS930 4G") || model.equalsIgnoreCase("VTAB1008")
                || model.equalsIgnoreCase("XM50t") || model.equalsIgnoreCase("ZTE U985") || model.equalsIgnoreCase("PMID705GTV")
                || model.equalsIgnoreCase("X800+")
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("Amazon"))
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("amzn")) || isGalaxyTab10(model, manufacturer)
                || isGalaxyTab2(model, manufacturer)
        ) {
            return 1;
        }
        else if (manufacturer.equalsIgnoreCase("Samsung")
                && (model.contains("GT-N7100") || model.contains("GT-N7102")
                        || model.contains("GT-N7105") || model.contains("GT-N7108")
                        || model.contains("SCH-I605")
                        || model.contains("SCH-R950")
                        || model.contains("SGH-I317")
                        || model.contains("SGH-T889")
                        || model.contains("SPH-L900")
                        || model.contains("SCH-N719")
                        || model.contains("SGH-N025")
                        || model.contains("SC-02E")
                        || model.contains("SHV-E250"))
        ) {
            return 1;
        }

        return 0;
    }

    /**
     * The lists are checked in order and the first match wins: 0, then 8, 6, 5, 4, 3, 2, 1, then 0
     * for one helper group, otherwise 2 or 0 by fallbackEnabled. A model listed twice gets the
     * earlier value, so changing a model's value means removing it from every earlier list.
     */
    private static int getGainLevel(String model, String manufacturer) {
        if (model.equalsIgnoreCase("2014811") || model.equalsIgnoreCase("2014812") || model.equalsIgnoreCase("2014813")
                || model.equalsIgnoreCase("2014817") || model.equalsIgnoreCase("3005")
                || model.equalsIgnoreCase("8720")
                || model.equalsIgnoreCase("Che1-CL10") || model.equalsIgnoreCase("Che1-CL20") || model.equalsIgnoreCase("Coolpad 5951")
                || model.equalsIgnoreCase("Coolpad 7290") || model.equalsIgnoreCase("Coolpad 7620L")
                || model.equalsIgnoreCase("Coolpad 8690") || model.equalsIgnoreCase("Coolpad 8970L")
                || model.equalsIgnoreCase("G620-L75") || model.equalsIgnoreCase("GT-P5210") || model.equalsIgnoreCase("GT-S6810L")
                || model.equalsIgnoreCase("HM 1SW")
                || model.equalsIgnoreCase("HTC 603e") || model.equalsIgnoreCase("HTC 8060") || model.equalsIgnoreCase("HTC D816v")
                || model.equalsIgnoreCase("HTC D826t") || model.equalsIgnoreCase("HTC One X+") || model.equalsIgnoreCase("HTC T329t")
                || model.equalsIgnoreCase("HUAWEI C8817E") || model.equalsIgnoreCase("HUAWEI G718")
                || model.equalsIgnoreCase("HUAWEI Y530") || model.equalsIgnoreCase("IQ445") || model.equalsIgnoreCase("K-Touch Tou ch 2")
                || model.equalsIgnoreCase("K-Touch U81t") || model.equalsIgnoreCase("Lenovo A278t") || model.equalsIgnoreCase("Lenovo A320t")
                || model.equalsIgnoreCase("Lenovo A5800-D") || model.equalsIgnoreCase("Lenovo A590") || model.equalsIgnoreCase("Lenovo A766")
                || model.equalsIgnoreCase("Lenovo A800")
                || model.equalsIgnoreCase("Lenovo S880i")
                || model.equalsIgnoreCase("Lenovo S930") || model.equalsIgnoreCase("Lenovo S939") || model.equalsIgnoreCase("Lenovo Z2")
                || model.equalsIgnoreCase("LG-E975")
                || model.equalsIgnoreCase("LG-H959") || model.equalsIgnoreCase("LG-LS840") || model.equalsIgnoreCase("m1 note")
                || model.equalsIgnoreCase("MediaPad 7 Youth") || model.equalsIgnoreCase("MI 1SC") || model.equalsIgnoreCase("MI 2A")
                || model.equalsIgnoreCase("MI 4W") || model.equalsIgnoreCase("MI-ONE Plus") || model.equalsIgnoreCase("Nexus 5")
                || model.equalsIgnoreCase("TC55") || model.equalsIgnoreCase("TCL M2M") || model.equalsIgnoreCase("TCL P308L")
                || model.equalsIgnoreCase("U8510") || model.equalsIgnoreCase("vivo X510t") || model.equalsIgnoreCase("vivo X5Max L")
                || model.equalsIgnoreCase("vivo Y13L") || model.equalsIgnoreCase("vivo Y23L") || model.equalsIgnoreCase("vivo Y29L")
                || model.equalsIgnoreCase("X907")
                || model.equalsIgnoreCase("XM50h") || model.equalsIgnoreCase("XT1032") || model.equalsIgnoreCase("XT1092")
                || model.equalsIgnoreCase("ZTE N5S") || model.equalsIgnoreCase("ZTE Q503U") || model.equalsIgnoreCase("ZTE Q505T")
                || model.equalsIgnoreCase("ZTE Q802T") || model.equalsIgnoreCase("ZTE U807") || model.equalsIgnoreCase("ZTE U880F1")
                || model.equalsIgnoreCase("SM-A500M") || model.equalsIgnoreCase("SM-E500M") || model.equalsIgnoreCase("NX508J")
                || model.equalsIgnoreCase("MotoE2") || model.equalsIgnoreCase("SM-G3556D") || model.equalsIgnoreCase("V.35")
                || model.equalsIgnoreCase("HTC Desire EYE") || model.equalsIgnoreCase("ASUS_Z00ADB") || model.equalsIgnoreCase("Lenovo X2Pt5")
                || model.equalsIgnoreCase("vivo Y923")
                || model.equalsIgnoreCase("vivo Y927")
                || model.equalsIgnoreCase("LG-D331") || model.equalsIgnoreCase("D5106") || model.equalsIgnoreCase("XT1008")
                || model.equalsIgnoreCase("LG-D680") || model.equalsIgnoreCase("HUAWEI G630-U00") || model.equalsIgnoreCase("M463C")
                || model.equalsIgnoreCase("vivo X5Max V") || model.equalsIgnoreCase("SM-N9150") || model.equalsIgnoreCase("HTC D820t")
                || model.equalsIgnoreCase("HTC 8088") || model.equalsIgnoreCase("DOOV D800") || model.equalsIgnoreCase("HTC D826d")
                || model.equalsIgnoreCase("XT1079") || model.equalsIgnoreCase("YQ601") || model.equalsIgnoreCase("MotoE2")
                || model.equalsIgnoreCase("XT1095") || model.equalsIgnoreCase("D2004") || model.equalsIgnoreCase("E2306")
                || model.equalsIgnoreCase("HTC E9t") || model.equalsIgnoreCase("vivo Y613F") || model.equalsIgnoreCase("HTC E9pw")
                || model.equalsIgnoreCase("SCL-AL00") || model.equalsIgnoreCase("A51") || model.equalsIgnoreCase("G620S-UL00")
                || model.equalsIgnoreCase("A31c") ||  model.equalsIgnoreCase("ZTE V815W")
                || model.equalsIgnoreCase("MediaPad 10 Link+") || model.equalsIgnoreCase("X1 7.0") || model.equalsIgnoreCase("ZTE Q806T")
                || model.equalsIgnoreCase("Nexus 6P")
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("Amazon"))
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("amzn"))
                || model.equalsIgnoreCase("HM NOTE 1S")
                || model.equalsIgnoreCase("vivo X6D")
                || model.equalsIgnoreCase("m1 metal")
                || model.equalsIgnoreCase("LG-H950")
                || model.equalsIgnoreCase("SAMSUNG-SGH-I547")
                || model.equalsIgnoreCase("Lenovo A2010-a")
                || model.equalsIgnoreCase("PRO 6")
                || model.equalsIgnoreCase("LG-F700K")
                || model.equalsIgnoreCase("LG-H868")
                || model.equalsIgnoreCase("IM-A840S")
                || model.equalsIgnoreCase("SM-G530F")
                || model.equalsIgnoreCase("SM-A500F")
                || isMotorolaXT1063(model, manufacturer) || isGalaxyS5(model, manufacturer) || isGalaxyNote3(model, manufacturer)
                || isSonyXperiaZ(model, manufacturer)
        ) {
            return 0;
        }
        else if (model.equalsIgnoreCase("M355") || model.equalsIgnoreCase("M356")
                || model.equalsIgnoreCase("XT702")
                || model.equalsIgnoreCase("vivo X710L")
                || model.equalsIgnoreCase("ZTE Q705U")
                || model.equalsIgnoreCase("m3")) {

            return 8;
        } else if (model.equalsIgnoreCase("EVO")
                || model.equalsIgnoreCase("HTC One S")
                || model.equalsIgnoreCase("Lenovo A680")
                || model.equalsIgnoreCase("MX4")
                || model.equalsIgnoreCase("vivo X5V") || model.equalsIgnoreCase("SM-N9100")
                || model.equalsIgnoreCase("SM-N9108V") || model.equalsIgnoreCase("SM-N9106W")
                || model.equalsIgnoreCase("YUSUN LA2-W")
                || model.equalsIgnoreCase("SM-G9287")
                || model.equalsIgnoreCase("SM-N920V")
                || model.equalsIgnoreCase("SM-N920F")
                || model.equalsIgnoreCase("SM-N920R4")
                || model.equalsIgnoreCase("SM-N920W8")
                || model.equalsIgnoreCase("SM-N920A")
                || model.equalsIgnoreCase("SM-N920T")
                || model.equalsIgnoreCase("SM-N920P")
                || model.equalsIgnoreCase("SM-N920I")
                || model.equalsIgnoreCase("SM-N9208")
                || model.equalsIgnoreCase("SM-N920S")
                || model.equalsIgnoreCase("SM-N920L")
                || model.equalsIgnoreCase("SM-N920K")
                || model.equalsIgnoreCase("SM-N920G")
                || model.equalsIgnoreCase("SM-N915S")
                || model.equalsIgnoreCase("ZUK Z2131")
                || isGalaxyS6Edge(model, manufacturer)) {
            return 6;
        } else if (model.equalsIgnoreCase("HTC Z710t")) {
            return 5;
        } else if (model.equalsIgnoreCase("2014011") || model.equalsIgnoreCase("A690") || model.equalsIgnoreCase("A720")
                || model.equalsIgnoreCase("AMOI A920W") || model.equalsIgnoreCase("AMOI N890") || model.equalsIgnoreCase("AUX V950")
                || model.equalsIgnoreCase("BIRD A11C") || model.equalsIgnoreCase("C605") || model.equalsIgnoreCase("C8817D")
                || model.equalsIgnoreCase("Coolpad 5892") || model.equalsIgnoreCase("Coolpad 5952") || model.equalsIgnoreCase("Coolpad 7235")
                || model.equalsIgnoreCase("Coolpad 7295C") || model.equalsIgnoreCase("Coolpad 7296") || model.equalsIgnoreCase("Coolpad 7298A")
                || model.equalsIgnoreCase("Coolpad 8297W") || model.equalsIgnoreCase("Coolpad 8675") || model.equalsIgnoreCase("Coolpad 9976A")
                || model.equalsIgnoreCase("Coolpad8295M") || model.equalsIgnoreCase("DOOV C1") || model.equalsIgnoreCase("DOOV D360")
                || model.equalsIgnoreCase("DOOV D500") || model.equalsIgnoreCase("DOOV S1") || model.equalsIgnoreCase("DOOV_D50")
                || model.equalsIgnoreCase("DROIDX") || model.equalsIgnoreCase("G621-TL00M") || model.equalsIgnoreCase("GN137")
                || model.equalsIgnoreCase("GN180") || model.equalsIgnoreCase("GN305") || model.equalsIgnoreCase("GN700W")
                || model.equalsIgnoreCase("GN705T") || model.equalsIgnoreCase("GN9000") || model.equalsIgnoreCase("GT-I9050")
                || model.equalsIgnoreCase("GT-I9220") || model.equalsIgnoreCase("GT-S7278") || model.equalsIgnoreCase("H30-C00")
                || model.equalsIgnoreCase("H30-U10") || model.equalsIgnoreCase("Hasee_H45_T2") || model.equalsIgnoreCase("HM 1SC")
                || model.equalsIgnoreCase("HS-T950") || model.equalsIgnoreCase("HS-T959") || model.equalsIgnoreCase("HTC D516t")
                || model.equalsIgnoreCase("HTC D610t") || model.equalsIgnoreCase("HTC D816t") || model.equalsIgnoreCase("HTC D816w")
                || model.equalsIgnoreCase("HTC D820u") || model.equalsIgnoreCase("HTC M8St") || model.equalsIgnoreCase("HTC M8t")
                || model.equalsIgnoreCase("HTC_M8x") || model.equalsIgnoreCase("HTC One X") || model.equalsIgnoreCase("HTC6435LVW")
                || model.equalsIgnoreCase("HUAWEI C8816") || model.equalsIgnoreCase("HUAWEI C8816D") || model.equalsIgnoreCase("HUAWEI G510-0010")
                || model.equalsIgnoreCase("HUAWEI G610-T00") || model.equalsIgnoreCase("HUAWEI G610-U00") || model.equalsIgnoreCase("HUAWEI G716-L070")
                || model.equalsIgnoreCase("HUAWEI G750-T20") || model.equalsIgnoreCase("HUAWEI P6-C00") || model.equalsIgnoreCase("HUAWEI U8661")
                || model.equalsIgnoreCase("HUAWEI U9200") || model.equalsIgnoreCase("HUAWEI Y320-U01") || model.equalsIgnoreCase("HUAWEI Y325-T00")
                || model.equalsIgnoreCase("HUAWEI Y516-T00") || model.equalsIgnoreCase("HS-U970") || model.equalsIgnoreCase("HS-X8T")
                || model.equalsIgnoreCase("Jiayu G2") || model.equalsIgnoreCase("JY_G2F") || model.equalsIgnoreCase("K-Touch T619")
                || model.equalsIgnoreCase("K-Touch Tou ch 1") || model.equalsIgnoreCase("K-Touch U9") || model.equalsIgnoreCase("K-Touch W619")
                || model.equalsIgnoreCase("K-Touch W95") || model.equalsIgnoreCase("KR-CONOR E188") || model.equalsIgnoreCase("LA2-T")
                || model.equalsIgnoreCase("Lenovo A308t") || model.equalsIgnoreCase("Lenovo A360t") || model.equalsIgnoreCase("Lenovo A560")
                || model.equalsIgnoreCase("Lenovo A628t") || model.equalsIgnoreCase("Lenovo A630t") || model.equalsIgnoreCase("Lenovo A660")
                || model.equalsIgnoreCase("Lenovo A668t") || model.equalsIgnoreCase("Lenovo A670t") || model.equalsIgnoreCase("Lenovo A708t")
                || model.equalsIgnoreCase("Lenovo A788t") || model.equalsIgnoreCase("Lenovo A830") || model.equalsIgnoreCase("Lenovo A850+")
                || model.equalsIgnoreCase("Lenovo A880") || model.equalsIgnoreCase("Lenovo A889") || model.equalsIgnoreCase("Lenovo B6000")
                || model.equalsIgnoreCase("Lenovo B6000-H") || model.equalsIgnoreCase("Lenovo K920") || model.equalsIgnoreCase("Lenovo P700")
                || model.equalsIgnoreCase("Lenovo P770") || model.equalsIgnoreCase("Lenovo S660") || model.equalsIgnoreCase("Lenovo S820")
                || model.equalsIgnoreCase("Lenovo S850t") || model.equalsIgnoreCase("Lenovo S860e") || model.equalsIgnoreCase("Lenovo S898t+")
                || model.equalsIgnoreCase("Lenovo S890")
                || model.equalsIgnoreCase("Lenovo S938t") || model.equalsIgnoreCase("Lenovo S968t") || model.equalsIgnoreCase("LG-F160K")
                || model.equalsIgnoreCase("LG-P990") || model.equalsIgnoreCase("LNV-Lenovo A380e") || model.equalsIgnoreCase("LNV-Lenovo A780e")
                || model.equalsIgnoreCase("M1") || model.equalsIgnoreCase("MAX X7") || model.equalsIgnoreCase("MB855") || model.equalsIgnoreCase("ME722")
                || model.equalsIgnoreCase("MediaPad 10 LINK") || model.equalsIgnoreCase("MediaPad X1 7.0") || model.equalsIgnoreCase("MI 2S")
                || model.equalsIgnoreCase("MT27i") || model.equalsIgnoreCase("MX4 Pro") || model.equalsIgnoreCase("N5117") || model.equalsIgnoreCase("N5207")
                || model.equalsIgnoreCase("NX505J") || model.equalsIgnoreCase("Philips W8355") || model.equalsIgnoreCase("R813T") || model.equalsIgnoreCase("R821T")
                || model.equalsIgnoreCase("R827T") || model.equalsIgnoreCase("R829T") || model.equalsIgnoreCase("R833T") || model.equalsIgnoreCase("R850")
                || model.equalsIgnoreCase("SCH-P729") || model.equalsIgnoreCase("SM-G5108Q") || model.equalsIgnoreCase("T8620") || model.equalsIgnoreCase("T8951")
                || model.equalsIgnoreCase("TCL J720") || model.equalsIgnoreCase("TCL P301M") || model.equalsIgnoreCase("TCL P728M") || model.equalsIgnoreCase("TCL S700")
                || model.equalsIgnoreCase("TCL S720T") || model.equalsIgnoreCase("TCL S950") || model.equalsIgnoreCase("TCL S960") || model.equalsIgnoreCase("TD009")
                || model.equalsIgnoreCase("U8836D") || model.equalsIgnoreCase("UMI_X1") || model.equalsIgnoreCase("vivo E3") || model.equalsIgnoreCase("vivo S7")
                || model.equalsIgnoreCase("vivo S9") || model.equalsIgnoreCase("vivo V2") || model.equalsIgnoreCase("vivo X1") || model.equalsIgnoreCase("vivo X5L")
                || model.equalsIgnoreCase("vivo Y13") || model.equalsIgnoreCase("vivo Y22") || model.equalsIgnoreCase("vivo Y27") || model.equalsIgnoreCase("vivo Y3t")
                || model.equalsIgnoreCase("W960") || model.equalsIgnoreCase("X909T") || model.equalsIgnoreCase("XM50t") || model.equalsIgnoreCase("XT800")
                || model.equalsIgnoreCase("Y3t") || model.equalsIgnoreCase("Y511-U00") || model.equalsIgnoreCase("ZTE G717C") || model.equalsIgnoreCase("ZTE N880G")
                || model.equalsIgnoreCase("ZTE N881F") || model.equalsIgnoreCase("ZTE N980") || model.equalsIgnoreCase("ZTE Q201T") || model.equalsIgnoreCase("ZTE Q501T")
                || model.equalsIgnoreCase("ZTE Q501U") || model.equalsIgnoreCase("ZTE Q503U") || model.equalsIgnoreCase("ZTE U795") || model.equalsIgnoreCase("ZTE U818")
                || model.equalsIgnoreCase("ZTE U879") || model.equalsIgnoreCase("ZTE U960E") || model.equalsIgnoreCase("ZTE U960s2") || model.equalsIgnoreCase("ZTE U960s3")
                || model.equalsIgnoreCase("ZTE U968") || model.equalsIgnoreCase("ZTE U988S") || model.equalsIgnoreCase("ZTE V967S") || model.equalsIgnoreCase("ZTE-U969")
                || model.equalsIgnoreCase("M571C") || model.equalsIgnoreCase("MX5") || model.equalsIgnoreCase("M578C") || model.equalsIgnoreCase("m2")
                || model.equalsIgnoreCase("PRO 5") || isSonyXperiaZ2(model, manufacturer)) {
            return 4;
        } else if (model.equalsIgnoreCase("Andi4.5P_IPS_Glitter") || model.equalsIgnoreCase("DROID X2") || model.equalsIgnoreCase("DROID3")
                || model.equalsIgnoreCase("HYUNDAI H6") || model.equalsIgnoreCase("Motorola Electrify") || model.equalsIgnoreCase("MT870")
                || model.equalsIgnoreCase("U701") || model.equalsIgnoreCase("V62A") || model.equalsIgnoreCase("vivo S7t") || model.equalsIgnoreCase("vivo Y20T")
                || model.equalsIgnoreCase("XT882")) {
            return 3;
        } else if (model.equalsIgnoreCase("DROID RAZR") || model.equalsIgnoreCase("droid2") || model.equalsIgnoreCase("GT-I8250") || model.equalsIgnoreCase("GT-I9128")
                || model.equalsIgnoreCase("GT-S5570I") || model.equalsIgnoreCase("GT-S7568") || model.equalsIgnoreCase("HTC 802d") || model.equalsIgnoreCase("HTC 802t")
                || model.equalsIgnoreCase("HTC 802w") || model.equalsIgnoreCase("HTC One") || model.equalsIgnoreCase("HTC X920e")
                || model.equalsIgnoreCase("Lenovo A820t") || model.equalsIgnoreCase("Lenovo A828t") || model.equalsIgnoreCase("mb860")
                || model.equalsIgnoreCase("ME525+") || model.equalsIgnoreCase("milestone") || model.equalsIgnoreCase("SM-T111M") || model.equalsIgnoreCase("U701T")
                || model.equalsIgnoreCase("ZTE U880s")) {
            return 2;
        }
        else if (Build.MANUFACTURER.equalsIgnoreCase("motorola") || model.equalsIgnoreCase("Galaxy Nexus")
                || model.equalsIgnoreCase("Lenovo P70") || model.equalsIgnoreCase("MI 4LTE")
                || model.equalsIgnoreCase("Nexus S") || model.equalsIgnoreCase("S36h")
                || model.equalsIgnoreCase("T9200")
                || model.equalsIgnoreCase("U9500") || model.equalsIgnoreCase("vivo S7i(t)")
                || model.equalsIgnoreCase("XT1058")
                || manufacturer.equalsIgnoreCase("Samsung")
                && (model.contains("GT-I9500") || model.contains("GT-I9505") || model.contains("GT-I9506")
                        || model.contains("SHV-E300") || model.contains("SHV-E330") || model.contains("SGH-I337") || model.contains("SGH-I537")
                        || model.contains("SGH-M919") || model.contains("SCH-I545") || model.contains("SPH-L720") || model.contains("SCH-R970")
                        || model.contains("GT-I9502")
                        || model.contains("GT-I9508")
                        || model.contains("SCH-I959")
                        || model.contains("SGH-N045")
                        || model.contains("SC-04E"))
                || isGalaxyTab10(model, manufacturer)
        ) {
            // This branch tests Build.MANUFACTURER directly, not the manufacturer argument, so
            // every model of that maker not caught earlier returns 1 on the running device.
            // Because && binds tighter than ||, the substring group needs the maker check while
            // the exact names before it do not.
            return 1;
        } else if (isGalaxyNote4(model, manufacturer)) {
            return 0;
        }

        else {
            // Unlisted models get 2, because the static initializer sets fallbackEnabled before
            // calling here.
            if (fallbackEnabled)
                return 2;
            else
                return 0;
        }
    }

    /**
     * True for six exact model names compared without case. There is no manufacturer check.
     */
    private static boolean isLegacyModel(String model) {
        if (model.equalsIgnoreCase("GT-I8250") || model.equalsIgnoreCase("GT-S5820") || model.equalsIgnoreCase("GT-S6102")
                || model.equalsIgnoreCase("SPH-D600") || model.equalsIgnoreCase("SPH-M830") || model.equalsIgnoreCase("SPH-M950")) {
            return true;
        }

        return false;
    }

    /**
     * Gain default: 100, 75, 50 or 25 for listed models, in that priority, and 16 for all others.
     * Only 16, 25 and 50 appear in levelTable, so calibrate's search never reaches 75 or 100.
     */
    private static int getTrimLevel(String model, String manufacturer) {
        if (model.equalsIgnoreCase("HTC 603e") || model.equalsIgnoreCase("2014817")) {
            return 100;
        } else if (model.equalsIgnoreCase("M578C")){
            return 75;
        }
        else if (model.equalsIgnoreCase("C771")
                || model.equalsIgnoreCase("DROID3")
                || model.equalsIgnoreCase("GT-S6102")
                || model.equalsIgnoreCase("HTC 9060")
                || model.equalsIgnoreCase("HTC D610t")
                || model.equalsIgnoreCase("HTC D816t") 
                || model.equalsIgnoreCase("HTC D820u") 
                || model.equalsIgnoreCase("HTC One")
                || model.equalsIgnoreCase("HTC X920e")
                || model.equalsIgnoreCase("Lenovo K900")
                || model.equalsIgnoreCase("M9")
                || model.equalsIgnoreCase("MT620")
                || model.equalsIgnoreCase("vivo X5V")
                || model.equalsIgnoreCase("ZTE-T U880") || model.equalsIgnoreCase("L823")
                || model.equalsIgnoreCase("SM-A8000")
                || model.equalsIgnoreCase("2014011") || model.equalsIgnoreCase("HTC M8d")
                || model.equalsIgnoreCase("m2") || model.equalsIgnoreCase("SM-A5100")
                || model.equalsIgnoreCase("m3") || isGalaxyS6Edge(model, manufacturer)) {
            return 50;
        } else if (model.equalsIgnoreCase("vivo X1")
                || model.equalsIgnoreCase("M1")
                || model.equalsIgnoreCase("R833T")
                || model.equalsIgnoreCase("SCH-i889")
                || model.equalsIgnoreCase("SM-G5108Q") || model.equalsIgnoreCase("XT1032") || model.equalsIgnoreCase("XT1092")
                || model.equalsIgnoreCase("MotoE2") || model.equalsIgnoreCase("HTC M9pw") || model.equalsIgnoreCase("XT1079")
                || model.equalsIgnoreCase("MotoE2") || model.equalsIgnoreCase("MediaPad 10 Link+")
                || model.equalsIgnoreCase("SM-G9300") || isMotorolaXT1063(model, manufacturer)) {
            return 25;
        } else {
            return 16;
        }
    }

    /**
     * Bias default: 100, 75 or 50 for a few exact models, and 25 for every other model, whether or
     * not it is listed in the long branch. The long branch also reads Build.MANUFACTURER directly
     * rather than the argument.
     */
    private static int getBiasLevel(String model, String manufacturer) {
        if (model.equalsIgnoreCase("R819T")) {
            return 100;
        } else if (model.equalsIgnoreCase("HTC 603e")) {
            return 75;
        } else if (model.equalsIgnoreCase("GT-I9128") || model.equalsIgnoreCase("GT-S6810L") || model.equalsIgnoreCase("HTC One X+")
                || model.equalsIgnoreCase("HTC One S") || model.equalsIgnoreCase("HTC Desire EYE")) {
            return 50;
        } else if (model.equalsIgnoreCase("2013023") || model.equalsIgnoreCase("C8800") || model.equalsIgnoreCase("Che1-CL10")
                || model.equalsIgnoreCase("G630-U20") || model.equalsIgnoreCase("GT-P5210") || model.equalsIgnoreCase("GT-S6810L")
                || model.equalsIgnoreCase("HTC One X") || model.equalsIgnoreCase("HTC One_M8") || model.equalsIgnoreCase("HTC S720t")
                || model.equalsIgnoreCase("HTC T329t") || model.equalsIgnoreCase("HTC T528t") || model.equalsIgnoreCase("HTC6435LVW")
                || model.equalsIgnoreCase("HUAWEI Y320-U151") || model.equalsIgnoreCase("Lenovo A320t") || model.equalsIgnoreCase("Lenovo A788t")
                || model.equalsIgnoreCase("LG-D855") || model.equalsIgnoreCase("LG-E975")
                || model.equalsIgnoreCase("MI 3") || model.equalsIgnoreCase("SGH-T679")
                || model.equalsIgnoreCase("SM-A700FD") || model.equalsIgnoreCase("SM-G3502I") || model.equalsIgnoreCase("vivo Y15T")
                || model.equalsIgnoreCase("SM-E7000")
                || model.equalsIgnoreCase("V.35") || model.equalsIgnoreCase("XT1008")
                || model.equalsIgnoreCase("HTC 8088")
                || model.equalsIgnoreCase("HTC M8Sw") || model.equalsIgnoreCase("HTC M9pw") || model.equalsIgnoreCase("A51")
                || model.equalsIgnoreCase("Nexus 6P") 
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("Amazon"))
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("amzn"))
                || model.equalsIgnoreCase("HM NOTE 1S") || model.equalsIgnoreCase("ONEPLUS A3000")
                || model.equalsIgnoreCase("SM-G530F")
                || Build.MANUFACTURER.equalsIgnoreCase("Huawei") || Build.MANUFACTURER.equalsIgnoreCase("HTC")
                || Build.MANUFACTURER.equalsIgnoreCase("Lenovo") || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                || isGalaxyNote4(model, manufacturer)) {
            return 25;
        } else {
            return 25;
        }
    }

    /**
     * Exact names and helper groups in the first list give 2000, a second list gives 4000, and
     * everything else gets 7350. A model in both lists gets 2000. Inside the 4000 list, && binds
     * tighter than ||, so only the substring group requires the maker check.
     */
    private static int getBlockSize(String model, String manufacturer) {
        if (model.equalsIgnoreCase("2014811") || model.equalsIgnoreCase("2014812") || model.equalsIgnoreCase("2014813")
                || model.equalsIgnoreCase("2014817") || model.equalsIgnoreCase("3005")
                || model.equalsIgnoreCase("35G")
                || model.equalsIgnoreCase("C8817D") || model.equalsIgnoreCase("Che1-CL10") || model.equalsIgnoreCase("Che1-CL20")
                || model.equalsIgnoreCase("Coolpad 5892") || model.equalsIgnoreCase("Coolpad 5952") || model.equalsIgnoreCase("Coolpad 7620L")
                || model.equalsIgnoreCase("Coolpad 8017")
                || model.equalsIgnoreCase("E5670") || model.equalsIgnoreCase("G17")
                || model.equalsIgnoreCase("G620-L75") || model.equalsIgnoreCase("G621-TL00M") || model.equalsIgnoreCase("G630-U20")
                || model.equalsIgnoreCase("GHONG W100") || model.equalsIgnoreCase("GT-I8268") || model.equalsIgnoreCase("GT-I9050")
                || model.equalsIgnoreCase("GT-I9168I") || model.equalsIgnoreCase("GT-I9200") || model.equalsIgnoreCase("GT-I9208")
                || model.equalsIgnoreCase("GT-S6102")
                || model.equalsIgnoreCase("H30-C00") || model.equalsIgnoreCase("HM 1SC") || model.equalsIgnoreCase("HM 1SW")
                || model.equalsIgnoreCase("HTC 5088") || model.equalsIgnoreCase("HTC 7088") || model.equalsIgnoreCase("HTC D820u")
                || model.equalsIgnoreCase("HUAWEI B199") || model.equalsIgnoreCase("HUAWEI C8816") || model.equalsIgnoreCase("HUAWEI C8816D")
                || model.equalsIgnoreCase("HUAWEI C8817E") || model.equalsIgnoreCase("HUAWEI G630-T00") || model.equalsIgnoreCase("HUAWEI G716-L070")
                || model.equalsIgnoreCase("HUAWEI G718")
                || model.equalsIgnoreCase("HUAWEI SC-CL00") || model.equalsIgnoreCase("HUAWEI T8300") || model.equalsIgnoreCase("HUAWEI T8950")
                || model.equalsIgnoreCase("HUAWEI Y560-L01") || model.equalsIgnoreCase("IM-A850K") || model.equalsIgnoreCase("IM-A910K")
                || model.equalsIgnoreCase("K-Touch Tou ch 1") || model.equalsIgnoreCase("K-Touch Tou ch 2") || model.equalsIgnoreCase("K-Touch Tou ch3")
                || model.equalsIgnoreCase("Lenovo A366t")
                || model.equalsIgnoreCase("Lenovo A500") || model.equalsIgnoreCase("Lenovo A520") || model.equalsIgnoreCase("Lenovo A560")
                || model.equalsIgnoreCase("Lenovo A65")
                || model.equalsIgnoreCase("Lenovo K30-T")
                || model.equalsIgnoreCase("Lenovo K920")
                || model.equalsIgnoreCase("Lenovo P70")
                || model.equalsIgnoreCase("Lenovo S860e") || model.equalsIgnoreCase("Lenovo S930")
                || model.equalsIgnoreCase("Lenovo Z2")
                || model.equalsIgnoreCase("LG-F160K") || model.equalsIgnoreCase("LG-F200L")
                || model.equalsIgnoreCase("LG-F240L")
                || model.equalsIgnoreCase("LG-LS840") || model.equalsIgnoreCase("LG-MS840") || model.equalsIgnoreCase("LG-P990")
                || model.equalsIgnoreCase("LG-P999") || model.equalsIgnoreCase("LNV-Lenovo A380e") || model.equalsIgnoreCase("LNV-Lenovo A505e")
                || model.equalsIgnoreCase("MT620")
                || model.equalsIgnoreCase("N5207")
                || model.equalsIgnoreCase("NX505J")
                || model.equalsIgnoreCase("R819T") || model.equalsIgnoreCase("S36h") || model.equalsIgnoreCase("S39h")
                || model.equalsIgnoreCase("SCH-P709") || model.equalsIgnoreCase("SCH-P729") || model.equalsIgnoreCase("SCH-R680")
                || model.equalsIgnoreCase("SGH-T769")
                || model.equalsIgnoreCase("SM-A700FD") || model.equalsIgnoreCase("TC55") || model.equalsIgnoreCase("TCL P308L")
                || model.equalsIgnoreCase("vivo S3") || model.equalsIgnoreCase("vivo V2") || model.equalsIgnoreCase("vivo X510t")
                || model.equalsIgnoreCase("vivo X5V") || model.equalsIgnoreCase("vivo Y1") || model.equalsIgnoreCase("vivo Y27")
                || model.equalsIgnoreCase("vivo Y29L") || model.equalsIgnoreCase("VS840 4G") || model.equalsIgnoreCase("VS920 4G")
                || model.equalsIgnoreCase("VS930 4G")
                || model.equalsIgnoreCase("X909T") || model.equalsIgnoreCase("XT390") || model.equalsIgnoreCase("XT702")
                || model.equalsIgnoreCase("XM50t") || model.equalsIgnoreCase("YUSUN--W 800") || model.equalsIgnoreCase("ZTE Grand S")
                || model.equalsIgnoreCase("ZTE Q505T") || model.equalsIgnoreCase("ZTE Q802T") || model.equalsIgnoreCase("ZTE U817")
                || model.equalsIgnoreCase("ZTE V988") || model.equalsIgnoreCase("ZTE-T U830") || model.equalsIgnoreCase("ZTE-T U880")
                || model.equalsIgnoreCase("NX508J")
                || model.equalsIgnoreCase("SM-E7000") || model.equalsIgnoreCase("SM-G3556D") || model.equalsIgnoreCase("V.35")
                || model.equalsIgnoreCase("MX5")
                || model.equalsIgnoreCase("X600")
                || model.equalsIgnoreCase("Lenovo X2Pt5") || model.equalsIgnoreCase("M5") || model.equalsIgnoreCase("C800")
                || model.equalsIgnoreCase("vivo Y927")
                || model.equalsIgnoreCase("XT1008")
                || model.equalsIgnoreCase("ASUS_Z00AD")
                || model.equalsIgnoreCase("HUAWEI G630-U00")
                || model.equalsIgnoreCase("M463C")
                || model.equalsIgnoreCase("YUSUN LA2-W") || model.equalsIgnoreCase("SM-N916S") || model.equalsIgnoreCase("HTC M8Sw")
                || model.equalsIgnoreCase("HTC M9pw") || model.equalsIgnoreCase("YQ601")
                || model.equalsIgnoreCase("XT1095")
                || model.equalsIgnoreCase("D2004")
                || model.equalsIgnoreCase("X800+")
                ||model.equalsIgnoreCase("vivo Y613F")
                ||model.equalsIgnoreCase("HTC E9pw")
                ||model.equalsIgnoreCase("SCL-AL00")
                ||model.equalsIgnoreCase("A51")
                ||model.equalsIgnoreCase("Lenovo Z90-7")
                ||model.equalsIgnoreCase("8676-A01")
                ||model.equalsIgnoreCase("G620S-UL00")
                ||model.equalsIgnoreCase("8681-M02")
                ||model.equalsIgnoreCase("m2")
                ||model.equalsIgnoreCase("A31c")
                || model.equalsIgnoreCase("X1 7.0")
                || model.equalsIgnoreCase("ZTE Q806T") 
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("Amazon"))
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("amzn"))
                || model.equalsIgnoreCase("HM NOTE 1S")
                || model.equalsIgnoreCase("vivo Y33")
                || model.equalsIgnoreCase("HUAWEI SC-UL10")
                || model.equalsIgnoreCase("Letv X500")
                || model.equalsIgnoreCase("m1 metal")
                || model.equalsIgnoreCase("X900")
                || model.equalsIgnoreCase("LG-H950")
                || model.equalsIgnoreCase("SM-A9000")
                || model.equalsIgnoreCase("SAMSUNG-SGH-I547")
                || model.equalsIgnoreCase("1501_M02")
                || model.equalsIgnoreCase("HTC Desire 530")
                || model.equalsIgnoreCase("HUAWEI TAG-AL00")
                || model.equalsIgnoreCase("NX529J")
                || model.equalsIgnoreCase("LG-H860")
                || model.equalsIgnoreCase("m3")
                || model.equalsIgnoreCase("IM-A840S")
                || model.equalsIgnoreCase("ZUK Z2131")
                || model.equalsIgnoreCase("ONEPLUS A3000")
                ||  isSonyXperiaZ(model, manufacturer) 
                ||  isSonyXperiaZ1(model, manufacturer)
                ||  isSonyXperiaZ2(model, manufacturer)
        ) {
            return 2000;
        } else if (model.equalsIgnoreCase("2013022") || model.equalsIgnoreCase("2013023") || model.equalsIgnoreCase("2014011")
                || model.equalsIgnoreCase("7260A") || model.equalsIgnoreCase("A690") || model.equalsIgnoreCase("A720")
                || model.equalsIgnoreCase("along82_tb_jb5") || model.equalsIgnoreCase("AMOI A920W") || model.equalsIgnoreCase("AMOI N890")
                || model.equalsIgnoreCase("Andi4.5P_IPS_Glitter") || model.equalsIgnoreCase("ADR6400L") || model.equalsIgnoreCase("ASUS_X002")
                || model.equalsIgnoreCase("AUX V950") || model.equalsIgnoreCase("BIRD A11C") || model.equalsIgnoreCase("C605")
                || model.equalsIgnoreCase("C771") || model.equalsIgnoreCase("Coolpad 7235") || model.equalsIgnoreCase("Coolpad 7290")
                || model.equalsIgnoreCase("Coolpad 7295C") || model.equalsIgnoreCase("Coolpad 7296") || model.equalsIgnoreCase("Coolpad 7298A")
                || model.equalsIgnoreCase("Coolpad 8297") || model.equalsIgnoreCase("Coolpad 8297W") || model.equalsIgnoreCase("Coolpad 8670")
                || model.equalsIgnoreCase("Coolpad 8675") || model.equalsIgnoreCase("Coolpad 8690") || model.equalsIgnoreCase("Coolpad 9080W")
                || model.equalsIgnoreCase("Coolpad 9976A") || model.equalsIgnoreCase("Coolpad8295M") || model.equalsIgnoreCase("DOOV C1")
                || model.equalsIgnoreCase("DOOV D360") || model.equalsIgnoreCase("DOOV D500") || model.equalsIgnoreCase("DOOV S1")
                || model.equalsIgnoreCase("DOOV S2L") || model.equalsIgnoreCase("DOOV_D50") || model.equalsIgnoreCase("E2053")
                || model.equalsIgnoreCase("F-05D") || model.equalsIgnoreCase("GN137") || model.equalsIgnoreCase("GN151")
                || model.equalsIgnoreCase("GN180") || model.equalsIgnoreCase("GN305") || model.equalsIgnoreCase("GN700W")
                || model.equalsIgnoreCase("GN705T") || model.equalsIgnoreCase("GN708T") || model.equalsIgnoreCase("GN800")
                || model.equalsIgnoreCase("GN9000") || model.equalsIgnoreCase("GT-I9082") || model.equalsIgnoreCase("GT-I9082i")
                || model.equalsIgnoreCase("GT-I9128") || model.equalsIgnoreCase("GT-N7005") || model.equalsIgnoreCase("GT-S5360")
                || model.equalsIgnoreCase("GT-S5360B") || model.equalsIgnoreCase("GT-S6810L") || model.equalsIgnoreCase("GT-S7278")
                || model.equalsIgnoreCase("GT-S7562") || model.equalsIgnoreCase("GT-S7562i") || model.equalsIgnoreCase("H30-T00")
                || model.equalsIgnoreCase("H30-U10") || model.equalsIgnoreCase("Hasee_H45_T2") || model.equalsIgnoreCase("HM NOTE 1TD")
                || model.equalsIgnoreCase("HS-T950") || model.equalsIgnoreCase("HS-T959") || model.equalsIgnoreCase("HS-U970")
                || model.equalsIgnoreCase("HTC 802d") || model.equalsIgnoreCase("HTC D516t") || model.equalsIgnoreCase("HTC One X+")
                || model.equalsIgnoreCase("HTC S720t") || model.equalsIgnoreCase("HUAWEI G610-T00") || model.equalsIgnoreCase("HUAWEI G610-U00")
                || model.equalsIgnoreCase("HUAWEI G700-T00") || model.equalsIgnoreCase("HUAWEI G750-T00") || model.equalsIgnoreCase("HUAWEI G750-T01")
                || model.equalsIgnoreCase("HUAWEI G750-T20") || model.equalsIgnoreCase("HUAWEI MT1-U06") || model.equalsIgnoreCase("HUAWEI P6-C00")
                || model.equalsIgnoreCase("HUAWEI T8951") || model.equalsIgnoreCase("HUAWEI Y320-U01") || model.equalsIgnoreCase("HUAWEI Y320-U151")
                || model.equalsIgnoreCase("HUAWEI Y325-T00") || model.equalsIgnoreCase("HUAWEI Y511-T00") || model.equalsIgnoreCase("HUAWEI Y516-T00")
                || model.equalsIgnoreCase("HUAWEI-M835") || model.equalsIgnoreCase("Hyundai H6") || model.equalsIgnoreCase("IQ445")
                || model.equalsIgnoreCase("Jiayu G2") || model.equalsIgnoreCase("JY_G2F") || model.equalsIgnoreCase("K-Touch U81t")
                || model.equalsIgnoreCase("K-Touch U9") || model.equalsIgnoreCase("K-Touch W619") || model.equalsIgnoreCase("Lenovo K910")
                || model.equalsIgnoreCase("LA2-T") || model.equalsIgnoreCase("Lenovo A308t") || model.equalsIgnoreCase("Lenovo A316i")
                || model.equalsIgnoreCase("Lenovo A320t") || model.equalsIgnoreCase("Lenovo A360") || model.equalsIgnoreCase("Lenovo A360t")
                || model.equalsIgnoreCase("Lenovo A5800-D") || model.equalsIgnoreCase("Lenovo A590") || model.equalsIgnoreCase("Lenovo A628t")
                || model.equalsIgnoreCase("Lenovo A630t") || model.equalsIgnoreCase("Lenovo A656") || model.equalsIgnoreCase("Lenovo A660")
                || model.equalsIgnoreCase("Lenovo A670t") || model.equalsIgnoreCase("Lenovo A680") || model.equalsIgnoreCase("Lenovo A690")
                || model.equalsIgnoreCase("Lenovo A708t") || model.equalsIgnoreCase("Lenovo A750") || model.equalsIgnoreCase("Lenovo A766")
                || model.equalsIgnoreCase("Lenovo A789") || model.equalsIgnoreCase("Lenovo A798T") || model.equalsIgnoreCase("Lenovo A800")
                || model.equalsIgnoreCase("Lenovo A820t") || model.equalsIgnoreCase("Lenovo A830") || model.equalsIgnoreCase("Lenovo A850")
                || model.equalsIgnoreCase("Lenovo A850+") || model.equalsIgnoreCase("Lenovo A880") || model.equalsIgnoreCase("Lenovo A889")
                || model.equalsIgnoreCase("Lenovo B6000") || model.equalsIgnoreCase("Lenovo B6000-H") || model.equalsIgnoreCase("Lenovo P700")
                || model.equalsIgnoreCase("Lenovo P700i") || model.equalsIgnoreCase("Lenovo P770") || model.equalsIgnoreCase("Lenovo P780")
                || model.equalsIgnoreCase("Lenovo S660") || model.equalsIgnoreCase("Lenovo S720") || model.equalsIgnoreCase("Lenovo S820")
                || model.equalsIgnoreCase("Lenovo S850t") || model.equalsIgnoreCase("Lenovo S880") || model.equalsIgnoreCase("Lenovo S880i")
                || model.equalsIgnoreCase("Lenovo S890") || model.equalsIgnoreCase("Lenovo S898t") || model.equalsIgnoreCase("Lenovo S898t+")
                || model.equalsIgnoreCase("Lenovo S920") || model.equalsIgnoreCase("Lenovo S938t") || model.equalsIgnoreCase("Lenovo S939")
                || model.equalsIgnoreCase("Lenovo S968t") || model.equalsIgnoreCase("LG-D802") || model.equalsIgnoreCase("LG-E739")
                || model.equalsIgnoreCase("LG-LS970") || model.equalsIgnoreCase("LG-P970") || model.equalsIgnoreCase("LT22i")
                || model.equalsIgnoreCase("M1") || model.equalsIgnoreCase("m1 note") || model.equalsIgnoreCase("MAX X7")
                || model.equalsIgnoreCase("MediaPad X1 7.0") || model.equalsIgnoreCase("MI 2") || model.equalsIgnoreCase("MI 2S")
                || model.equalsIgnoreCase("MI 2SC") || model.equalsIgnoreCase("MI 3") || model.equalsIgnoreCase("MI-One Plus")
                || model.equalsIgnoreCase("MI2SC") || model.equalsIgnoreCase("MR6012H1C2W1") || model.equalsIgnoreCase("Mswipe")
                || model.equalsIgnoreCase("MT27i") || model.equalsIgnoreCase("MX4") || model.equalsIgnoreCase("MyPhone Rio Craze 3G")
                || model.equalsIgnoreCase("N5117") || model.equalsIgnoreCase("Nexus One") || model.equalsIgnoreCase("Philips W8355")
                || model.equalsIgnoreCase("Prof700") || model.equalsIgnoreCase("R2017") || model.equalsIgnoreCase("R801")
                || model.equalsIgnoreCase("R811") || model.equalsIgnoreCase("R817") || model.equalsIgnoreCase("R813T")
                || model.equalsIgnoreCase("R821T") || model.equalsIgnoreCase("R823T") || model.equalsIgnoreCase("R827T")
                || model.equalsIgnoreCase("R829T") || model.equalsIgnoreCase("R831S") || model.equalsIgnoreCase("R833T")
                || model.equalsIgnoreCase("R850") || model.equalsIgnoreCase("RAINBOW_T") || model.equalsIgnoreCase("SAMSUNG-SGH-I717")
                || model.equalsIgnoreCase("SCH-I200") || model.equalsIgnoreCase("SCH-I739") || model.equalsIgnoreCase("ST25i")
                || model.equalsIgnoreCase("T1") || model.equalsIgnoreCase("T8620") || model.equalsIgnoreCase("T8951")
                || model.equalsIgnoreCase("T9") || model.equalsIgnoreCase("TCL M2M") || model.equalsIgnoreCase("TCL J720")
                || model.equalsIgnoreCase("TCL P301M") || model.equalsIgnoreCase("TCL P728M") || model.equalsIgnoreCase("TCL S700")
                || model.equalsIgnoreCase("TCL S720T") || model.equalsIgnoreCase("TCL S950") || model.equalsIgnoreCase("TCL S960")
                || model.equalsIgnoreCase("TD009") || model.equalsIgnoreCase("TOOKY T1982") || model.equalsIgnoreCase("TOOKY T85")
                || model.equalsIgnoreCase("U701") || model.equalsIgnoreCase("U701T") || model.equalsIgnoreCase("U705T")
                || model.equalsIgnoreCase("U707T") || model.equalsIgnoreCase("U8836D") || model.equalsIgnoreCase("UMI_X1")
                || model.equalsIgnoreCase("V185") || model.equalsIgnoreCase("V188") || model.equalsIgnoreCase("V62A")
                || model.equalsIgnoreCase("vivo E3") || model.equalsIgnoreCase("vivo S11t") || model.equalsIgnoreCase("vivo S7")
                || model.equalsIgnoreCase("vivo S7i(t)") || model.equalsIgnoreCase("vivo S7t") || model.equalsIgnoreCase("vivo S9")
                || model.equalsIgnoreCase("vivo X1") || model.equalsIgnoreCase("vivo X5L") || model.equalsIgnoreCase("vivo X5pro D")
                || model.equalsIgnoreCase("vivo X5S L") || model.equalsIgnoreCase("vivo Y13") || model.equalsIgnoreCase("vivo Y15T")
                || model.equalsIgnoreCase("vivo Y17T") || model.equalsIgnoreCase("vivo Y20T") || model.equalsIgnoreCase("vivo Y22")
                || model.equalsIgnoreCase("vivo Y3t") || model.equalsIgnoreCase("W960") || model.equalsIgnoreCase("W970")
                || model.equalsIgnoreCase("XT800") || model.equalsIgnoreCase("Y3t") || model.equalsIgnoreCase("Y511-U00")
                || model.equalsIgnoreCase("ZTE G717C") || model.equalsIgnoreCase("ZTE M901C") || model.equalsIgnoreCase("ZTE N5S")
                || model.equalsIgnoreCase("ZTE N881F") || model.equalsIgnoreCase("ZTE Q201T") || model.equalsIgnoreCase("ZTE Q501T")
                || model.equalsIgnoreCase("ZTE Q501U") || model.equalsIgnoreCase("ZTE Q503U") || model.equalsIgnoreCase("ZTE Q705U")
                || model.equalsIgnoreCase("ZTE U5S") || model.equalsIgnoreCase("ZTE U795") || model.equalsIgnoreCase("ZTE U807")
                || model.equalsIgnoreCase("ZTE U818") || model.equalsIgnoreCase("ZTE U879") || model.equalsIgnoreCase("ZTE U880F1")
                || model.equalsIgnoreCase("ZTE U960E") || model.equalsIgnoreCase("ZTE U960s3") || model.equalsIgnoreCase("ZTE U968")
                || model.equalsIgnoreCase("ZTE V967S") || model.equalsIgnoreCase("ZTE-U969") || model.equalsIgnoreCase("M571C")
                || model.equalsIgnoreCase("SM-J7008") || model.equalsIgnoreCase("Lenovo A318t") || model.equalsIgnoreCase("vivo X3S W")
                || model.equalsIgnoreCase("L823") || model.equalsIgnoreCase("vivo Y923") || model.equalsIgnoreCase("LG-D331")
                || model.equalsIgnoreCase("PMID705GTV") || model.equalsIgnoreCase("LG-D680") || model.equalsIgnoreCase("DOOV D800")
                || model.equalsIgnoreCase("E2104") || model.equalsIgnoreCase("HTC E9t") || model.equalsIgnoreCase("M578C")
                || model.equalsIgnoreCase("ZTE V815W") || model.equalsIgnoreCase("X-pad SHINE 8.1 3G (revision 2)")
                || model.equalsIgnoreCase("Nexus 6P") || model.equalsIgnoreCase("HUAWEI TIT-AL00")
                || model.equalsIgnoreCase("vivo X6D") || model.equalsIgnoreCase("HUAWEI TIT-TL00")
                || model.equalsIgnoreCase("ASUS_Z007") || model.equalsIgnoreCase("Lenovo A2010-a")
                || isGalaxyS3(model, manufacturer) || isGalaxyTab10(model, manufacturer)
                || manufacturer.equalsIgnoreCase("Samsung")
                && (model.contains("GT-P3100") || model.contains("GT-P3110") || model.contains("GT-P3113") || model.contains("SCH-I705"))
                || isGalaxyNote3(model, manufacturer) || isGalaxyNote4(model, manufacturer) || isGalaxyS6Edge(model, manufacturer)
        ) {
            return 4000;
        }
        return 7350;
    }

    /**
     * Sets the default isExtended: true only for the listed exact names compared without case,
     * with no manufacturer check.
     */
    private static boolean isSpecialModel(String model) {
        if (model.equalsIgnoreCase("Coolpad 8076D")
                || model.equalsIgnoreCase("DROID Pro") || model.equalsIgnoreCase("DROID RAZR HD")
                || model.equalsIgnoreCase("DROID X2") || model.equalsIgnoreCase("droid2") || model.equalsIgnoreCase("DROIDX")
                || model.equalsIgnoreCase("GT-I9050") || model.equalsIgnoreCase("GT-I9200") || model.equalsIgnoreCase("HTC T329t")
                || model.equalsIgnoreCase("HTC T528w") || model.equalsIgnoreCase("LG-F200L") || model.equalsIgnoreCase("LG-P920")
                || model.equalsIgnoreCase("MB525") || model.equalsIgnoreCase("MB612") || model.equalsIgnoreCase("MB855")
                || model.equalsIgnoreCase("mb860") || model.equalsIgnoreCase("ME525+") || model.equalsIgnoreCase("ME600")
                || model.equalsIgnoreCase("ME722") || model.equalsIgnoreCase("MI 2SC") || model.equalsIgnoreCase("milestone")
                || model.equalsIgnoreCase("Motorola Electrify") || model.equalsIgnoreCase("MT620") || model.equalsIgnoreCase("MT680")
                || model.equalsIgnoreCase("MT870")
                || model.equalsIgnoreCase("Q10") || model.equalsIgnoreCase("SGH-T769") || model.equalsIgnoreCase("ST25i")
                || model.equalsIgnoreCase("X909T") || model.equalsIgnoreCase("XT1058")
                || model.equalsIgnoreCase("XT1092")
                || model.equalsIgnoreCase("XT702")
                || model.equalsIgnoreCase("XT800")
                || model.equalsIgnoreCase("XT882")
                || model.equalsIgnoreCase("ZTE Grand S")
                || model.equalsIgnoreCase("ZTE U880F1") || model.equalsIgnoreCase("ZTE V988")
                || model.equalsIgnoreCase("A51")
                || model.equalsIgnoreCase("Lenovo Z90-7")
                || model.equalsIgnoreCase("A31c")
                || model.equalsIgnoreCase("LG-H950")
                || model.equalsIgnoreCase("ZUK Z2131"))
            {
        
            return true;
        }
        return false;
    }

    /**
     * Five models default to DiffNew4K and all others to NORMAL. It does not look at blockSize, so
     * the default layout and size come from separate tables.
     */
    private static FrameMode getFrameMode(String model) {
        if (model.equalsIgnoreCase("along82_tb_jb5")
                || model.equalsIgnoreCase("LT22i")
                || model.equalsIgnoreCase("MT27i")
                || model.equalsIgnoreCase("ST25i")
                || model.equalsIgnoreCase("E2104")) {
            return FrameMode.DiffNew4K;
        }
        return FrameMode.NORMAL;
    }

    /**
     * Checked in priority order: 34, 46, 32, otherwise 0. Two helper groups join the 34 list.
     * calibrate itself tries only offsets 0 and 34.
     */
    private static int getFrameOffset(String model, String manufacturer) {
        if (model.equalsIgnoreCase("GHONG W100") || model.equalsIgnoreCase("GT-I8268") || model.equalsIgnoreCase("GT-I9050")
                || model.equalsIgnoreCase("GT-I9168I") || model.equalsIgnoreCase("GT-S6102") || model.equalsIgnoreCase("HUAWEI T8300")
                || model.equalsIgnoreCase("Lenovo A366t") || model.equalsIgnoreCase("LNV-Lenovo A380e") || model.equalsIgnoreCase("MT620")
                || model.equalsIgnoreCase("SCH-R680") || model.equalsIgnoreCase("vivo X510t") || model.equalsIgnoreCase("VS930 4G")
                || model.equalsIgnoreCase("XT390")
                || model.equalsIgnoreCase("Lenovo X2Pt5")
                || model.equalsIgnoreCase("M5") || model.equalsIgnoreCase("C800")
                || model.equalsIgnoreCase("vivo Y927")
                || model.equalsIgnoreCase("ASUS_Z00AD")
                || model.equalsIgnoreCase("HUAWEI G630-U00")
                || model.equalsIgnoreCase("M463C")
                || model.equalsIgnoreCase("SM-N916S") || model.equalsIgnoreCase("HTC M8Sw") || model.equalsIgnoreCase("HTC M9pw")
                || model.equalsIgnoreCase("YQ601")
                || model.equalsIgnoreCase("D2004")
                || model.equalsIgnoreCase("X800+")
                ||model.equalsIgnoreCase("vivo Y613F")
                ||model.equalsIgnoreCase("HTC E9pw")
                ||model.equalsIgnoreCase("SCL-AL00")
                ||model.equalsIgnoreCase("A51")
                ||model.equalsIgnoreCase("Lenovo Z90-7")
                ||model.equalsIgnoreCase("8676-A01")
                ||model.equalsIgnoreCase("G620S-UL00")
                ||model.equalsIgnoreCase("8681-M02")
                ||model.equalsIgnoreCase("m2")
                ||model.equalsIgnoreCase("A31c")
                || model.equalsIgnoreCase("X1 7.0")
                || model.equalsIgnoreCase("ZTE Q806T") 
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("Amazon"))
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("amzn"))
                || model.equalsIgnoreCase("HM NOTE 1S")
                || model.equalsIgnoreCase("vivo Y33")
                || model.equalsIgnoreCase("HUAWEI SC-UL10")
                || model.equalsIgnoreCase("Letv X500")
                || model.equalsIgnoreCase("m1 metal")
                || model.equalsIgnoreCase("X900")
                || model.equalsIgnoreCase("LG-H950")
                || model.equalsIgnoreCase("SM-A9000")
                || model.equalsIgnoreCase("SAMSUNG-SGH-I547")
                || model.equalsIgnoreCase("1501_M02")
                || model.equalsIgnoreCase("HTC Desire 530")
                || model.equalsIgnoreCase("HUAWEI TAG-AL00")
                || model.equalsIgnoreCase("NX529J")
                || model.equalsIgnoreCase("LG-H860")
                || model.equalsIgnoreCase("m3")
                || model.equalsIgnoreCase("IM-A840S")
                || model.equalsIgnoreCase("ZUK Z2131")
                || model.equalsIgnoreCase("ONEPLUS A3000")
                || isSonyXperiaZ(model, manufacturer) || isSonyXperiaZ2(model, manufacturer)
        ) {
            return 34;
        } else if (model.equalsIgnoreCase("YUSUN LA2-W"))
        {
            return 46;
        } else if (model.equalsIgnoreCase("MX5") || model.equalsIgnoreCase("X600") || model.equalsIgnoreCase("XT1008")
                || model.equalsIgnoreCase("XT1095")
        ) {
            return 32;
        }
        return 0;
    }
    /**
     * Returns 6 for listed models, helper groups and one prefix matched after upper-casing in the
     * English locale, and 1 for all others. These are the two values in toneRepeats.
     */
    private static int getToneIndex(String model, String manufacturer) {
        if (model.equalsIgnoreCase("2013023") || model.equalsIgnoreCase("2014011") || model.equalsIgnoreCase("2014811")
                || model.equalsIgnoreCase("2014812") || model.equalsIgnoreCase("2014813") || model.equalsIgnoreCase("2014817")
                || model.equalsIgnoreCase("3005") || model.equalsIgnoreCase("35G") || model.equalsIgnoreCase("ADR6410LVW")
                || model.equalsIgnoreCase("AMOI N890") || model.equalsIgnoreCase("AUX V950") || model.equalsIgnoreCase("C8817D")
                || model.equalsIgnoreCase("Che1-CL10") || model.equalsIgnoreCase("Che1-CL20") || model.equalsIgnoreCase("Coolpad 5892")
                || model.equalsIgnoreCase("Coolpad 5952") || model.equalsIgnoreCase("Coolpad 7295C") || model.equalsIgnoreCase("Coolpad 7296")
                || model.equalsIgnoreCase("Coolpad 7298A") || model.equalsIgnoreCase("Coolpad 7620L") || model.equalsIgnoreCase("Coolpad 8297")
                || model.equalsIgnoreCase("Coolpad 8297W") || model.equalsIgnoreCase("Coolpad 8670") || model.equalsIgnoreCase("Coolpad 8675")
                || model.equalsIgnoreCase("Coolpad 8690") || model.equalsIgnoreCase("Coolpad 9976A") || model.equalsIgnoreCase("Coolpad8295M")
                || model.equalsIgnoreCase("Coolpad8720Q") || model.equalsIgnoreCase("DOOV C1") || model.equalsIgnoreCase("DOOV D500")
                || model.equalsIgnoreCase("DOOV S1") || model.equalsIgnoreCase("DOOV S2L") || model.equalsIgnoreCase("DROID X2")
                || model.equalsIgnoreCase("E2053") || model.equalsIgnoreCase("G17") || model.equalsIgnoreCase("G621-TL00M")
                || model.equalsIgnoreCase("G630-U20") || model.equalsIgnoreCase("GHONG W100") || model.equalsIgnoreCase("GN137")
                || model.equalsIgnoreCase("GN151") || model.equalsIgnoreCase("GN705T") || model.equalsIgnoreCase("GN9000")
                || model.equalsIgnoreCase("GT-I9050") || model.equalsIgnoreCase("GT-I9128") || model.equalsIgnoreCase("GT-I9200")
                || model.equalsIgnoreCase("GT-I9220") || model.equalsIgnoreCase("GT-I9300") || model.equalsIgnoreCase("GT-I9300I")
                || model.equalsIgnoreCase("GT-I9308") || model.equalsIgnoreCase("GT-N7005") || model.equalsIgnoreCase("GT-P5210")
                || model.equalsIgnoreCase("GT-P5220") || model.equalsIgnoreCase("GT-S6810L") || model.equalsIgnoreCase("GT-S7278")
                || model.equalsIgnoreCase("H30-C00") || model.equalsIgnoreCase("H30-T00") || model.equalsIgnoreCase("H30-U10")
                || model.equalsIgnoreCase("Hasee_H45_T2") || model.equalsIgnoreCase("HM 1SC") || model.equalsIgnoreCase("HM 1SW")
                || model.equalsIgnoreCase("HTC 5088") || model.equalsIgnoreCase("HTC 802d") || model.equalsIgnoreCase("HTC 8060")
                || model.equalsIgnoreCase("HTC 9060") || model.equalsIgnoreCase("HTC D516t") || model.equalsIgnoreCase("HTC D610t")
                || model.equalsIgnoreCase("HTC D816t") || model.equalsIgnoreCase("HTC D816v") || model.equalsIgnoreCase("HTC D816w")
                || model.equalsIgnoreCase("HTC D826t") || model.equalsIgnoreCase("HTC M8Sd") || model.equalsIgnoreCase("HTC M8St")
                || model.equalsIgnoreCase("HTC M8t") || model.equalsIgnoreCase("HTC_M8x") || model.equalsIgnoreCase("HTC One")
                || model.equalsIgnoreCase("HTC One X+") || model.equalsIgnoreCase("HTC One_M8") || model.equalsIgnoreCase("HTC T329t")
                || model.equalsIgnoreCase("HTC X920e") || model.equalsIgnoreCase("HTC6435LVW") || model.equalsIgnoreCase("HUAWEI C8816")
                || model.equalsIgnoreCase("HUAWEI C8816D") || model.equalsIgnoreCase("HUAWEI C8817E") || model.equalsIgnoreCase("HUAWEI G510-0010")
                || model.equalsIgnoreCase("HUAWEI G610-T00") || model.equalsIgnoreCase("HUAWEI G610-U00") || model.equalsIgnoreCase("HUAWEI G630-T00")
                || model.equalsIgnoreCase("HUAWEI G716-L070") || model.equalsIgnoreCase("HUAWEI G718") || model.equalsIgnoreCase("HUAWEI G750-T20")
                || model.equalsIgnoreCase("HUAWEI P6-C00") || model.equalsIgnoreCase("HUAWEI SC-CL00") || model.equalsIgnoreCase("HUAWEI U8661")
                || model.equalsIgnoreCase("HUAWEI U9200") || model.equalsIgnoreCase("HUAWEI Y320-U01") || model.equalsIgnoreCase("HUAWEI Y320-U151")
                || model.equalsIgnoreCase("HUAWEI Y325-T00") || model.equalsIgnoreCase("HUAWEI Y511-T00") || model.equalsIgnoreCase("HUAWEI Y516-T00")
                || model.equalsIgnoreCase("HUAWEI Y560-L01") || model.equalsIgnoreCase("HS-T959") || model.equalsIgnoreCase("HS-U970")
                || model.equalsIgnoreCase("HS-X8T") || model.equalsIgnoreCase("JY_G2F") || model.equalsIgnoreCase("K-Touch Tou ch 1")
                || model.equalsIgnoreCase("K-Touch Tou ch 2") || model.equalsIgnoreCase("K-Touch Tou ch3") || model.equalsIgnoreCase("K-Touch W619")
                || model.equalsIgnoreCase("K-Touch W95") || model.equalsIgnoreCase("Lenovo K910") || model.equalsIgnoreCase("KR-CONOR E188")
                || model.equalsIgnoreCase("LA2-T") || model.equalsIgnoreCase("Lenovo A278t") || model.equalsIgnoreCase("Lenovo A308t")
                || model.equalsIgnoreCase("Lenovo A316i") || model.equalsIgnoreCase("Lenovo A320t") || model.equalsIgnoreCase("Lenovo A360t")
                || model.equalsIgnoreCase("Lenovo A366t") || model.equalsIgnoreCase("Lenovo A500") || model.equalsIgnoreCase("Lenovo A560")
                || model.equalsIgnoreCase("Lenovo A5800-D") || model.equalsIgnoreCase("Lenovo A628t") || model.equalsIgnoreCase("Lenovo A65")
                || model.equalsIgnoreCase("Lenovo A670t") || model.equalsIgnoreCase("Lenovo A708t") || model.equalsIgnoreCase("Lenovo A765e")
                || model.equalsIgnoreCase("Lenovo A766") || model.equalsIgnoreCase("Lenovo A788t") || model.equalsIgnoreCase("Lenovo A820t")
                || model.equalsIgnoreCase("Lenovo A828t") || model.equalsIgnoreCase("Lenovo A830") || model.equalsIgnoreCase("Lenovo A850+")
                || model.equalsIgnoreCase("Lenovo A880") || model.equalsIgnoreCase("Lenovo A889") || model.equalsIgnoreCase("Lenovo B6000")
                || model.equalsIgnoreCase("Lenovo B6000-H") || model.equalsIgnoreCase("Lenovo K30-T") || model.equalsIgnoreCase("Lenovo K920")
                || model.equalsIgnoreCase("Lenovo P70") || model.equalsIgnoreCase("Lenovo P700") || model.equalsIgnoreCase("Lenovo S660")
                || model.equalsIgnoreCase("Lenovo S820") || model.equalsIgnoreCase("Lenovo S860e") || model.equalsIgnoreCase("Lenovo S898t+")
                || model.equalsIgnoreCase("Lenovo S930") || model.equalsIgnoreCase("Lenovo S938t") || model.equalsIgnoreCase("Lenovo S939")
                || model.equalsIgnoreCase("Lenovo S968t") || model.equalsIgnoreCase("Lenovo Z2") || model.equalsIgnoreCase("LG-D802")
                || model.equalsIgnoreCase("LG-E970") || model.equalsIgnoreCase("LG-E975") || model.equalsIgnoreCase("LG-F160K")
                || model.equalsIgnoreCase("LG-F200L") || model.equalsIgnoreCase("LG-H959") || model.equalsIgnoreCase("LG-P990")
                || model.equalsIgnoreCase("LNV-Lenovo A380e") || model.equalsIgnoreCase("LNV-Lenovo A780e") || model.equalsIgnoreCase("LT26i")
                || model.equalsIgnoreCase("LT28at") || model.equalsIgnoreCase("LT30at") || model.equalsIgnoreCase("M1")
                || model.equalsIgnoreCase("m1 note") || model.equalsIgnoreCase("MB855") || model.equalsIgnoreCase("MediaPad 10 LINK")
                || model.equalsIgnoreCase("MediaPad X1 7.0") || model.equalsIgnoreCase("MI 2SC") || model.equalsIgnoreCase("MI 4LTE")
                || model.equalsIgnoreCase("MI 4W") || model.equalsIgnoreCase("MT27i") || model.equalsIgnoreCase("MT620")
                || model.equalsIgnoreCase("MyPhone Rio Craze 3G") || model.equalsIgnoreCase("N5117") || model.equalsIgnoreCase("NX505J")
                || model.equalsIgnoreCase("R2017") || model.equalsIgnoreCase("R819T") || model.equalsIgnoreCase("R827T")
                || model.equalsIgnoreCase("R831S") || model.equalsIgnoreCase("R833T") || model.equalsIgnoreCase("R850")
                || model.equalsIgnoreCase("S36h") || model.equalsIgnoreCase("S39h") || model.equalsIgnoreCase("SCH-I415")
                || model.equalsIgnoreCase("SCH-I739") || model.equalsIgnoreCase("SCH-I869") || model.equalsIgnoreCase("SCH-i889")
                || model.equalsIgnoreCase("SCH-P729") || model.equalsIgnoreCase("SM-A5000") || model.equalsIgnoreCase("SM-A700FD")
                || model.equalsIgnoreCase("SM-G5108Q") || model.equalsIgnoreCase("SM-G5308W") || model.equalsIgnoreCase("SM-G7508Q")
                || model.equalsIgnoreCase("T1") || model.equalsIgnoreCase("T8620") || model.equalsIgnoreCase("TC55")
                || model.equalsIgnoreCase("TCL J720") || model.equalsIgnoreCase("TCL P301M") || model.equalsIgnoreCase("TCL P308L")
                || model.equalsIgnoreCase("TCL P728M") || model.equalsIgnoreCase("TCL S700") || model.equalsIgnoreCase("TCL S720T")
                || model.equalsIgnoreCase("TCL S950") || model.equalsIgnoreCase("TCL S960") || model.equalsIgnoreCase("U701")
                || model.equalsIgnoreCase("U707T") || model.equalsIgnoreCase("U8510") || model.equalsIgnoreCase("V188")
                || model.equalsIgnoreCase("vivo E3") || model.equalsIgnoreCase("vivo S7") || model.equalsIgnoreCase("vivo S9")
                || model.equalsIgnoreCase("vivo V2") || model.equalsIgnoreCase("vivo X1") || model.equalsIgnoreCase("vivo X3L")
                || model.equalsIgnoreCase("vivo X3V") || model.equalsIgnoreCase("vivo X5L") || model.equalsIgnoreCase("vivo X5Max L")
                || model.equalsIgnoreCase("vivo X5pro D") || model.equalsIgnoreCase("vivo X5S L") || model.equalsIgnoreCase("vivo X5V")
                || model.equalsIgnoreCase("vivo X710L") || model.equalsIgnoreCase("vivo Y13") || model.equalsIgnoreCase("vivo Y13L")
                || model.equalsIgnoreCase("vivo Y15T") || model.equalsIgnoreCase("vivo Y20T") || model.equalsIgnoreCase("vivo Y22")
                || model.equalsIgnoreCase("vivo Y23L") || model.equalsIgnoreCase("vivo Y27") || model.equalsIgnoreCase("vivo Y29L")
                || model.equalsIgnoreCase("VS840 4G") || model.equalsIgnoreCase("VS920 4G") || model.equalsIgnoreCase("VS930 4G")
                || model.equalsIgnoreCase("X909T") || model.equalsIgnoreCase("XM50h") || model.equalsIgnoreCase("XM50t")
                || model.equalsIgnoreCase("XT1032") || model.equalsIgnoreCase("XT702") || model.equalsIgnoreCase("XT882")
                || model.equalsIgnoreCase("Y3t") || model.equalsIgnoreCase("Y511-U00") || model.equalsIgnoreCase("ZTE G717C")
                || model.equalsIgnoreCase("ZTE Grand S") || model.equalsIgnoreCase("ZTE N880G") || model.equalsIgnoreCase("ZTE N881F")
                || model.equalsIgnoreCase("ZTE N980") || model.equalsIgnoreCase("ZTE Q201T") || model.equalsIgnoreCase("ZTE Q501T")
                || model.equalsIgnoreCase("ZTE Q501U") || model.equalsIgnoreCase("ZTE Q503U") || model.equalsIgnoreCase("ZTE Q505T")
                || model.equalsIgnoreCase("ZTE Q802T") || model.equalsIgnoreCase("ZTE U5S") || model.equalsIgnoreCase("ZTE U795")
                || model.equalsIgnoreCase("ZTE U818") || model.equalsIgnoreCase("ZTE U879") || model.equalsIgnoreCase("ZTE U960s2")
                || model.equalsIgnoreCase("ZTE U968") || model.equalsIgnoreCase("ZTE U988S") || model.equalsIgnoreCase("ZTE V967S")
                || model.equalsIgnoreCase("ZTE-U969") || model.equalsIgnoreCase("SM-A5009") || model.equalsIgnoreCase("SM-A500M")
                || model.equalsIgnoreCase("SM-E500M") || model.equalsIgnoreCase("MotoE2") || model.equalsIgnoreCase("SM-E7000")
                || model.equalsIgnoreCase("SM-G5306W") || model.equalsIgnoreCase("SM-G3556D") || model.equalsIgnoreCase("V.35")
                || model.equalsIgnoreCase("M571C") || model.equalsIgnoreCase("MX5") || model.equalsIgnoreCase("HTC M9w")
                || model.equalsIgnoreCase("HTC,HTC Desire EYE") || model.equalsIgnoreCase("X600") || model.equalsIgnoreCase("ASUS_Z00ADB")
                || model.equalsIgnoreCase("L823") || model.equalsIgnoreCase("Lenovo X2Pt5") || model.equalsIgnoreCase("SM-E7009")
                || model.equalsIgnoreCase("SM-N9100") || model.equalsIgnoreCase("vivo Y923") || model.equalsIgnoreCase("vivo X3S W")
                || model.equalsIgnoreCase("SM-A8000") || model.equalsIgnoreCase("SM-N9108V") || model.equalsIgnoreCase("SM-N9106W")
                || model.equalsIgnoreCase("vivo Y927") || model.equalsIgnoreCase("D5106") || model.equalsIgnoreCase("XT1008")
                || model.equalsIgnoreCase("PMID705GTV") || model.equalsIgnoreCase("LG-D680") || model.equalsIgnoreCase("ASUS_Z00AD")
                || model.equalsIgnoreCase("HUAWEI G630-U00") || model.equalsIgnoreCase("M463C") || model.equalsIgnoreCase("vivo X5Max V")
                || model.equalsIgnoreCase("HTC 809d") || model.equalsIgnoreCase("SM-N9150") || model.equalsIgnoreCase("HTC D820t")
                || model.equalsIgnoreCase("HTC 8088") || model.equalsIgnoreCase("SM-N916S") || model.equalsIgnoreCase("HTC M8d")
                || model.equalsIgnoreCase("HTC M8Sw") || model.equalsIgnoreCase("DOOV D800") || model.equalsIgnoreCase("HTC D826d")
                || model.equalsIgnoreCase("XT1079") || model.equalsIgnoreCase("YQ601") || model.equalsIgnoreCase("MotoE2")
                || model.equalsIgnoreCase("XT1095") || model.equalsIgnoreCase("E2104") || model.equalsIgnoreCase("D2004")
                || model.equalsIgnoreCase("E2306") || model.equalsIgnoreCase("X800+") || model.equalsIgnoreCase("vivo Y613F")
                || model.equalsIgnoreCase("SCL-AL00") || model.equalsIgnoreCase("A51") || model.equalsIgnoreCase("Lenovo Z90-7")
                || model.equalsIgnoreCase("8676-A01") || model.equalsIgnoreCase("M578C") || model.equalsIgnoreCase("8681-M02")
                || model.equalsIgnoreCase("G620S-UL00") || model.equalsIgnoreCase("m2") || model.equalsIgnoreCase("A31c")
                || model.equalsIgnoreCase("ZTE V815W") || model.equalsIgnoreCase("X-pad SHINE 8.1 3G (revision 2)")
                || model.equalsIgnoreCase("MediaPad 10 Link+") || model.equalsIgnoreCase("X1 7.0") || model.equalsIgnoreCase("ZTE Q806T")
                || model.equalsIgnoreCase("Nexus 6P")
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("Amazon"))
                || (model.equalsIgnoreCase("KFFOWI") && manufacturer.equalsIgnoreCase("amzn"))
                || model.equalsIgnoreCase("HM NOTE 1S") || model.equalsIgnoreCase("vivo Y33") || model.equalsIgnoreCase("SM-G6000")
                || model.equalsIgnoreCase("HUAWEI TIT-AL00") || model.equalsIgnoreCase("vivo X6D") || model.equalsIgnoreCase("HUAWEI SC-UL10")
                || model.equalsIgnoreCase("HUAWEI TIT-TL00") || model.equalsIgnoreCase("Letv X500") || model.equalsIgnoreCase("SM-J3109")
                || model.equalsIgnoreCase("m1 metal") || model.equalsIgnoreCase("PRO 5") || model.equalsIgnoreCase("X900")
                || model.equalsIgnoreCase("ASUS_Z007") || model.equalsIgnoreCase("SM-A5100") || model.equalsIgnoreCase("SM-A7100")
                || model.equalsIgnoreCase("SM-A9000") || model.equalsIgnoreCase("SAMSUNG-SGH-I547") || model.equalsIgnoreCase("Lenovo A2010-a")
                || model.equalsIgnoreCase("SM-G9300") || model.equalsIgnoreCase("SM-N915S") || model.equalsIgnoreCase("PRO 6")
                || model.equalsIgnoreCase("LG-H860") || model.equalsIgnoreCase("LG-F700K") || model.equalsIgnoreCase("LG-H868")
                || model.equalsIgnoreCase("IM-A840S") || model.equalsIgnoreCase("ZUK Z2131") || model.equalsIgnoreCase("ONEPLUS A3000")
                || model.equalsIgnoreCase("SM-G530F") || model.equalsIgnoreCase("SM-A500F")
                || isMotorolaXT1063(model, manufacturer) || isGalaxyS3(model, manufacturer) || isGalaxyS5(model, manufacturer) || isGalaxyTab2(model, manufacturer)
                || isGalaxyNote3(model, manufacturer) || isGalaxyNote4(model, manufacturer) || isSonyXperiaZ(model, manufacturer) || isSonyXperiaZ1(model, manufacturer)
                || isSonyXperiaZ2(model, manufacturer) || model.toUpperCase(Locale.ENGLISH).startsWith("SM-G906")
        ) {
            return 6;
        }
        return 1;
    }
}
