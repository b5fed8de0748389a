/*
 * Translates events from a DeviceSession into the ReaderCallback vocabulary and hands each one to
 * the single ReaderCallback stored at construction. Most listener methods follow one shape:
 * convert the session-side enum, or pass a boolean, string or table along untouched, then call the
 * matching handle method on that callback. Enum conversions happen in inline switches, except card
 * errors and key-input types, which go through EnumMappings. A null enum, and any constant a
 * switch does not list, reaches the callback as null rather than throwing. Two methods differ: the
 * Bluetooth connect request picks a route from the platform version and hardware, and enableBeep
 * bypasses the stored callback.
 */
package com.bbpos.audio3;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bbpos.command.DeviceSession;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds no state besides the callback reference. Every method decides what to forward from its own
 * arguments, plus platform checks in connectBluetoothDevice, so the order of calls does not change
 * any translation.
 */
final class CallbackForwarder implements DeviceSession.ReaderListener {

    /**
     * Receives every forwarded event except enableBeep, which writes to the static
     * ReaderCallback.controller instead. It is never null-checked, so a null here shows up as a
     * NullPointerException on the first forwarded call.
     */
    private ReaderCallback device;

    /**
     * Stores the callback as given, without copying or checking it. Nothing in this class
     * reassigns the field, so the pairing lasts for the forwarder's lifetime.
     */
    protected CallbackForwarder(ReaderCallback device) {
        this.device = device;
    }

    @Override
    public void onBatteryLevel(DeviceSession.BatteryState batteryState) {
        // Only two battery states are translated. A null state, or any constant other than
        // CRITICALLY_LOW and LOW, leaves l null, so handleBatteryLevel is still called but with
        // null.
        ReaderCallback.BatteryLevel l = null;
        // This null test is needed because a Java switch on a null enum throws
        // NullPointerException. Every translating method below guards its switch the same way.
        if (batteryState == null) {
            l = null;
        } else {
            switch (batteryState) {
                case CRITICALLY_LOW:
                    l = ReaderCallback.BatteryLevel.CRITICALLY_LOW;
                    break;
                case LOW:
                    l = ReaderCallback.BatteryLevel.LOW;
                    break;
            }
        }
        device.handleBatteryLevel(l);
    }

