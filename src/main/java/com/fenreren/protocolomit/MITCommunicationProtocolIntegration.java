/*
 * Drives a payment terminal over classic Bluetooth, finds a terminal among the phone's paired
 * devices, and turns its replies into typed callbacks on a
 * MITCommunicationProtocolIntegrationListener. deviceConnect tries paired devices one after
 * another: a BluetoothService reports through mHandler, a failed attempt comes back as an error
 * with code "53" and connectNextDevice moves to the next device. On a connection, command 56 is
 * sent, and its reply builds mitDevice, ends the scan and reports the device as connected. After
 * that, the sndCommandNN methods frame requests with
 * MITCommunicationProtocolUtilities.generateCommand and write them through send. Replies are
 * parsed in mHandler and routed by command code in dataReceivedListener, which also carries every
 * local error.
 */
package com.fenreren.protocolomit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fenreren.protocolomit.Communication.BluetoothService;
import com.fenreren.protocolomit.Globals.MITCommunicationProtocolGlobals;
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
import com.telvinix.controller.PaymentDevice;
import com.telvinix.utilities.Utilerias;

import java.util.ArrayList;
import java.util.Set;

public class MITCommunicationProtocolIntegration {

    /**
     * Log tag used by the Log.i calls in this class.
     */
    String TAG = "MITCommunicationProtocolIntegration";

    private Context context ;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set only when a reply with command code 56 arrives, and replaced on each such reply; it
     * stays null until the first connection finishes its handshake.
     */
    public MITDevice mitDevice;

    /**
     * Filled from the MESSAGE_DEVICE_NAME data and reset to null when a connected link drops.
     */
    private String mDeviceName = null;
    private String mDeviceAddress = null;
    private BluetoothService bluetoothService = null;
    /**
     * Set after the device-connected callback has run and cleared on the first state change away
     * from STATE_CONNECTED; it is not updated by send, which checks the service state itself.
     */
    private boolean isConnected = false;
    /**
     * Marks that a STATE_CONNECTING change was seen, so that the next state change decides whether
     * the attempt succeeded or failed.
     */
    private boolean isConnecting = false;
    /**
     * Set to false before every stop() so that the state changes caused by a deliberate stop are
     * not reported as failed connections.
     */
    private boolean isServiceRunning = false;
    /**
     * True while deviceConnect is still looking for a terminal. The command 56 reply clears it,
     * after which connection failures no longer move on to the next paired device.
     */
    private boolean scan = false;

    private OnDataReceivedListener dataReceivedListener = null;
    private BluetoothConnectionListener bluetoothConnectionListener = null;
    private BluetoothStateListener bluetoothStateListener = null;

    /**
     * Index into pairedDevices of the device being tried; deviceConnect resets it to 0.
     */
    private int countDevice;
    /**
     * Snapshot of the bonded devices taken by deviceConnect. Its order is the order of the bonded
     * set's iterator.
     */
    private ArrayList<BluetoothDevice> pairedDevices;

    MITCommunicationProtocolIntegrationListener mitCommunicationProtocolIntegrationListener = null;

