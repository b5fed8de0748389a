/*
 * Exchanges text commands and responses with one USB device through a single shared instance. init
 * registers a broadcast receiver, builds the listeners that route parsed replies to the
 * integration listener, and starts a background thread that polls the read endpoint. conectUsb
 * picks the device whose hex product id is "28" and requests permission. The permission broadcast
 * opens the device, claims interface 1 and sends command 56, whose reply fills mitDevice.
 * sndCommand methods frame their fields and write them through send, while polled text is buffered
 * until an ETX and then handed to init's thread.
 */
package com.fenreren.protocolomit.Communication;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.alnolix.reader.IPP320Service;
import com.fenreren.protocolomit.Globals.MITCommunicationProtocolGlobals;
import com.fenreren.protocolomit.MITCommunicationProtocolIntegrationListener;
import com.fenreren.protocolomit.Models.MITCommand50;
import com.fenreren.protocolomit.Models.MITCommand58;
import com.fenreren.protocolomit.Models.MITCommand59;
import com.fenreren.protocolomit.Models.MITCommand60;
import com.fenreren.protocolomit.Models.MITCommand61;
import com.fenreren.protocolomit.Models.MITCommand70;
import com.fenreren.protocolomit.Models.MITCommand71;
import com.fenreren.protocolomit.Models.MITCommand80;
import com.fenreren.protocolomit.Models.MITCommand81;
import com.fenreren.protocolomit.Models.MITCommand82;
import com.fenreren.protocolomit.Models.MITCommand83;
import com.fenreren.protocolomit.Models.MITCommand84;
import com.fenreren.protocolomit.Models.MITCommand85;
import com.fenreren.protocolomit.Models.MITCommand86;
import com.fenreren.protocolomit.Models.MITCommand87;
import com.fenreren.protocolomit.Models.MITDevice;
import com.fenreren.protocolomit.Models.MITProtocolResponse;
import com.fenreren.protocolomit.utilities.MITCommunicationProtocolUtilities;
import com.telvinix.utilities.Utilerias;

import java.util.LinkedList;
import java.util.List;

/**
 * Clase encargada de gestionar la comunicación USB entre el dispositivo y la app que lo integre.
 */

public class USBPortServicePP320 {

    /**
     * Device in use; set by conectUsb or the permission broadcast and cleared on detach. When it
     * is null, send looks it up again by deviceConnected.
     */
    private UsbDevice device;
    /**
     * IN endpoint 0 of interface 1; receiveData reads nothing while it or connection is null.
     */
    private UsbEndpoint endPointRead;
    /**
     * OUT endpoint 1 of interface 1, used for every bulk write.
     */
    private UsbEndpoint endPointWrite;
    private UsbInterface usbInterface;
    private UsbDeviceConnection connection;
    /**
     * setDevice stores the endpoint's max packet size here, but receiveData sets it back to 1024
     * before each read.
     */
    private int packetSize;
    /**
     * Bound to the looper of the thread that calls init, so every delivered response runs on that
     * thread.
     */
    private Handler uiHandler;
    private HandlerThread readerThread;
    private Handler readerHandler;
    private UsbManager usbManager;
    /**
     * Permission request whose answer comes back to mUsbReceiver as an ACTION_USB_PERMISSION
     * broadcast.
     */
    private PendingIntent pendingIntent;
    /**
     * Static, so it keeps its value when instance is reset to null on detach; send writes nothing
     * while it is false.
     */
    private static boolean isConnected;
    private OnDataReceivedListener dataReceivedListener;
    private UsbConnectionListener usbConnectionListener;
    /**
     * Position of the chosen device among the UsbManager device map values; send reuses it when
     * device is null.
     */
    private int deviceConnected;

    /**
     * Static and set only by conectUsb; send and the detach branch read it, so conectUsb must have
     * run before them.
     */
    private static Context context;

    private static final String ACTION_USB_PERMISSION = "com.google.android.HID.action.USB_PERMISSION";
    /**
     * Created lazily by getInstance and set back to null on detach, so the next getInstance
     * returns a new object with no receiver, reader or listeners until init runs again.
     */
    private static USBPortServicePP320 instance = null;

    /**
     * Not public; callers obtain the object through getInstance.
     */
    protected USBPortServicePP320() {

    }

    public static USBPortServicePP320 getInstance() {
        if (instance == null) {
            Utilerias.println("Se crea la instancia de USBPortServicePP320****************************");
            instance = new USBPortServicePP320();
        }
        return instance;
    }

