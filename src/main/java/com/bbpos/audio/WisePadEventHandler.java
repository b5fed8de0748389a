/*
 * Bridges WisePad controller callbacks into the AudioEngine passed to the constructor. Each
 * callback either does nothing or forwards its data to a matching notify or request method on that
 * engine, first converting controller enums through EnumMapper where one is involved. onConnected
 * also picks Classic or Low Energy Bluetooth for the device that connected. The only state is the
 * engine reference, so a non-null engine must be supplied before any callback arrives, or the
 * first forwarding callback throws a NullPointerException.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bbpos.wisepad.CAPK;
import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles events from the WisePad controller and forwards them to the AudioEngine
 */
final class WisePadEventHandler implements WisePadController.WisePadControllerListener
{
    /**
     * Engine that receives every forwarded event; assigned once in the constructor and read by the
     * callbacks, including its context in onConnected.
     */
    private AudioEngine target;	// reference to the AudioEngine

    /**
     * Stores the engine without checking it, so a null parent only surfaces when the first
     * forwarding callback runs.
     */
    protected WisePadEventHandler(AudioEngine parent) {
        target = parent;
    }

    /**
     * Converts the controller's transaction result to the engine's outcome type; the decode data
     * table is dropped here.
     */
    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult transResult, Hashtable<String, String> decodeData) {
        target.notifyTransactionOutcome(EnumMapper.toTransactionOutcome(transResult));
    }

    /**
     * Forwards both the converted check-card result and the raw decode data table, unlike the
     * transaction-result callback.
     */
    @Override
    public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        target.notifyCheckCardResult(EnumMapper.toCheckCardResult(checkCardResult), decodeData);
    }

    /**
     * Chooses the transport by device type only on API level 18 or later with the BLE feature
     * present; getType was added in API 18, so the version check guards that call. Classic,
     * dual-mode and unknown devices go to connectClassic and LE-only devices to connectLowEnergy.
     * A type matching none of the four constants makes no connect call. Older or non-BLE platforms
     * always use Classic.
     */
    @Override
    public void onConnected(BluetoothDevice bluetoothDevice) {
        if (Build.VERSION.SDK_INT >= 18 && target.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Classic Bluetooth
            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)
                target.connectClassic(bluetoothDevice);
                // BLE
            else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                target.connectLowEnergy(bluetoothDevice);
                // Dual Mode
            else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)
                target.connectClassic(bluetoothDevice); // Favoring Classic
                // Unknown
            else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN)
                target.connectClassic(bluetoothDevice); // Favoring Classic
        } else {
            // Older Android or no BLE support, so we use Classic Bluetooth
            target.connectClassic(bluetoothDevice);
        }
    }

    /**
     * Passes the event on with no data, since the controller supplies none.
     */
    @Override
    public void onAudioDeviceNotFound() {
        target.notifyAudioDeviceNotFound();
    }

    /**
     * Forwards the converted battery status as a level, so the engine receives whatever status
     * value the controller reports.
     */
    @Override
    public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {
        target.notifyBatteryLevel(EnumMapper.toBatteryLevel(batteryStatus));
    }

    /**
     * Plug, unplug and disconnect events are received but have no effect on the engine.
     */
    @Override
    public void onDevicePlugged() {

    }

    @Override
    public void onDeviceUnplugged() {

    }

    @Override
    public void onDisconnected() {

    }

    /**
     * The converted error code travels with the controller's message text unchanged.
     */
    @Override
    public void onError(WisePadController.Error errorState, String errorMessage) {
        target.notifyError(EnumMapper.toErrorCode(errorState), errorMessage);
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> amountData) {
        target.notifyAmount(amountData);
    }

    /**
     * Batch and reversal data arrive as TLV strings and are passed on without parsing.
     */
    @Override
    public void onReturnBatchData(String tlv) {
        target.notifyBatchData(tlv);
    }

    @Override
    public void onReturnReversalData(String tlv) {
        target.notifyReversalData(tlv);
    }

    @Override
    public void onReturnAmountConfirmResult(boolean isSuccess) {
        target.notifyAmountConfirm(isSuccess);
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
        target.notifyDeviceInfo(deviceInfoData);
    }

    /**
     * The PIN entry result is converted while its decode data table is forwarded as received.
     */
    @Override
    public void onReturnPinEntryResult(WisePadController.PinEntryResult result, Hashtable<String, String> decodeData) {
        target.notifyPinEntryResult(EnumMapper.toPinEntryResult(result), decodeData);
    }

    @Override
    public void onReturnPrintResult(WisePadController.PrintResult printerResult) {
        target.notifyPrintResult(EnumMapper.toPrintOutcome(printerResult));
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus status) {
        target.notifyUpdateTerminalSetting(EnumMapper.toTerminalSettingResult(status));
    }

    @Override
    public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus status, String data) {
        target.notifyReadTerminalSetting(EnumMapper.toTerminalSettingResult(status), data);
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean isSuccess) {
        target.notifyEnableInputAmount(isSuccess);
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean isSuccess) {
        target.notifyDisableInputAmount(isSuccess);
    }

    @Override
    public void onReturnPhoneNumber(WisePadController.PhoneEntryResult result, String phoneNumber) {
        target.notifyPhoneNumber(EnumMapper.toPhoneEntryOutcome(result), phoneNumber);
    }

    /**
     * EMV start results and the two EMV log callbacks have empty bodies, so their data never
     * reaches the engine.
     */
    @Override
    public void onReturnStartEmvResult(WisePadController.StartEmvResult result, String params) {

    }

    @Override
    public void onReturnEmvTransactionLog(String[] logEntries) {

    }

    @Override
    public void onReturnEmvLoadLog(String[] logEntries) {

    }

    /**
     * The balance flag and TLV string are forwarded together without inspection.
     */
    @Override
    public void onReturnEmvCardBalance(boolean isBalanceValue, String tlv) {
        target.notifyEmvCardBalance(isBalanceValue, tlv);
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean isSuccess) {
        target.notifyCancelCheckCard(isSuccess);
    }

    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String creditCards) {
        target.notifyEmvCardData(isSuccess, creditCards);
    }

    @Override
    public void onReturnEmvCardNumber(String cardNumber) {
        target.notifyEmvCardNumber(cardNumber);
    }

    @Override
    public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult, String cardNumber) {
        target.notifyMagStripeCardNumber(EnumMapper.toCheckCardResult(checkCardResult), cardNumber);
    }

    @Override
    public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData) {
        target.notifyEncryptData(isSuccess, decodeData);
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> appList) {
        // Forwards the application list with false as the second argument.
        target.notifySelectApplication(appList, false);
    }

    @Override
    public void onRequestSetAmount() {
        // The amount request carries no data; the engine is asked to supply the amount.
        target.requestAmount();
    }

    @Override
    public void onRequestPinEntry(WisePadController.PinEntrySource pinEntrySource) {
        target.notifyPinEntrySource(EnumMapper.toPinEntrySource(pinEntrySource));
    }

    /**
     * Answers through a static call on AudioEngine.EntryMode rather than through the target, so no
     * connectivity test runs.
     */
    @Override
    public void onRequestCheckServerConnectivity() {
        // Always reports the server as reachable
        AudioEngine.EntryMode.sendServerConnectivity(true);
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        target.notifyOnlineProcess(tlv);
    }

    @Override
    public void onRequestTerminalTime() {
        target.notifyTerminalTimeRequest();
    }

    @Override
    public void onRequestDisplayText(WisePadController.DisplayText displayText) {
        target.notifyDisplayMessage(EnumMapper.toDisplayMessage(displayText));
    }

    /**
     * Display clearing, final confirmation and ID verification requests become plain calls on the
     * engine, with the verification reason forwarded as given.
     */
    @Override
    public void onRequestClearDisplay() {
        target.clearDisplay();
    }

    @Override
    public void onRequestFinalConfirm() {
        target.finalConfirm();
    }

    @Override
    public void onRequestVerifyID(String reason) {
        target.verifyId(reason);
    }

    /**
     * Index and reprint flag pass unchanged to the engine's print-data request.
     */
    @Override
    public void onRequestPrintData(int index, boolean isReprint) {
        target.requestPrintData(index, isReprint);
    }

    /**
     * Print cancellation and print end go to the engine's onPrint methods rather than to notify
     * methods.
     */
    @Override
    public void onPrintDataCancelled() {
        target.onPrintCancelled();
    }

    @Override
    public void onPrintDataEnd() {
        target.onPrintEnd();
    }

    /**
     * The card mode the reader is waiting for is converted to an entry mode before the engine is
     * notified.
     */
    @Override
    public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
        target.notifyEntryMode(EnumMapper.toEntryMode(checkCardMode));
    }

    @Override
    public void onWaitingReprintOrPrintNext() {

    }

    /**
     * CAPK, ICC power, APDU, PIN encryption, session key, session, GPRS, WiFi and EMV report
     * callbacks all have empty bodies, so none of their results reach the engine.
     */
    @Override
    public void onReturnUpdateCAPKResult(boolean b) {

    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results) {

    }

    @Override
    public void onReturnViposExchangeApduResult(String result) {

    }

    @Override
    public void onReturnPowerOnIccResult(boolean b, String ksn, String atr, int atrLength) {

    }

    @Override
    public void onReturnPowerOffIccResult(boolean b) {

    }

    @Override
    public void onReturnApduResult(boolean b, String s, int i) {

    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean success, String apduResponse) {

    }

    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> hashtable) {

    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean b, Hashtable<String, String> hashtable) {

    }

    @Override
    public void onReturnCAPKList(List<CAPK> list) {

    }

    @Override
    public void onReturnCAPKDetail(CAPK capk) {

    }

    @Override
    public void onReturnCAPKLocation(String s) {

    }

    @Override
    public void onSessionError(WisePadController.SessionError e, String s) {

    }

    @Override
    public void onSessionInitialized() {

    }

    @Override
    public void onReturnReadGprsSettingsResult(boolean b, Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onReturnReadWiFiSettingsResult(boolean b, Hashtable<String, Object> hashtable) {

    }

    @Override
    public void onReturnUpdateGprsSettingsResult(boolean b, Hashtable<String, WisePadController.TerminalSettingStatus> hashtable) {

    }

    @Override
    public void onReturnUpdateWiFiSettingsResult(boolean b, Hashtable<String, WisePadController.TerminalSettingStatus> hashtable) {

    }

    @Override
    public void onReturnEmvReport(String s) {

    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> hashtable) {

    }

    ////////////////////////////////////////////   UNUSED METHODS   /////////////////////////////////////////////

    @Override
    public void onReturnScanResults(List<BluetoothDevice> foundDevices) {
    }

    /**
     * Scan and PAN confirmation callbacks have empty bodies; scan results are likewise not
     * forwarded.
     */
    @Override
    public void onScanStopped() {
    }

    @Override
    public void onScanTimeout() {
    }

    @Override
    public void onRequestPanConfirm() {
    }

    @Override
    public void onReturnPanConfirmResult(boolean arg0) {
    }

}
