/*
 * Connects app code to the WalkerService card-reader service. The start methods record the calling
 * Context, register this object in the service's static delegate field, and start the service with
 * an "accion" extra: 1 reads a card for a given amount, 2 requests device info. Confirm and cancel
 * calls instead invoke methods on a freshly created WalkerService. The WalkerMitListenner
 * callbacks pass results, errors, prompts and application lists to one MitControllerHelper.
 * WalkerService.delegate and WalkerService.amount are shared static state, so the most recent
 * assignment decides which instance is registered.
 */
package com.dornemex.integration;

import android.content.Context;
import android.content.Intent;

import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.utilities.Utilerias;

import java.util.ArrayList;

public class InterfaceWalker implements WalkerMitListenner {

    /**
     * Set only by checkCardWStatic and kept apart from the instance field.
     */
    private static Context myActivityStatic;

    /**
     * Holds the Context from the last start, confirm or cancel call; setConfirmEMVProccess uses it
     * to stop the service, so it must be set before that callback arrives.
     */
    private Context myActivity;
    private MitControllerHelper controller = new MitControllerHelper();

    public InterfaceWalker() {
        // Registering here makes a new instance the delegate even before any start method is
        // called.
        WalkerService.delegate = this;
    }

    public void checkCardW(Context myActivity, String amount) {
        this.myActivity = myActivity;
        WalkerService.delegate = this;
        WalkerService.amount = amount;
        Utilerias.println("++++++++++Inicia el WalkerService");
        myActivity.startService(new Intent(myActivity,WalkerService.class). putExtra("accion", 1));
    }

    /**
     * Unlike checkCardW, this does not set the delegate, so it relies on whichever instance was
     * registered earlier.
     */
    public static void checkCardWStatic(Context myActivity, String amount) {
        myActivityStatic = myActivity;
        WalkerService.amount = amount;
        Utilerias.println("++++++++++Inicia el WalkerService");
        myActivityStatic.startService(new Intent(myActivityStatic,WalkerService.class). putExtra("accion", 1));
    }

    public void DeviceInfoW(Context myActivity) {
        Utilerias.println("++++++++++DeviceInfoW");
        this.myActivity = myActivity;
        WalkerService.delegate = this;
        myActivity.startService(new Intent(myActivity,WalkerService.class). putExtra("accion", 2));
    }

    public void confirmW(Context cContext, String tlvConfirm) {
        Utilerias.print("++++++++++confirmW");
        this.myActivity = cContext;
        WalkerService.delegate = this;
        // This calls the method on a new object directly rather than starting the service through
        // an Intent.
        WalkerService wService = new WalkerService();
        wService.onConfirm(tlvConfirm);
    }

    @Override
    public void setIsFinishedCardResult(String data, boolean ischip, InfoDevice infoDevice) {
        Utilerias.print("++++++++++setIsFinishedCardResult");
        // Null or empty card data is ignored, and the controller is not notified.
        if (data != null && !data.equalsIgnoreCase("")) {
            Utilerias.print("data  " + data);
            Utilerias.print("ischip  " + ischip);
            Utilerias.print("infodevice  " + infoDevice.getUid());
            controller.onFinishReaderCard(data, ischip, infoDevice, null, false);
        }
    }

    @Override
    public void setWError(MitError error) {
        controller.error(error);
    }

    @Override
    public void cancel(Context cContext) {
        Utilerias.println("++++++++++stopService ");
        // This is a reference comparison, and either branch stops the same service class.
        if (cContext != myActivity) {
            cContext.stopService(new Intent(cContext, WalkerService.class));
        } else {
            myActivity.stopService(new Intent(myActivity, WalkerService.class));
        }
    }

    @Override
    public void setConfirmEMVProccess(String transactionTlvBase64) {
        Utilerias.print("++++++++++setConfirmEMVProccess " + transactionTlvBase64);
        // The service is stopped before the confirmation is forwarded to the controller.
        myActivity.stopService(new Intent(myActivity, WalkerService.class));
        controller.onResponseConfirm(transactionTlvBase64);
    }

    @Override
    public void setDeviceInfo(InfoDevice infoDevice) {
        Utilerias.print("++++++++++setDeviceInfo " + infoDevice.toString());
        controller.deviceInfo(infoDevice);
    }

    @Override
    public void setRequestTextInfo(String msg) {
        if (msg != null) {
            controller.onRequestTextInfo(msg);
        }
    }

    @Override
    public void setRequestTextInfo(String code, String msg) {
        // Only msg is checked, so a null code is still forwarded.
        if (msg != null) {
            controller.onRequestTextInfo(code, msg);
        }
    }

    public void cancelWalkerReader(Context cContext) {
        Utilerias.print("++++++++++cancelWalkerReader");
        this.myActivity = cContext;
        WalkerService.delegate = this;
        WalkerService wService = new WalkerService();
        // Passes 1 to cancelProcess here, while cancelWalkerTransaction passes 0.
        wService.cancelProcess(1);
    }

    public void cancelWalkerTransaction(Context cContext) {
        this.myActivity = cContext;
        WalkerService.delegate = this;
        WalkerService wService = new WalkerService();
        wService.cancelProcess(0);
    }

    /**
     * This changes neither the delegate nor the stored Context.
     */
    public void getEmvCardNumber(Context cContext) {
        WalkerService wService = new WalkerService();
        wService.getEmvCardNumber(cContext);
    }

    @Override
    public void onDeviceUplugged(String message) {
        controller.responseOnPlugged(message);
    }

    @Override
    public void onReturnEmvApplication(ArrayList<String> listApp) {
        controller.onReturnEmvApplication(listApp);
    }
}
