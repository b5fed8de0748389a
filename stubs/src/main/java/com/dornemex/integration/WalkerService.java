/*
 * Stand-in for the Walker audio-jack card reader's vendor service (device + SDK), which is not
 * in this repository. It has exactly the members that InterfaceWalker and MitControllerHelper use.
 * All state is static: InterfaceWalker calls the instance methods on `new WalkerService()`.
 */
package com.dornemex.integration;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class WalkerService extends Service {

    public static WalkerMitListenner delegate;
    public static String amount;

    public WalkerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onConfirm(String tlv) {
    }

    public void cancelProcess(int which) {
    }

    public void getEmvCardNumber(Context context) {
    }
}