    @Override
    public void onDisplayMessage(DeviceSession.DisplayCode displayCode) {
        // Display codes are translated by identical name, for example PLEASE_WAIT becomes
        // DisplayMessage.PLEASE_WAIT. The callback is invoked even when m stays null.
        ReaderCallback.DisplayMessage m = null;
        if (displayCode == null) {
            m = null;
        } else {
            // With no default branch, a session code that is not listed here falls through
            // silently and leaves m null. A code added to DeviceSession.DisplayCode therefore
            // needs its own case, or it arrives as null.
            switch (displayCode) {
                case AMOUNT_OK_OR_NOT:
                    m = ReaderCallback.DisplayMessage.AMOUNT_OK_OR_NOT;
                    break;
                case APPROVED:
                    m = ReaderCallback.DisplayMessage.APPROVED;
                    break;
                case CALL_YOUR_BANK:
                    m = ReaderCallback.DisplayMessage.CALL_YOUR_BANK;
                    break;
                case CANCEL_OR_ENTER:
                    m = ReaderCallback.DisplayMessage.CANCEL_OR_ENTER;
                    break;
                case CARD_ERROR:
                    m = ReaderCallback.DisplayMessage.CARD_ERROR;
                    break;
                case DECLINED:
                    m = ReaderCallback.DisplayMessage.DECLINED;
                    break;
                case ENTER_PIN:
                    m = ReaderCallback.DisplayMessage.ENTER_PIN;
                    break;
                case INCORRECT_PIN:
                    m = ReaderCallback.DisplayMessage.INCORRECT_PIN;
                    break;
                case INSERT_CARD:
                    m = ReaderCallback.DisplayMessage.INSERT_CARD;
                    break;
                case NOT_ACCEPTED:
                    m = ReaderCallback.DisplayMessage.NOT_ACCEPTED;
                    break;
                case PIN_OK:
                    m = ReaderCallback.DisplayMessage.PIN_OK;
                    break;
                case PLEASE_WAIT:
                    m = ReaderCallback.DisplayMessage.PLEASE_WAIT;
                    break;
                case PROCESSING_ERROR:
                    m = ReaderCallback.DisplayMessage.PROCESSING_ERROR;
                    break;
                case REMOVE_CARD:
                    m = ReaderCallback.DisplayMessage.REMOVE_CARD;
                    break;
                case USE_CHIP_READER:
                    m = ReaderCallback.DisplayMessage.USE_CHIP_READER;
                    break;
                case USE_MAG_STRIPE:
                    m = ReaderCallback.DisplayMessage.USE_MAG_STRIPE;
                    break;
                case TRY_AGAIN:
                    m = ReaderCallback.DisplayMessage.TRY_AGAIN;
                    break;
                case REFER_TO_YOUR_PAYMENT_DEVICE:
                    m = ReaderCallback.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case TRANSACTION_TERMINATED:
                    m = ReaderCallback.DisplayMessage.TRANSACTION_TERMINATED;
                    break;
                case TRY_ANOTHER_INTERFACE:
                    m = ReaderCallback.DisplayMessage.TRY_ANOTHER_INTERFACE;
                    break;
                case ONLINE_REQUIRED:
                    m = ReaderCallback.DisplayMessage.ONLINE_REQUIRED;
                    break;
                case PROCESSING:
                    m = ReaderCallback.DisplayMessage.PROCESSING;
                    break;
                case WELCOME:
                    m = ReaderCallback.DisplayMessage.WELCOME;
                    break;
                case PRESENT_ONLY_ONE_CARD:
                    m = ReaderCallback.DisplayMessage.PRESENT_ONLY_ONE_CARD;
                    break;
                case CAPK_LOADING_FAILED:
                    m = ReaderCallback.DisplayMessage.CAPK_LOADING_FAILED;
                    break;
                case LAST_PIN_TRY:
                    m = ReaderCallback.DisplayMessage.LAST_PIN_TRY;
                    break;
                case SELECT_ACCOUNT:
                    m = ReaderCallback.DisplayMessage.SELECT_ACCOUNT;
                    break;
                case ENTER_AMOUNT:
                    m = ReaderCallback.DisplayMessage.ENTER_AMOUNT;
                    break;
                case INSERT_OR_TAP_CARD:
                    m = ReaderCallback.DisplayMessage.INSERT_OR_TAP_CARD;
                    break;
                case APPROVED_PLEASE_SIGN:
                    m = ReaderCallback.DisplayMessage.APPROVED_PLEASE_SIGN;
                    break;
                case TAP_CARD_AGAIN:
                    m = ReaderCallback.DisplayMessage.TAP_CARD_AGAIN;
                    break;
                case AUTHORISING:
                    m = ReaderCallback.DisplayMessage.AUTHORISING;
                    break;
                case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD:
                    m = ReaderCallback.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                    break;
                case INSERT_OR_SWIPE_CARD:
                    m = ReaderCallback.DisplayMessage.INSERT_OR_SWIPE_CARD;
                    break;
                case MULTIPLE_CARDS_DETECTED:
                    m = ReaderCallback.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                    break;
            }
        }
        // The message is forwarded exactly once per event, whether or not a translation was found.
        device.handleDisplayMessage(m);
    }

