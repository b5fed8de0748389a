/*
 * Stand-in for the QPOS Bluetooth reader's vendor service (device + SDK), which is not in this
 * repository. It has exactly the members that QPosBTInterface uses, and needs no hardware to be
 * created (every MitController constructor creates it).
 */
package com.selrenia.reader;

import android.content.Context;

import com.telvinix.controller.PaymentDevice;

public class QPosService {

    private static QPosService instance;

    private final Context context;
    private final QPosListener listener;

    private QPosService(Context context, QPosListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static QPosService getInstance(Context context, QPosListener listener) {
        instance = new QPosService(context, listener);
        return instance;
    }

    public void initTransaction(String amount, PaymentDevice paymentDevice) {
    }

    public void promptForConnection() {
    }

    public void onConfirmTLV(String tlv) {
    }

    public void onDeviceDisconnect() {
    }

    public void cancelTransaction() {
    }

    public void setEmvApplication(Integer selected) {
    }
}