    /**
     * Only stores the context and listener and builds the two internal listeners; nothing connects
     * until deviceConnect is called. The controller argument is not used in the shown body.
     */
    public MITCommunicationProtocolIntegration(Context context, final PaymentDevice controller,  final MITCommunicationProtocolIntegrationListener mitCommunicationProtocolIntegrationListener) {
        this.context = context;
        this.mitCommunicationProtocolIntegrationListener = mitCommunicationProtocolIntegrationListener;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Central dispatcher for parsed replies and for locally made errors (ERROR50 to ERROR55),
        // so every failure reaches the outside listener through one path.
        dataReceivedListener = new OnDataReceivedListener() {
            @Override
            public void onDataReceived(MITProtocolResponse response) {
                Log.i(TAG, "onDataReceived( " + response + " )");

                if (response.error == null) {
                    // A reply whose command code is not listed here is dropped without any
                    // callback.
                    switch (response.commandCode) {
                        case 50:
                            mitCommunicationProtocolIntegrationListener.didFinishCommand50(new MITCommand50(response));
                            break;
                        case 56:
                            // The reply to the "ABOUT" request sent on connect, which finishes the
                            // handshake.
                            mitDevice = new MITDevice(response);

                            // Si llega a este punto se para la conexion.(boolean)
                            scan = false;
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
                } else if (response.error.errorCode.equals("53") ){
                    // Fallo la conexion: se intenta con el siguiente dispositivo apareado
                    connectNextDevice();
                }else {
                    mitCommunicationProtocolIntegrationListener.onErrorOccurred(response.error);
                }

            }
        };
        // Bridges raw link events from mHandler to protocol steps: a new link starts the
        // handshake, and a failed link is turned into an ERROR53 response.
        bluetoothConnectionListener = new BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String deviceName, String deviceAddress) {
                Log.i(TAG, "onDeviceConnected( " + deviceName + ", " + deviceAddress + " )");
                // The device counts as connected for the outside listener only when the reply to
                // this request arrives as code 56.
                sndCommand56();
            }

            @Override
            public void onDeviceDisconnected() {
                Log.i(TAG, "onDeviceDisconnected( )");
                mitCommunicationProtocolIntegrationListener.onDeviceDisconnected();
            }

            @Override
            public void onDeviceConnectionFailed() {
                // Reads pairedDevices at countDevice only for the log line; this runs inside a
                // scan that deviceConnect started.
                Log.i(TAG, "onDeviceConnectionFailed( " + pairedDevices.get(countDevice).getName() + ", " + pairedDevices.get(countDevice).getAddress() + " )");
                // Goes through the dispatcher, so if this error's code is "53" the next paired
                // device is tried instead of reporting an error.
                dataReceivedListener.onDataReceived(
                        new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR53));
            }
        };

    }

    /**
     * Owners call this when they are torn down so the Bluetooth service and its threads are
     * stopped.
     */
    public void onDestroy(){
        stopService();
    }

    /**
     * Returns false after reporting ERROR50, ERROR51 or ERROR52 when Bluetooth is missing,
     * disabled or has no bonded devices. Otherwise it builds a fresh service, starts it and begins
     * connecting to the first paired device. True only means an attempt started; the result comes
     * later through the listener.
     */
    public boolean deviceConnect(){
        countDevice=0;
        scan = true;
        if (!isBluetoothAvailable()){
            Utilerias.println("Bluetooth no disponible");
            dataReceivedListener.onDataReceived(
                    new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR50));

            return false;
        }
        if(!isBluetoothEnabled()){
            Utilerias.println("Bluetooth no habilitado");

            dataReceivedListener.onDataReceived(
                    new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR51));

            return false;
        }
        if(getPairedDevices().size()==0){
            Utilerias.println("No dispositivos apareados");

            dataReceivedListener.onDataReceived(
                    new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR52));

            return false;
        }
        pairedDevices = getPairedDevices();
        setupService();
        startService();
        // Looks the device up again by address through the adapter before connecting to it.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(pairedDevices.get(0).getAddress());
        bluetoothService.connect(device);
        return true;
    }

    /**
     * Retry step after a failed attempt. With three paired devices, a failure on index 0 moves to
     * 1, then to 2, and a failure there makes countDevice 3 and reports ERROR54.
     */
    private void connectNextDevice(){
        // Once the handshake reply has cleared scan, later link failures do not start a new scan.
        if(!scan){
            return;
        }

        countDevice++;

        if(countDevice>=pairedDevices.size()){
            dataReceivedListener.onDataReceived(
                    new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR54));
            return;
        }

        // Drops any current link so that the new service is the only one holding a connection.
        if(isConnected){
            deviceDisconnect();
        }

        // A new BluetoothService is made for each attempt; setupService stops the old one first.
        setupService();
        startService();

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(pairedDevices.get(countDevice).getAddress());
        Utilerias.println("se va a connect " + device.getName());

        bluetoothService.connect(device);

    }

    /**
     * Only acts while the service reports STATE_CONNECTED. It stops the service and, if it reaches
     * STATE_NONE, starts it again so it is ready for a new connection. It always returns true.
     */
    public boolean deviceDisconnect(){
        if ((getServiceState() == BluetoothService.STATE_CONNECTED) && bluetoothService != null) {
            isServiceRunning = false;
            bluetoothService.stop();
            if (bluetoothService.getState() == BluetoothService.STATE_NONE) {
                isServiceRunning = true;
                bluetoothService.start();
            }
        }
        return true;
    }

    /**
     * Reflects the raw link state only and can be true before the command 56 handshake has
     * finished.
     */
    public  boolean deviceIsConnected(){
        return isConnected;
    }

    /**
     * Each sndCommandNN frames its fields with generateCommand under a fixed command code; the
     * reply arrives later as didFinishCommandNN.
     */
    public void sndCommand50(String displayText){
        send(MITCommunicationProtocolUtilities.generateCommand("50", displayText));
    }

    private void sndCommand56(){
        send(MITCommunicationProtocolUtilities.generateCommand("56", "ABOUT"));
    }

    public void sndCommand58(String bank){
        send(MITCommunicationProtocolUtilities.generateCommand("58", bank));
    }

    public void sndCommand59(String printInformation){
        send(MITCommunicationProtocolUtilities.generateCommand("59", printInformation));
    }

    /**
     * inputLength is turned into decimal text, so 4 is sent as "4".
     */
    public void sndCommand60(String message, int inputLength){
        send(MITCommunicationProtocolUtilities.generateCommand("60", message, inputLength+""));
    }

    public void sndCommand61(String step){
        send(MITCommunicationProtocolUtilities.generateCommand("61", step));
    }

    /**
     * This overload and the next share code "70" and differ only in their fields; the terminal's
     * reply comes back through didFinishCommand70 in both cases.
     */
    public void sndCommand70(String textToSHow, String dateDDMMYY, String hourHHMM, String amount, String additional, String coinCode,
                             String online, String key, String timeoutInSeconds, String responseType){
        send(MITCommunicationProtocolUtilities.generateCommand("70",
                                                                textToSHow, dateDDMMYY, hourHHMM, amount, additional, coinCode,
                                                                online, key, timeoutInSeconds, responseType));
    }

    public void sndCommand70(String approved, String tokenB5, String tokenB6, String tokenBJ){
        send(MITCommunicationProtocolUtilities.generateCommand("70", approved, tokenB5, tokenB6, tokenBJ));
    }

    public void sndCommand71(String textToSHow, String dateDDMMYY, String hourHHMM, String amount, String additional, String coinCode,
                             String online, String key, String timeoutInSeconds, String responseType){
        send(MITCommunicationProtocolUtilities.generateCommand("71",
                textToSHow, dateDDMMYY, hourHHMM, amount, additional, coinCode,
                online, key, timeoutInSeconds, responseType));
    }

    public void sndCommand71(String approved, String tokenB5, String tokenB6, String tokenBJ, String emvKeyDate,String iccCSN,
                             String iccATC, String iccARPC, String iccIssuerScript, String authorizedAmount, String accountBalance1){
        send(MITCommunicationProtocolUtilities.generateCommand("71", approved, tokenB5, tokenB6, tokenBJ, emvKeyDate,
																iccCSN,iccATC,iccARPC, iccIssuerScript, authorizedAmount, accountBalance1));
    }

    public void sndCommand80(String seconds){
        send(MITCommunicationProtocolUtilities.generateCommand("80", seconds));
    }

    public void sndCommand82(){
        send(MITCommunicationProtocolUtilities.generateCommand("82"));
    }

    public void sndCommand83(String messageType, String loadType, String message){
        send(MITCommunicationProtocolUtilities.generateCommand("83", messageType, loadType, message));
    }

    /**
     * Sends the fixed argument "00"; sndCommand87 does the same under code 87.
     */
    public void sndCommand84(){
        send(MITCommunicationProtocolUtilities.generateCommand("84", "00"));
    }

    public void sndCommand85(){
        send(MITCommunicationProtocolUtilities.generateCommand("85", "EMV01"));
    }

    public void sndCommand86(String imageID, String pathImage){
        send(MITCommunicationProtocolUtilities.generateCommand("86", imageID, pathImage));
    }

    public void sndCommand87(){
        send(MITCommunicationProtocolUtilities.generateCommand("87", "00"));
    }


    //*******************************************************************************************
    //                          Internal Methods
    //*******************************************************************************************

    private boolean isBluetoothAvailable() {
        // Any NullPointerException from the adapter lookup is treated as Bluetooth being
        // unavailable.
        try {
            if (bluetoothAdapter == null || bluetoothAdapter.getAddress().equals(null)){
                return false;
            }
        } catch (NullPointerException e){
            return false;
        }
        return true;
    }

    /**
     * Assumes isBluetoothAvailable has already confirmed that the adapter exists.
     */
    private boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Binds the new service to mHandler, which is how all of its state changes and data reach this
     * class.
     */
    private void setupService() {
        if (bluetoothService != null) {
            isServiceRunning = false;
            bluetoothService.stop();
        }
        bluetoothService = new BluetoothService(context, mHandler);

    }

    /**
     * Returns -1 when no service has been created yet, which matches none of the BluetoothService
     * states.
     */
    public int getServiceState() {
        return bluetoothService != null ? bluetoothService.getState() : -1;
    }

    /**
     * Starts the service only from STATE_NONE, so calling it again on a running service does
     * nothing.
     */
    private void startService() {
        if (bluetoothService != null) {
            Utilerias.println("startService "+bluetoothService.getState());
            if (bluetoothService.getState() == BluetoothService.STATE_NONE) {
                isServiceRunning = true;
                bluetoothService.start();
            }
        }
    }

    /**
     * Stops now and again 500 ms later on a Handler bound to the calling thread's Looper, so a
     * service that changes state just after the first stop is still stopped.
     */
    private void stopService() {
        if (bluetoothService != null) {
            isServiceRunning = false;
            bluetoothService.stop();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bluetoothService != null) {
                    isServiceRunning = false;
                    bluetoothService.stop();
                }
            }
        }, 500);
    }

    /**
     * When there is no connected service, the data is not written and ERROR55 goes through the
     * dispatcher instead of the request.
     */
    private void send(String data){
        if (bluetoothService != null && bluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
            Log.i(TAG, "send( " + data + " )");
            // Uses the platform default charset for the bytes, and the read side decodes with the
            // same default.
            bluetoothService.write(data.getBytes());
        } else{
            dataReceivedListener.onDataReceived(
                    new MITProtocolResponse(MITCommunicationProtocolGlobals.ERROR55));
        }
    }

    /**
     * Copies the bonded set into a list so devices can be reached by index through countDevice.
     */
    private ArrayList<BluetoothDevice> getPairedDevices () {
        Set<BluetoothDevice> pairedDevices =  bluetoothAdapter.getBondedDevices();
        ArrayList<BluetoothDevice> newDevice = new ArrayList<>();
        for (BluetoothDevice device : pairedDevices) {
            newDevice.add(device);
        }
        return newDevice;
    }

    /**
     * Created on the thread that builds this object, which needs a Looper; every service callback
     * then runs on that thread, so these fields are read and written without locks.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    if (bluetoothStateListener != null) {
                        bluetoothStateListener.onServiceStateChanged(msg.arg1);
                    }
                    // A drop from a connected state is reported once, and the name and address are
                    // cleared before later state changes.
                    if (isConnected && (msg.arg1 != BluetoothService.STATE_CONNECTED)) {
                        if (bluetoothConnectionListener != null) {
                            bluetoothConnectionListener.onDeviceDisconnected();
                        }
                        isConnected = false;
                        mDeviceName = null;
                        mDeviceAddress = null;
                    }
                    // A connection attempt is a STATE_CONNECTING change followed by another
                    // change. If that next state is not STATE_CONNECTED while the service is meant
                    // to be running, the attempt counts as failed.
                    if (!isConnecting && msg.arg1 == BluetoothService.STATE_CONNECTING) {
                        isConnecting = true;
                    } else if (isConnecting) {
                        if (msg.arg1 != BluetoothService.STATE_CONNECTED) {
                            if (bluetoothConnectionListener != null && isServiceRunning) {
                                bluetoothConnectionListener.onDeviceConnectionFailed();
                            }
                        }
                        isConnecting = false;
                    }
                    break;
                case BluetoothService.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                        // The whole chunk is decoded as one reply, so MITProtocolResponse parses
                        // exactly what a single read returned.
                        String readMessage = new String(readBuf);
                        MITProtocolResponse response = new MITProtocolResponse(readMessage);

                        if (dataReceivedListener != null) {
                            dataReceivedListener.onDataReceived(response);
                        }
                    break;
                case BluetoothService.MESSAGE_DEVICE_NAME:
                    mDeviceName = msg.getData().getString("device_name");
                    mDeviceAddress = msg.getData().getString("device_address");
                    if (bluetoothConnectionListener != null) {
                        // The listener runs before isConnected is set, but sndCommand56 still
                        // works because send checks the service state.
                        bluetoothConnectionListener.onDeviceConnected(mDeviceName, mDeviceAddress);
                    }
                    isConnected = true;
                    break;
                case BluetoothService.MESSAGE_TOAST:
                    // Shows the text the service puts under "toast" as a short on-screen message.
                    Toast.makeText(context, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Internal callback type for dataReceivedListener; it is private, so replies only leave this
     * class through MITCommunicationProtocolIntegrationListener.
     */
    private interface OnDataReceivedListener {
        public void onDataReceived(MITProtocolResponse response);
    }


    private interface BluetoothConnectionListener {
        public void onDeviceConnected(String conectedDeviceName, String conectedDeviceAddress);
        public void onDeviceDisconnected();
        public void onDeviceConnectionFailed();

    }

    /**
     * Public callback for raw service state codes. mHandler notifies it on each state change while
     * it is non-null.
     */
    public interface BluetoothStateListener {
        public void onServiceStateChanged(int state);
    }

}
