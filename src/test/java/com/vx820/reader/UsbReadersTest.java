package com.vx820.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.reader.IPP320Service;
import com.fenreren.error.MitError;
import com.fenreren.protocolomit.Communication.USBPortService;
import com.fenreren.protocolomit.Communication.USBPortServicePP320;
import com.telvinix.controller.MitController;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.UsbFlow;
import com.telvinix.standin.mit.MitReaderDevice;
import com.telvinix.standin.mit.ShadowMitUsbDeviceConnection;
import com.telvinix.standin.mit.ShadowMitUsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** VX820 and IPP320 over USB, through MitController, against the USB reader stand-ins. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = {ShadowMitUsbManager.class, ShadowMitUsbDeviceConnection.class})
public class UsbReadersTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> readers() {
        return Arrays.asList(new Object[] {PaymentDevice.VX820}, new Object[] {PaymentDevice.IPP320});
    }

    private final PaymentDevice reader;
    private ExampleActivity app;
    private MitController controller;
    private MitReaderDevice device;
    private ServerSocket gateway;

    public UsbReadersTest(PaymentDevice reader) {
        this.reader = reader;
    }

    @Before
    public void plugInAndConnect() throws Exception {
        // the SDK keeps its reader state in statics, which outlive a test
        ReflectionHelpers.setStaticField(USBPortService.class, "instance", null);
        ReflectionHelpers.setStaticField(USBPortServicePP320.class, "instance", null);
        for (Class<?> service : new Class<?>[] {VX820Service.class, IPP320Service.class}) {
            ReflectionHelpers.setStaticField(service, "isStarted", false);
            ReflectionHelpers.setStaticField(service, "isFinished", false);
        }
        gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        device = UsbFlow.attach(reader, app.getApplication());
        controller = new MitController(app);
        controller.setURL("http://127.0.0.1:" + gateway.getLocalPort());
        controller.setDevice(reader);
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
        device.errorCode = "10";
        UsbFlow.sell(controller, "150.00", true);
        MitError error = (MitError) UsbFlow.await(app, "setMitError").args[0];
        assertEquals("Operaci\u00f3n cancelada", error.getDescripcion());
        assertEquals(150.0, Double.parseDouble(MitReaderDevice.field(device.lastCommand("71"), 'D')), 0);
    }

    @Test
    public void disconnectReleasesTheLinkAndReconnectIdentifiesOnce() throws Exception {
        controller.deviceDissconect();
        UsbFlow.pump();
        controller.deviceConnect();
        assertNotNull(UsbFlow.await(app, "setResultText"));
        for (int i = 0; i < 10; i++) {
            UsbFlow.pump();
        }
        assertEquals(Arrays.asList("C56AABOUT", "C56AABOUT"), device.commands());
    }
}
