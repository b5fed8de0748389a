// Stand-in for the vendor reader controller as the command package sees it (the SDK core that drives the reader); only
// the members this repository calls, with no behaviour. It is the same controller as DeviceSession: the enums they
// share with the same or a fuller set of constants live in DeviceSession only; the ones kept here differ in constants
// or exist only here.
package com.bbpos.command;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CipherMode {

    public enum ConnectionState { NONE }

    public enum CommandError {
        CMD_NOT_AVAILABLE, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, INPUT_INVALID, CASHBACK_NOT_SUPPORTED,
        TIMEOUT, UNKNOWN, INVALID_FUNCTION_IN_CURRENT_MODE, FAIL_TO_START_BTV2, FAIL_TO_START_SERIAL, USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, BLUETOOTH_PERMISSION_DENIED
    }

    public enum InputDevice { KEYPAD, PHONE }

    public enum InputStatus { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }

    public enum PrintStatus { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR }

    public enum TransactionTypeInput { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, VOID, REVERSAL }

    public enum InputMethodInput { SWIPE_OR_INSERT, SWIPE, INSERT, TAP, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }

    public enum CardBrand { Visa, Master, UnionPay }

    public enum OtaStatus { UNKNOWN }

    // hidden constant: placeholder contents of the size DesCipher's 21-byte buffer needs, not the real value
    static final byte[] modeBytes = new byte[4];

    boolean connected;
    Object activeSession;

    static void onFrameCreated() { }

    void continueAfterDelay() { }

    void reportError(OtaStatus otaStatus, String message) { }

    void a(ReaderType arg0) { }
    void b(ReaderType arg0) { }
    void b() { }
    void h() { }
    void i() { }
    void j() { }
    void k() { }
    void l() { }
    void m() { }
    void n() { }
    void o() { }
    void p() { }
    void r() { }
    void s() { }
    void t() { }
    void u() { }
    void a(ConnectionState arg0) { }
    void a(DeviceSession.CardEntryOption arg0) { }
    void a(int arg0) { }
    void a(DeviceSession.DisplayCode arg0) { }
    void a(InputDevice arg0) { }
    void a(int arg0, boolean arg1) { }
    void a(ArrayList<String> arg0) { }
    void a(List<TlvInfo> arg0) { }
    void a(TlvInfo arg0) { }
    void a(boolean arg0) { }
    void b(boolean arg0) { }
    void c(boolean arg0) { }
    void d(boolean arg0) { }
    void e(boolean arg0) { }
    void f(boolean arg0) { }
    void g(boolean arg0) { }
    void h(boolean arg0) { }
    void i(boolean arg0) { }
    void a(boolean arg0, String arg1) { }
    void b(boolean arg0, String arg1) { }
    void a(boolean arg0, String arg1, int arg2) { }
    void a(boolean arg0, String arg1, String arg2, int arg3) { }
    void b(String arg0) { }
    void c(String arg0) { }
    void d(String arg0) { }
    void e(String arg0) { }
    void f(String arg0) { }
    void g(String arg0) { }
    void h(String arg0) { }
    void k(String arg0) { }
    void a(String[] arg0) { }
    void b(String[] arg0) { }
    void a(Hashtable<String,String> arg0) { }
    void b(Hashtable<String,String> arg0) { }
    void c(Hashtable<String,String> arg0) { }
    void e(Hashtable<String,String> arg0) { }
    void d(Hashtable<Integer,String> arg0) { }
    void a(boolean arg0, Hashtable<String,String> arg1) { }
    void b(boolean arg0, Hashtable<String,String> arg1) { }
    void g(boolean arg0, Hashtable<String,String> arg1) { }
    void h(boolean arg0, Hashtable<String,String> arg1) { }
    void e(boolean arg0, Hashtable<String,Object> arg1) { }
    void f(boolean arg0, Hashtable<String,Object> arg1) { }
    void c(boolean arg0, Hashtable<String,DeviceSession.KeyInputType> arg1) { }
    void d(boolean arg0, Hashtable<String,DeviceSession.KeyInputType> arg1) { }
    void a(DeviceSession.CardError arg0, Hashtable<String,String> arg1) { }
    void a(DeviceSession.CardError arg0, String arg1) { }
    void a(InputStatus arg0, String arg1) { }
    void a(DeviceSession.PinEntryStatus arg0, Hashtable<String,String> arg1) { }
    void a(PrintStatus arg0) { }
    void a(DeviceSession.KeyInputType arg0) { }
    void a(DeviceSession.KeyInputType arg0, String arg1) { }
    void a(DeviceSession.TransactionOutcome arg0, Hashtable<String,String> arg1) { }
    void a(DeviceSession.BatteryState arg0) { }
    void a(CommandError arg0, String arg1) { }
}
