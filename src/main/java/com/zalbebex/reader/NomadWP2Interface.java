/*
 * Bridges a Nomad WP2 reader and the payment controller. Its control methods pass requests to a
 * NomadWP2Service, and several of them log through Utilerias first. The NomadWP2Listener callbacks
 * forward reader events to a MitControllerHelper. The service is obtained with this object as its
 * listener, so its results return through the overridden methods. Unlike QPosBTInterface, the
 * payment device is given on connect rather than on initTransaction, and cancelling takes a
 * reason.
 */
package com.zalbebex.reader;

import android.content.Context;

import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.utilities.Utilerias;

import java.util.ArrayList;

public class NomadWP2Interface implements NomadWP2Listener {
    NomadWP2Service nomadWP2Service;
    MitControllerHelper controller;

    public NomadWP2Interface(Context context) {
        Utilerias.println("Se inicializa NOMAD service");
        this.nomadWP2Service = NomadWP2Service.getInstance(context, this);
        this.controller = new MitControllerHelper();
    }

    public void initTransaction(String szAmount) {
        Utilerias.println("initReader NOMAD service");
        nomadWP2Service.initTransaction(szAmount);
    }

    public void connectDevice(PaymentDevice paymentDevice) {
        Utilerias.println("connectDevice NOMAD service");
        nomadWP2Service.promptForConnection(paymentDevice);
    }

    /**
     * Not part of NomadWP2Listener. It reports the device id through the same responseOnPlugged
     * call that onDeviceUplugged uses, so the controller receives both events through one method.
     */
    public void onDeviceConnected(String deviceId) {
        controller.responseOnPlugged(deviceId);
    }

    public void confirmTransaction(String szTLV) {
        Utilerias.println("confirmTransaction NOMAD service " + szTLV);
        nomadWP2Service.onConfirmTLV(szTLV);
    }

    public void onDeviceDisconnect() {
        nomadWP2Service.onDeviceDisconnect();
    }

    public void stopTransaction(String reason) {
        Utilerias.println("stopTransaction NOMAD service");
        nomadWP2Service.cancelTransaction(reason);
    }

    public void setEmvApplication(Integer selected) {
        nomadWP2Service.setEmvApplication(selected);
    }

    @Override
    public void setCardResult(String result, boolean isChip, InfoDevice infoDevice) {
        // The listener supplies no contactless flag, so false is passed as the last argument, with
        // null as the fourth.
        controller.onFinishReaderCard(result, isChip, infoDevice, null, false);
    }

    @Override
    public void setError(MitError error) {
        controller.error(error);
    }

    @Override
    public void setDeviceInfo(InfoDevice infoDevice) {
        controller.deviceInfo(infoDevice);
    }

    @Override
    public void setRequestTextInfo(String textInfo) {
        controller.onRequestTextInfo(textInfo);
    }

    @Override
    public void onDeviceUplugged(String result) {
        controller.responseOnPlugged(result);
    }

    @Override
    public void onReturnTransactionApproved() {
        controller.onTransacctionApproved();
    }

    @Override
    public void onReturnEmvApplication(ArrayList<String> applicationList) {
        controller.onReturnEmvApplication(applicationList);
    }

    @Override
    public void onReturnEMVFinished(String result) {
        controller.onSetResult(result);
    }


}
