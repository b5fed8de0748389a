/*
 * Opens the BluetoothTwoModeChannel and OtgUsbChannel singletons on Robolectric shadows, then
 * checks that a written frame goes out unchanged and a frame fed back is returned by read. The
 * Bluetooth test grants BLUETOOTH_CONNECT, enables the adapter and bonds the device, then uses the
 * shadow socket for SPP_UUID to see what the channel sends and to feed its answer. The USB test
 * builds a CDC data device with one bulk IN and one bulk OUT endpoint and registers it with
 * UsbManager. ShadowCdcConnection records the bytes sent and queues the bytes to return.
 */
package com.gardazo.xpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.gardazo.xpos.bt2mode.dbridge.BtDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;

/** The Bluetooth and USB-host channels on Robolectric's Bluetooth and USB shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCdcConnection.class)
public class LinkChannelsTest {
    /**
     * Both frames are built by FakeSerialTerminal.frame, one as the request and one as the answer.
     */
    private static final byte[] REQUEST = FakeSerialTerminal.frame(new byte[]{0x11, 0x22});
    private static final byte[] ANSWER = FakeSerialTerminal.frame(new byte[]{0x00, 0x00, 0x11});

    @Test
    public void bluetoothChannelOpensAndExchangesFrames() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The shadow of the socket for SPP_UUID gives the test the sink the channel writes to and
        // the feeder the channel reads from.
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(BtDevice.SPP_UUID));

        BluetoothTwoModeChannel channel = BluetoothTwoModeChannel.getInstance();
        assertTrue(channel.init(app));
        channel.setPosService(new QPOSService());
        channel.setAddress("00:11:22:33:44:55");
        channel.write(REQUEST); // before open: dropped
        assertTrue(channel.open());
        channel.write(REQUEST);
        // Reads exactly the request's length from the socket's sink and compares it byte for byte.
        assertArrayEquals(REQUEST, readFully(socket.getOutputStreamSink(), REQUEST.length));
        socket.getInputStreamFeeder().write(ANSWER);
        assertArrayEquals(ANSWER, channel.read());
        channel.close();
        channel.destroy();
    }

    @Test
    public void otgUsbChannelOpensAndExchangesFrames() {
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // Endpoint 0x81 has the direction bit set, so it is IN; 0x01 is OUT. Both are bulk with
        // 64-byte packets.
        data.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 2, 0, 0, "maker", "terminal",
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        Context context = RuntimeEnvironment.getApplication();
        // The true argument grants permission for the device, so open can use it without a
        // permission request.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        OtgUsbChannel channel = OtgUsbChannel.getInstance();
        channel.init(context);
        channel.setUsbDevice(device);
        assertTrue(channel.open());
        channel.write(REQUEST);
        // Everything the channel wrote must equal the request exactly.
        assertArrayEquals(REQUEST, ShadowCdcConnection.sent.toByteArray());
        ShadowCdcConnection.toHost.add(ANSWER);
        assertArrayEquals(ANSWER, channel.read());
        channel.close();
    }

    /**
     * Loops until length bytes are in, since one InputStream.read may return fewer bytes than
     * asked for.
     */
    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        for (int n = 0; n < length; ) {
            n += in.read(bytes, n, length - n);
        }
        return bytes;
    }
}