    @Override
    public void onErrorCode(DeviceSession.CommandError commandError, String s) {
        // The mapping is many-to-one, so the callback cannot tell some session errors apart by e
        // alone. The detail string s is forwarded unchanged alongside e.
        ReaderCallback.ErrorCode e = null;
        if (commandError == null) {
            e = null;
        } else {
            switch (commandError) {
                // The session constant is spelled UKNOWN; it maps to the callback's UNKNOWN.
                case UKNOWN:
                    e = ReaderCallback.ErrorCode.UNKNOWN;
                    break;
                case CMD_NOT_AVAILABLE:
                    e = ReaderCallback.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case TIMEOUT:
                    e = ReaderCallback.ErrorCode.TIMEOUT;
                    break;
                case BUSY:
                    // BUSY is renamed to DEVICE_BUSY, and FUNCTION_NOT_SUPPORTED_IN_CURRENT_MODE
                    // below becomes INVALID_FUNCTION_IN_CURRENT_MODE. Renamed pairs like these are
                    // easy to miss when only matching names are searched.
                    e = ReaderCallback.ErrorCode.DEVICE_BUSY;
                    break;
                // Five input errors collapse into INPUT_INVALID: out of range, invalid format,
                // invalid, zero values and invalid check digit. For example, INPUT_ZERO_VALUES and
                // INPUT_INVALID_CHECK_DIGIT both reach handleError as INPUT_INVALID, with only s
                // to differ.
                case INPUT_OUT_OF_RANGE:
                    e = ReaderCallback.ErrorCode.INPUT_INVALID;
                    break;
                case INPUT_INVALID_FORMAT:
                    e = ReaderCallback.ErrorCode.INPUT_INVALID;
                    break;
                case INPUT_INVALID:
                    e = ReaderCallback.ErrorCode.INPUT_INVALID;
                    break;
                case INPUT_ZERO_VALUES:
                    e = ReaderCallback.ErrorCode.INPUT_INVALID;
                    break;
                case INPUT_INVALID_CHECK_DIGIT:
                    e = ReaderCallback.ErrorCode.INPUT_INVALID;
                    break;
                case CRC_ERROR:
                    e = ReaderCallback.ErrorCode.CRC_ERROR;
                    break;
                case COMM_ERROR:
                    e = ReaderCallback.ErrorCode.COMM_ERROR;
                    break;
                // The two start failures map to separate callback codes: FAIL_TO_START_BB becomes
                // FAIL_TO_START_BTV2 and FAIL_TO_START_BB_2 becomes FAIL_TO_START_BTV4. Swapping
                // these cases would report the wrong failure.
                case FAIL_TO_START_BB:
                    e = ReaderCallback.ErrorCode.FAIL_TO_START_BTV2;
                    break;
                case FAIL_TO_START_BB_2:
                    e = ReaderCallback.ErrorCode.FAIL_TO_START_BTV4;
                    break;
                case FAIL_TO_START_AUDIO:
                    e = ReaderCallback.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
                case FUNCTION_NOT_SUPPORTED_IN_CURRENT_MODE:
                    e = ReaderCallback.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
                    break;
                case COMM_LINK_UNINITIALIZED:
                    e = ReaderCallback.ErrorCode.COMM_LINK_UNINITIALIZED;
                    break;
                // INVALID_SESSION_TYPE and SERIAL_PORT_NOT_OPENED both become ILLEGAL_STATE.
                case INVALID_SESSION_TYPE:
                    e = ReaderCallback.ErrorCode.ILLEGAL_STATE;
                    break;
                case SERIAL_PORT_NOT_OPENED:
                    e = ReaderCallback.ErrorCode.ILLEGAL_STATE;
                    break;
                case BLUETOOTH_V4_NOT_SUPPORTED:
                    e = ReaderCallback.ErrorCode.BTV4_NOT_SUPPORTED;
                    break;
                case FAIL_TO_START_SERIAL:
                    e = ReaderCallback.ErrorCode.FAIL_TO_START_SERIAL;
                    break;
                // POWER_ON_FAILED has no callback code and falls into default with e still null.
                // Any unlisted constant does the same, so handleError(null, s) is called: the
                // error is reported without a code.
                case POWER_ON_FAILED:
                default:
                    break;
            }
        }
        // Called on every path, including a null commandError, so the callback must accept a null
        // code.
        device.handleError(e, s);
    }

    @Override
    public void onInputStatus(DeviceSession.InputStatus inputStatus, String s) {
        // Input statuses are renamed rather than matched by name: BACK becomes CANCEL, ENTER
        // becomes ENTERED and INPUT_ERROR becomes WRONG_LENGTH. BYPASS and TIMEOUT keep their
        // names.
        ReaderCallback.PinEntryEvent i = null;
        if (inputStatus == null) {
            i = null;
        } else {
            switch (inputStatus) {
                case BACK:
                    i = ReaderCallback.PinEntryEvent.CANCEL;
                    break;
                case BYPASS:
                    i = ReaderCallback.PinEntryEvent.BYPASS;
                    break;
                case ENTER:
                    i = ReaderCallback.PinEntryEvent.ENTERED;
                    break;
                case INPUT_ERROR:
                    i = ReaderCallback.PinEntryEvent.WRONG_LENGTH;
                    break;
                case TIMEOUT:
                    i = ReaderCallback.PinEntryEvent.TIMEOUT;
                    break;
            }
        }
        // The status string s is forwarded unchanged, whatever the translated event.
        device.handleInputResult(i, s);
    }

