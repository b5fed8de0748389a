/*
 * Stand-in for the Walker audio-jack card reader's vendor service (device + SDK), which is not
 * in this repository. It has exactly the members that InterfaceWalker and MitControllerHelper use.
 * All state is static: InterfaceWalker calls the instance methods on `new WalkerService()`.
 * It reads the card that a test or the example puts in `card`.
 */
package com.dornemex.integration;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;

import standin.ReaderCard;

public class WalkerService extends Service {

    public static WalkerMitListenner delegate;
    public static String amount;
    /** The card in the reader (set by a test or the example). */
    public static ReaderCard card;
    private static Context running;

    public WalkerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = this;
        int accion = intent == null ? 0 : intent.getIntExtra("accion", 0);
        if (accion == 2) {
            delegate.setDeviceInfo(infoDevice());
        } else if (accion == 1) {
            delegate.setRequestTextInfo("Inserte o deslice la tarjeta");
            if (card != null)
                delegate.setIsFinishedCardResult(card.chip ? card.tlv(amount, 0) : card.tracks(), card.chip, infoDevice());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = null;
    }

    private static InfoDevice infoDevice() {
        InfoDevice info = new InfoDevice();
        info.setUid("WLK0000000000001");
        info.setFirmware_version("8.4.1");
        info.setBootloade_version("1.0");
        info.setHardware_version("1.0");
        info.setUsb("0");
        info.setCharge("85");
        info.setModelDevice("Walker");
        return info;
    }

    /**
     * The issuer's answer (8A 3030 = approved) ends the chip transaction on the card. On approval the SDK
     * reports the sale and stops this service itself right after sending it, so only a decline is reported.
     */
    public void onConfirm(String tlv) {
        if (tlv == null || !tlv.startsWith("8A023030"))
            delegate.setConfirmEMVProccess("Declined");
    }

    /** 1 = stop the reader, 0 = stop the transaction; either way the read ends and the service stops. */
    public void cancelProcess(int which) {
        if (running != null)
            delegate.cancel(running);
        running = null;
    }

    public void getEmvCardNumber(Context context) {
        if (card != null)
            new MitControllerHelper().onReturnEmvCardNumber(card.pan);
    }
}