    /**
     * Must run before conectUsb and any sndCommand call, because it creates pendingIntent, the
     * reader thread and both listeners. Exceptions are only logged, which leaves any field not yet
     * assigned null.
     */
    public void init(final Context context, final MITCommunicationProtocolIntegrationListener mitCommunicationProtocolIntegrationListener) {
        try {

            // From Android 12 a PendingIntent needs an explicit mutability flag; mutable lets the
            // system add the device and permission extras that setDevice reads. setPackage limits
            // the broadcast to this app.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            // Android 13 and later require an export flag when registering a receiver; older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(mUsbReceiver, filter);

            // A Handler built without a Looper binds to the calling thread, so init must be called
            // from a thread that has one.
            uiHandler = new Handler();
            readerThread = new HandlerThread("USBPortServicePP320Reader");
            readerThread.start();
            readerHandler = new Handler(readerThread.getLooper());
            // First poll runs 100 ms after init; runnable then reschedules itself.
            readerHandler.postDelayed(runnable, 100);

            isConnected = false;

            // Routes a reply with no error to the didFinishCommand method for its command code;
            // codes without a case are dropped without notice. A reply with an error goes to
            // onErrorOccurred instead.
            dataReceivedListener = new OnDataReceivedListener() {
                @Override
                public void onDataReceived(MITProtocolResponse response) {
                    Utilerias.println("onDataReceived( " + response + " )");
                    if (response.error == null) {
                        switch (response.commandCode) {
                            case 50:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand50(new MITCommand50(response));
                                break;
                            // Code 56 answers sndCommand56; the result is kept in mitDevice before
                            // the integration listener is told.
                            case 56:
                                mitDevice = new MITDevice(response);
                                mitCommunicationProtocolIntegrationListener.onDeviceConnected(mitDevice);
                                break;
                            case 58:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand58(new MITCommand58(response));
                                break;
                            case 59:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand59(new MITCommand59(response));
                                break;
                            case 60:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand60(new MITCommand60(response));
                                break;
                            case 61:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand61(new MITCommand61(response));
                                break;
                            case 70:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand70(new MITCommand70(response));
                                break;
                            case 71:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand71(new MITCommand71(response));
                                break;
                            case 80:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand80(new MITCommand80(response));
                                break;
                            case 81:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand81(new MITCommand81(response));
                                break;
                            case 82:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand82(new MITCommand82(response));
                                break;
                            case 83:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand83(new MITCommand83(response));
                                break;
                            case 84:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand84(new MITCommand84(response));
                                break;
                            case 85:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand85(new MITCommand85(response));
                                break;
                            case 86:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand86(new MITCommand86(response));
                                break;
                            case 87:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand87(new MITCommand87(response));
                                break;
                        }
                    } else {
                        Utilerias.println("onDataReceived Errror( " + response.error + " )");
                        mitCommunicationProtocolIntegrationListener.onErrorOccurred(response.error);
                    }
                }
            };
            // In this class only onDeviceConnected is triggered, from setDevice once openDevice
            // succeeds.
            usbConnectionListener = new UsbConnectionListener() {
                @Override
                public void onDeviceDisconnected() {
                    Utilerias.println("onDeviceDisconnected");
                    mitCommunicationProtocolIntegrationListener.onDeviceDisconnected();
                }

                @Override
                public void onDeviceConnected() {
                    Utilerias.println("onDeviceConnected");
                    isConnected = true;
                    Utilerias.println("isConnected en onDeviceConnected " + isConnected);
                    // The integration listener's onDeviceConnected fires only later, when the
                    // device answers this request with code 56.
                    sndCommand56();
                }
            };
        } catch (Exception e) {
            Log.e("Init", "Initialization error", e);
        }
    }

    /**
     * Each run polls once and reposts itself 500 ms later, on top of the up to 500 ms that
     * bulkTransfer may wait. release removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {

            receiveData();

            readerHandler.postDelayed(this, 500);
        }
    };

    /**
     * Accumulates text across polls until an ETX arrives; only the reader thread touches it.
     */
    String result = "";

