/*
 * Every test runs twice, once per USB reader model, with the shadow USB manager and connection
 * installed. Before each test, the SDK's static singletons and service flags are reset, the reader
 * is plugged in and connected, and Conectado must arrive. After each test, the services UsbFlow
 * runs are destroyed. Tests drive sales through sale(), which also checks the card read's chip
 * flag. They then read back what the reader received, what the gateway got and which services
 * still run. This includes after unplugging the reader or another device, and after a reconnect.
 */
package com.vx820.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnolix.reader.IPP320Service;
import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.error.MitError;
import com.fenreren.protocolomit.Communication.USBPortService;
import com.fenreren.protocolomit.Communication.USBPortServicePP320;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ReaderTestSupport;
import com.telvinix.example.UsbFlow;
import com.telvinix.standin.mit.MitReaderDevice;
import com.telvinix.standin.mit.MitUsbReader;
import com.telvinix.standin.mit.ShadowMitUsbDeviceConnection;
import com.telvinix.standin.mit.ShadowMitUsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** VX820 and IPP320 over USB, through MitController, against the USB reader and gateway stand-ins. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = {ShadowMitUsbManager.class, ShadowMitUsbDeviceConnection.class})
public class UsbReadersTest extends ReaderTestSupport {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> readers() {
        // Each array is the argument list for one constructor call; the name pattern labels the
        // runs VX820 and IPP320.
        return Arrays.asList(new Object[] {PaymentDevice.VX820}, new Object[] {PaymentDevice.IPP320});
    }

    private final PaymentDevice reader;
    private MitUsbReader usb;
    private MitReaderDevice device;

    public UsbReadersTest(PaymentDevice reader) {
        this.reader = reader;
    }

    @Before
    public void plugInAndConnect() throws Exception {
        // the SDK keeps its reader state in statics, which outlive a test
        ReflectionHelpers.setStaticField(USBPortService.class, "instance", null);
        ReflectionHelpers.setStaticField(USBPortServicePP320.class, "instance", null);
        // Both service classes are reset whichever model runs, since the other model's run may
        // have set their flags.
        for (Class<?> service : new Class<?>[] {VX820Service.class, IPP320Service.class}) {
            ReflectionHelpers.setStaticField(service, "isStarted", false);
            ReflectionHelpers.setStaticField(service, "isFinished", false);
        }
        // Each model gets its own serial. The returned handle is kept so tests can unplug it.
        usb = reader == PaymentDevice.VX820 ? MitUsbReader.vx820("820-123456789") : MitUsbReader.ipp320("320-987654321");
        device = usb.attach(app).device;
        controller = newController(reader);
        controller.deviceConnect();
        assertEquals("Conectado", UsbFlow.await(app, "setResultText").args[0]);
    }

    @After
    public void stop() {
        UsbFlow.stopServices();
    }

    private BeanResponseSell sale(boolean chip) throws Exception {
        device.chip = chip;
        UsbFlow.sell(controller, "150.00", chip);
        MITCardInformation card = (MITCardInformation) UsbFlow.await(app, "isFinishedCardReader").args[0];
        // The card read must report the same chip flag the reader was set to.
        assertEquals(chip, card.isCardChip());
        UsbFlow.pay(controller);
        return (BeanResponseSell) UsbFlow.await(app, "setResult").args[0];
    }

    @Test
    public void connectIdentifiesTheReader() {
        assertEquals(Arrays.asList("C56AABOUT"), device.commands());
    }

    @Test
    public void chipSaleIsApprovedOnceTheReaderTakesTheCompletion() throws Exception {
        assertEquals("approved", sale(true).getResponse());
        assertNull("the result waits for the reader's answer to the completion", device.nextReply());

        // commands() keeps every command in order, with index 0 being the identify sent on
        // connect. The amount is read from field D of the command at index 2.
        String start = device.commands().get(2), completion = device.lastCommand("71");
        // The amount is parsed as a number, so both 150.00 and 150 pass.
        assertEquals(150.0, Double.parseDouble(MitReaderDevice.field(start, 'D')), 0);
        assertEquals("00", MitReaderDevice.field(completion, 'A'));
        assertEquals(16, MitReaderDevice.field(completion, 'H').length()); // ARPC from the gateway
        // Twenty turns run 2 s of main-looper time, giving any late second result the chance to be
        // queued.
        for (int i = 0; i < 20; i++) {
            UsbFlow.pump();
        }
        // app.events still holds whatever arrived after the awaited setResult, since await stops
        // polling at the match.
        for (ExampleActivity.Event event : app.events) {
            assertNotEquals("one result only", "setResult", event.name);
        }
    }

