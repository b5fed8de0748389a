// Stand-in for the EMV swipe reader controller's internals (the SDK core that EmvSwipeListener, AudioReceiver and
// RequestDeviceInfoTask call "controller"); only the members this repository calls, with no behaviour.
package com.bbpos.emvswipe;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Declares the static session fields and the notify and request methods that callers reach, with
 * no behaviour: sendPacket always returns false, and every other method, Monitor's included, has
 * an empty body, so no call sends, receives or notifies anything. No static field is written here;
 * only the two Monitors and responseLock are created, and the rest keep their defaults.
 */
class PosCommand {

    static class Monitor {
        void start() { }

        void reset() { }
    }

    static boolean running;
    static Object pendingRequest;
    static double progress;
    static final Monitor sendMonitor = new Monitor();
    static final Monitor responseMonitor = new Monitor();
    static final Object responseLock = new Object();
    static byte[] responseData;

    static boolean sendPacket(Packet packet) {
        return false;
    }

    static void onDataReceived() { }

    static void onPacketReceived(Packet packet) { }

    void onDeviceInfo(Hashtable<String, String> deviceInfo) { }

    void onError(EmvSwipeController.Error arg0, String arg1) { }
    void onCommandFinished(boolean arg0) { }
    void onStatusPacket(StatusPacket arg0) { }
    void notifyDevicePlugged() { }
    void notifyDeviceUnplugged() { }
    void stopCommunication() { }
    void resetSession() { }
    void notifyCardEntryMode(EmvSwipeController.CheckCardMode arg0) { }
    void requestTerminalTime() { }
    void requestServerConnectivity() { }
    void requestClearDisplay() { }
    void requestFinalConfirm() { }
    void requestDisplayText(EmvSwipeController.DisplayText arg0) { }
    void requestReferProcess() { }
    void requestSetAmount(String arg0) { }
    void requestPinEntry() { }
    void requestSelectApplication(ArrayList<String> arg0) { }
    void requestVerifyId() { }
    void requestAdviceProcess() { }
    void notifyPinReturned(String arg0) { }
    void notifyApdu(boolean arg0, String arg1, int arg2) { }
    void notifyPinBlock(String arg0) { }
    void notifyKeyTimeout(boolean arg0) { }
    void notifyDeviceInfo(String arg0) { }
    void notifyDeviceInfoList(List<String> arg0) { }
    void notifyPinEntryResult(String arg0) { }
    void notifyCheckCardResult(EmvSwipeController.CheckCardResult arg0, Hashtable<String,String> arg1) { }
    void notifyBatchData(Hashtable<String,String> arg0) { }
    void notifyPinKsn(boolean arg0, String arg1) { }
    void notifyEmvData(boolean arg0, String arg1) { }
    void notifyErrorMessage(String arg0) { }
    void notifyAidList(String[] arg0) { }
    void notifyMessage(String arg0) { }
    void notifyReversalData(Hashtable<String,String> arg0) { }
    void notifyCapkList(String[] arg0) { }
    void notifyPinResult(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyEncryptionData(Hashtable<String,String> arg0) { }
    void notifyEncryptedPinResult(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyHsmPinResult(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyEncryptedPinBlock(Hashtable<String,String> arg0) { }
    void notifyAudioMode(boolean arg0) { }
    void notifyPowerOnIcc(boolean arg0, String arg1, String arg2, int arg3) { }
    void notifyDataValueWithContent(EmvSwipeController.TerminalSettingStatus arg0, String arg1) { }
    void notifyReaderText(String arg0) { }
    void notifyTransactionResult(EmvSwipeController.TransactionResult arg0, Hashtable<String,String> arg1) { }
    void notifyCommandTimeout(boolean arg0) { }
    void notifyKeyCheckValue(EmvSwipeController.TerminalSettingStatus arg0) { }
    void notifyCurveParams(Hashtable<Integer,String> arg0) { }
    void notifySignature(String arg0) { }
    void notifySyncState(boolean arg0, String arg1) { }
    void notifyAutoConfigError(EmvSwipeController.AutoConfigError arg0) { }
    void notifyAutoConfigProgress(double arg0) { }
    void notifyBatteryStatus(EmvSwipeController.BatteryStatus arg0) { }
    void notifyNoDeviceDetected() { }
    void notifyPowerState(boolean arg0) { }
    void notifyError(EmvSwipeController.Error arg0, String arg1) { }
    void notifyDisplayState(boolean arg0) { }
    void notifyDataResult(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyObjectData(Hashtable<String,Object> arg0) { }
}