    /**
     * Reads one chunk and appends it to result. When result holds an ETX, the buffered text is
     * parsed as one MITProtocolResponse, delivered and cleared.
     */
    private void receiveData() {

        StringBuilder outputString = new StringBuilder();
        int i;
        char etx = MITCommunicationProtocolGlobals.ETX;
        MITProtocolResponse mitProtocolResponse = null;
        packetSize = 1024;

        byte[] data = new byte[packetSize];

        try {
            if (connection != null && endPointRead != null) {
                // Waits up to 500 ms; a negative count, as on timeout, leaves outputString empty.
                int result = connection.bulkTransfer(endPointRead, data, packetSize, 500);

                if (result >= 0) {
                    // Copies bytes as chars and stops at the first zero byte. The array is new and
                    // zero-filled, so the copy also ends after the received bytes; for example
                    // 'A','B',0,'C' appends only "AB".
                    for (i = 0; i < packetSize; i++) {

                        if (data[i] == 0x00) {
                            break;
                        }

                        outputString.append((char) data[i]);

                    }
                }

                if (!outputString.toString().equalsIgnoreCase("")) {

                    this.result += outputString.toString();
                }
                // Only one response is parsed per ETX sighting, and result is emptied afterwards.
                if (this.result.contains(String.valueOf(etx))) {
                    Utilerias.println("**********+cuantos etx " + this.result.indexOf(String.valueOf(etx)));
                    // When the first ETX sits at index 42 and the buffer holds that prompt text,
                    // characters 0 to 43 are skipped and parsing starts at index 44; otherwise the
                    // whole buffer is parsed.
                    if (this.result.indexOf(String.valueOf(etx)) == 42 && this.result.contains("POR FAVOR NO    RETIRE TARJETA")) {
                        mLog("resultado 44" + this.result.substring(44, this.result.length()));
                        mitProtocolResponse = new MITProtocolResponse(this.result.substring(44, this.result.length()));
                        deliver(mitProtocolResponse);
                        this.result = "";
                    } else {
                        mLog("resultado " + this.result);
                        mitProtocolResponse = new MITProtocolResponse(this.result);
                        deliver(mitProtocolResponse);
                        this.result = "";
                    }
                }
            }
        } catch (Exception e) {
            mLog("Exception: " + e.getLocalizedMessage());
            Log.w("setupReceiver", e);
        }
    }

