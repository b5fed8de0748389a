/*
 * Runs one magnetic-stripe swipe. startTrade builds a fresh InputBuffer and MsrReader and routes
 * serial bytes into that buffer through ReceiveListener. doSwipeTrade then polls the reader about
 * once a second until a swipe is read, a chip card is inserted, the timeout passes or the service
 * ends the trade. A swipe's raw frame is split into three tracks: track 2 yields PAN, expiry and
 * service code, and track 1 the cardholder name. The results go back to QPOSService as a Hashtable
 * through onDoTradeResult, and every path that returns true switches capture off through
 * stopCapture.
 */
package com.gardazo.xpos;

import android.text.format.Time;

import java.util.Hashtable;

/**
 * @description : This class corresponds to the magnetic stripe swipe transaction flow
 */

public class MsrTrade {

    /**
     * Shared scratch clock for recordStartTime and isTimedOut; only startMillis keeps a value
     * between calls.
     */
    private Time clock = new Time();


    private QPOSService posService;

    /**
     * Overwritten by the timeout argument of startTrade before each trade.
     */
    private int timeout = 30; //unit: Second

    /**
     * Track bytes are held as int values, one per byte, as cut from the reader frame; all three
     * are reset to empty before each parse.
     */
    private int[] track1Data;
    private int[] track2Data;
    private int[] track3Data;

    protected MsrReader cardReader;
    private InputBuffer inputBuffer;
    private int[] spareBuffer1;
    private int[] spareBuffer2;
    /**
     * Created on the first startTrade and reused afterwards; it writes into whatever inputBuffer
     * refers to at the moment data arrives.
     */
    private SerialPosChannel.DataListener receiver;

    protected MsrTrade(QPOSService pService) {
        this.posService = pService;
    }

    private long startMillis;

    private void recordStartTime() {
        clock.setToNow();// get current time
        startMillis = clock.toMillis(false); // record start time
    }

    /**
     * Requires recordStartTime first. The long multiply avoids int overflow; with second = 30, an
     * elapsed time of 30001 ms gives true and exactly 30000 ms gives false.
     */
    private boolean isTimedOut(int second) {
        clock.setToNow();// get current time
        long elapsedMillis = clock.toMillis(false) - startMillis;
        if (elapsedMillis > second * 1000L)
            return true;
        return false;
    }

