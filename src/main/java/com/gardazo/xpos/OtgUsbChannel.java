/*
 * Talks to a POS terminal over a USB serial port. setUsbDevice supplies the device, and open opens
 * it at 115200 baud and starts an IoManager on a single-thread executor, which pushes each chunk
 * into onReceived to be appended to a shared buffer. read waits on that buffer for either an 'M'
 * frame of payload length + 4 bytes or, in update mode, a 'DP' frame of length + 12 bytes with an
 * XOR check byte. While the receiving flag is set, onReceived instead calls doTrade, which decodes
 * an 'M' frame and hands mode, amount and id to posCommListener. The port and the open flag are
 * static fields.
 */
package com.gardazo.xpos;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.gardazo.xpos.otg.IoManager;
import com.gardazo.xpos.otg.UsbDriver;
import com.gardazo.xpos.otg.UsbSerialPort;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OtgUsbChannel extends BaseChannel {
    private Object lock = new Object();
    /**
     * Created once from the device's first port and cleared on failure or close, so the next open
     * builds a fresh driver.
     */
    private static UsbSerialPort usbSerialPort = null;
    /**
     * Current reader; replaced by startIo and cleared by stopIoManager.
     */
    private IoManager ioManager = null;

    private OtgUsbChannel() {
    }

    private static final int BUFFER_SIZE = 10240;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private volatile int bufferLength = 0;
    private static boolean isOpen = false;
    private boolean writeSuccess = false;
    private static OtgUsbChannel instance = null;

    public static OtgUsbChannel getInstance() {
        if (instance == null) {
            instance = new OtgUsbChannel();
        }
        return instance;
    }
    // forwards data read by the I/O manager to the channel
    private final IoManager.IoListener ioListener = new IoManager.IoListener() {
        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onData(final byte[] data) {
            instance.onReceived(data);
        }
    };
    // appends received data to the buffer and handles it when receiving
    private void onReceived(byte[] data) {
        if (data == null || data.length <= 0) {
            return;
        }
        int len = data.length;
        if ((bufferLength + len) <= BUFFER_SIZE) {
            System.arraycopy(data, 0, buffer, bufferLength, len);
            bufferLength += len;
            byte[] tmp = new byte[len];
            System.arraycopy(data, 0, tmp, 0, len);
            PosLog.logDebug("MESSAGE_READ>>" + len + ", " + ByteUtil.bytesToHex(tmp));
            if (isReceiving()) {
                setReceiving(false);
                doTrade();
            }
        }
    }

    /**
     * State for readFrame, which checks the buffer once per call instead of waiting like
     * readMessage.
     */
    private int packetLen = 0;
    private int lastLen = 0;
    private byte[] lastPacket = new byte[0];
    /**
     * read frame data
     *
     * @return frame data
     */
    private byte[] readFrame() {
        try {
            if (usbSerialPort == null) {
                PosLog.logDebug("mConnService is null");
                return null;
            } else {
                int len = bufferLength;
                if (len > 0) {
                    if (len != lastLen) {
                        byte[] prbuf = new byte[len];
                        System.arraycopy(buffer, 0, prbuf, 0, len);
                    }
                }
                lastLen = len;
                if (len > 3) {
                    if (buffer[0] != 'M') {
                        return lastPacket;
                    }
                    packetLen = buffer[2];
                    if (packetLen < 0) {
                        packetLen += 256;
                    }
                    packetLen += (buffer[1] * 256);
                    packetLen += 4;
                    if (packetLen == len) {    //frame tag is M and read data length succ
                        lastPacket = new byte[len];
                        System.arraycopy(buffer, 0, lastPacket, 0, len);
                    } else if (packetLen < len) {
                        return new byte[1];
                    }
                }
                if (isNeedQuit()) {
                    PosLog.logError("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    lastPacket = new byte[0];
                }
            }
        } catch (Exception e) {
            lastPacket = new byte[0];
            e.printStackTrace();
        }
        return lastPacket;
    }

    /**
     * parse a received frame and pass it to the pos comm listener
     */
    public void doTrade() {
        byte[] data = readFrame();
        if (data == null) {
            PosLog.logDebug("没有连接");
            clearBuffer();
            return;
        } else if (data.length == 0) {
            PosLog.logDebug("b.length == 0");
            clearBuffer();
            return;
        } else if (data.length == 1) {
            PosLog.logDebug("b.length ==1");
            clearBuffer();
            return;
        } else {
            setReceiving(false);
            PosLog.logFailure("doTrade()setReceiving(false);");
            packetLen = 0;
            lastLen = 0;
            clearBuffer();
            lastPacket = new byte[0];

            // Fields start at offset 2 of the parsed response: mode byte, amount length, amount
            // text, id length, then the id rendered as hex. For example, an amount length of 4
            // puts the amount at 4..7, the id length at 8 and the id from 9 on.
            int offset = 2;
            PosResponse uc = parse(data);
            if (uc == null || uc.isEmpty()) {
                return;
            }

            int mod = ByteUtil.bytesToInt(uc.getBytes(offset, 1));
            offset++;
            int amountLen = ByteUtil.bytesToInt(uc.getBytes(offset, 1));
            offset++;
            String amount = new String(uc.getBytes(offset, amountLen));
            offset += amountLen;


            int posidLen = ByteUtil.bytesToInt(uc.getBytes(offset, 1));
            offset++;
            String posid = ByteUtil.bytesToHex(uc.getBytes(offset, posidLen));

            PosLog.logDebug("mod:" + mod);
            if (posCommListener != null) {
                posCommListener.onGetPosComm(mod, amount, posid);
            }
            PosLog.logDebug("MESSAGE_READ:" + ByteUtil.bytesToHex(data));

            // Receiving is enabled again only after a frame was delivered.
            setReceiving(true);
        }

    }

    /**
     * read message data
     *
     * @return the received frame, or an empty array
     */
    private byte[] readMessage() {
        byte[] result = new byte[0];
        try {
            if (!isReceiving() && !writeSuccess) {
                return result;
            }
            int need_read_len = 0;
            int old_len = 0;
            while (true) {
                if (usbSerialPort == null) {
                    PosLog.logDebug("[VPosBluetooth_2mode--]read >> is not connected");
                    result = new byte[0];
                    return result;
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
                    PosLog.logError("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    result = new byte[0];
                    return result;
                }
            }

        } catch (Exception e) {
            result = new byte[0];
            e.printStackTrace();
        }
        PosLog.logError("Read:" + ByteUtil.bytesToHex(result));
        return result;
    }

    /**
     * read update data
     *
     * @return the received update frame, or an empty array
     */
    private byte[] readUpdate() {
        byte[] result = new byte[0];
        try {
            if (!writeSuccess) {
                PosLog.logDebug("Read:!isWrite");
                return result;
            }
            byte[] lens = new byte[2];
            int len = 0;
            byte[] outData = null;
            while (true) {
                if (usbSerialPort == null) {
                    PosLog.logDebug("[VPosBluetooth_2mode--]read >> is not connected");
                    return result;
                }

                if (isNeedQuit()) {
                    return new byte[0];
                }
                if (bufferLength >= 6) {

                    if (buffer[0] != 'D') {
                        PosLog.logDebug("head[0] != 'D'");
                        return new byte[0];
                    }
                    if (buffer[1] != 'P') {
                        PosLog.logDebug("head[1] != 'P'");
                        return new byte[0];
                    }


                    int position = 4;
                    for (int i = 0; i < lens.length; i++) {
                        if (isNeedQuit()) {
                            PosLog.logDebug("\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f66");
                            return new byte[0];
                        }
                        lens[i] = buffer[position++];
                    }

                    len = ByteUtil.bytesToInt(lens);
                }
                if (bufferLength > len + 12) {
                    PosLog.logDebug("frame longer than its length");
                    return new byte[0];
                }
                if (bufferLength >= 13 || len == 0) {
                    if (bufferLength == len + 12) {
                        outData = new byte[len + 12];
                        System.arraycopy(buffer, 0, outData, 0, len + 12);
                        result = outData;
                        break;
                    }
                }
            }

            PosLog.logDebug("Read: " + ByteUtil.bytesToHex(result));
            if (result.length > 0) {
                // Byte 11 is the check byte: the XOR of every other byte must equal it, otherwise
                // the frame is replaced by an empty array.
                byte crc = 0;
                for (int i = 0; i < result.length; i++) {
                    if (i == 11) {
                        continue;
                    }
                    crc ^= result[i];
                }
                PosLog.logDebug("crc: " + crc + ", check: " + result[11]);
                if (crc != result[11]) {
                    result = new byte[0];
                    PosLog.logDebug("-------crc error------------- " + crc);
                }
            }
        } catch (Exception e) {
            PosLog.logFailure("Read:" + e.toString());
            result = new byte[0];
            e.printStackTrace();
        }
        return result;


    }

    private boolean opening = false;
    private UsbDriver usbDriver;
    private UsbDevice usbDevice;

    @Override
    public boolean open() {
        // Returns true at once when already open; without a device from setUsbDevice it fails.
        if (OtgUsbChannel.isOpen)
            return OtgUsbChannel.isOpen;
        opening = true;
        if (usbDevice == null) {
            opening = false;
            OtgUsbChannel.isOpen = false;
            return false;
        }

        // Driver and port are built only when no port is cached, and the driver's first port is
        // used.
        if (usbSerialPort == null) {
            usbDriver = new UsbDriver(usbDevice);
            usbSerialPort = usbDriver.getPorts().get(0);
        }
        // UsbManager.openDevice returns null when the device cannot be opened, for example without
        // USB permission; the cached port is then dropped so the next open rebuilds it.
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection connection = usbManager.openDevice(usbSerialPort.getDriver().getDevice());
        if (connection == null) {
            usbSerialPort = null;
            return false;
        }

        try {
            usbSerialPort.open(connection);
            // Sets 115200 baud, 8 data bits, 1 stop bit and parity code 0. On failure the port is
            // closed, ignoring close errors, and dropped.
            usbSerialPort.setParameters(115200, 8, 1, 0);
        } catch (IOException e) {
            PosLog.logError("OTG USB OPEN EXC e: " + e.getMessage());
            if (usbSerialPort != null) {
                try {
                    usbSerialPort.close();
                } catch (IOException e2) {
                }
                usbSerialPort = null;
            }
            return false;
        }
        // The reader starts only after the port is configured, and isOpen is set last.
        startIo();
        OtgUsbChannel.isOpen = true;
        return true;
    }

    @Override
    public void close() {
        PosLog.logError("[VPosOTG] close()");
        // Stops the reader first, then closes the port under lock if it was open.
        setReceiving(true);
        stopIoManager();
        if (OtgUsbChannel.isOpen) {
            synchronized (lock) {
                closeDevice();
                OtgUsbChannel.isOpen = false;
            }
        }
    }

    @Override
    public byte[] read() {
        try {
            if (isUpdateResponse()) {
                PosLog.logDebug("Read:readUpdateResponse");
                return readUpdate();
            } else {
                return readMessage();
            }
        } catch (Exception e) {
            return new byte[0];
        }
    }


    @Override
    public void write(byte[] msgArr) {
        setReceiving(false);
        setWriting(false);
        PosLog.logFailure("Write:" + ByteUtil.bytesToHex(msgArr));
        writeString(ByteUtil.bytesToHex(msgArr));
        setWriting(true);
    }

    @Override
    protected void clearBuffer() {
        bufferLength = 0;
        for (int i = 0; i < 4; i++) {
            buffer[i] = 0;
        }
    }

    /**
     * send data to device
     *
     * @param data hex string to send
     */
    private void writeString(String data) {
        clearBuffer();
        writeSuccess = false;
        try {
            if (usbSerialPort != null) {
                int written = usbSerialPort.write(ByteUtil.hexToBytes(data), 5000);
                if (written < 0) {
                    writeSuccess = false;
                } else {
                    writeSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            writeSuccess = false;
        }
    }

    @Override
    protected void setAddress(String address) {

    }


    @Override
    protected String getAddress() {
        return null;
    }


    @Override
    protected boolean isConnectedState() {
        return OtgUsbChannel.isOpen;
    }


    @Override
    protected void destroy() {
        closeDevice();
    }

    /**
     * Stops the reader before closing the port, and always clears the port and isOpen so the next
     * open reopens from the device.
     */
    private void closeDevice() {
        if (usbSerialPort == null) {
            OtgUsbChannel.isOpen = false;
            return;
        }
        try {
            stopIoManager();
            usbSerialPort.close();
        } catch (IOException e) {
            // Ignore.
        }
        usbSerialPort = null;
        OtgUsbChannel.isOpen = false;
    }

    private void stopIoManager() {
        if (ioManager != null) {
            try {
                ioManager.stop();
            } catch (Exception e) {
            }

            ioManager = null;
        }
    }

    private void startIoManager() {
        if (usbSerialPort != null) {
            PosLog.logError("Starting io manager ..");
            ioManager = new IoManager(usbSerialPort, ioListener);
            executor.submit(ioManager);
        }
    }

    private void startIo() {
        // Stopping first keeps at most one reader started by this channel; the executor has one
        // thread, so a new reader runs only once the previous task has returned.
        stopIoManager();
        startIoManager();
    }

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A non-null device closes any current connection first; passing null clears the device, so
     * open fails until another is set.
     */
    protected void setUsbDevice(UsbDevice usbDevice) {
        if (usbDevice != null) {
            close();
        }
        this.usbDevice = usbDevice;
    }
}
