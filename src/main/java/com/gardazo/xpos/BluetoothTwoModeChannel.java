/*
 * Drives a dual-mode Bluetooth link to a POS terminal through a BtAdapter. init creates the
 * adapter, setAddress picks the target, open bonds and connects, write sends a request, and read
 * waits for the reply frame. Incoming bytes arrive through onDataReceived, which appends them to a
 * shared buffer under lock; read polls bufferLength until it holds a frame tagged 'M' whose two
 * length bytes plus four equal the buffered length. writeSuccess ties write to read, so read only
 * waits after a send succeeded. Bond progress is reported through posService, which must be set
 * before open when auto-bond is on.
 */
package com.gardazo.xpos;

import android.content.Context;

import com.gardazo.xpos.bt2mode.dbridge.BtAdapter;
import com.gardazo.xpos.bt2mode.dbridge.BtDevice;

public class BluetoothTwoModeChannel extends BaseChannel implements BtAdapter.BtListener {
    private String bluetoothAddress = "";
    private boolean bonded = false;
    private boolean isOpen = false;
    /**
     * Set only when the last write handed data to the adapter; read returns an empty array at once
     * while it is false.
     */
    private boolean writeSuccess = false;
    /**
     * Looked up from bluetoothAddress on open, and cleared on every address change and disconnect
     * so the next open looks it up again.
     */
    private BtDevice selectedDevice = null;
    /**
     * Lazily created singleton; resetInstance drops it so the next getInstance builds a fresh
     * channel with default field values.
     */
    private static BluetoothTwoModeChannel instance = null;
    private QPOSService posService;
    private Context context;

    private BluetoothTwoModeChannel() {
    }

    public static BluetoothTwoModeChannel getInstance() {
        if (instance == null) {
            instance = new BluetoothTwoModeChannel();
        }
        return instance;
    }

    protected void setPosService(QPOSService service) {
        posService = service;
    }

    @Override
    protected void setAutoBond(boolean autoBondFlag) {
        autoBond = autoBondFlag;
    }

    protected boolean isAutoBond() {
        return autoBond;
    }

    @Override
    protected void setConnectTimeout(int seconds) {
        connectTimeout = seconds;
    }

    @Override
    protected int getConnectTimeout() {
        return connectTimeout;
    }

    protected void resetInstance() {
        instance = null;
    }

