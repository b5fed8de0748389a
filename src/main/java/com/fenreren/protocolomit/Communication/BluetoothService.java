/*
 * Connects to a terminal over an RFCOMM socket and turns its byte stream into frames posted to a
 * Handler. connect starts a ConnectThread that opens the socket. On success it calls connected,
 * which passes the socket to a ConnectedThread. That thread reads frames and also carries write.
 * If a connect fails or a connection drops, the service goes back to STATE_LISTEN through start.
 * The state and both thread references are guarded by this object's monitor, and each state change
 * is posted to the Handler.
 */
package com.fenreren.protocolomit.Communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenreren.protocolomit.Globals.MITCommunicationProtocolGlobals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Cliente Bluetooth SPP (RFCOMM) hacia la terminal. Informa al Handler:
 * what 1 cambio de estado (arg1: 0 sin estado, 1 en espera, 2 conectando, 3 conectado),
 * what 2 una trama recibida completa (obj: byte[] de STX hasta ETX y el LRC),
 * what 4 conectado (Bundle "device_name" y "device_address"),
 * what 5 mensaje para el usuario (Bundle "toast").
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";

    /**
     * The standard Serial Port Profile UUID; the socket is opened to this service record on the
     * remote device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    /** En espera de una conexion nueva; solo se conecta hacia la terminal, sin socket servidor */
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Changed only through setState, so the Handler sees every transition.
     */
    private int state;

    public BluetoothService(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
        this.state = STATE_NONE;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + this.state + " -> " + state);
        this.state = state;
        // arg1 carries the new state; arg2 is unused and set to -1.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Cierra cualquier conexion y queda en espera de una nueva.
     */
    public synchronized void start() {
        // Threads are cancelled before the state changes, so late callbacks from the old threads
        // find they are no longer current and return early.
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * Abre la conexion con la terminal en otro hilo.
     */
    public synchronized void connect(BluetoothDevice device) {
        // Any earlier attempt or connection is cancelled first, so at most one ConnectThread or
        // ConnectedThread is live.
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // Called from ConnectThread.run while it holds this monitor. The reference is dropped
        // without cancel() because cancel would close the socket that now belongs to
        // ConnectedThread.
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);

        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        bundle.putString("device_address", device.getAddress());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Envia los bytes si hay conexion.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        // The thread reference is taken under the lock, but the write runs outside it, so a slow
        // write does not block state changes. If the connection is cancelled in between, the write
        // fails on the closed socket and is only logged.
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Callers must hold this monitor; every caller shown is synchronized.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void sendToast(String text) {
        Message msg = handler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void connectionFailed(ConnectThread thread) {
        synchronized (this) {
            // Ignores a stale thread. For example, after connect(A) and then connect(B), a late
            // failure of A finds connectThread is B and does not reset the service.
            if (connectThread != thread) {
                return;
            }
            connectThread = null;
        }
        sendToast("Unable to connect device");
        start();
    }

    private void connectionLost(ConnectedThread thread) {
        synchronized (this) {
            if (connectedThread != thread) {
                return;
            }
            connectedThread = null;
        }
        sendToast("Device connection was lost");
        start();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        /**
         * Volatile because cancel() sets it on another thread while run() reads it.
         */
        private volatile boolean canceled;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        public void run() {
            try {
                if (adapter != null) {
                    // Discovery is stopped first, since an active scan slows an RFCOMM connect.
                    adapter.cancelDiscovery();
                }
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until connected or failed; cancel() closing the socket makes it throw,
                // and connectionFailed then ignores this stale thread.
                socket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                close();
                connectionFailed(this);
                return;
            }
            // Checked again under the lock, because cancel() may have run after connect returned;
            // in that case the socket is closed and not handed over.
            synchronized (BluetoothService.this) {
                if (canceled || connectThread != this) {
                    close();
                    return;
                }
                connected(socket, device);
            }
        }

        void cancel() {
            canceled = true;
            close();
        }

        private void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    /**
     * Lee de la terminal y entrega una trama por mensaje: desde STX hasta ETX mas el byte LRC.
     * Lo que llega fuera de una trama se descarta.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream input;
        private OutputStream output;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                input = socket.getInputStream();
                output = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams not available", e);
            }
        }

        /**
         * Frame state lives outside the read loop, so a frame split across reads is rebuilt.
         * Example: bytes 41 02 31 32 03 5A drop 41, then post 02 31 32 03 5A with arg1 5; the byte
         * right after ETX is appended whatever its value.
         */
        public void run() {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            boolean inFrame = false;
            boolean etxSeen = false;
            while (true) {
                int length;
                try {
                    length = input.read(buffer);
                    // End of stream (-1) is treated like a read error, as a lost connection.
                    if (length < 0) {
                        throw new IOException("end of stream");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "connection lost", e);
                    connectionLost(this);
                    return;
                }
                for (int i = 0; i < length; i++) {
                    byte value = buffer[i];
                    if (!inFrame) {
                        if (value == MITCommunicationProtocolGlobals.STX) {
                            inFrame = true;
                            frame.write(value);
                        }
                        continue;
                    }
                    frame.write(value);
                    if (etxSeen) {
                        // toByteArray gives a copy, so resetting the buffer leaves the posted
                        // array intact.
                        handler.obtainMessage(MESSAGE_READ, frame.size(), -1,
                                frame.toByteArray()).sendToTarget();
                        frame.reset();
                        inFrame = false;
                        etxSeen = false;
                    } else if (value == MITCommunicationProtocolGlobals.ETX) {
                        etxSeen = true;
                    }
                }
            }
        }

        /**
         * Errors are only logged; a broken link is reported by the reading loop in run.
         */
        void write(byte[] out) {
            try {
                output.write(out);
                output.flush();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        /**
         * Closing the socket unblocks the pending read in run, whose connectionLost call then
         * returns because this thread is no longer current.
         */
        void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