    @Test
    public void declinedChipSaleAsksToRemoveTheCard() throws Exception {
        // A card number the gateway declines, so the result is denied.
        device.pan = "4111111111111112";
        assertEquals("denied", sale(true).getResponse());
        assertEquals("FAVOR RETIRAR TARJETA", UsbFlow.displayAfterTheResult(device));
        // field returns null here: the completion sent after a decline carries no field K.
        assertNull(MitReaderDevice.field(device.lastCommand("71"), 'K'));
    }

    @Test
    public void swipeSaleGoesToTheGatewayAndTheReaderIsReleased() throws Exception {
        assertEquals("approved", sale(false).getResponse());
        String request = gateway.lastRequest("923");
        // A swipe sale must reach the gateway marked as non-chip with crypto 4.
        assertTrue(request.contains("<chip>0</chip>") && request.contains("<crypto>4</crypto>"));
        assertEquals("FAVOR RETIRAR TARJETA", UsbFlow.displayAfterTheResult(device));
    }

    @Test
    public void errorFrameAndUnplugReachSetMitError() throws Exception {
        // Reader error code 10 must surface as Operación cancelada.
        device.errorCode = "10";
        UsbFlow.sell(controller, "150.00", true);
        MitError error = (MitError) UsbFlow.await(app, "setMitError").args[0];
        assertEquals("Operaci\u00f3n cancelada", error.getDescripcion());

        // Unplugging produces a second error, and within one pump the model's service must be
        // gone.
        usb.detach(app);
        error = (MitError) UsbFlow.await(app, "setMitError").args[0];
        assertEquals("No hay dispositivos conectados", error.getDescripcion());
        UsbFlow.pump();
        assertFalse(UsbFlow.isRunning(reader == PaymentDevice.VX820 ? VX820Service.class : IPP320Service.class));
    }

    @Test
    public void aCommandSentRightAfterTheUnplugIsDropped() throws Exception {
        usb.detach(app);
        shadowOf(Looper.getMainLooper()).idle(); // the unplug is seen; the service is not stopped yet
        // The command goes straight to the port singleton of the unplugged model, bypassing the
        // controller.
        if (reader == PaymentDevice.VX820)
            USBPortService.getInstance().sndCommand50("FAVOR RETIRAR TARJETA");
        else
            USBPortServicePP320.getInstance().sndCommand50("FAVOR RETIRAR TARJETA");
        // Only the connect's identify was received, so the display command never reached the
        // reader.
        assertEquals(Arrays.asList("C56AABOUT"), device.commands());
    }

    @Test
    public void anotherUsbDevicePluggedInAndOutLeavesTheReaderConnected() throws Exception {
        // The other model, with its own serial, so it is a different USB device from the connected
        // reader.
        MitUsbReader other = reader == PaymentDevice.VX820 ? MitUsbReader.ipp320("320-000000001") : MitUsbReader.vx820("820-000000001");
        other.attach(app);
        // The attach broadcast is sent explicitly, naming the other device.
        app.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, other.usbDevice));
        other.detach(app);
        // Ten turns, 1 s of looper time, for the attach and detach to be handled.
        for (int i = 0; i < 10; i++) {
            UsbFlow.pump();
        }
        for (ExampleActivity.Event event : app.events) {
            assertNotEquals("no error for another device", "setMitError", event.name);
        }
        // The connected reader's service must still run, and a full sale must still go through.
        assertTrue(UsbFlow.isRunning(reader == PaymentDevice.VX820 ? VX820Service.class : IPP320Service.class));
        assertEquals("approved", sale(true).getResponse());
    }

    @Test
    public void disconnectAndStopServiceEndTheServiceAndAReconnectIdentifiesOnce() throws Exception {
        Class<?> service = reader == PaymentDevice.VX820 ? VX820Service.class : IPP320Service.class;
        controller.deviceDissconect();
        // One pump runs the recorded stop, which destroys the service UsbFlow was running.
        UsbFlow.pump();
        assertFalse(UsbFlow.isRunning(service));
        controller.deviceConnect();
        assertEquals("Conectado", UsbFlow.await(app, "setResultText").args[0]);
        for (int i = 0; i < 10; i++) {
            UsbFlow.pump();
        }
        // Each connect sends exactly one identify, so two connects give two.
        assertEquals(Arrays.asList("C56AABOUT", "C56AABOUT"), device.commands());
        // await took the reconnect's Conectado, so any second one left in the queue fails here.
        for (ExampleActivity.Event event : app.events) {
            assertNotEquals("Conectado once, when the reader answers", "setResultText", event.name);
        }
        // stopService must likewise leave no service running after one pump.
        controller.stopService();
        UsbFlow.pump();
        assertFalse(UsbFlow.isRunning(service));
    }
}
