/*
 * Stand-in for the Datecs DRD-50 audio-jack reader's vendor interface (device + SDK), which is not
 * in this repository. It has exactly the members that MitControllerHelper uses. It reads the card that
 * a test or the example puts in `card` and hands it to the SDK core as the reader callbacks do.
 */
package com.datecs.audioreader;

import android.content.Context;

import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;

import standin.ReaderCard;

public class DatecsReaderInterface {

    /** The card in the reader (set by a test or the example). */
    public static ReaderCard card;

    private boolean reading;

    public void initDatecs(Context context, String amount) {
        MitControllerHelper controller = new MitControllerHelper();
        reading = true;
        controller.onRequestTextInfo("Inserte o deslice la tarjeta");
        if (card == null)
            return;
        reading = false;
        InfoDevice info = new InfoDevice();
        info.setUid("DRD0000000000001");
        info.setFirmware_version("1.5.0");
        info.setBootloade_version("1.0");
        info.setHardware_version("1.0");
        info.setUsb("0");
        info.setCharge("75");
        info.setModelDevice("DRD-50");
        controller.onFinishReaderCard(card.chip ? card.tlv(amount, 0) : card.tracks(), card.chip, info, null, false);
    }

    public void cancel() {
        if (reading) {
            reading = false;
            new MitControllerHelper().onRequestTextInfo("Lectura cancelada");
        }
    }
}
