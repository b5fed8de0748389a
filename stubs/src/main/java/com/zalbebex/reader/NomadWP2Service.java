/*
 * Stand-in for the Nomad WP2 / Walker BT Bluetooth reader's vendor service (device + SDK), which is
 * not in this repository. It has exactly the members that NomadWP2Interface uses, and needs no hardware
 * to be created (every MitController constructor creates it). It reads the card that a test or the
 * example puts in `card`.
 */
package com.zalbebex.reader;

import android.content.Context;

import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.PaymentDevice;

import java.util.ArrayList;
import java.util.Arrays;

import standin.ReaderCard;

public class NomadWP2Service {

    /** The card in the reader (set by a test or the example). */
    public static ReaderCard card;

    private static NomadWP2Service instance;

    private final Context context;
    private final NomadWP2Listener listener;
    private PaymentDevice connected;
    private String amount;
    private boolean inTransaction;

    private NomadWP2Service(Context context, NomadWP2Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static NomadWP2Service getInstance(Context context, NomadWP2Listener listener) {
        instance = new NomadWP2Service(context, listener);
        return instance;
    }

    private InfoDevice infoDevice() {
        InfoDevice info = new InfoDevice();
        info.setUid(connected == PaymentDevice.WALKER_BT ? "WBT0000000000001" : "WP20000000000001");
        info.setFirmware_version("2.1.0");
        info.setBootloade_version("1.0");
        info.setHardware_version("1.0");
        info.setUsb("0");
        info.setCharge("90");
        info.setModelDevice(connected == PaymentDevice.WALKER_BT ? "Walker BT" : "ZalbeBex");
        return info;
    }

    public void initTransaction(String amount) {
        if (connected == null) {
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
            listener.setCardResult(card.tracks(), false, infoDevice());
        } else if (card.applications.length > 1) {
            listener.onReturnEmvApplication(new ArrayList<>(Arrays.asList(card.applications)));
        } else {
            listener.setCardResult(card.tlv(amount, 0), true, infoDevice());
        }
    }

    public void promptForConnection(PaymentDevice paymentDevice) {
        connected = paymentDevice;
        listener.setDeviceInfo(infoDevice());
        listener.onDeviceUplugged(infoDevice().getModelDevice());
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
        connected = null;
        inTransaction = false;
        listener.onDeviceUplugged("Desconectado");
    }

    public void cancelTransaction(String reason) {
        if (inTransaction) {
            inTransaction = false;
            listener.setRequestTextInfo("Transaccion cancelada");
        }
    }

    public void setEmvApplication(Integer selected) {
        if (inTransaction && card != null)
            listener.setCardResult(card.tlv(amount, selected), true, infoDevice());
    }
}
