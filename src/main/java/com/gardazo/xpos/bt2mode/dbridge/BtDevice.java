/*
 * Wraps an Android BluetoothDevice and bases equality, hashing and printing on its hardware
 * address, so two wrappers of one device compare equal. Connect state is whatever callers last
 * set. Bond state prefers the override BtAdapter sets while bonding and otherwise maps the
 * system's value.
 */
package com.gardazo.xpos.bt2mode.dbridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * A remote Bluetooth SPP device as the bridge sees it: its connection and bonding state and the
 * last chunk read from it (buffer and length, set by ConnectedThread).
 */
public class BtDevice {
    /**
     * The well-known Serial Port Profile UUID that BtAdapter uses for its RFCOMM socket.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public enum ConnectState {
        STATUS_CONNECTED, STATUS_CONNECTFAILED, STATUS_DISCONNECTED, STATUS_DISCONNECTTING
    }

    public enum BondState {
        STATE_BONDING, STATE_BONDED, STATE_BONDFAILED, STATE_BOND_OVERTIME, STATE_BONDNONE
    }

    public byte[] buffer;
    public int length;

    final BluetoothDevice device;
    /**
     * Kept apart from connectState; nothing here keeps the two in step.
     */
    private volatile boolean connected = false;
    private volatile ConnectState connectState = ConnectState.STATUS_DISCONNECTED;
    /** Set by BtAdapter while it bonds; null means "as the system reports". */
    volatile BondState bondState = null;

    private BtDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Each call builds a new wrapper on the default adapter; getRemoteDevice rejects a malformed
     * address with IllegalArgumentException.
     */
    public static BtDevice getDevice(String address) {
        return new BtDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectStatus(ConnectState state) {
        connectState = state;
    }

    public BondState getBondState() {
        if (bondState != null) {
            return bondState;
        }
        // Only the override can yield STATE_BONDFAILED or STATE_BOND_OVERTIME; BOND_NONE and any
        // other system value map to STATE_BONDNONE.
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDED:
                return BondState.STATE_BONDED;
            case BluetoothDevice.BOND_BONDING:
                return BondState.STATE_BONDING;
            default:
                return BondState.STATE_BONDNONE;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getDeviceName() {
        return device.getName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BtDevice && ((BtDevice) o).device.getAddress().equals(device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }

    @Override
    public String toString() {
        return device.getAddress();
    }
}
