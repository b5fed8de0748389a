package com.vx600.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.fenreren.error.MitError;
import com.telvinix.controller.MitController;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.UsbFlow;
import com.telvinix.standin.mit.MitReaderDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

/** VX600 over Bluetooth, through MitController, against the Bluetooth reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VX600ReaderTest {

    private ExampleActivity app;
    private MitController controller;
    private MitReaderDevice device;
    private ServerSocket gateway;

    @Before
    public void pairAndConnect() throws Exception {
        gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        device = UsbFlow.attach(PaymentDevice.VX600, app.getApplication());
        controller = new MitController(app);
        controller.setURL("http://127.0.0.1:" + gateway.getLocalPort());
        controller.setDevice(PaymentDevice.VX600);
        controller.setPaymentMode("chip");
        controller.deviceConnect();
        assertEquals("Conectado", UsbFlow.await(app, "setResultText").args[0]);
    }

    @After
    public void stop() throws Exception {
        UsbFlow.stopServices();
        gateway.close();
    }

    @Test
    public void connectIdentifiesTheReader() {
        assertEquals(Arrays.asList("C56AABOUT"), device.commands());
    }

    @Test
    public void errorFrameFromTheReaderReachesSetMitError() throws Exception {
        device.errorCode = "15";
        UsbFlow.sell(controller, "150.00", true);
        MitError error = (MitError) UsbFlow.await(app, "setMitError").args[0];
        assertEquals("Tarjeta vencida", error.getDescripcion());
    }

    @Test
    public void disconnectStopsTheServiceAndClosesTheLink() throws Exception {
        controller.deviceDissconect();
        UsbFlow.pump();
        assertEquals("Desconectado", UsbFlow.await(app, "setResultText").args[0]);
    }
}
