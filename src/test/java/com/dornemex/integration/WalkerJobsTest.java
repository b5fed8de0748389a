/*
 * Runs sales and reader commands for PaymentDevice.WALKER under Robolectric. The SDK starts
 * WalkerService, each test runs that started service itself through runStartedService, and only
 * then does the service read the card set on the static WalkerService.card. Chip sales take a
 * second step: once isFinishedCardReader arrives, sndPay sends the payment, while swipe sales go
 * straight to setResult. The tests cover approvals, a decline, a DCC choice that leads to a second
 * read, device info and card number, three ways of stopping the service, and a card refusal after
 * approval that cancels the approved sale.
 */
package com.dornemex.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ReaderTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ReaderCard;

@RunWith(RobolectricTestRunner.class)
public class WalkerJobsTest extends ReaderTestSupport {

    @Before
    public void setUp() {
        controller = newController(PaymentDevice.WALKER);
        // Default card for every test, with the chip flag true; tests that need another card
        // replace it before starting the sale.
        WalkerService.card = new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", true);
    }

    /** Runs the WalkerService that the SDK started, as the host would. */
    private void runStartedService() {
        // Takes the next start-service intent Robolectric recorded, so a test fails here if the
        // SDK started nothing or started something other than WalkerService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("WalkerService started", intent);
        assertEquals(WalkerService.class.getName(), intent.getComponent().getClassName());
        // create and startCommand do what the system would do for the started service; without
        // this step the card is never read.
        Robolectric.buildService(WalkerService.class, intent).create().startCommand(0, 0);
    }

