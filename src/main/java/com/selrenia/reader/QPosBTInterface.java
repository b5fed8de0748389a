/*
 * Bridges a QPos card reader and the payment controller in both directions. Most public methods
 * log a message through Utilerias and then forward the request to a QPosService. The QPosListener
 * callbacks hand each reader event to a MitControllerHelper. The service is obtained with this
 * object registered as its listener, so the outcomes of calls such as initTransaction or
 * confirmTransaction come back through the overridden methods. Each instance creates its own
 * controller helper and keeps no other state.
 */
package com.selrenia.reader;

import android.content.Context;

import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.utilities.Utilerias;

import java.util.ArrayList;

public class QPosBTInterface implements QPosListener {
    private QPosService qPosService;
    private MitControllerHelper controller;

    public QPosBTInterface(Context context) {
        Utilerias.println("Se inicializa QPOS service");
        // Passing this registers the object as the service's listener, which is why the class must
        // implement QPosListener. The constructor is the only place the service is bound.
        this.qPosService = QPosService.getInstance(context, this);
        this.controller = new MitControllerHelper();
    }

    public void initTransaction(String szAmount, PaymentDevice paymentDevice) {
        Utilerias.println("initReader QPOS service");
        qPosService.initTransaction(szAmount, paymentDevice);
    }

    public void connectDevice() {
        Utilerias.println("connectDevice QPOS service");
        qPosService.promptForConnection();
    }

    public void onDeviceDisconnect() {
        Utilerias.println("disconnectDevice QPOS service");
        qPosService.onDeviceDisconnect();
    }

    public void confirmTransaction(String szTLV) {
        Utilerias.println("confirmTransaction QPOS service " + szTLV);
        qPosService.onConfirmTLV(szTLV);
    }

    public void stopTransaction() {
        Utilerias.println("stopTransaction QPOS service");
        qPosService.cancelTransaction();
    }

    /**
     * Passes the selected Integer to the service unchanged, without logging.
     */
    public void setEmvApplication(Integer selected) {
        qPosService.setEmvApplication(selected);
    }

    @Override
    public void setCardResult(String result, boolean isChip, InfoDevice infoDevice, boolean isContactLess) {
        // The fourth argument is always null here. The chip flag, the device info and the
        // contactless flag pass through unchanged.
        controller.onFinishReaderCard(result, isChip, infoDevice, null, isContactLess);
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
