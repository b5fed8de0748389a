/*
 * Runs one reader thread per connected Bluetooth socket and sends that socket's outgoing bytes.
 * run() reads chunks from the input stream, stores each chunk and its length on the BtDevice and
 * passes them to every registered listener while the device reports itself connected. When a read
 * throws, handleDisconnect closes the socket once, marks the device disconnected and posts a
 * message with the device and the exception text to the connection handler. write() is called from
 * other threads and reports its own IOExceptions to the same handler. cancel() sets the closed
 * flag and closes the socket, which makes the blocking read throw and so ends the loop.
 */
package com.gardazo.xpos.bt2mode.dbridge;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * an instance of mConnectedThread which is related to a device
 */
class ConnectedThread extends Thread {
    private final static String TAG = "DBridgeConnectedThread";
    private final BluetoothSocket socket;
    private final BtDevice device;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final BtAdapter.ConnectionHandler handler;
    /**
     * Held by reference, so listeners later added to or removed from this same list reach this
     * thread.
     */
    private ArrayList<BtAdapter.BtListener> receivers;
    private static final int BUFFER_SIZE = 65536;
    /**
     * Staging array for write(), separate from the local read array in run().
     */
    private byte[] buffer;

    private boolean closed = false;

    public ConnectedThread(BluetoothSocket socket, BtDevice device,
                           BtAdapter.ConnectionHandler handler,
                           ArrayList<BtAdapter.BtListener> receivers) {
        Log.d(TAG, "create ConnectedThread: " + device.getDeviceName());
        this.socket = socket;
        this.device = device;
        // Streams stay null if the socket cannot supply them; the temporaries let the final fields
        // be assigned exactly once.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        this.handler = handler;
        this.receivers = receivers;
        buffer = new byte[BUFFER_SIZE];
        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "temp sockets not created", e);
        }
        inputStream = tmpIn;
        outputStream = tmpOut;
        closed = false;
    }

    @Override
    public void run() {
        Log.i(TAG, "BEGIN mConnectedThread");
        // read buffer of 1024 bytes
        byte[] buffer = new byte[BUFFER_SIZE>>6];
        // Keep listening to the InputStream while connected
        while (!closed) {
            try {
                // Read from the InputStream
                int bytes = inputStream.read(buffer);
                // The device keeps a reference to the shared read array, so its contents change on
                // the next read; only the first length bytes are valid.
                device.buffer = buffer;
                device.length = bytes;
                if(receivers != null) {
                    // Iterating a clone keeps listeners added or removed during a callback from
                    // disturbing this loop.
                    ArrayList<?> listenersCopy = (ArrayList<?>) receivers.clone();
                    int numListeners = listenersCopy.size();
                    for (int i = 0; i < numListeners; i++) {
                        BtAdapter.BtListener listener = (BtAdapter.BtListener) listenersCopy.get(i);
                        // Checked per listener, so once the device is marked disconnected the
                        // remaining listeners are skipped.
                        if(device.isConnected()) {
                            if(listener != null) {
                                listener.onDataReceived(device, device.buffer, device.length);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "disconnected", e);
                // handleDisconnect sets closed, so the loop stops after this iteration.
                handleDisconnect(e.getMessage());
            }
        }
    }

    private void handleDisconnect(String exceptionMsg) {
        // Skips a second close when cancel() already closed the socket; the device update and
        // handler message still happen either way.
        if (!closed) {
            closed = true;
            closeSocket(socket);
        }
        if (device != null) {
            device.setConnected(false);
            device.setConnectStatus(BtDevice.ConnectState.STATUS_DISCONNECTED);
        }
        Message msg = handler.obtainMessage(2);
        msg.obj = device;
        Bundle bundle = new Bundle();
        bundle.putString("exception", exceptionMsg);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buf
     *            The bytes to write
     * @param length
     *            The number of bytes to write
     */
    public void write(byte[] buf,int length) {
        try {
            // For example, length 300 copies 300 bytes into the staging array; any length above
            // 1024 copies only 1024.
            int len = Math.min(length, BUFFER_SIZE>>6);
            System.arraycopy(buf, 0, buffer, 0, len);
            BtAdapter.log("write data in Connections's ConnectionThread:" + length);
            outputStream.write(buf,0,length);
            outputStream.flush();

        } catch (IOException e) {
            // The failure is reported with the device and the exception text; the reader thread
            // keeps running.
            Message msg = handler.obtainMessage(32);
            msg.obj = device;
            Bundle bundle = new Bundle();
            bundle.putString("exception", e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
            BtAdapter.log("Exception during write");
            Log.e(TAG, "Exception during write", e);
        }
    }

    public void cancel() {
        closed = true;
        closeSocket(socket);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ConnectedThread)) {
            return false;
        }
        ConnectedThread conn = (ConnectedThread) o;
        // Equality depends only on the device, so two threads for the same device compare equal.
        return conn.device.equals(this.device);
    }

    public BtDevice getDevice() {
        return device;
    }


    /**
     * Each close has its own try so one failure does not skip the rest; the streams are closed
     * before the socket.
     */
    static void closeSocket(BluetoothSocket sock) {
        if (sock == null) {
            return;
        }
        try {
            InputStream is = sock.getInputStream();
            if (is != null) {
                is.close();
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        try {
            OutputStream os = sock.getOutputStream();
            if (os != null) {
                os.close();
            }
        } catch (IOException oe) {
            oe.printStackTrace();
        }
        try {
            sock.close();
        } catch (IOException se) {
            se.printStackTrace();
        }
    }


}