  /**
   * Requires startTrade to have set inputBuffer and cardReader. Returns false only when a chip
   * card is detected, after reporting ICC and without calling stopCapture. Returns true in every
   * other case, including timeout and cancellation.
   */
  protected boolean doSwipeTrade(int timeout) {
        // enable capture
        inputBuffer.setCollecting(true);
        cardReader.setSwipeEnabled(false);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Stays empty unless a swipe is read, so a timeout or an early break reaches the parser
        // with no track data.
        int[] data = new int[0];
        //If it IC card return
        if (cardReader.isCardInserted()) {
            posService.onDoTradeResult(QPOSService.DoTradeResult.ICC, null);
            return false;
        }

        // Entering detection phase
        boolean isIcCard = true;
        // check time
        recordStartTime();
        // tell the application that the terminal is waiting for the user
        posService.onRequestWaitingUser();
        if (!cardReader.isCardInserted()) {
            isIcCard = false;
            cardReader.startCapture();
            // Each pass checks in this order: the trade flag, then chip insertion, then a 1 s
            // sleep, then a track read, then the deadline. Polling and timeout resolution are
            // therefore about one second.
            while (true) {
                if (!posService.isTradeInProgress()) {
                    break;
                }
                if (cardReader.isCardInserted()) {
                    PosLog.logError("test:CardIsInsert ");
                    isIcCard = true;
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                data = cardReader.readTrackData();
                if (data.length != 0) {
                    PosLog.logError("test:MSR_CheckIsSwaped :" + data.length);
                    break;
                }
                if (isTimedOut(timeout)) {
                    PosLog.logError("test:CardI msr over time ");
                    // The timeout is only reported and the loop breaks; execution continues to the
                    // parse step with empty data.
                    posService.onError(QPOSService.Error.CMD_TIMEOUT);
                    break;
                }

            }
        }
        cardReader.stopCapture();
        // The trade was ended from outside, so capture is released and no trade result is sent.
        if (!posService.isTradeInProgress()) {
            stopCapture();
            return true;
        }
        if (isIcCard) {
            posService.onDoTradeResult(QPOSService.DoTradeResult.ICC, null);
            return false;
        }

        if (!isIcCard && posService.isTradeInProgress()) {
            track1Data = new int[0];
            track2Data = new int[0];
            track3Data = new int[0];
            //Parse track data
            //Format: header|Track1 length|Track2 length|Track3 length|Track1 data|Track2 data|Track3 data
            if (data.length > 4 && data.length == data[1] + data[2] + data[3] + 4) {
                track1Data = new int[data[1]];
                if (track1Data.length != 0)
                    System.arraycopy(data, 4, track1Data, 0, track1Data.length);
                track2Data = new int[data[2]];
                if (track2Data.length != 0)
                    System.arraycopy(data, 4 + track1Data.length, track2Data, 0, track2Data.length);
                track3Data = new int[data[3]];
                if (track3Data.length != 0)
                    System.arraycopy(data, 4 + track1Data.length + track2Data.length, track3Data, 0, track3Data.length);
            }

            PosLog.logError("track1.length: " + track1Data.length + " ,track1.length: " + track2Data.length + " ,track1.length: " + track3Data.length);
            //Convert to byte array
            byte[] MsrData1 = ByteUtil.toBytes(track1Data);
            byte[] MsrData2 = ByteUtil.toBytes(track2Data);
            byte[] MsrData3 = ByteUtil.toBytes(track3Data);
            Hashtable<String, String> decodeData = new Hashtable<String, String>();
            // Without track 2 the result is NONE with an empty map.
            if (MsrData2 == null || MsrData2.length == 0)
                posService.onDoTradeResult(QPOSService.DoTradeResult.NONE, decodeData);
            else {
                String track1Length = MsrData1.length + "";
                String track2Length = MsrData2.length + "";
                String track3Length = MsrData3.length + "";
                String encTrack1 = ByteUtil.toHexString(MsrData1).toUpperCase();
                // Each '=' is replaced by the single character 'D', so the string keeps one
                // character per byte when each byte decodes to one character. This lets the index
                // found below be reused as an offset into MsrData2.
                String encTrack2 = new String(MsrData2).toUpperCase().replaceAll("=", "D");
                String encTrack3 = new String(MsrData3).toUpperCase().replaceAll("=", "D");
                String cardholderName = extractCardholderName(MsrData1, MsrData1.length);

                // With no separator the PAN cannot be cut out, so the result is NONE, capture is
                // released and the method returns.
                int separatorIndex = encTrack2.indexOf("D");
                if (separatorIndex < 0) {
                    posService.onDoTradeResult(QPOSService.DoTradeResult.NONE, decodeData);
                    stopCapture();
                    return true;
                }
                // Everything before the first 'D' is taken as the PAN; a 16-character PAN puts the
                // expiry at offsets 17–20 and the service code at 21–23.
                String maskedPAN = encTrack2.substring(0, separatorIndex);
                String expiryDate = extractExpiryDate(MsrData2, maskedPAN.length());
                String serviceCode = extractServiceCode(MsrData2, maskedPAN.length());
                // Fields this path does not produce are set to empty strings, so every key is
                // present in the map.
                decodeData.put("formatID", "38");
                decodeData.put("maskedPAN", maskedPAN);
                decodeData.put("expiryDate", expiryDate);
                decodeData.put("cardholderName", cardholderName);
                decodeData.put("ksn", "");
                decodeData.put("serviceCode", serviceCode);
                decodeData.put("track1Length", track1Length);
                decodeData.put("track2Length", track2Length);
                decodeData.put("track3Length", track3Length);
                decodeData.put("encTracks", "");

                decodeData.put("encTrack1", encTrack1);
                decodeData.put("encTrack2", encTrack2);
                decodeData.put("encTrack3", encTrack3);
                decodeData.put("partialTrack", "");
                decodeData.put("pinBlock", "");
                decodeData.put("pinKsn", "");
                decodeData.put("trackksn", "");
                decodeData.put("trackRandomNumber", "");
                decodeData.put("pinRandomNumber", "");
                decodeData.put("psamNo", "");
                decodeData.put("encPAN", "");
                // return MSR data
                posService.onDoTradeResult(QPOSService.DoTradeResult.MCR, decodeData);
            }
        }
        // disable capture
        stopCapture();
        return true;
    }

    /**
     * Takes the four bytes right after the separator that follows a PAN of cardNo_len bytes; ibuf
     * must hold at least cardNo_len + 5 bytes or System.arraycopy throws.
     */
    private String extractExpiryDate(byte[] ibuf, int cardNo_len) {
        byte[] resa = new byte[4];
        System.arraycopy(ibuf, cardNo_len + 1/* D */, resa, 0, 4);
        return new String(resa);

    }

    /**
     * Takes the three bytes after the expiry, at offset cardNo_len + 5; ibuf must hold cardNo_len
     * + 8 bytes.
     */
    private String extractServiceCode(byte[] ibuf, int cardNo_len) {
        byte[] resa = new byte[3];
        System.arraycopy(ibuf, cardNo_len + 1 + 4, resa, 0, 3);
        return new String(resa);
    }

    /**
     * Returns the text between the first and second '^', e.g. "B123^DOE/J^25" gives "DOE/J".
     * Without a '^' the start index passes the end and the result is empty; with only one '^' the
     * rest of the track is returned. Bytes are gathered in a 256-byte scratch buffer first.
     */
    private String extractCardholderName(byte[] ibuf, int ibuf_len) {
        int i = 0, j = 0, k = 0;
        byte[] obuf = new byte[256];
        j = 0;
        for (i = 0; i < ibuf_len; i++) {
            if (ibuf[i] == '^')
                break;
        }
        // Step past the first '^', or past the end when there is none.
        i++;
        k = 0;
        j = i;
        for (; j < ibuf_len; j++) {
            if (ibuf[j] == '^')
                break;
            obuf[k] = ibuf[j];
            k++;
        }
        byte[] resa = new byte[k];
        System.arraycopy(obuf, 0, resa, 0, k);
        return new String(resa);
    }

    /**
     * Switches off the collection that doSwipeTrade switched on at its start.
     */
    protected void stopCapture() {
        inputBuffer.setCollecting(false);
    }

    /**
     * Builds a new buffer and a reader that writes to the SerialPosChannel output stream. The
     * listener is registered before the swipe loop, so bytes arriving during the loop reach the
     * new buffer. The trade runs on the calling thread, which blocks until doSwipeTrade returns.
     */
    protected boolean startTrade(BaseChannel pos, String tradeAmount, int timeout,
                                 String amountIcon, String subTime, String random,
                                 String extra, int keyIndex,
                                 QPOSService.CardTradeMode cardTradeMode, String tradeType, String currencyCode, String customDisplayString) {
        this.timeout = timeout;
        inputBuffer = new InputBuffer();
        cardReader = new MsrReader(inputBuffer, SerialPosChannel.getInstance().outputStream);

        if (receiver == null)
            receiver = new ReceiveListener();
        SerialPosChannel.getInstance().setListener(receiver);
        return doSwipeTrade(this.timeout);

    }

    /**
     * Receives bytes from SerialPosChannel and copies the first size of them, one at a time, into
     * the current inputBuffer.
     */
    public class ReceiveListener implements SerialPosChannel.DataListener {
        @Override
        public void onData(byte[] buffer, int size, int n) {
            for (int i = 0; i < size; i++)
                inputBuffer.write(buffer[i]);
        }
    }

}
