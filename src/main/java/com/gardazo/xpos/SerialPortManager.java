/*
 * Keeps one static serial port: opening checks the path and baud rate, closes any port already
 * held, then stores and returns the new one.
 */
package com.gardazo.xpos;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/** Holds the one serial port that SerialPosChannel uses. */
public class SerialPortManager {
    private static SerialPort serialPort;

    public static SerialPort openSerialPort(String path, int baudrate) throws SecurityException, IOException, InvalidParameterException {
        if (path == null || path.length() == 0 || baudrate <= 0) {
            throw new InvalidParameterException("serial port path or baud rate");
        }
        // Closing first means two opens never leave two ports held; if the constructor then
        // throws, the field stays null.
        closeSerialPort();
        serialPort = new SerialPort(true, "/system/bin/su", new File(path), baudrate, 0);
        return serialPort;
    }

    public static void closeSerialPort() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }
}
