/*
 * Pumps data over one connected Bluetooth socket: run() blocks on the socket's input stream and
 * hands each chunk it reads to every registered BtListener, while write() sends bytes out on the
 * caller's thread. The listener list is shared by reference with the creator, so listeners added
 * later are seen on the next read. Stopping goes through cancel(), which closes the socket; the
 * blocked read then fails, and the loop ends by reporting the loss to the ConnectionHandler as
 * message code 2. Two threads are equal when they serve equal devices.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.gardazo.xpos.bt2mode.dbridge.BtAdapter;
import com.gardazo.xpos.bt2mode.dbridge.BtAdapter.BtListener;
import com.gardazo.xpos.bt2mode.dbridge.BtDevice;
import com.gardazo.xpos.bt2mode.dbridge.BtAdapter.ConnectionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This thread runs during a connection with a remote device. It handles all
 * incoming and outgoing transmissions.<br>
 */
class ConnectedThread extends Thread {
    private static final String TAG = "IBridgeConnectedThread";

    private final BluetoothSocket socket;

    private final InputStream inputStream;

    private final OutputStream outputStream;

    private final BtDevice device;

    private final ConnectionHandler handler;

    /**
     * Set by cancel() before it closes the socket, so that connectionLost() does not close the
     * same socket a second time.
     */
    private boolean cancelled = false;

    /**
     * Held by reference, not copied, so listeners that the owner adds or removes after
     * construction take effect for this thread.
     */
    private ArrayList<BtListener> listeners;

    private static final int BUFFER_SIZE = 65536;

    /**
     * Filled only by write(), which copies at most the first 1024 bytes of each outgoing payload
     * into it; run() reads into its own local array.
     */
    private byte[] buffer;

    public ConnectedThread(BluetoothSocket socket, BtDevice device, ConnectionHandler handler, ArrayList<BtListener> receivers) {
        Log.d(TAG, "create ConnectedThread: " + device.getDeviceName());
        this.socket = socket;
        this.device = device;

        // If getting either stream throws, the error is only logged and that stream field is left
        // null.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        this.handler = handler;

        listeners = receivers;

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

        cancelled = false;
    }

    @Override
    public void run() {
        Log.i(TAG, "BEGIN mConnectedThread");

        int bytes;

        // Keep listening to the InputStream while connected
        byte[] buffer = new byte[1024];

        // The loop is left only through an IOException from read, which closing the socket, by
        // cancel() or otherwise, causes.
        while (true) {
            try {
                // Read from the InputStream
                bytes = inputStream.read(buffer);
                
                // The same 1024-byte array is reused for every read, so a listener that keeps the
                // reference after onDataReceived returns sees it overwritten by the next chunk;
                // copy the bytes to keep them.
                device.buffer = buffer;
                device.length = bytes;

                if (null != listeners && listeners.size() > 0) {
                    // Iterates over a shallow copy so that a listener added or removed during
                    // delivery does not disturb this loop.
                    ArrayList<BtListener> tmp = (ArrayList<BtListener>) listeners.clone();
                    int len = tmp.size();
                    for (int i = 0; i < len; i++) {
                        BtListener listener = tmp.get(i);
                        // Connection state is checked per listener, so once the device is marked
                        // disconnected the remaining listeners miss this chunk.
                        if (device.isConnected()) {
                            listener.onDataReceived(device, device.buffer, device.length);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
                connectionLost(e.getMessage());
                break;
            }
        }
    }

    /**
     * Marks the device disconnected, posts message 2 carrying the device and the exception text
     * under the key "exception", and closes the socket unless cancel() has already done so.
     */
    private void connectionLost(String exceptionMsg) {
        if (device != null)
            device.setConnected(false);
        // Notify the handler that the connection was lost
        Message msg = handler.obtainMessage(2);
        msg.obj = device;

        Bundle bundle = new Bundle();
        bundle.putString("exception", exceptionMsg);
        msg.setData(bundle);

        handler.sendMessage(msg);

        if (!cancelled)
            closeSocket(socket);
    }

    /**
     * Sends all length bytes of buf and flushes, on the calling thread; an IOException is not
     * thrown but reported to the handler as message 32 with the device and the exception text.
     * Example: length 3000 sends all 3000 bytes, while only the first 1024 are copied into the
     * field buffer.
     */
    public void write(byte[] buf, int length) {
        try {
            int maxlen = 1024;

            int len = Math.min(length, maxlen);
            System.arraycopy(buf, 0, this.buffer, 0, len);
            BtAdapter.log("write data in Connections's ConnectionThread:" + length);
            outputStream.write(buf, 0, length);
            outputStream.flush();

        } catch (IOException e) {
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

    /**
     * Setting the flag first tells connectionLost(), which runs when the blocked read fails, that
     * the socket is already closed.
     */
    public void cancel() {
        cancelled = true;

        closeSocket(socket);
    }
    
    /**
     * Equality depends only on the device, so List.remove in the connection pool matches a thread
     * by its device.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof ConnectedThread)) {
            return false;
        }

        ConnectedThread conn = (ConnectedThread) o;

        return conn.device.equals(device);
    }

    public BtDevice getDevice() {
        return device;
    }

    // Closes the socket's streams and then the socket itself
    static void closeSocket(BluetoothSocket sock) {
        // Each close has its own try so one failure still lets the later closes run; errors are
        // only printed, and a null socket is ignored.
        if (sock != null) {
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

}
