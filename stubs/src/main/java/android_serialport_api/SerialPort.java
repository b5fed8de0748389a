// Stand-in for android_serialport_api.SerialPort, the JNI serial port of the terminal's firmware
// (native open() with termios set-up). Pure Java: plain streams over the device file, after an
// optional "su chmod 666" when the file is not readable and writable; the baud rate and flags
// are left to the device node.
// Setting for hosts without the terminal: the system property "serialport.root" puts every device
// under that directory, as two files: <root><path>.rx (what the terminal sends, read here) and
// <root><path>.tx (what is written here). Reads then wait for data as a tty read does, and get only
// what was sent after the port was opened.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public SerialPort(boolean useSu, String suPath, File device, int baudrate, int flags) throws SecurityException, IOException {
        String root = System.getProperty("serialport.root");
        if (root != null) {
            FileInputStream rx = new FileInputStream(new File(root, device.getPath() + ".rx"));
            rx.skip(rx.getChannel().size()); // only what arrives after the open, as on a tty
            inputStream = new TtyInputStream(rx);
            outputStream = new FileOutputStream(new File(root, device.getPath() + ".tx"), true);
            return;
        }
        if (useSu && device.exists() && (!device.canRead() || !device.canWrite())) {
            try {
                Process su = Runtime.getRuntime().exec(suPath);
                su.getOutputStream().write(("chmod 666 " + device.getAbsolutePath() + "\nexit\n").getBytes());
                su.getOutputStream().flush();
                if (su.waitFor() != 0 || !device.canRead() || !device.canWrite()) {
                    throw new SecurityException("no access to " + device);
                }
            } catch (InterruptedException e) {
                throw new SecurityException(e);
            }
        }
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        try {
            outputStream.close();
        } catch (IOException e) {
        }
    }

    /** A growing file read like a tty: read() waits for the next byte instead of ending. */
    private static class TtyInputStream extends FilterInputStream {
        private volatile boolean closed = false;

        TtyInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (!closed) {
                int n = in.read(b, off, len);
                if (n > 0) {
                    return n;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return -1;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            super.close();
        }
    }
}
