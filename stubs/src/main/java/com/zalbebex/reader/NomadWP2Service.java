/*
 * Stand-in for the Nomad WP2 / Walker BT Bluetooth reader's vendor service (device + SDK), which is
 * not in this repository. It has exactly the members that NomadWP2Interface uses, and needs no hardware
 * to be created (every MitController constructor creates it).
 */
package com.zalbebex.reader;

import android.content.Context;

import com.telvinix.controller.PaymentDevice;

public class NomadWP2Service {

    private static NomadWP2Service instance;

    private final Context context;
    private final NomadWP2Listener listener;

    private NomadWP2Service(Context context, NomadWP2Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static NomadWP2Service getInstance(Context context, NomadWP2Listener listener) {
        instance = new NomadWP2Service(context, listener);
        return instance;
    }

    public void initTransaction(String amount) {
    }

    public void promptForConnection(PaymentDevice paymentDevice) {
    }

    public void onConfirmTLV(String tlv) {
    }

    public void onDeviceDisconnect() {
    }

    public void cancelTransaction(String reason) {
    }

    public void setEmvApplication(Integer selected) {
    }
}
