/*
 * Drives a POS module over a local serial device. powerOnUart writes sysfs control files to route
 * the UART and power the module. open creates a SerialPort at 115200 baud on a device chosen by
 * deviceIndex, and read and write exchange length-prefixed frames over its streams. Reads block in
 * readByte until a byte arrives or close sets the cancel flag from BaseChannel, which is how a
 * pending read is released. destroy closes the port and then removes power.
 */
package com.gardazo.xpos;

import android.content.Context;

import android_serialport_api.SerialPort;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UartChannel extends BaseChannel {
    // selects the serial device and power path (0, 1, 2 or 3)
    private static int deviceIndex = 3;
    private static UartChannel instance = null;
    private SerialPort serialPort = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Makes repeated open calls return at once; close resets it.
     */
    private boolean opened = false;

    private UartChannel() {

    }

    public static UartChannel getInstance() {
        if (instance == null)
            instance = new UartChannel();
        return instance;
    }

    /**
     * Writes "POS" to the uart-switch file. Errors are only printed, so a failed write is not
     * visible to the caller.
     */
    private void enableUartSwitch() {
        String PUTPATH_POS = "/sys/power/uart-switch";
        try {
            FileWriter writer = new FileWriter(PUTPATH_POS);
            BufferedWriter out = new BufferedWriter(writer);
            out.write("POS");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes "DISABLE" to the same switch file; powerOffUart calls it only when deviceIndex is 3.
     */
    private void closeUart() {
        String PUTPATH = "/sys/power/uart-switch";
        try {
            FileWriter writer = new FileWriter(PUTPATH);
            BufferedWriter out = new BufferedWriter(writer);
            out.write("DISABLE");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indexes 0 and 1 use vbus_acc and any other value uses the pos file. Returns 0 even when the
     * write failed.
     */
    private int enablePower() {
        String PATH_POWER = "/sys/power/vbus_acc";

        if (deviceIndex == 1) {
            PATH_POWER = "/sys/power/vbus_acc";
        } else if (deviceIndex == 0) {
            PATH_POWER = "/sys/power/vbus_acc";
        } else if (deviceIndex == 2) {
            PATH_POWER = "/sys/power/pos";
        } else {
            PATH_POWER = "/sys/power/pos";
        }

        try {
            FileWriter writer = new FileWriter(PATH_POWER);
            BufferedWriter out = new BufferedWriter(writer);
            out.write("enable");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the same path choice as enablePower and writes "disable".
     */
    private int disablePower() {
        String PATH_POWER = "/sys/power/vbus_acc";

        if (deviceIndex == 1) {
            PATH_POWER = "/sys/power/vbus_acc";
        } else if (deviceIndex == 0) {
            PATH_POWER = "/sys/power/vbus_acc";
        } else if (deviceIndex == 2) {
            PATH_POWER = "/sys/power/pos";
        } else {
            PATH_POWER = "/sys/power/pos";
        }


        try {
            FileWriter writer = new FileWriter(PATH_POWER);
            BufferedWriter out = new BufferedWriter(writer);
            out.write("disable");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Maps deviceIndex to a device file: 0 to serial2, 2 to serial1, 3 to serial0, and values
     * outside 0–3 to ttyS2. Returns false if opening the port or fetching a stream throws
     * SecurityException or IOException.
     */
    private boolean openSerialPort() {
        try {

            if (deviceIndex == 0) {
                serialPort = new SerialPort(true, "/system/bin/su",
                        new File("/dev/s3c2410_serial2"), 115200, 0);
            } else if (deviceIndex == 2) {
                serialPort = new SerialPort(true, "/system/bin/su",
                        new File("/dev/s3c2410_serial1"), 115200, 0);
            } else if (deviceIndex == 3) {
                serialPort = new SerialPort(true, "/system/bin/su",
                        new File("/dev/s3c2410_serial0"), 115200, 0);
            } else if (deviceIndex != 1) {
                serialPort = new SerialPort(true, "/system/bin/su",
                        new File("/dev/ttyS2"), 115200, 0);
            }


            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            return true;

        } catch (SecurityException e) {
            PosLog.logDebug("UART SerialPort SecurityException");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            PosLog.logDebug("UART SerialPort IOException");
            return false;
        }

    }


    /**
     * Sets the switch (index 3 only) before applying power, then blocks the caller for 2 s after
     * the writes.
     */
    public void powerOnUart() {
        if (deviceIndex == 3) {
            enableUartSwitch();
        }
        enablePower();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean open() {
        if (opened) {
            return opened;
        }

        // Clears the cancel flag left by an earlier close; otherwise readFrame would return empty
        // at once.
        setReadCancelled(false);
        opened = openSerialPort();


        try {
            // Pauses 200 ms after the attempt, whether or not opening succeeded.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return opened;

    }

    @Override
    public void close() {
        // Setting the cancel flag releases any read spinning in readByte.
        opened = false;
        setReadCancelled(true);
        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                }
            }
            serialPort.close();
            serialPort = null;
        }

    }

    public void powerOffUart() {

        disablePower();

        if (deviceIndex == 3) {
            closeUart();
        }
    }

    @Override
    public byte[] read() {
        byte[] b = new byte[0];
        try {
            b = readFrame();
            if (b.length > 0) {
                PosLog.logInfo("READ: " + ByteUtil.toHexString(b));
            } else {
                PosLog.logInfo("UART read frame failed");

            }

        } catch (IOException e) {
            PosLog.logDebug("read IOException");
            e.printStackTrace();
        }
        return b;

    }

    /**
     * A -1 from in.read() is retried in a busy loop until a byte arrives. On cancel it returns 0,
     * and the next flag check in readFrame then abandons the frame.
     */
    private byte readByte(InputStream in) throws IOException {
        byte[] obuf = new byte[1];
        byte result = 0;
        int ret = in.read();

        if (ret == -1) {
            while (ret == -1) {
                if (isReadCancelled()) {
                    return result;
                }
                ret = in.read();
                PosLog.logDebug("UART readInputStream read -1 -1 -1");
            }
        }
        result = (byte) ret;
        obuf[0] = (byte) ret;

        PosLog.logDebug("r:" + ByteUtil.toHexString(obuf));
        return result;

    }

    private byte[] readFrame() throws IOException {
        byte[] lens = new byte[3];
        int len = 0;
        byte[] others = new byte[0];
        int backLen = 0;
        int i = 0;

        // wait for the frame head byte, then read the two length bytes
        for (; i < lens.length; ) {

            if (isReadCancelled())
                return new byte[0];
            lens[i] = readByte(inputStream);
            if (lens[0] == 77) {
                i++;
            }
        }


        // Length is lens[1]*256 plus lens[2] read unsigned. For 77, 0x01, 0x02 this gives 258, so
        // 259 more bytes (the payload and one trailing byte) go into a 262-byte array.
        len = (lens[2] < 0) ? (lens[2] + 256) : lens[2];
        len = lens[1] * 256 + len;
        backLen = len + 1 + 3;
        others = new byte[backLen];

        for (int j = 0; j < len + 1; ) {
            if (isReadCancelled())
                return new byte[0];
            others[3 + j] = readByte(inputStream);
            j++;
        }
        // The header is copied in front, so the returned frame starts with 77, the high length
        // byte and the low length byte.
        System.arraycopy(lens, 0, others, 0, 3);

        return others;
    }


    @Override
    public void write(byte[] b) {
        if (outputStream == null) {
            PosLog.logDebug("write: port closed");
            return;
        }
        try {
            outputStream.write(b);
            outputStream.flush();
            PosLog.logInfo("WRITE: " + ByteUtil.toHexString(b));
        } catch (IOException e) {
            PosLog.logDebug("write IOException");
            close();
        }

    }

    @Override
    protected boolean isSupported(Context context) {
        return true;
    }

    @Override
    protected void connect(String address) {

    }

    @Override
    protected String getAddress() {
        return null;
    }

    @Override
    protected boolean isUsb() {
        return false;
    }


    /**
     * The next getInstance builds a new object; the old one is not closed here.
     */
    protected void clearInstance() {
        instance = null;

    }

    /**
     * Closes first, then cuts power and, for index 3, the UART switch.
     */
    @Override
    protected void destroy() {
        this.close();
        this.powerOffUart();
    }


}
