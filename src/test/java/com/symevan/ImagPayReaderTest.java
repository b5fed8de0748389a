/*
 * Runs the IMAG_PAY audio-jack sale through MitController inside a Robolectric ExampleActivity,
 * with ShadowReaderAudioTrack installed and StandInSwipeReader answering in place of the hardware.
 * startSale selects the device, grants the audio and location permissions and starts a swipe sale.
 * It then builds SymeVanSwipeService from the Intent the activity recorded. Tests plug a reader in
 * and wait on the activity's event queue through await. The gateway field is static and started
 * only once, so every test shares one GatewayServer, while each test builds a new controller
 * pointed at it.
 */
package com.symevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.error.MitError;
import com.telvinix.controller.MitController;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import com.telvinix.beans.BeanResponseSell;
import com.telvinix.example.Example;
import com.telvinix.gateway.GatewayServer;

import java.util.concurrent.TimeUnit;

/** The IMAG_PAY audio-jack reader's jobs, with the project's SwipeHandler and service over a stand-in reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReaderAudioTrack.class)
public class ImagPayReaderTest {
    /**
     * Track 1 and track 2 of one card. The expiry 3012 is read as year 30 and month 12, and the
     * holder name PEREZ/JUAN comes from track 1.
     */
    private static final String SWIPE = "B4111111111111111^PEREZ/JUAN^3012101000000000000000?;4111111111111111=30121010000000000?";

    private ExampleActivity app;
    private MitController controller;
    /**
     * Static, so the server started by the first test keeps running for the rest of the class.
     */
    private static GatewayServer gateway;
    private ServiceController<SymeVanSwipeService> service;

    @Before
    public void setUp() throws Exception {
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        if (gateway == null) {
            gateway = GatewayServer.start();
        }
        controller = new MitController(app);
        controller.setURL(gateway.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Unplugs after every test, so a reader plugged in by one test can't answer in the next.
        StandInSwipeReader.unplug();
        // Stays null when startSale fails before it builds the service.
        if (service != null) {
            service.destroy();
        }
    }

    private void startSale() {
        controller.setDevice(PaymentDevice.IMAG_PAY);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Starting the sale makes the controller start SymeVanSwipeService; Robolectric records
        // that Intent without running the service.
        controller.sndMsrDirectSellWithAmount("150.00", Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD, "venta", "1111111", "REF1", "32", "MEX",
                "MXN", "");
        Intent started;
        // Drains recorded service Intents until it reaches the swipe service's Intent. The empty
        // body is intended, since the condition does all the work.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !SymeVanSwipeService.class.getName().equals(started.getComponent().getClassName())) {
        }
        assertNotNull("SymeVanSwipeService started", started);
        // Builds the service from the recorded Intent and runs its create and startCommand steps
        // by hand.
        service = Robolectric.buildService(SymeVanSwipeService.class, started).create().startCommand(0, 0);
    }

    /** Runs the main looper until the callback of that name comes. */
    private ExampleActivity.Event await(String name, int seconds) throws InterruptedException {
        // A wall-clock deadline; each pass idles the main looper so posted callbacks run, then
        // waits up to 50 ms for an event.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ExampleActivity.Event event = app.events.poll(50, TimeUnit.MILLISECONDS);
            // Events with other names are polled and discarded, so a later await can't see them.
            if (event != null && event.name.equals(name)) {
                return event;
            }
        }
        // Returns null on timeout, which tests use with assertNull to show an event never came.
        return null;
    }

    /** The service stops itself on the reader's thread, just after it reports. */
    private void assertStoppedItself() throws InterruptedException {
        // Waits up to 100 × 20 ms, about 2 s, because stopSelf runs on the reader's thread after
        // the callback.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++)
            Thread.sleep(20);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private String awaitError(int seconds) throws InterruptedException {
        ExampleActivity.Event event = await("setMitError", seconds);
        assertNotNull("setMitError", event);
        return ((MitError) event.args[0]).getId();
    }

    @Test
    public void swipeSaleReadsTheCardAndPreparesTheBandaPayment() throws Exception {
        controller.setDevice(PaymentDevice.IMAG_PAY);
        // Selecting IMAG_PAY before RECORD_AUDIO is granted starts a permission activity with
        // actionPermission set to audio; startSale grants the permission afterwards.
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals("audio", permission.getStringExtra("actionPermission"));

        startSale();
        StandInSwipeReader reader = StandInSwipeReader.plugIn(app);
        assertNotNull(await("onRequestTextInfo", 40));
        // Waits until the service has sent VERSION, so the firmware version asserted below has
        // been read before the card goes through.
        for (int i = 0; i < 100 && !reader.commands.contains(CipherCode.VERSION); i++) {
            Thread.sleep(20); // the card is swiped a moment after the prompt
        }
        reader.swipe(SWIPE);

        ExampleActivity.Event read = await("isFinishedCardReader", 20);
        assertNotNull("isFinishedCardReader", read);
        MITCardInformation card = (MITCardInformation) read.args[0];
        assertEquals("4***********1111", card.getCardMask());
        assertEquals("PEREZ/JUAN", card.getCardHolderName());
        assertEquals("12", card.getCardExpiredMonth());
        assertEquals("30", card.getCardExpiredYear());
        assertEquals("visa", card.getCardTradeMark());
        assertEquals(SWIPE, MitControllerHelper.myBeanRequestPago.getTracks());
        assertEquals("201905012345", MitControllerHelper.myInfoDevice.getUid());
        assertEquals(reader.version, MitControllerHelper.myInfoDevice.getFirmware_version());
        assertStoppedItself();

        // sndPay runs off the main thread, while await keeps idling the main looper that delivers
        // its callbacks.
        Example.offMain(() -> controller.sndPay("1111111"));
        ExampleActivity.Event paid = await("setResult", 20);
        assertNotNull("setResult", paid);
        assertEquals("150.00", ((BeanResponseSell) paid.args[0]).getAmount());
        assertEquals("approved", ((BeanResponseSell) paid.args[0]).getResponse());
    }

    @Test
    public void chipCardSwipedIsRefused() throws Exception {
        startSale();
        StandInSwipeReader reader = StandInSwipeReader.plugIn(app);
        assertNotNull(await("onRequestTextInfo", 40));
        // Changing the service code after the track-2 expiry from 101 to 201 marks a chip card,
        // which a swipe sale must refuse with MIT_E009.
        reader.swipe(SWIPE.replace("=3012101", "=3012201"));

        assertEquals("MIT_E009", awaitError(20));
        assertStoppedItself();
    }

    @Test
    public void lowBatteryIsRefusedWithoutPromptingForTheCard() throws Exception {
        startSale();
        StandInSwipeReader reader = StandInSwipeReader.plugIn(app);
        reader.batteryLevel = 2; // 2 of 12: 17%

        assertEquals("MIT_E034", awaitError(40));
        // A 1 s wait with no card prompt shows the battery check ended the sale before the reader
        // was asked to read.
        assertNull(await("onRequestTextInfo", 1));
        assertStoppedItself();
    }

    @Test
    public void noReaderInTheJackEndsWithE012() throws Exception {
        startSale();
        StandInSwipeReader.plugInHeadset(app);

        // A headset in the jack answers nothing, and the long wait covers however long the service
        // takes before it reports.
        assertEquals("MIT_E012", awaitError(90));
    }

    @Test
    public void cancelWalkerReaderStopsTheService() throws Exception {
        startSale();
        controller.cancelWalkerReader();

        // The controller's cancel shows up as a recorded stop of the swipe service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SymeVanSwipeService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void serialNumberWithoutPaddingStillReadsTheCard() throws Exception {
        startSale();
        StandInSwipeReader reader = StandInSwipeReader.plugIn(app);
        reader.serialNumber = "2019050123456789"; // all 8 bytes used: no 'f' padding
        assertNotNull(await("onRequestTextInfo", 40));
        for (int i = 0; i < 100 && !reader.commands.contains(CipherCode.VERSION); i++) {
            Thread.sleep(20);
        }
        reader.swipe(SWIPE);
        assertNotNull("isFinishedCardReader", await("isFinishedCardReader", 20));
        // All 16 digits are kept as the UID, with nothing cut away.
        assertEquals("2019050123456789", MitControllerHelper.myInfoDevice.getUid());
    }
}
