/*
 * Runs a server socket on a background AcceptThread that waits for incoming RFCOMM connections on
 * the SPP UUID and passes each accepted socket to ConnectionCallback.onAccepted. start() must be
 * called before anything is accepted; it first closes any earlier listener of this object, so
 * older threads stop accepting. Whether the socket is secure or insecure is fixed when the thread
 * is built, which is why setSecure() restarts listening when the flag changes.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.gardazo.xpos.bt2mode.dbridge.BtAdapter;
import com.gardazo.xpos.bt2mode.dbridge.BtDevice;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Listens for incoming Bluetooth RFCOMM connections on a background thread
 * and hands every accepted socket to the callback.<br>
 */
final class ConnectionListener {
    private static final String TAG = "ConnectionListener";

    private static final boolean DEBUG = false;

    private BluetoothAdapter adapter;

    private ConnectionCallback callback;

    /**
     * Read only when an AcceptThread is constructed; changing it alone has no effect on a listener
     * already running.
     */
    private boolean secure;

    private AcceptThread acceptThread;

    public ConnectionListener(ConnectionCallback receiver, boolean auth) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        callback = receiver;

        this.secure = auth;
    }

    public void start() {
        // Cancel any previous listening thread
        if (acceptThread != null) {
            // Closing the old server socket makes its blocked accept() throw, which ends that
            // thread.
            acceptThread.cancel();
        }

        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    public void stop() {
        if (acceptThread != null) {
            acceptThread.cancel();
        }
    }

    /**
     * Does nothing if the flag is unchanged; otherwise closes the current server socket and opens
     * a new one in the new mode.
     */
    void setSecure(boolean authenticated) {
        if (this.secure != authenticated) {

            this.secure = authenticated;

            stop();
            start();
        }

    }

    /**
     * This thread runs while listening for incoming connections. It runs
     * until accept() fails or the thread is cancelled.
     */

    private class AcceptThread extends Thread {

        private static final String SERVICE_NAME = "IVT-IBridge";

        private final BluetoothServerSocket serverSocket;

        private volatile boolean running = true;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;

            try {
                // The insecure path is taken only when not secure and the platform is at API level
                // 10 (GINGERBREAD_MR1) or later; on older platforms a secure listener is opened
                // even when insecure was asked for.
                if (!secure && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                    tmp = listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, BtDevice.SPP_UUID);
                    BtAdapter.log("InsecureRfcomm+++++++"+tmp);
                } else {
                    tmp = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, BtDevice.SPP_UUID);
                    BtAdapter.log("SecureRfcomm+++++++"+tmp);
                }
            } catch (IOException e) {
                Log.e(TAG, "Connection listen() failed", e);
            }
            // Null when listening failed, through an IOException here or a reflection failure;
            // run() then returns at once.
            serverSocket = tmp;
        }

        @Override
        public void run() {
            setName("AcceptThread");

            BluetoothSocket socket = null;

            // The loop is left when accept() throws, which cancel() causes by closing the server
            // socket, or at once when serverSocket is null.
            while (running) {
                try {
                    if (serverSocket == null)
                        return;
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    Log.e(TAG, "accept() failed", e);

                    return;
                }

                // The callback runs on this accept thread, so the next accept() waits until it
                // returns.
                if (null != socket && callback != null)
                    callback.onAccepted(socket);
            }
        }

        /**
         * Only closes the server socket; sockets already accepted were handed to the callback and
         * stay open.
         */
        public void cancel() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }

        // The insecure variant is looked up by reflection
        private BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String serviceName, UUID serviceUUID) {
            Method m = null;
            BluetoothServerSocket socket = null;

            // Any reflection failure, including an IOException wrapped in
            // InvocationTargetException, is printed and yields null.
            try {
                Class<BluetoothAdapter> cls = BluetoothAdapter.class;

                m = cls.getMethod("listenUsingInsecureRfcommWithServiceRecord", new Class[]{String.class, UUID.class});
                socket = (BluetoothServerSocket) m.invoke(adapter, new Object[]{serviceName, serviceUUID});

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            return socket;
        }
    }

    /**
     * Called on the accept thread with each accepted socket; this class never closes that socket
     * afterwards.
     */
    public interface ConnectionCallback {
        void onAccepted(BluetoothSocket socket);
    }
}