    /**
     * Waits 150 ms, disconnects the selected device, then waits 300 ms; does nothing when init
     * never created an adapter or no device is selected.
     */
    private void disconnectBt() {
        PosLog.logDebug(">>>>>>>>>>>>disconnectbt");
        if (btAdapter == null) {
            return;
        }
        if (selectedDevice != null) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            btAdapter.disconnect(selectedDevice);
            PosLog.logDebug("disconnect bt success ");
            selectedDevice = null;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void setAddress(String address) {
        // A non-empty address drops any current connection before switching targets; an empty
        // address also unregisters the listener, but only when open had registered it.
        if (address != null && !"".equals(address)) {
            disconnectBt();
            this.bluetoothAddress = address;
        } else {
            this.bluetoothAddress = "";
            try {
                if (btAdapter != null) {
                    if (isOpen) {
                        btAdapter.unregisterListener(this);
                    }
                    isOpen = false;
                    disconnectBt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the device makes open call BtDevice.getDevice for the new address.
        selectedDevice = null;
    }


    @Override
    protected String getAddress() {
        return bluetoothAddress;
    }

    private boolean ready = true;// 准备就绪

    private BtAdapter btAdapter = null;
    private boolean connectPending = false;
    private Object lock = new Object();


    protected boolean isBonded() {
        return bonded;
    }

    private int connectTimeout = 20;  // second
    private boolean autoBond = true;


    @Override
    protected boolean isConnectedState() {
        if (selectedDevice != null) {
            if (selectedDevice.getConnectState() == BtDevice.ConnectState.STATUS_CONNECTED &&
                    selectedDevice.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected boolean init(Context context) {
        if (btAdapter == null) {
            try {
                btAdapter = new BtAdapter(context);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        this.context = context;
        return true;
    }

    @Override
    protected void destroy() {
        {

            if (btAdapter != null) {
                try {
                    btAdapter.destroy();
                } catch (Exception e) {

                }
            }
            btAdapter = null;

        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean open() {
        setReceiving(false);
        PosLog.logError("VPosBluetooth_2mode: open: " + isOpen);
        // Fails fast without an address or an adapter, before any listener is registered.
        if (getAddress() == null || "".equals(getAddress())) {
            PosLog.logDebug("VPosBluetooth_2mode: bluetooth address is null");
            return false;
        }
        if (btAdapter == null) {
            PosLog.logDebug("VPosBluetooth_2mode: mAdapter is null");
            return false;
        }

        if (selectedDevice == null) {
            selectedDevice = BtDevice.getDevice(bluetoothAddress);
        }
        PosLog.logDebug("VPosBluetooth_2mode: open state isOpen : " + isOpen + " ,mSelectedDevice.isConnected(): " + selectedDevice.isConnected());
        // Registers only when not already open, so repeated open calls do not add the listener
        // twice.
        if (!isOpen) {
            btAdapter.registerListener(this);
        }
        // close leaves the link up, so a device still connected from an earlier open is reused
        // without a new connect.
        if (selectedDevice.getConnectState() == BtDevice.ConnectState.STATUS_CONNECTED &&
                selectedDevice.isConnected()) {
            PosLog.logDebug("VPosBluetooth_2mode: is connet----------------------");
            isOpen = true;
            return true;
        }

        synchronized (lock) {
            isOpen = false;
            connectPending = true;
        }
        // connectPending stays true only if Bluetooth is enabled and connect accepted the request;
        // otherwise open skips the waits, cleans up and returns false.
        if (btAdapter.isEnabled()) {
            btAdapter.setAutoBond(autoBond);
            boolean isValid = btAdapter.connect(selectedDevice, connectTimeout);
            if (!isValid) {
                synchronized (lock) {
                    connectPending = false;
                }
            }
        } else {
            synchronized (lock) {
                connectPending = false;
            }
        }


        if (connectPending) {
            bonded = false;
            // With auto-bond, this loop spins without sleeping until the bond state settles:
            // BONDING is reported once, BONDED succeeds, and BONDFAILED, BOND_OVERTIME or BONDNONE
            // report failure. isNeedQuit cancels bonding and leaves the loop with whatever state
            // remains.
            if (autoBond) {
                boolean isBonding = false;
                boolean isQuit = true;
                while (isQuit) {
                    if (selectedDevice.getBondState() == BtDevice.BondState.STATE_BONDING) {
                        if (!isBonding) {
                            posService.onBluetoothBonding();
                            isBonding = true;
                        }
                    } else if (selectedDevice.getBondState() == BtDevice.BondState.STATE_BONDED) {
                        bonded = true;
                        posService.onBluetoothBonded();
                        break;
                    } else if (selectedDevice.getBondState() == BtDevice.BondState.STATE_BONDFAILED) {
                        posService.onBluetoothBondFailed();
                        break;
                    } else if (selectedDevice.getBondState() == BtDevice.BondState.STATE_BOND_OVERTIME) {
                        posService.onBluetoothBondTimeout();
                        break;
                    } else if (selectedDevice.getBondState() == BtDevice.BondState.STATE_BONDNONE) {
                        posService.onBluetoothBondFailed();
                        break;
                    }
                    if (isNeedQuit()) {
                        btAdapter.cancelBonding();
                        isQuit = false;
                    }
                }

                PosLog.logDebug("mSelectedDevice.getBondStatus(): " + selectedDevice.getBondState());
                // Any outcome other than bonded unregisters, disconnects and returns false here,
                // skipping the connect wait.
                if (selectedDevice.getBondState() != BtDevice.BondState.STATE_BONDED) {
                    isOpen = false;
                    btAdapter.unregisterListener(this);
                    disconnectBt();
                    return false;
                }
            } else {
                bonded = true;
            }

            // Polls every 10 ms and i counts polls, so waitTimeout 30 allows 30 * 100 = 3000
            // polls, about 30 s. A CONNECTFAILED state resets i and triggers one reconnect after a
            // 1 s pause; a second failure gives up.
            long connectStart = System.currentTimeMillis();
            int reconnects = 0;
            int i = 0;
            PosLog.logInfo("VPosBluetooth_IVT: mSelectedDevice.getConnectStatus() = " + selectedDevice.getConnectState());
            setReceiving(false);
            int waitTimeout = 30;
            while (true) {
                if (isNeedQuit()) {
                    isOpen = false;
                    break;
                }
                if (selectedDevice.getConnectState() == BtDevice.ConnectState.STATUS_CONNECTFAILED) {
                    PosLog.logInfo("connect status =  " + selectedDevice.getConnectState());
                    i = 0;
                    if (reconnects == 1) {
                        isOpen = false;
                        break;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    btAdapter.reconnect(selectedDevice);
                    reconnects++;

                }
                // On success it waits 200 ms before reporting the channel open.
                if (selectedDevice.isConnected() && selectedDevice.getConnectState() == BtDevice.ConnectState.STATUS_CONNECTED) {
                    PosLog.logError(">>>>>>>>>>>>>>>>>connected time: " + (System.currentTimeMillis() - connectStart));
                    isOpen = true;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i++ < waitTimeout * 100) {

                } else {
                    isOpen = false;
                    break;
                }

            }

        }
        // Any path that leaves isOpen false (quit, timeout, second connect failure, refused
        // connect) unregisters the listener and disconnects, leaving no device selected.
        if (btAdapter != null) {
            if (!isOpen) {
                btAdapter.unregisterListener(this);
                disconnectBt();
            }
        }
        return isOpen;
    }

    @Override
    public void close() {
        // Only unregisters the listener and clears isOpen; the device itself stays connected, so a
        // later open takes the fast path.
        PosLog.logError("VPosBluetooth_IVT: close isOpen: " + isOpen);
        setReceiving(true);
        if (btAdapter != null && isOpen) {
            btAdapter.unregisterListener(this);
            synchronized (lock) {
                isOpen = false;
            }
        }
        synchronized (lock) {
            isOpen = false;
        }
    }

    private static final int BUFFER_SIZE = 10240;

    /**
     * Holds received bytes from offset 0; onDataReceived appends, clearBuffer resets, and read
     * copies out a complete frame.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];
    private volatile int bufferLength = 0;

    @Override
    protected void clearBuffer() {
        synchronized (lock) {
            bufferLength = 0;
            for (int i = 0; i < 4; i++) {
                buffer[i] = 0;
            }
        }
    }

    @Override
    public byte[] read() {
        byte[] result = new byte[0];
        try {
            if (!writeSuccess) {
                return result;
            }
            int need_read_len = 0;
            int old_len = 0;
            while (true) {
                // Stops only when the state and isConnected both say disconnected.
                if (btAdapter == null || selectedDevice == null ||
                        (selectedDevice.getConnectState() != BtDevice.ConnectState.STATUS_CONNECTED && !selectedDevice.isConnected())) {
                    PosLog.logDebug("VPosBluetooth_IVT: read >> is not connected");
                    break;
                }
                int len = bufferLength;
                if (len > 0) {
                    if (len != old_len) {
                        byte[] prbuf = new byte[len];
                        System.arraycopy(buffer, 0, prbuf, 0, len);
                    }
                }
                old_len = len;
                if (len > 3) {
                    if (buffer[0] != 'M') {
                        break;
                    }
                    need_read_len = buffer[2];
                    if (need_read_len < 0) {
                        need_read_len += 256;
                    }
                    need_read_len += (buffer[1] * 256);
                    need_read_len += 4;
                    if (need_read_len == len) {    //frame tag is M and read data length succ
                        result = new byte[len];
                        System.arraycopy(buffer, 0, result, 0, len);
                        break;
                    } else if (need_read_len < len) {
                        break;
                    }
                }
                if (isNeedQuit()) {
                    result = new byte[0];
                    PosLog.logError("VPosBluetooth_IVT: read >> isNeedQuit");
                    break;
                }
            }
        } catch (Exception e) {
            result = new byte[0];
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void write(byte[] msgArr) {
        PosLog.logDebug(">>>>>>>>>>>>>>>>.VPosBluetooth_2mode write: " + (selectedDevice != null && selectedDevice.isConnected()));
        writeSuccess = false;
        if (!isOpen) {
            return;
        }
        clearBuffer();
        if (selectedDevice == null || btAdapter == null || selectedDevice.getConnectState() != BtDevice.ConnectState.STATUS_CONNECTED) {
            PosLog.logError("VPosBluetooth_IVT: write error");
        } else {
            btAdapter.sendData(selectedDevice, msgArr, msgArr.length);
            writeSuccess = true;
        }
    }

    @Override
    public void onDataReceived(BtDevice device, byte[] buffer, int len) {
        synchronized (lock) {
            if ((bufferLength + len) <= BUFFER_SIZE) {
                System.arraycopy(buffer, 0, this.buffer, bufferLength, len);
                bufferLength += len;
            }
        }
    }
}
