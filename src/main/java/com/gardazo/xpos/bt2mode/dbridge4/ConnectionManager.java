/*
 * Keeps one ConnectedThread per device and the list of BtListeners that every connection delivers
 * to. onConnected() wraps a freshly connected socket in a ConnectedThread, starts it, stores it in
 * the pool and posts message 1 with the device to the ConnectionHandler; write() and
 * releaseConnection() then look the connection up by device. The listener list is passed by
 * reference to each thread, so addListener and removeListener also affect connections already
 * running. The pool guards its list with a private lock object.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.gardazo.xpos.bt2mode.dbridge.BtAdapter;
import com.gardazo.xpos.bt2mode.dbridge.BtAdapter.BtListener;
import com.gardazo.xpos.bt2mode.dbridge.BtDevice;
import com.gardazo.xpos.bt2mode.dbridge.BtAdapter.ConnectionHandler;

import java.util.ArrayList;
import java.util.List;

final class ConnectionManager {
    private ConnectionPool connections;

    private ConnectionHandler handler;

    private ArrayList<BtListener> receivers = new ArrayList<BtListener>();

    public ConnectionManager(ConnectionHandler handler) {
        this.handler = handler;
        connections = new ConnectionPool();
        connections.clear();
    }

    /**
     * A receiver already in the list is ignored, so each one gets each chunk once.
     */
    void addListener(BtListener receiver) {
        if (receivers == null) {
            receivers = new ArrayList<BtListener>();
        }

        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    void removeListener(BtListener receiver) {
        if (receivers == null) {
            return;
        }

        receivers.remove(receiver);
    }

    /**
     * Cancels the device's connection and drops it from the pool; a device with no connection is
     * only logged. Cancelling closes the socket, so the thread then also posts its connection-lost
     * message.
     */
    void releaseConnection(BtDevice device) {
        ConnectedThread found = connections.find(device);
        BtAdapter.log("try to release connection:" + found);
        if (null == found) {
            BtAdapter.log("The device[" + device + "] may has been closed.");
            return;
        }
        found.cancel();
        connections.remove(found);
    }

    void write(BtDevice device, byte[] buffer, int length) {
        connections.write(device, buffer, length);
    }

    /**
     * The device is marked connected before the thread starts, since ConnectedThread delivers data
     * only while device.isConnected() is true. Adding to the pool cancels and replaces any earlier
     * connection for an equal device.
     */
    void onConnected(BluetoothSocket socket, BtDevice device) {
        if (null != device)
            device.setConnected(true);
        BtAdapter.log("connected:" + device + "socket:" + socket);
        ConnectedThread conn = new ConnectedThread(socket, device, handler, receivers);
        conn.start();

        connections.add(conn);

        Message msg = handler.obtainMessage(1);
        msg.obj = device;

        handler.sendMessage(msg);
        BtAdapter.log("connected, after send message.");
    }

    void cancelAll() {
        connections.cancelAll();
    }

    private class ConnectionPool {
        private List<ConnectedThread> connections = new ArrayList<ConnectedThread>();

        /**
         * Empty array used only as the monitor for the connection list.
         */
        private byte[] lock = new byte[0];

        /**
         * Silently ignores a null device, a null buffer, a length of zero or less, or a device
         * with no pooled connection.
         */
        public void write(BtDevice device, byte[] buffer, int length) {
            BtAdapter.log("write data in Connections:" + length);
            if (device == null || buffer == null || length <= 0) {
                return;
            }

            ConnectedThread found = find(device);

            if (found != null) {
                found.write(buffer, length);
            }
        }

        /**
         * The old thread is cancelled outside the lock and then removed; with device A already
         * pooled, adding a new thread for A leaves one entry, the new one.
         */
        public void add(ConnectedThread connection) {
            ConnectedThread found = find(connection.getDevice());

            if (found != null) {
                found.cancel();
                synchronized (lock) {
                    connections.remove(found);
                }
            }

            synchronized (lock) {
                connections.add(connection);
            }
        }

        private void remove(ConnectedThread connection) {
            synchronized (lock) {
                connections.remove(connection);
            }
        }

        /**
         * Returns the first thread whose device equals the argument, or null; device must not be
         * null because equals is called on it.
         */
        private ConnectedThread find(BtDevice device) {
            ConnectedThread found = null;

            synchronized (lock) {
                for (ConnectedThread ds : connections) {
                    if (device.equals(ds.getDevice())) {
                        found = ds;
                        break;
                    }
                }
            }

            return found;
        }

        public void clear() {
            synchronized (lock) {
                connections.clear();
            }
        }

        /**
         * Cancels every thread while holding the lock, then empties the list; each thread whose
         * blocked read fails on the closed socket then posts its connection-lost message.
         */
        public void cancelAll() {
            synchronized (lock) {
                for (ConnectedThread ds : connections) {
                    if (ds == null) {
                        continue;
                    }

                    ds.cancel();
                }
                connections.clear();
            }
        }

    }
}