    @Override
    public void onPinEntryResult(DeviceSession.PinEntryStatus pinEntryStatus, Hashtable<String, String> hashtable) {
        // PIN results mostly map by name. The exception is NO_PIN_ENTERED, which is treated as
        // BYPASS.
        ReaderCallback.PinResult p = null;
        if (pinEntryStatus == null) {
            p = null;
        } else {
            switch (pinEntryStatus) {
                case ENTERED:
                    p = ReaderCallback.PinResult.ENTERED;
                    break;
                case BYPASS:
                    p = ReaderCallback.PinResult.BYPASS;
                    break;
                case CANCEL:
                    p = ReaderCallback.PinResult.CANCEL;
                    break;
                case TIMEOUT:
                    p = ReaderCallback.PinResult.TIMEOUT;
                    break;
                case KEY_ERROR:
                    p = ReaderCallback.PinResult.KEY_ERROR;
                    break;
                // Because NO_PIN_ENTERED collapses into BYPASS, a callback that checks for BYPASS
                // also handles the no-PIN case and cannot tell the two apart.
                case NO_PIN_ENTERED:
                    p = ReaderCallback.PinResult.BYPASS;
                    break;
                case WRONG_PIN_LENGTH:
                    p = ReaderCallback.PinResult.WRONG_PIN_LENGTH;
                    break;
                case INCORRECT_PIN:
                    p = ReaderCallback.PinResult.INCORRECT_PIN;
                    break;
            }
        }
        // The result table is passed on as received, with no filtering or copying here.
        device.handlePinResult(p, hashtable);
    }

    @Override
    public void onPrinterResult(DeviceSession.PrintStatus printStatus) {
        // Printer statuses are renamed: FINISHED becomes SUCCESS, ERROR_WRONG_CMD becomes
        // WRONG_CMD, ERROR_OVERHEAT becomes OVERHEAT and ERROR becomes PRINTER_ERROR. NO_PAPER
        // keeps its name, and null or unlisted statuses arrive as null.
        ReaderCallback.PrinterResult p = null;
        if (printStatus == null) {
            p = null;
        } else {
            switch (printStatus) {
                case FINISHED:
                    p = ReaderCallback.PrinterResult.SUCCESS;
                    break;
                case NO_PAPER:
                    p = ReaderCallback.PrinterResult.NO_PAPER;
                    break;
                case ERROR_WRONG_CMD:
                    p = ReaderCallback.PrinterResult.WRONG_CMD;
                    break;
                case ERROR_OVERHEAT:
                    p = ReaderCallback.PrinterResult.OVERHEAT;
                    break;
                case ERROR:
                    p = ReaderCallback.PrinterResult.PRINTER_ERROR;
                    break;
            }
        }
        device.handlePrinterResult(p);
    }

    @Override
    public void setAppList(ArrayList<String> arrayList) {
        // The second argument is always the constant false on this path, so this listener never
        // sets that flag of handleAppList.
        device.handleAppList(arrayList, false);
    }

    @Override
    public void setAudioEnabled(boolean b) {
        // Boolean settings such as audio and auto-detect need no translation and go straight to
        // their handle methods.
        device.handleAudioEnabled(b);
    }

    @Override
    public void setAutoDetect(boolean b) {
        device.handleAutoDetect(b);
    }

    @Override
    public void setCardEntryMode(DeviceSession.CardEntryOption cardEntryOption) {
        // All seven card-entry options map by identical name. A null or unlisted option reaches
        // handleCardEntryMode as null.
        ReaderCallback.CardEntryMode c = null;
        if (cardEntryOption == null) {
            c = null;
        } else {
            switch (cardEntryOption) {
                case SWIPE:
                    c = ReaderCallback.CardEntryMode.SWIPE;
                    break;
                case SWIPE_OR_TAP:
                    c = ReaderCallback.CardEntryMode.SWIPE_OR_TAP;
                    break;
                case INSERT:
                    c = ReaderCallback.CardEntryMode.INSERT;
                    break;
                case INSERT_OR_TAP:
                    c = ReaderCallback.CardEntryMode.INSERT_OR_TAP;
                    break;
                case SWIPE_OR_INSERT:
                    c = ReaderCallback.CardEntryMode.SWIPE_OR_INSERT;
                    break;
                case SWIPE_OR_INSERT_OR_TAP:
                    c = ReaderCallback.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
                    break;
                case TAP:
                    c = ReaderCallback.CardEntryMode.TAP;
                    break;
            }
        }
        device.handleCardEntryMode(c);
    }