    private void assertWalkerServiceStopped() {
        Intent intent = shadowOf(app).getNextStoppedService();
        assertNotNull("WalkerService stopped", intent);
        assertEquals(WalkerService.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Both branches use the same 150.50 MXN arguments; only the chip branch waits for
     * isFinishedCardReader and answers it with sndPay before the result can come.
     */
    private BeanResponseSell sell(boolean chip) throws Exception {
        if (chip)
            controller.sndEmvDirectSellWithAmount("150.50", "1234", "001", "demo", "demo123", "T1", "1111111", "REF1", "1", "MEX", "MXN", "");
        else
            controller.sndMsrDirectSellWithAmount("150.50", "1234", "001", "demo", "demo123", "T1", "1111111", "REF1", "1", "MEX", "MXN", "");
        runStartedService();
        if (chip) {
            assertNotNull(app.next("isFinishedCardReader", 5));
            controller.sndPay("1111111");
        }
        ExampleActivity.Event result = app.next("setResult", 10);
        assertNotNull("setResult", result);
        return (BeanResponseSell) result.args[0];
    }

    @Test
    public void chipSaleIsApproved() throws Exception {
        assertEquals("approved", sell(true).getResponse());
        assertEquals("1", tag(gateway.lastRequest("924"), "chip"));
        // A null from a one-second wait shows the chip sale produced one setResult and no second
        // one.
        assertNull(app.next("setResult", 1));
    }

    @Test
    public void swipeSaleIsApproved() throws Exception {
        WalkerService.card = new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", false);

        assertEquals("approved", sell(false).getResponse());
        assertNotNull(gateway.lastRequest("925"));
    }

    @Test
    public void declinedChipSaleIsOnlyReportedAsDeclined() throws Exception {
        // This PAN differs from the default only in its last digit, and the gateway answers denied
        // for it.
        WalkerService.card = new ReaderCard("4111111111111112", "GOMEZ/ANA", "2712", true);

        assertEquals("denied", sell(true).getResponse());
        assertNull(app.next("setResult", 1));
    }

    @Test
    public void dccChosenInPesosIsReadAgainForThePesoAmount() throws Exception {
        // With this PAN, the payment ends in didFinishTransactionWithDccOption rather than a
        // result, so the app must choose a currency.
        WalkerService.card = new ReaderCard("4012888888881881", "GOMEZ/ANA", "2712", true);
        controller.sndEmvDirectSellWithAmount("125.00", "1234", "001", "demo", "demo123", "T1", "1111111", "REF1", "1", "MEX", "MXN", "");
        runStartedService();
        assertNotNull(app.next("isFinishedCardReader", 5));
        controller.sndPay("1111111");
        assertNotNull(app.next("didFinishTransactionWithDccOption", 10));

        // Answering with MXN chooses pesos; the result comes only after the service started again
        // is run.
        controller.sndPay("MXN");
        runStartedService(); // the firmware 8.4 Walker reads the card again, for the option chosen

        assertEquals("approved", ((BeanResponseSell) app.next("setResult", 10).args[0]).getResponse());
        String request = gateway.lastRequest("924");
        // The 924 request must carry dcc_status 0 with the peso amount, and its EMV tags must hold
        // tag 9F02 with length 06 and the amount in cents over 12 digits: 125.00 gives
        // 000000012500.
        assertEquals("0/125.00", tag(request, "dcc_status") + "/" + tag(request, "amount"));
        assertTrue(tag(request, "tags").contains("9F0206000000012500"));
    }

    /** A sale while no card is in the reader: the reader waits for one. */
    private void startSaleWithoutCard() throws Exception {
        // No card means the reader prompts and waits, which gives the cancel tests a read that is
        // still in progress.
        WalkerService.card = null;
        controller.sndEmvDirectSellWithAmount("150.50", "1234", "001", "demo", "demo123", "T1", "1111111", "REF1", "1", "MEX", "MXN", "");
        runStartedService();
        assertEquals("Inserte o deslice la tarjeta", app.next("onRequestTextInfo", 5).args[0]);
    }

    @Test
    public void getDeviceInfoReportsTheUidAndBattery() throws Exception {
        controller.getDeviceInfo();
        runStartedService();

        assertEquals("WLK0000000000001", app.next("onReturnWalkerUid", 5).args[0]);
        assertEquals("85", app.next("getWalkerBatteryLevel", 5).args[0]);
    }

    @Test
    public void getEmvCardNumberReportsThePan() throws Exception {
        // No runStartedService here: the card number comes back without the test running the
        // service.
        controller.getEmvCardNumber();

        assertEquals("4111111111111111", app.next("onReturnCardNumber", 5).args[0]);
    }

    @Test
    public void cancelWalkerReaderStopsTheReader() throws Exception {
        startSaleWithoutCard();

        controller.cancelWalkerReader();

        assertWalkerServiceStopped();
    }

    @Test
    public void cancelWalkerTransactionStopsTheTransaction() throws Exception {
        startSaleWithoutCard();

        controller.cancelWalkerTransaction();

        assertWalkerServiceStopped();
    }

    @Test
    public void stopServiceStopsTheWalkerService() {
        // No sale is started first, so this checks that stopService stops WalkerService even when
        // the reader is idle.
        controller.stopService();

        assertWalkerServiceStopped();
    }

    @Test
    public void chipDeclinedByTheCardAfterApprovalCancelsTheApprovedSale() throws Exception {
        BeanResponseSell sale = sell(true);
        assertEquals("approved", sale.getResponse());
        String saleRequest = gateway.lastRequest("924");

        WalkerService.delegate.setConfirmEMVProccess("Declined"); // the card refuses the issuer's answer

        // The terminal's refusal reaches the app as an MitError, and the 923 request is looked up
        // only after it arrives.
        com.fenreren.error.MitError error = (com.fenreren.error.MitError) app.next("setMitError", 10).args[0];
        assertEquals("Transacci\u00f3n Declinada por la Terminal", error.getDescripcion());
        String reversal = gateway.lastRequest("923");
        assertNotNull("the approved sale is cancelled", reversal);
        assertTrue(reversal.contains("<VMCAMEXMCANCELACION>"));
        // The cancellation names the approved sale by its folio, sent as no_operacion.
        assertEquals(sale.getFoliocpagos(), tag(reversal, "no_operacion"));
        // Reference equality shows the last 924 request is still the very string captured after
        // the sale, so no new 924 request was sent.
        assertTrue("no second sale", saleRequest == gateway.lastRequest("924"));
    }
}
