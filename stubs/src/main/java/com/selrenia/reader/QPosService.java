/*
 * Stand-in for the QPOS Bluetooth reader's vendor service (device + SDK), which is not in this
 * repository. It has exactly the members that QPosBTInterface uses, and needs no hardware to be
 * created (every MitController constructor creates it). It reads the card that a test or the
 * example puts in `card`.
 */
package com.selrenia.reader;

import android.content.Context;

import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.PaymentDevice;

import java.util.ArrayList;
import java.util.Arrays;

import standin.ReaderCard;

public class QPosService {

    /** The card in the reader (set by a test or the example). */
    public static ReaderCard card;

    private static QPosService instance;

    private final Context context;
    private final QPosListener listener;
    private boolean connected;
    private String amount;
    private boolean inTransaction;

    private QPosService(Context context, QPosListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static QPosService getInstance(Context context, QPosListener listener) {
        instance = new QPosService(context, listener);
        return instance;
    }

    private static InfoDevice infoDevice() {
        InfoDevice info = new InfoDevice();
        info.setUid("QPS0000000000001");
        info.setFirmware_version("3.2.0");
        info.setBootloade_version("1.0");
        info.setHardware_version("1.0");
        info.setUsb("0");
        info.setCharge("80");
        info.setModelDevice("QPOS");
        return info;
    }

    public void initTransaction(String amount, PaymentDevice paymentDevice) {
        if (!connected) {
            MitError error = new MitError();
            error.setId("E001");
            error.setDescripcion("Lector no conectado");
            error.setTipo(1);
            listener.setError(error);
            return;
        }
        this.amount = amount;
        inTransaction = true;
        listener.setRequestTextInfo("Inserte o deslice la tarjeta");
        if (card == null)
            return;
        if (!card.chip) {
            inTransaction = false;
            listener.setCardResult(card.tracks(), false, infoDevice(), false);
        } else if (card.applications.length > 1) {
            listener.onReturnEmvApplication(new ArrayList<>(Arrays.asList(card.applications)));
        } else {
            listener.setCardResult(card.tlv(amount, 0), true, infoDevice(), false);
        }
    }

    public void promptForConnection() {
        connected = true;
        listener.setDeviceInfo(infoDevice());
        listener.onDeviceUplugged("QPOS");
    }

    /** The issuer's answer (8A 3030 = approved) ends the chip transaction on the card. */
    public void onConfirmTLV(String tlv) {
        inTransaction = false;
        if (tlv != null && tlv.startsWith("8A023030"))
            listener.onReturnTransactionApproved();
        else
            listener.onReturnEMVFinished("Declined");
    }

    public void onDeviceDisconnect() {
        connected = false;
        inTransaction = false;
        listener.onDeviceUplugged("Desconectado");
    }

    public void cancelTransaction() {
        if (inTransaction) {
            inTransaction = false;
            listener.setRequestTextInfo("Transaccion cancelada");
        }
    }

    public void setEmvApplication(Integer selected) {
        if (inTransaction && card != null)
            listener.setCardResult(card.tlv(amount, selected), true, infoDevice(), false);
    }
}