    @Override
    public void connectBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // Only LE-only devices take the BLE path; everything else connects as classic
        if (Build.VERSION.SDK_INT >= 18 && device.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // BluetoothDevice.getType exists only from API level 18, which is why the type is read
            // only inside the version check. Below 18, or without the LE feature, the else branch
            // connects over the classic path without asking for the type. For example, an LE
            // device on API 21 with LE support goes to connectBluetoothLe, while the same device
            // on API 17 goes to connectBluetooth.
            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                device.connectBluetooth(bluetoothDevice);
            } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                device.connectBluetoothLe(bluetoothDevice);
            } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                device.connectBluetooth(bluetoothDevice);
            } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                // These four comparisons cover every device-type constant the platform defines. A
                // return value outside them would match no branch, and no connection would be
                // attempted.
                device.connectBluetooth(bluetoothDevice);
            }
        } else {
            device.connectBluetooth(bluetoothDevice);
        }
    }

    @Override
    public void enableBeep() {
        // Always enables beeping, never disables it, and goes through the static controller rather
        // than the stored callback. It therefore acts on whatever that static field refers to at
        // call time.
        ReaderCallback.controller.setBeepEnabled(true);
    }

    @Override
    public void sendCommand(DeviceSession.CardError cardError, Hashtable<String, String> hashtable) {
        // Card error conversion is delegated to EnumMappings.toCardStatus. sendCommandWithData
        // uses the same helper, so both commands translate errors identically and differ only in
        // payload: a table here, a string there.
        device.handleCommand(EnumMappings.toCardStatus(cardError), hashtable);
    }

    @Override
    public void sendCommandWithData(DeviceSession.CardError cardError, String s) {
        device.handleCommandWithData(EnumMappings.toCardStatus(cardError), s);
    }

    @Override
    public void sendConfigData(boolean b, String s) {
        // Config data, request flags and response data below are forwarded as they come, since
        // their types already match the callback's parameters.
        device.handleConfigData(b, s);
    }

    @Override
    public void sendKeyInput(DeviceSession.KeyInputType keyInputType) {
        // Key-input types are converted by EnumMappings.toTagResult, shared with
        // sendKeyInputWithData, which adds the string payload.
        device.handleKeyInput(EnumMappings.toTagResult(keyInputType));
    }

    @Override
    public void sendKeyInputWithData(DeviceSession.KeyInputType keyInputType, String s) {
        device.handleKeyInputWithData(EnumMappings.toTagResult(keyInputType), s);
    }

    @Override
    public void sendRequest(boolean b, Hashtable<String, String> hashtable) {
        device.handleRequest(b, hashtable);
    }

    @Override
    public void sendResponseData(boolean b, String s) {
        device.handleResponseData(b, s);
    }

    @Override
    public void setConfig(Hashtable<String, String> hashtable) {
        // The configuration table is forwarded by reference, as received.
        device.handleConfig(hashtable);
    }

    @Override
    public void setDeviceEnabled(boolean b) {
        // Scalar device properties (enabled flag, id, info table, name) are forwarded unchanged,
        // one call each.
        device.handleDeviceEnabled(b);
    }

    @Override
    public void setDeviceId(String s) {
        device.handleDeviceId(s);
    }

    @Override
    public void setDeviceInfo(Hashtable<String, String> hashtable) {
        device.handleDeviceInfo(hashtable);
    }

    @Override
    public void setDeviceName(String s) {
        device.handleDeviceName(s);
    }

    @Override
    public void setInputSource(DeviceSession.InputDevice inputDevice) {
        // Input sources are renamed: ANDROID becomes PHONE and DEVICE becomes KEYPAD. A null or
        // unlisted source reaches handleInputSource as null.
        ReaderCallback.InputSource2 i = null;
        if (inputDevice == null) {
            i = null;
        } else {
            switch (inputDevice) {
                case ANDROID:
                    i = ReaderCallback.InputSource2.PHONE;
                    break;
                case DEVICE:
                    i = ReaderCallback.InputSource2.KEYPAD;
                    break;
            }
        }
        device.handleInputSource(i);
    }

    @Override
    public void setLogEnabled(boolean b) {
        // The log flag and merchant name need no translation.
        device.handleLogEnabled(b);
    }

    @Override
    public void setMerchantName(String s) {
        device.handleMerchantName(s);
    }

    @Override
    public void setOption(int i, boolean b) {
        // The option index and flag are passed through with no range check on i here, so any
        // validation belongs to handleOption.
        device.handleOption(i, b);
    }

    @Override
    public void disconnect() {
        // Disconnect, power-off and reset carry no data. Each maps one for one to its handle
        // method.
        device.handleDisconnect();
    }

    @Override
    public void powerOff() {
        device.handlePowerOff();
    }

    @Override
    public void reset() {
        device.handleReset();
    }

    @Override
    public void setSerialNumber(String s) {
        // The serial number string is forwarded without checks or trimming.
        device.handleSerialNumber(s);
    }

    @Override
    public void setTransactionResult(DeviceSession.TransactionOutcome transactionOutcome) {
        // All sixteen transaction outcomes map by identical name, for example CARD_BLOCKED becomes
        // TransactionResult.CARD_BLOCKED. A null or unlisted outcome is forwarded as null.
        ReaderCallback.TransactionResult t = null;
        if (transactionOutcome == null) {
            t = null;
        } else {
            switch (transactionOutcome) {
                case APPROVED:
                    t = ReaderCallback.TransactionResult.APPROVED;
                    break;
                case APPLICATION_BLOCKED:
                    t = ReaderCallback.TransactionResult.APPLICATION_BLOCKED;
                    break;
                case CANCEL:
                    t = ReaderCallback.TransactionResult.CANCEL;
                    break;
                case CAPK_FAIL:
                    t = ReaderCallback.TransactionResult.CAPK_FAIL;
                    break;
                case CARD_BLOCKED:
                    t = ReaderCallback.TransactionResult.CARD_BLOCKED;
                    break;
                case CARD_NOT_SUPPORTED:
                    t = ReaderCallback.TransactionResult.CARD_NOT_SUPPORTED;
                    break;
                case CONDITION_NOT_SATISFIED:
                    t = ReaderCallback.TransactionResult.CONDITION_NOT_SATISFIED;
                    break;
                case DECLINED:
                    t = ReaderCallback.TransactionResult.DECLINED;
                    break;
                case DEVICE_ERROR:
                    t = ReaderCallback.TransactionResult.DEVICE_ERROR;
                    break;
                case ICC_CARD_REMOVED:
                    t = ReaderCallback.TransactionResult.ICC_CARD_REMOVED;
                    break;
                case INVALID_ICC_DATA:
                    t = ReaderCallback.TransactionResult.INVALID_ICC_DATA;
                    break;
                case MISSING_MANDATORY_DATA:
                    t = ReaderCallback.TransactionResult.MISSING_MANDATORY_DATA;
                    break;
                case NOT_ICC:
                    t = ReaderCallback.TransactionResult.NOT_ICC;
                    break;
                case NO_EMV_APPS:
                    t = ReaderCallback.TransactionResult.NO_EMV_APPS;
                    break;
                case SELECT_APP_FAIL:
                    t = ReaderCallback.TransactionResult.SELECT_APP_FAIL;
                    break;
                case TERMINATED:
                    t = ReaderCallback.TransactionResult.TERMINATED;
                    break;
            }
        }
        // Like the other translating methods, this runs even when no mapping was found, so
        // handleTransactionResult must tolerate null.
        device.handleTransactionResult(t);
    }

    @Override
    public void setVersionInfo(String s) {
        // The version string is passed through unchanged.
        device.handleVersionInfo(s);
    }

    @Override
    public void startDevice() {
        // Start and stop signals for the device and the printer are forwarded one for one. This
        // class neither pairs them nor checks their order.
        device.handleDeviceStarted();
    }

    @Override
    public void startPrinting() {
        device.handlePrintingStarted();
    }

    @Override
    public void stopDevice() {
        device.handleDeviceStopped();
    }

    @Override
    public void stopPrinting() {
        // Mirrors startPrinting. Any tracking of whether printing is in progress happens in the
        // callback, not here.
        device.handlePrintingStopped();
    }
}
