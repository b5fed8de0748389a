/*
 * Connects to a remote SPP device without blocking the caller. connect() starts a thread that
 * bonds if needed, polling the system bond state, then opens an RFCOMM socket and hands it to the
 * shared ConnectionManager. Outcomes appear only as the BtDevice's connect and bond states, so
 * callers poll those after connect() returns true. Listeners, writes and release all go through
 * the same ConnectionManager.
 */
package com.gardazo.xpos.bt2mode.dbridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Bluetooth SPP client over android.bluetooth: bonds if asked, connects an RFCOMM socket in the
 * background and hands it to ConnectionManager, which reads it and tells the listeners.
 */
public class BtAdapter {
    private static final String TAG = "BtAdapter";

    public interface BtListener {
        void onDataReceived(BtDevice device, byte[] buffer, int length);
    }

    /** Messages from the connection threads: 1 connected, 2 connection lost, 32 write error. */
    public static class ConnectionHandler extends Handler {
        ConnectionHandler() {
            // Bound to the main looper, so messages posted from the connection threads are handled
            // on the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            log("message " + msg.what + " for " + msg.obj + ": " + msg.getData().getString("exception"));
        }
    }

    private final BluetoothAdapter adapter;
    private final ConnectionManager manager;
    private volatile boolean autoBond = true;
    /**
     * Written by cancelBonding from any thread and read by the polling loop on the worker thread,
     * hence volatile.
     */
    private volatile boolean bondCancelled = false;

    public BtAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("no Bluetooth");
        }
        manager = new ConnectionManager(new ConnectionHandler());
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public void registerListener(BtListener listener) {
        manager.addReceiver(listener);
    }

    public void unregisterListener(BtListener listener) {
        manager.removeReceiver(listener);
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    public void setAutoBond(boolean autoBond) {
        this.autoBond = autoBond;
    }

    /** Starts bonding (if asked) and connecting in the background; the device's states tell the outcome. */
    public boolean connect(final BtDevice device, final int timeout) {
        // A false return leaves the device untouched; true only means the worker thread was
        // started.
        if (!adapter.isEnabled()) {
            return false;
        }
        device.setConnectStatus(BtDevice.ConnectState.STATUS_DISCONNECTED);
        // Clears a cancel left from an earlier attempt, which would otherwise fail the new bond at
        // its first poll.
        bondCancelled = false;
        // Bonds only when auto-bond is on and the system does not already report the device
        // bonded. STATE_BONDING is set here, so it is visible as soon as connect returns.
        final boolean needBond = autoBond && device.device.getBondState() != BluetoothDevice.BOND_BONDED;
        if (needBond) {
            device.bondState = BtDevice.BondState.STATE_BONDING;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed bond ends the attempt; bond() has already recorded the reason in
                // bondState, and the connect status stays disconnected.
                if (needBond && !bond(device, timeout)) {
                    return;
                }
                openSocket(device);
            }
        }).start();
        return true;
    }

    private boolean bond(BtDevice device, int timeout) {
        if (!device.device.createBond()) {
            device.bondState = BtDevice.BondState.STATE_BONDFAILED;
            return false;
        }
        // The timeout is in seconds, and the long multiply avoids int overflow; 15 gives a
        // deadline 15000 ms ahead.
        long end = System.currentTimeMillis() + timeout * 1000L;
        boolean seenBonding = false;
        int state;
        while ((state = device.device.getBondState()) != BluetoothDevice.BOND_BONDED) {
            // BOND_NONE before any BOND_BONDING means the request has not started yet, so polling
            // goes on; NONE after BONDING means the bond was rejected.
            seenBonding |= state == BluetoothDevice.BOND_BONDING;
            if (bondCancelled || (seenBonding && state == BluetoothDevice.BOND_NONE)) {
                device.bondState = BtDevice.BondState.STATE_BONDFAILED;
                return false;
            }
            if (System.currentTimeMillis() > end) {
                device.bondState = BtDevice.BondState.STATE_BOND_OVERTIME;
                return false;
            }
            sleep(100);
        }
        device.bondState = null;
        return true;
    }

    private void openSocket(BtDevice device) {
        BluetoothSocket socket = null;
        try {
            adapter.cancelDiscovery();
            socket = device.device.createRfcommSocketToServiceRecord(BtDevice.SPP_UUID);
            socket.connect();
            manager.onConnected(socket, device);
        } catch (IOException | SecurityException e) {
            log("connect failed: " + e);
            // socket is null when creating it threw; close errors are ignored since the attempt is
            // reported as failed anyway.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            device.setConnectStatus(BtDevice.ConnectState.STATUS_CONNECTFAILED);
        }
    }

    public void reconnect(final BtDevice device) {
        // Unlike connect(), this skips the enabled check and bonding and always starts a thread.
        device.setConnectStatus(BtDevice.ConnectState.STATUS_DISCONNECTED);
        new Thread(new Runnable() {
            @Override
            public void run() {
                openSocket(device);
            }
        }).start();
    }

    /**
     * Takes effect at the bonding loop's next poll, within about 100 ms, and is reset by the next
     * connect().
     */
    public void cancelBonding() {
        bondCancelled = true;
    }

    public void disconnect(BtDevice device) {
        manager.release(device);
    }

    public void sendData(BtDevice device, byte[] data, int length) {
        manager.write(device, data, length);
    }

    public void destroy() {
        manager.disconnectAll();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
