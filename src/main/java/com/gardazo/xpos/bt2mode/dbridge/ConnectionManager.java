/*
 * Keeps one ConnectedThread per BtDevice and routes manager-level calls to it. onConnected starts
 * a reader thread for a new socket, replaces any earlier entry for the same device, marks the
 * device connected and posts a message with the device to the handler. write looks up the device's
 * thread and delegates to it, while release and disconnectAll cancel threads. The listener list is
 * created lazily and handed to each new thread by reference. ConnectionList guards its backing
 * list with a private lock object.
 */
package com.gardazo.xpos.bt2mode.dbridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

final class ConnectionManager {
    private ConnectionList connections;
    private BtAdapter.ConnectionHandler handler;
    /**
     * Created up front, so every thread shares this list and sees listeners added later.
     */
    private ArrayList<BtAdapter.BtListener> receivers = new ArrayList<BtAdapter.BtListener>();

    public ConnectionManager(BtAdapter.ConnectionHandler handler) {
        this.handler = handler;
        connections = new ConnectionList();
        connections.clear();
    }

    void addReceiver(BtAdapter.BtListener receiver) {
        if (receivers == null) {
            receivers = new ArrayList<BtAdapter.BtListener>();
        }
        // Rejecting duplicates keeps one listener from being notified twice per read.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }
    void removeReceiver(BtAdapter.BtListener receiver) {
        if (receivers == null) {
            return;
        }
        receivers.remove(receiver);
    }

    void release(BtDevice device) {
        // device must be non-null here because the lookup calls device.equals on it.
        ConnectedThread found = connections.findConnection(device);
        BtAdapter.log("try to release connection:" + found);
        if (found == null) {
            BtAdapter.log("The device[" + device + "] may has been closed.");
            return;
        }
        // The thread's own disconnect handling later moves the status to disconnected; the entry
        // leaves the list now, so no write reaches the closed socket.
        if (device != null) {
            device.setConnectStatus(BtDevice.ConnectState.STATUS_DISCONNECTTING);
        }
        found.cancel();
        connections.remove(found);
    }

    void write(BtDevice device, byte[] buffer, int length) {
        connections.write(device, buffer, length);
    }

    void onConnected(BluetoothSocket socket, BtDevice device) {
        BtAdapter.log("connected:" + device + "socket:" + socket);
        // The thread is added and the device marked connected before the thread starts reading.
        ConnectedThread conn = new ConnectedThread(socket, device, handler, receivers);
        connections.add(conn);
        if (device != null) {
            device.setConnected(true);
            device.setConnectStatus(BtDevice.ConnectState.STATUS_CONNECTED);
        }
        Message msg = handler.obtainMessage(1);
        msg.obj = device;
        handler.sendMessage(msg);
        conn.start();
        BtAdapter.log("connected, after send message.");
    }

    void disconnectAll() {
        connections.cancelAll();
    }

    private class ConnectionList {
        private List<ConnectedThread> connectionList = new ArrayList<ConnectedThread>();
        /**
         * Zero-length array used only as a monitor.
         */
        private byte[] lock = new byte[0];
        /**
         * Write to the ConnectedThread of the given device
         *
         * @param device
         *            The target device
         * @param buffer
         *            The bytes to write
         * @param length
         *            The number of bytes to write
         *
         * @see ConnectedThread#write(byte[], int)
         */
        public void write(BtDevice device, byte[] buffer, int length) {
            BtAdapter.log("write data in Connections:" + length);
            // Null device or buffer, a length of zero or less and a device with no thread are all
            // dropped without any error.
            if (device == null || buffer == null || length <=0) return;
            ConnectedThread r = findConnection(device);
            if(r != null) {
                r.write(buffer,length);
            }

        }

        public void add(ConnectedThread connection) {
            // The lookup and the removal take the lock separately, not as one atomic step.
            ConnectedThread found = findConnection(connection.getDevice());
            if (found != null) {
                synchronized (lock) {
                    connectionList.remove(found);
                }
                found.cancel();
            }
            synchronized (lock) {
                connectionList.add(connection);
            }
        }

        private ConnectedThread findConnection(BtDevice device) {
            ConnectedThread found = null;
            synchronized (lock) {
                for (ConnectedThread connection : connectionList) {
                    // Matching uses BtDevice.equals, the same rule as ConnectedThread.equals.
                    if (device.equals(connection.getDevice())) {
                        found = connection;
                        break;
                    }
                }
            }
            return found;
        }

        public void clear() {
            synchronized (lock) {
                connectionList.clear();
            }
        }

        void remove(ConnectedThread connection) {
            synchronized (lock) {
                connectionList.remove(connection);
            }
        }

        /**
         * Every thread is cancelled while the lock is held, and the list is emptied afterwards.
         */
        public void cancelAll() {
            synchronized (lock) {
                for (ConnectedThread connection : connectionList) {
                    if (connection != null) {
                        connection.cancel();
                    }
                }
                connectionList.clear();
            }
        }
    }
}
