// Stand-in for the vendor reader controller's session side (the SDK core that drives the reader); only the members
// that this repository calls, with no behaviour. CipherMode is the same controller seen from the command package:
// the enums they share with the same or a fuller set of constants live here only, and CipherMode keeps the ones whose
// constants differ. The nested enums and the listener carry the shapes the callers fix.
package com.bbpos.command;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

public class DeviceSession {

    public interface ReaderListener {
        void onBatteryLevel(DeviceSession.BatteryState batteryState);
        void onDisplayMessage(DeviceSession.DisplayCode displayCode);
        void onErrorCode(DeviceSession.CommandError commandError, String s);
        void onInputStatus(DeviceSession.InputStatus inputStatus, String s);
        void onPinEntryResult(DeviceSession.PinEntryStatus pinEntryStatus, Hashtable<String, String> hashtable);
        void onPrinterResult(DeviceSession.PrintStatus printStatus);
        void setAppList(ArrayList<String> arrayList);
        void setAudioEnabled(boolean b);
        void setAutoDetect(boolean b);
        void setCardEntryMode(DeviceSession.CardEntryOption cardEntryOption);
        void connectBluetoothDevice(BluetoothDevice bluetoothDevice);
        void enableBeep();
        void sendCommand(DeviceSession.CardError cardError, Hashtable<String, String> hashtable);
        void sendCommandWithData(DeviceSession.CardError cardError, String s);
        void sendConfigData(boolean b, String s);
        void sendKeyInput(DeviceSession.KeyInputType keyInputType);
        void sendKeyInputWithData(DeviceSession.KeyInputType keyInputType, String s);
        void sendRequest(boolean b, Hashtable<String, String> hashtable);
        void sendResponseData(boolean b, String s);
        void setConfig(Hashtable<String, String> hashtable);
        void setDeviceEnabled(boolean b);
        void setDeviceId(String s);
        void setDeviceInfo(Hashtable<String, String> hashtable);
        void setDeviceName(String s);
        void setInputSource(DeviceSession.InputDevice inputDevice);
        void setLogEnabled(boolean b);
        void setMerchantName(String s);
        void setOption(int i, boolean b);
        void disconnect();
        void powerOff();
        void reset();
        void setSerialNumber(String s);
        void setTransactionResult(DeviceSession.TransactionOutcome transactionOutcome);
        void setVersionInfo(String s);
        void startDevice();
        void startPrinting();
        void stopDevice();
        void stopPrinting();
    }

    public enum BatteryState { LOW, CRITICALLY_LOW }

    public enum DisplayCode {
        AMOUNT_OK_OR_NOT, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CANCEL_OR_ENTER, CAPK_LOADING_FAILED,
        CARD_ERROR, DECLINED, INCORRECT_PIN, INSERT_CARD, INSERT_OR_SWIPE_CARD, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD,
        INSERT_OR_TAP_CARD, LAST_PIN_TRY, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, ONLINE_REQUIRED, PIN_OK, PLEASE_WAIT,
        PRESENT_ONLY_ONE_CARD, PROCESSING, PROCESSING_ERROR, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, SELECT_ACCOUNT,
        TAP_CARD_AGAIN, TRANSACTION_TERMINATED, TRY_AGAIN, TRY_ANOTHER_INTERFACE, USE_CHIP_READER, USE_MAG_STRIPE, WELCOME,
        ENTER_PIN, ENTER_AMOUNT
    }

    public enum CommandError {
        UKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_INVALID, INPUT_ZERO_VALUES,
        INPUT_INVALID_CHECK_DIGIT, CRC_ERROR, COMM_ERROR, FAIL_TO_START_BB, FAIL_TO_START_BB_2, FAIL_TO_START_AUDIO,
        FUNCTION_NOT_SUPPORTED_IN_CURRENT_MODE, COMM_LINK_UNINITIALIZED, INVALID_SESSION_TYPE, SERIAL_PORT_NOT_OPENED,
        BLUETOOTH_V4_NOT_SUPPORTED, FAIL_TO_START_SERIAL, POWER_ON_FAILED
    }

    public enum InputStatus { BACK, BYPASS, ENTER, INPUT_ERROR, TIMEOUT }

    public enum PinEntryStatus { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, NO_PIN_ENTERED, WRONG_PIN_LENGTH, INCORRECT_PIN }

    public enum PrintStatus { FINISHED, NO_PAPER, ERROR_WRONG_CMD, ERROR_OVERHEAT, ERROR }

    public enum CardEntryOption { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }

    public enum CardError { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED, KEY_ERROR }

    public enum KeyInputType {
        SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_CHANGE,
        USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY
    }

    public enum InputDevice { ANDROID, DEVICE }

    public enum TransactionOutcome {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED,
        SELECT_APP_FAIL
    }

    public enum SymbolCode {
        A, B, C, D, E, F, G, H, I, J, K, L, M, n, O, P, Q, R, S, T, U, V, W, X, Y, Z,
        RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN
    }
}
