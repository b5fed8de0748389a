/*
 * Drives a USB-attached reader from Android through one shared instance. `init` registers a
 * receiver for permission, attach and detach broadcasts, starts a background thread that polls the
 * read endpoint, and wires two listeners. `conectUsb` then picks the device whose hex product ID
 * is "219" and requests permission for it. When permission arrives, the receiver opens the
 * connection, claims interface 0, picks endpoints and sends command 56, whose reply fills
 * `mitDevice`. Each `sndCommand` method frames its fields and writes them through `send`, while
 * polled replies are parsed and posted to `init`'s thread, where they are dispatched by command
 * code to the integration listener; `release` undoes `init`.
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
import com.vx820.reader.VX820Service;

import java.util.LinkedList;
import java.util.List;

public class USBPortService {
    /**
     * Static, so it outlives any one instance. Set true only in `onDeviceConnected`; set false by
     * `init`, an empty device list, a failed open or a detach. `send` does nothing while it is
     * false.
     */
    private static boolean isConnected;
    private static final String ACTION_USB_PERMISSION = "com.google.android.HID.action.USB_PERMISSION";
    /**
     * Static, set by `conectUsb`. `send` uses it to fetch the `UsbManager`, and the detach branch
     * uses it to stop `VX820Service`, so `conectUsb` must have run before either.
     */
    private static Context context;
    private static USBPortService instance = null;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endPointWrite;
    private UsbEndpoint endPointRead;

    /**
     * Reset to 4096 at the start of every `receiveData` and set to the read endpoint's max packet
     * size in `setDevice`; reads always request 4096 bytes whatever it holds.
     */
    private int packetSize;

    private UsbManager usbManager;
    private PendingIntent pendingIntent;
    private Handler uiHandler;
    private HandlerThread readerThread;
    private Handler readerHandler;
    /**
     * Position of the chosen device in `getDeviceList().values()` order; `send` uses it to look
     * the device up again when `device` is null.
     */
    private int deviceConnected;
    private OnDataReceivedListener dataReceivedListener;
    private UsbConnectionListener usbConnectionListener;
    /**
     * Filled from the command 56 reply and null until that reply arrives.
     */
    public MITDevice mitDevice;

    private interface OnDataReceivedListener {
        void onDataReceived(MITProtocolResponse mitProtocolResponse);
    }

    private interface UsbConnectionListener {
        void onDeviceDisconnected();

        void onDeviceConnected();
    }

    protected USBPortService() {
    }

    /**
     * Creates the object on the first call, or after a detach has set `instance` to null. A fresh
     * object has no receiver, thread or listeners until `init` runs on it.
     */
    public static USBPortService getInstance() {
        if (instance == null) {
            Utilerias.println("Se crea la instancia de USBPortService****************************");
            instance = new USBPortService();
        }
        return instance;
    }

    /**
     * Metodo para inicializar el servicio
     *
     * @param context
     */
    public void init(Context context, final MITCommunicationProtocolIntegrationListener mitCommunicationProtocolIntegrationListener) {
        try {

            // `FLAG_MUTABLE` from S on lets the system add the device and permission-granted
            // extras to this intent; `setPackage` keeps the broadcast inside this app.
            this.pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // From Tiramisu on, a receiver registered at runtime takes an export flag; system
            // broadcasts such as attach and detach still reach a non-exported receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.registerReceiver(mUsbReceiver, filter);


            // The no-argument `Handler` binds to the calling thread's `Looper`, so `init` must run
            // on a thread that has one, and every listener callback later runs there.
            uiHandler = new Handler();
            // The blocking reads run on their own thread; the first poll starts 100 ms after
            // `init`.
            readerThread = new HandlerThread("USBPortServiceReader");
            readerThread.start();
            readerHandler = new Handler(readerThread.getLooper());
            readerHandler.postDelayed(runnable, 100);

            isConnected = false;

            // Turns each parsed reply into a typed result for the integration listener, keyed by
            // `commandCode`.
            dataReceivedListener = new OnDataReceivedListener() {
                @Override
                public void onDataReceived(MITProtocolResponse mitProtocolResponse) {
                    Utilerias.println("onDataReceived( " + mitProtocolResponse + " )");

                    // A reply that carries an error goes to `onErrorOccurred` whatever its command
                    // code.
                    if (mitProtocolResponse.error == null) {
                        switch (mitProtocolResponse.commandCode) {
                            case 50:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand50(new MITCommand50(mitProtocolResponse));
                                break;
                            // The reply to the command sent on connect builds the device
                            // description, and only then does the integration listener hear that
                            // the device is connected.
                            case 56:
                                mitDevice = new MITDevice(mitProtocolResponse);
                                mitCommunicationProtocolIntegrationListener.onDeviceConnected(mitDevice);
                                break;
                            case 58:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand58(new MITCommand58(mitProtocolResponse));
                                break;
                            case 59:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand59(new MITCommand59(mitProtocolResponse));
                                break;
                            case 60:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand60(new MITCommand60(mitProtocolResponse));
                                break;
                            case 61:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand61(new MITCommand61(mitProtocolResponse));
                                break;
                            case 70:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand70(new MITCommand70(mitProtocolResponse));
                                break;
                            case 71:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand71(new MITCommand71(mitProtocolResponse));
                                break;
                            case 80:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand80(new MITCommand80(mitProtocolResponse));
                                break;
                            case 81:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand81(new MITCommand81(mitProtocolResponse));
                                break;
                            case 82:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand82(new MITCommand82(mitProtocolResponse));
                                break;
                            case 83:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand83(new MITCommand83(mitProtocolResponse));
                                break;
                            case 84:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand84(new MITCommand84(mitProtocolResponse));
                                break;
                            case 85:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand85(new MITCommand85(mitProtocolResponse));
                                break;
                            case 86:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand86(new MITCommand86(mitProtocolResponse));
                                break;
                            case 87:
                                mitCommunicationProtocolIntegrationListener.didFinishCommand87(new MITCommand87(mitProtocolResponse));
                                break;
                            // Codes with no case here are dropped without a callback.
                            default:
                                break;
                        }
                    } else {
                        Utilerias.println("onDataReceived Errror( " + mitProtocolResponse.error + " )");
                        mitCommunicationProtocolIntegrationListener.onErrorOccurred(mitProtocolResponse.error);
                    }
                }

            };

            // `setDevice` calls `onDeviceConnected` once the connection opens.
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
                    Utilerias.println("isConnected en onDeviceConnected "+isConnected);
                    // Runs synchronously inside the permission broadcast, so command 56 is written
                    // before `setDevice` has looked up the endpoints.
                    sndCommand56();

                }
            };


        } catch (Exception ex) {
            // Any failure is only logged, so the fields set after the failing step stay null. For
            // example, if `registerReceiver` throws, no handlers or listeners exist.
            Log.e("Init", "Initialization error", ex);
        }
    }

    /**
     * Reposts itself 500 ms after each read returns. Since the read can itself wait 500 ms, an
     * idle cycle takes about one second.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            receiveData();
            readerHandler.postDelayed(this, 500);
        }
    };


    /**
     * method to receive the data from the usb service
     */
    private void receiveData() {
        // Builds the reply text from one bulk read and hands a parsed response to the listener on
        // `init`'s thread.
        StringBuilder resultado = new StringBuilder();
        MITProtocolResponse mitProtocolResponse = null;
        packetSize = 4096;
        byte[] buffer = new byte[packetSize];

        int actualLength;
        try {
            if (connection != null) {
                if (endPointRead != null) {
                    // Blocks up to 500 ms; a timeout or failure gives a negative length.
                    actualLength = connection.bulkTransfer(endPointRead,
                            buffer, 4096, 500);

                    // A negative length leaves `resultado` empty, so nothing is posted.
                    if (actualLength >= 0) {
                        // Scans up to the first zero byte, not up to `actualLength`. The buffer is
                        // new and zero-filled each call, so bytes past the data end the loop, and
                        // a zero inside a reply cuts it short: reading "AB", then 0, then "C"
                        // yields "AB".
                        for (int i = 0; i < 4096; i++) {
                            if (buffer[i] == 0) {
                                break;
                            }
                            // Casting a byte to `char` sign-extends, so bytes 0x80 to 0xFF become
                            // chars U+FF80 to U+FFFF rather than Latin-1 letters.
                            resultado.append((char) buffer[i]);
                        }
                    }
                    if (!resultado.toString().equalsIgnoreCase("")) {
                        mLog("resultado " + resultado);
                        mitProtocolResponse = new MITProtocolResponse(resultado.toString());
                        final MITProtocolResponse response = mitProtocolResponse;
                        // Posting moves the callback off the reader thread onto the thread `init`
                        // ran on.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dataReceivedListener.onDataReceived(response);
                            }
                        });
                    }
                }

            }
        } catch (Exception ex) {
            // Errors are only logged; `runnable` still reposts, so polling goes on.
            mLog("Exception: " + ex.getLocalizedMessage());
            Log.w("setupReceiver", ex);
        }

    }

    /**
     * method to send the command throw the usb service
     *
     * @param command
     */
    private void send(String command) {
        Utilerias.println("send " + command);
        // Commands sent while not connected are dropped without notice.
        if (isConnected) {
            if (usbManager == null) {
                usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            }
            // These fallbacks fill in whatever `setDevice` or `closeConnection` left null, using
            // interface 0, endpoint 1 and the stored index; after `closeConnection` this reopens
            // the device.
            if (this.device == null) {
                this.device = (UsbDevice) usbManager.getDeviceList().values().toArray()[deviceConnected];
            }

            if (usbInterface == null) {
                usbInterface = device.getInterface(0);
            }

            if (endPointWrite == null) {
                endPointWrite = usbInterface.getEndpoint(1);
            }

            if (connection == null) {
                connection = usbManager.openDevice(device);
            }
            // `getBytes` uses the platform default charset.
            byte[] dataBuffer = command.getBytes();

            // Before every write, a class request carrying the 7-byte line encoding for 19200 is
            // sent, with a 255 ms timeout.
            int lineEncodingRequestType = 0x21, setControlLineStateRequest = 0x22, lineEncodingLength = 7;
            //coneccion es el metodo al usb interfaz por medio de controlTransfer
            connection.controlTransfer(lineEncodingRequestType | lineEncodingRequestType, setControlLineStateRequest, 0, 0, getLineEncoding(19200), lineEncodingLength, 255);
            // Writes the whole frame in one bulk transfer with a 255 ms timeout.
            connection.bulkTransfer(endPointWrite, dataBuffer, dataBuffer.length, 255);

        }
    }

    /**
     * Método para conectar el USB
     */
    public void conectUsb(Context context) {
        Utilerias.println("conectUsb");
        Utilerias.println("Que llega en context "+context);
        // Stored statically for later use by `send` and by the detach handler.
        USBPortService.context = context;
        // With a null context, `usbManager` keeps its earlier value. If there is none, the next
        // line throws and the catch reports ERROR55.
        if (context != null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        Utilerias.println("usbManager "+usbManager);
        try {
            if (usbManager.getDeviceList().size() != 0) {
                // Hex product IDs are collected in the same order as `values()`, so an index found
                // here also indexes the device array.
                List<String> listadoPid = new LinkedList<String>();
                //Recorre la lista de dispositivos USB que se han conecto al device
                for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                    Utilerias.println("PID: " + Integer.toHexString(usbDevice.getProductId()));
                    listadoPid.add(Integer.toHexString(usbDevice.getProductId()));
                    Utilerias.println(listadoPid.toString());
                }
                //indexOf, me dice que posición del arreglo se encuentra el valor 219
                int posicion = listadoPid.indexOf("219");
                Utilerias.println("Posición del puerto que se conecta " + posicion);
                deviceConnected = posicion;
                device = (UsbDevice) usbManager.getDeviceList().values().toArray()[posicion];
            } else {
                isConnected = false;
                deviceConnected = 0;
                device = (UsbDevice) usbManager.getDeviceList().values().toArray()[0];
            }
            // The answer comes back to `mUsbReceiver` as an `ACTION_USB_PERMISSION` broadcast
            // carrying the device and a granted flag.
            usbManager.requestPermission(device, pendingIntent);
        } catch (Exception ex) {
            Utilerias.println("exception connection "+ex);
            // Uses the listener created in `init`, so `init` must come first. The error is
            // delivered at once on the calling thread, not through `uiHandler`.
            dataReceivedListener.onDataReceived(new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR55));
        }
    }

    /**
     * Metodo para obtener el usb conectado y establecer permisos de ser necesario
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        // Handles the three actions registered in `init`: a permission result, an attach, or a
        // detach.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                Utilerias.println("ACTION_USB_PERMISSION");
                // Locks on the receiver object itself.
                synchronized (this) {
                    setDevice(intent);
                }
            }

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Utilerias.println("ACTION_USB_DEVICE_ATTACHED");
                synchronized (this) {
                    UsbDevice attached = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usbManager == null) {
                        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    }
                    // Only a newly attached device with hex product ID "219" triggers a permission
                    // request; other devices are ignored.
                    if (attached != null && "219".equals(Integer.toHexString(attached.getProductId()))) {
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
                // Detaching some other device is ignored while a device is held.
                if (device != null && detached != null && !device.equals(detached)) {
                    return;
                }
                if (device != null) {
                    device = null;
                }
                // Reports ERROR55 through the same dispatcher as replies, drops the singleton so
                // the next `getInstance` builds a new object, and stops `VX820Service` using the
                // static context.
                isConnected = false;
                mLog("device disconnected");
                dataReceivedListener.onDataReceived(new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR55));
                instance = null;
                USBPortService.context.stopService(new Intent(USBPortService.context, VX820Service.class));
            }
        }

        /**
         * Método para obtener los permisos para el dispositivo conectado
         */
        private void setDevice(Intent intent) {
            // `device` is replaced by the broadcast's device even when permission was denied.
            device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
//              Aqui conecta y obtiene permisos
                mLog("Selected device VID:"
                        + Integer.toHexString(device.getVendorId()) + " PID:"
                        + Integer.toHexString(device.getProductId()));
                // Opens the device and takes interface 0, the same choices `send` falls back to.
                connection = usbManager.openDevice(device);
                usbInterface = device.getInterface(0);

                // A failed open still continues to the endpoint lookups below with a null
                // connection.
                if (connection == null) {
                    mLog("(unable to establish connection)\n");
                    isConnected = false;
                } else {
                    mLog("connection established\n");
                    // Passing `true` lets the system detach a kernel driver holding the interface.
                    connection.claimInterface(usbInterface, true);
                    // This runs before the endpoints are assigned. Command 56 is therefore written
                    // through `send`'s fallback, which sets `endPointWrite` to endpoint 1.
                    usbConnectionListener.onDeviceConnected();
                }

                try {
                    // Endpoint 1 is taken for writing only if it points OUT. With fewer endpoints
                    // the call throws and is logged, and the field keeps its earlier value.
                    if (usbInterface.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_OUT) {
                        endPointWrite = usbInterface.getEndpoint(1);
                    }
                } catch (Exception ex) {
                    Log.e("endPointWrite", "Device have no endPointWrite", ex);
                }

                try {
                    // Endpoint 0 is taken for reading only if it points IN; without it
                    // `receiveData` never reads.
                    if (UsbConstants.USB_DIR_IN == usbInterface.getEndpoint(0).getDirection()) {
                        endPointRead = usbInterface.getEndpoint(0);
                        packetSize = endPointRead.getMaxPacketSize();

                    }
                } catch (Exception ex) {
                    Log.e("endPointWrite", "Device have no endPointRead", ex);
                }


            } else {
                // A denied permission or a missing device reports ERROR54 through the dispatcher.
                mLog("device disconnected");
                dataReceivedListener.onDataReceived(new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR54));
            }

        }
    };

    /**
     * Método para escribir información en el log
     */
    private void mLog(String text) {
        Utilerias.println(text);
    }

    /**
     * Metodo para validar la conexión USB
     * obtenida
     *
     * @return boolean Si existe conexión USB o no
     */
    public boolean deviceIsConnected() {
        // Reflects the static flag only; `closeConnection` does not clear it.
        return isConnected;
    }

    /**
     * Quita el receptor y la lectura periodica que registro init, y cierra la conexion USB
     */
    public void release(Context context) {
        // Needs a prior `init` on this object: unregistering a receiver that is not registered
        // throws, and `readerHandler` would be null. Polling stops before the connection closes,
        // so no read runs on a closed connection.
        context.unregisterReceiver(mUsbReceiver);
        readerHandler.removeCallbacks(runnable);
        readerThread.quit();
        closeConnection();
    }

    /**
     * Keeps `device`, `usbInterface` and the connected flag. A later `send` while still flagged
     * connected reopens the device through its fallbacks.
     */
    public void closeConnection() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
            endPointRead = null;
            endPointWrite = null;
        }
    }

    /**
     * Cantidad de flujo que se pasa por el usb se setea el baudrate
     */
    private byte[] getLineEncoding(int baudRate) {
        // Builds the 7-byte line coding whose first four bytes hold the rate, least significant
        // byte first.
        final byte[] lineEncodingRequest = {(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
        // Any rate other than the two cases keeps the initial bytes.
        switch (baudRate) {
            case 14400:
                lineEncodingRequest[0] = 0x40;
                lineEncodingRequest[1] = 0x38;
                break;
            case 19200:
                // For 19200 the first two bytes become 0x00 and 0x4B, read as 0x4B00, which is
                // 19200.
                lineEncodingRequest[0] = 0x00;
                lineEncodingRequest[1] = 0x4B;
                break;
        }
        return lineEncodingRequest;
    }

    /*************************************************General purpose methods*******************************************************************************/

    //Command 50
    public void sndCommand50(String msg) {
        // Each sender frames its command code and fields with `generateCommand`, then writes the
        // frame through `send`, so it is dropped while not connected.
        String command = MITCommunicationProtocolUtilities.generateCommand("50", msg);
        send(command);
    }

    public void sndCommand56() {
        // Fixed field "ABOUT"; `onDeviceConnected` sends this on connect, and its reply creates
        // `mitDevice`.
        String command = MITCommunicationProtocolUtilities.generateCommand("56","ABOUT");
        send(command);
    }
    //Command 58
    public void sndCommand58(String msg) {
        String command = MITCommunicationProtocolUtilities.generateCommand("58", msg);
        send(command);
    }

    //Command 59
    public void sndCommand59(String msg) {
        String command = MITCommunicationProtocolUtilities.generateCommand("59", msg);
        send(command);
    }

    //Command 60
    public void sndCommand60(String msg, int length) {
        // The length is sent as decimal text, so 12 becomes "12".
        String command = MITCommunicationProtocolUtilities.generateCommand("60", msg, "" + length);
        send(command);
    }

    //Command 61
    public void sndCommand61(String msg) {
        String command = MITCommunicationProtocolUtilities.generateCommand("61", msg);
        send(command);
    }

    //Command 70
    public void sndCommand70(String textToSHow, String dateDDMMYY, String hourHHMM, String amount, String additional, String coinCode, String online, String key, String timeoutInSeconds, String responseType) {
        // Sends the ten fields in the order of the parameters.
        String command = MITCommunicationProtocolUtilities.generateCommand("70", textToSHow, dateDDMMYY, hourHHMM, amount, additional, coinCode, online, key, timeoutInSeconds, responseType);
        send(command);
    }
    //Command 70 con parametros especiales
    public void sndCommand70(String msg, String MD60, String MD61, String MD62) {
        // Same command code as the overload above, sent with four fields instead of ten.
        String command = MITCommunicationProtocolUtilities.generateCommand("70", msg, MD60, MD61, MD62);
        send(command);
    }

    //Command 71
    public void sndCommand71(String textToSHow, String dateDDMMYY, String hourHHMM, String amount, String additional, String coinCode, String online, String key, String timeoutInSeconds, String responseType) {
        String command = MITCommunicationProtocolUtilities.generateCommand("71", textToSHow, dateDDMMYY, hourHHMM, amount, additional, coinCode, online, key, timeoutInSeconds, responseType);
        send(command);
    }

    //Command 71
    public void sndCommand71(String approved, String tokenB5, String tokenB6, String tokenBJ, String emvKeyDate, String iccCSN, String iccATC, String iccARPC, String iccIssuerScript, String authorizedAmount, String accountBalance1) {
        // Same command code as the ten-field overload, sent with eleven fields.
        String command = MITCommunicationProtocolUtilities.generateCommand("71", approved, tokenB5, tokenB6, tokenBJ, emvKeyDate, iccCSN, iccATC, iccARPC, iccIssuerScript, authorizedAmount, accountBalance1);
        send(command);
    }

    //Command 80
    public void sndCommand80(String msg) {
        String command = MITCommunicationProtocolUtilities.generateCommand("80", msg);
        send(command);
    }

    //Command 82
    public void sndCommand82() {
        // Sends only the command code, with no fields.
        String command = MITCommunicationProtocolUtilities.generateCommand("82");
        send(command);
    }

    //Command 83
    public void sndCommand83(String sound, String volumeLevel, String micTime) {
        // Sends the three values in the order given.
        String command = MITCommunicationProtocolUtilities.generateCommand("83", sound, volumeLevel, micTime);
        send(command);
    }

    //Command 84
    public void sndCommand84() {
        // Always sends the fixed field "00".
        String command = MITCommunicationProtocolUtilities.generateCommand("84", "00");
        send(command);
    }

    //Command 85
    public void sndCommand85() {
        // Always sends the fixed field "EMV01".
        String command = MITCommunicationProtocolUtilities.generateCommand("85", "EMV01");
        send(command);
    }

    //Command 86
    public void sndCommand86(String imageMode, String imagePath) {
        // Sends the mode and the path as two fields.
        String command = MITCommunicationProtocolUtilities.generateCommand("86", imageMode, imagePath);
        send(command);
    }

    //Command 87
    public void sndCommand87() {
        // Always sends the fixed field "00".
        String command = MITCommunicationProtocolUtilities.generateCommand("87", "00");
        send(command);
    }


}