    /**
     * Moves the callback off the reader thread onto uiHandler's thread.
     */
    private void deliver(final MITProtocolResponse response) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dataReceivedListener.onDataReceived(response);
            }
        });
    }

    /**
     * Writes only while isConnected is true; otherwise the command is dropped with no error.
     * Missing manager, device, interface, endpoint or connection objects are filled in lazily from
     * deviceConnected, interface 1 and endpoint 1.
     */
    private void send(String data) {
        Utilerias.println("send " + data);

        if (isConnected) {
            if (usbManager == null) {
                usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            }
            if (device == null) {
                device = (UsbDevice) usbManager.getDeviceList().values().toArray()[deviceConnected];
            }

            if (usbInterface == null) {
                usbInterface = device.getInterface(1);
            }


            if (endPointWrite == null) {
                endPointWrite = usbInterface.getEndpoint(1);
            }


            if (connection == null) {
                connection = usbManager.openDevice(device);
            }

            int TIMEOUT = 255;
            byte[] buffer = (data).getBytes();


            // Before each write, a USB CDC SET_LINE_CODING class request (type 0x21, request 34)
            // to interface 0 sends the 7-byte line coding for 19200 baud. The 255 ms timeout
            // applies to both transfers.
            connection.controlTransfer(0x21, 34, 0, 0, getLineEncoding(19200), 7, TIMEOUT);
            connection.bulkTransfer(endPointWrite, buffer, buffer.length, TIMEOUT);
        }
    }

    /**
     * Stores context statically, lists hex product ids in map order and picks the position of
     * "28"; for ids ["1a","28"] that is 1. If "28" is absent, indexOf gives -1 and the array
     * access throws, as index 0 does on an empty map; the catch then sends ERROR55 to
     * dataReceivedListener.
     */
    public void conectUsb(Context context) {
        this.context = context;

        if (context != null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        try {
            if (usbManager.getDeviceList().size() != 0) {
                List list = new LinkedList();
                for (UsbDevice device : usbManager.getDeviceList().values()) {
                    Utilerias.println("PID: " + Integer.toHexString(device.getProductId()));
                    list.add(Integer.toHexString(device.getProductId()));
                    Utilerias.println(list.toString());
                }
                int posicionDevice = list.indexOf("28");
                Utilerias.println("Posición del puerto que se conecta " + posicionDevice);
                deviceConnected = posicionDevice;
                device = (UsbDevice) usbManager.getDeviceList().values().toArray()[posicionDevice];
            } else {
                isConnected = false;
                deviceConnected = 0;
                device = (UsbDevice) usbManager.getDeviceList().values().toArray()[0];
            }
            // The answer arrives asynchronously as ACTION_USB_PERMISSION in mUsbReceiver.
            usbManager.requestPermission(device, pendingIntent);
        } catch (Exception e) {
            Utilerias.println("exception connection " + e);
            dataReceivedListener.onDataReceived(new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR55));
        }
    }

    /**
     * Registered by init. It handles permission answers, attaches of product "28", which ask for
     * permission again, and detaches.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                Utilerias.println("ACTION_USB_PERMISSION");
                synchronized (this) {
                    setDevice(intent);
                }
            }

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Utilerias.println("ACTION_USB_DEVICE_ATTACHED");
                synchronized (this) {
                    UsbDevice attached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (attached != null && usbManager != null && "28".equals(Integer.toHexString(attached.getProductId()))) {
                        usbManager.requestPermission(attached, pendingIntent);
                    }
                }
                if (device == null) {
                    mLog("device connected");
                }
            }

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Utilerias.println("ACTION_USB_DEVICE_DETACHED");
                UsbDevice detached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach of some other device is ignored; a detach without a device extra, or
                // with no current device, still runs the teardown below.
                if (device != null && detached != null && !device.equals(detached)) {
                    return;
                }

                if (device != null) {
                    device = null;
                }
                isConnected = false;
                mLog("device disconnected");
                // Called directly on the broadcast thread rather than through deliver, so this
                // ERROR55 is handled outside uiHandler.
                dataReceivedListener.onDataReceived(new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR55));
                // After this, getInstance builds a new object that needs init again; the static
                // isConnected stays false.
                instance = null;
                USBPortServicePP320.context.stopService(new Intent(USBPortServicePP320.context, IPP320Service.class));
            }
        }

        // Takes the device from the intent. If permission was granted, it opens the device and
        // claims interface 1 with force. It then uses endpoint 1 for writing if it points OUT, and
        // endpoint 0 for reading if it points IN. A denial or missing device reports ERROR54.
        private void setDevice(Intent intent) {
            device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                mLog("Selected device VID:" + Integer.toHexString(device.getVendorId())
                        + " PID:" + Integer.toHexString(device.getProductId()));

                connection = usbManager.openDevice(device);
                usbInterface = device.getInterface(1);

                if (connection == null) {
                    mLog("(unable to establish connection)\n");
                    isConnected = false;
                } else {
                    mLog("connection established\n");
                    connection.claimInterface(usbInterface, true);
                    // This runs before the endpoints below are set, so the first write from
                    // sndCommand56 depends on send looking up endpoint 1 itself, and reads begin
                    // on later polls.
                    usbConnectionListener.onDeviceConnected();
                }

                try {
                    if (UsbConstants.USB_DIR_OUT == usbInterface.getEndpoint(1).getDirection()) {
                        endPointWrite = usbInterface.getEndpoint(1);
                    }
                } catch (Exception e) {
                    Log.e("endPointWrite", "Device have no endPointWrite", e);
                }

                try {
                    if (UsbConstants.USB_DIR_IN == usbInterface.getEndpoint(0).getDirection()) {
                        endPointRead = usbInterface.getEndpoint(0);
                        packetSize = endPointRead.getMaxPacketSize();
                    }
                } catch (Exception e) {
                    Log.e("endPointWrite", "Device have no endPointRead", e);
                }
            } else {
                mLog("device disconnected");
                dataReceivedListener.onDataReceived(new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR54));
            }
        }
    };

    private void mLog(String log) {
        Utilerias.println(log);
    }

    /**
     * Reads the static flag, which is shared by every instance.
     */
    public boolean deviceIsConnected() {
        return isConnected;
    }

    /**
     * Quita el receptor y la lectura periodica que registro init, y cierra la conexion USB
     */
    public void release(Context context) {
        context.unregisterReceiver(mUsbReceiver);
        readerHandler.removeCallbacks(runnable);
        readerThread.quit();
        closeConnection();
    }

    /**
     * Acts only when a connection is open; device and usbInterface stay set, and isConnected
     * becomes false, so send writes nothing afterwards.
     */
    public void closeConnection() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
            isConnected = false;
            endPointRead = null;
            endPointWrite = null;
        }
    }

    /**
     * Builds the 7-byte line coding block, whose first four bytes hold the rate in little-endian
     * order. 19200 is 0x4B00, giving bytes 0x00 and 0x4B; 14400 is 0x3840, giving 0x40 and 0x38.
     * Any other rate keeps the initial bytes.
     */
    private byte[] getLineEncoding(int baudRate) {
        final byte[] lineEncodingRequest = {(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
        switch (baudRate) {
            case 19200:
                lineEncodingRequest[0] = 0x00;
                lineEncodingRequest[1] = 0x4b;
                break;
            case 14400:
                lineEncodingRequest[0] = 0x40;
                lineEncodingRequest[1] = 0x38;
                break;
        }
        return lineEncodingRequest;
    }

    /**
     * Filled from the code 56 reply; null until the device has answered.
     */
    public MITDevice mitDevice;

    public void sndCommand50(String displayText) {
        send(MITCommunicationProtocolUtilities.generateCommand("50", displayText));
    }

    /**
     * Sent automatically by usbConnectionListener once the connection opens.
     */
    public void sndCommand56() {
        send(MITCommunicationProtocolUtilities.generateCommand("56", "ABOUT"));
    }

    public void sndCommand58(String bank) {
        send(MITCommunicationProtocolUtilities.generateCommand("58", bank));
    }

    public void sndCommand59(String printInformation) {
        send(MITCommunicationProtocolUtilities.generateCommand("59", printInformation));
    }

    /**
     * inputLength goes out as a decimal string; 6 becomes "6".
     */
    public void sndCommand60(String message, int inputLength) {
        send(MITCommunicationProtocolUtilities.generateCommand("60", message, inputLength + ""));
    }

    public void sndCommand61(String step) {
        send(MITCommunicationProtocolUtilities.generateCommand("61", step));
    }

    public void sndCommand70(String textToSHow, String dateDDMMYY, String hourHHMM, String amount, String additional, String coinCode, String online, String key, String timeoutInSeconds, String responseType) {
        send(MITCommunicationProtocolUtilities.generateCommand("70", textToSHow, dateDDMMYY, hourHHMM, amount, additional, coinCode, online, key, timeoutInSeconds, responseType));
    }

    /**
     * Both code 70 forms go out with the same command code and differ only in the fields passed to
     * generateCommand.
     */
    public void sndCommand70(String approved, String tokenB5, String tokenB6, String tokenBJ) {
        send(MITCommunicationProtocolUtilities.generateCommand("70", approved, tokenB5, tokenB6, tokenBJ));
    }

    public void sndCommand71(String textToSHow, String dateDDMMYY, String hourHHMM, String amount, String additional, String coinCode, String online, String key, String timeoutInSeconds, String responseType) {
        send(MITCommunicationProtocolUtilities.generateCommand("71", textToSHow, dateDDMMYY, hourHHMM, amount, additional, coinCode, online, key, timeoutInSeconds, responseType));
    }

    public void sndCommand71(String approved, String tokenB5, String tokenB6, String tokenBJ, String emvKeyDate, String iccCSN, String iccATC, String iccARPC, String iccIssuerScript, String authorizedAmount, String accountBalance1) {
        send(MITCommunicationProtocolUtilities.generateCommand("71", approved, tokenB5, tokenB6, tokenBJ, emvKeyDate, iccCSN, iccATC, iccARPC, iccIssuerScript, authorizedAmount, accountBalance1));
    }

    public void sndCommand80(String seconds) {
        send(MITCommunicationProtocolUtilities.generateCommand("80", seconds));
    }

    public void sndCommand82() {
        send(MITCommunicationProtocolUtilities.generateCommand("82"));
    }

    public void sndCommand83(String messageType, String loadType, String message) {
        send(MITCommunicationProtocolUtilities.generateCommand("83", messageType, loadType, message));
    }

    public void sndCommand84() {
        send(MITCommunicationProtocolUtilities.generateCommand("84", "00"));
    }

    public void sndCommand85() {
        send(MITCommunicationProtocolUtilities.generateCommand("85", "EMV01"));
    }

    public void sndCommand86(String imageID, String pathImage) {
        send(MITCommunicationProtocolUtilities.generateCommand("86", imageID, pathImage));
    }

    public void sndCommand87() {
        send(MITCommunicationProtocolUtilities.generateCommand("87", "00"));
    }

    /**
     * Carries parsed replies and errors from the reader and the receiver to the integration
     * listener.
     */
    private interface OnDataReceivedListener {
        void onDataReceived(MITProtocolResponse data);
    }

    private interface UsbConnectionListener {
        void onDeviceConnected();

        void onDeviceDisconnected();
    }
}
