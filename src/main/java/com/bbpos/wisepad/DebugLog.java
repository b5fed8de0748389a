/*
 * Optional debug logging, switched by a static enabled flag. When the flag is on, writeLog sends
 * each message to the Android log under the tag "testing". It also appends the message to log.txt
 * in an app folder on external storage, as one line prefixed with a millisecond timestamp in
 * parentheses.
 */
package com.bbpos.wisepad;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class DebugLog {
    protected static final byte[] sealedBytes = new byte[]{
            (byte) 0x75, (byte) 0x84, (byte) 0x7c, (byte) 0x88};

    private static boolean logEnabled = false;
    private static boolean debugFlag = false;

    protected static void setLogEnabled(boolean enabled) {
        if (enabled) {
            String fileName;

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = sdf.format(cal.getTime());
            fileName = "EncryptedLog-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE + "-" + timestamp + ".txt";
        }

        // While disabled, writeLog returns at once and writes nothing.
        logEnabled = enabled;
        if (logEnabled) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;
            WisePadController.getApiVersion();
        }
    }

    protected static void flushLog() {
        if (!logEnabled) return;
    }

    protected static boolean isLogEnabled() {
        return logEnabled;
    }

    protected static void logMessage(String message) {
    }

    /**
     * Opens the file in append mode so earlier lines are kept, and creates the folder if it is
     * missing. Any failure in the file write is swallowed and the stream is closed in finally, so
     * that write never throws to the caller.
     */
    protected static void writeLog(String message) {
        if (!logEnabled) return;

        Log.d("testing", message);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String timestamp = sdf.format(cal.getTime());
        message = "(" + timestamp + ") " + message + "\n";

        final String fileName = "log.txt";

        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();

        String dir = sdCard + "/Android/data/com.bbpos.wisepad.ui/";

        FileOutputStream fos = null;

        try {
            File directory = new File(dir);
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }

            fos = new FileOutputStream(dir + fileName, true);
            fos.write(message.getBytes());

            fos.flush();
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
