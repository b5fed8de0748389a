// Stand-in for QPOSService, the terminal SDK's trade service (not in this project): only the
// callbacks and enums that the link classes call. The callbacks do nothing; checkResponse accepts
// any non-empty answer; no trade is in progress.
package com.gardazo.xpos;

import java.util.Hashtable;

public class QPOSService {
    public enum DoTradeResult {ICC, NONE, MCR}

    public enum Error {CMD_TIMEOUT}

    public enum CardTradeMode {}

    public void onBluetoothBonding() {
    }

    public void onBluetoothBonded() {
    }

    public void onBluetoothBondFailed() {
    }

    public void onBluetoothBondTimeout() {
    }

    public boolean checkResponse(PosResponse response) {
        return response != null && !response.isEmpty();
    }

    public void onReturnCustomConfigResult(boolean ok, String result) {
    }

    public void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData) {
    }

    public void onRequestWaitingUser() {
    }

    public boolean isTradeInProgress() {
        return false;
    }

    public void onError(Error error) {
    }

    public void onRequestSignatureResult(byte[] signature) {
    }
}
