package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.gardazo.xpos.bt2mode.dbridge4.Logger.DataListener;
import com.gardazo.xpos.bt2mode.dbridge4.Logger.MessageHandler;

import java.util.ArrayList;
import java.util.List;

final class ConnectionManager {
    private ConnectionPool connections;

    private MessageHandler handler;

    private ArrayList<DataListener> receivers;

    public ConnectionManager(MessageHandler testHandler) {
        handler = testHandler;
        connections = new ConnectionPool();
        connections.clear();
    }

    void addListener(DataListener receiver) {
        if (receivers == null) {
            receivers = new ArrayList<DataListener>();
        }

        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    void removeListener(DataListener receiver) {
        if (receivers == null) {
            return;
        }

        receivers.remove(receiver);
    }

    void releaseConnection(RemoteDevice device) {
        ConnectedThread found = connections.find(device);
        Logger.log("try to release connection:" + found);
        if (null == found) {
            Logger.log("The device[" + device + "] may has been closed.");
            return;
        }
        found.cancel();
    }

    void write(RemoteDevice device, byte[] buffer, int length) {
        connections.write(device, buffer, length);
    }

    void onConnected(BluetoothSocket socket, RemoteDevice device) {
        if (null != device)
            device.setConnected(true);
        Logger.log("connected:" + device + "socket:" + socket);
        ConnectedThread conn = new ConnectedThread(socket, device, handler, receivers);
        conn.start();

        connections.add(conn);

        Message msg2 = handler.obtainMessage(1);
        msg2.obj = device;

        handler.sendMessage(msg2);
        Logger.log("connected, after send message.");
    }

    void cancelAll() {
        connections.cancelAll();
    }

    private class ConnectionPool {
        private List<ConnectedThread> connections = new ArrayList<ConnectedThread>();

        private byte[] lock = new byte[0];

        public void write(RemoteDevice device, byte[] buffer, int length) {
            Logger.log("write data in Connections:" + length);
            if (device == null || buffer == null || length <= 0) {
                return;
            }

            ConnectedThread found = find(device);

            if (found != null) {
                found.write(buffer, length);
            }
        }

        public void add(ConnectedThread connection) {
            ConnectedThread found = find(connection.getDevice());

            if (found != null) {
                synchronized (lock) {
                    connections.remove(found);
                }
            }

            synchronized (lock) {
                connections.add(connection);
            }
        }

        private ConnectedThread find(RemoteDevice device) {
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

        public void cancelAll() {
            synchronized (lock) {
                for (ConnectedThread ds : connections) {
                    if (ds == null) {
                        continue;
                    }

                    ds.cancel();
                }
            }
            connections.clear();
        }

    }
}
