/*
 * Before each test, the VX600 is paired through UsbFlow.attach and a VX600 controller in chip mode
 * is built on the gateway. The connect must then report Conectado. After each test, every service
 * UsbFlow started is destroyed. Sales run through sale(), which waits for the card read and then
 * the result. Only after that does the test inspect the reader's commands, the gateway's request
 * or the service state.
 */
package com.vx600.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenreren.error.MitError;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ReaderTestSupport;
import com.telvinix.example.UsbFlow;
import com.telvinix.standin.mit.MitReaderDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** VX600 over Bluetooth, through MitController, against the Bluetooth reader and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VX600ReaderTest extends ReaderTestSupport {

    private MitReaderDevice device;

    @Before
    public void pairAndConnect() throws Exception {
        // Returns the device core whose commands, flags and card fields the tests read and set.
        device = UsbFlow.attach(PaymentDevice.VX600, app.getApplication());
        controller = newController(PaymentDevice.VX600);
        controller.setPaymentMode("chip");
        controller.deviceConnect();
        assertEquals("Conectado", UsbFlow.await(app, "setResultText").args[0]);
    }

    @After
    public void stop() {
        UsbFlow.stopServices();
    }

    private BeanResponseSell sale(boolean chip) throws Exception {
        // Set before the sale starts so the reader answers the read as chip or swipe.
        device.chip = chip;
        controller.setPaymentMode(chip ? "chip" : "swipe");
        UsbFlow.sell(controller, "150.00", chip);
        UsbFlow.await(app, "isFinishedCardReader");
        UsbFlow.pay(controller);
        return (BeanResponseSell) UsbFlow.await(app, "setResult").args[0];
    }

    /** The SDK stops the reader from the worker that ran sndPay, after the result. */
    private static boolean serviceStops() throws InterruptedException {
        // Waits at most 200 turns. The service is stopped from the sndPay worker after the result,
        // so it may still be running when setResult arrives.
        UsbFlow.pumpWhile(() -> UsbFlow.isRunning(VX600Service.class));
        return !UsbFlow.isRunning(VX600Service.class);
    }

    @Test
    public void connectIdentifiesTheReader() {
        // Connect sends only the identify command; nothing more reaches the reader until a sale.
        assertEquals(Arrays.asList("C56AABOUT"), device.commands());
    }

    @Test
    public void chipSaleIsApprovedOnceTheReaderTakesTheCompletion() throws Exception {
        assertEquals("approved", sale(true).getResponse());
        assertEquals("00", MitReaderDevice.field(device.lastCommand("71"), 'A'));
        assertEquals("Retire tarjeta", UsbFlow.displayAfterTheResult(device));
    }

    @Test
    public void declinedChipSaleStopsTheReader() throws Exception {
        // A card number the gateway declines, so the result is denied.
        device.pan = "4111111111111112";
        assertEquals("denied", sale(true).getResponse());
        assertTrue(serviceStops());
    }

    @Test
    public void swipeSaleGoesToTheGatewayAndStopsTheReader() throws Exception {
        assertEquals("approved", sale(false).getResponse());
        assertTrue(gateway.lastRequest("923").contains("<chip>0</chip>"));
        assertTrue(serviceStops());
    }

    @Test
    public void errorFrameFromTheReaderReachesSetMitError() throws Exception {
        // Reader error code 15 must surface with the description Tarjeta vencida.
        device.errorCode = "15";
        UsbFlow.sell(controller, "150.00", true);
        MitError error = (MitError) UsbFlow.await(app, "setMitError").args[0];
        assertEquals("Tarjeta vencida", error.getDescripcion());
    }

    @Test
    public void disconnectStopsTheServiceAndClosesTheLink() throws Exception {
        controller.deviceDissconect();
        assertTrue(serviceStops());
        assertEquals("Desconectado", UsbFlow.await(app, "setResultText").args[0]);
    }
}
