/*
 * Covers sndPay after a card read, plus the rewards and gasoline-product jobs, for the WALKER
 * device against the gateway from ReaderTestSupport. A sale starts off the main thread and
 * Example.finish waits for it. The read is then pushed into WalkerService.delegate, and when
 * yields the event each step produces. What sndPay does depends on what the sale kept and on its
 * argument: a merchant list, the card's plans, a DCC offer, pay-direct information, or the sale
 * itself. tearDown settles pending work and clears the rewards and PD settings some tests turn on.
 */
package com.telvinix.controller;

import static com.telvinix.controller.GatewayJobsTest.error;
import static com.telvinix.controller.GatewayJobsTest.sell;
import static com.telvinix.example.Example.BRANCH;
import static com.telvinix.example.Example.COMPANY;
import static com.telvinix.example.Example.PASSWORD;
import static com.telvinix.example.Example.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.integration.WalkerService;
import com.fenreren.creditCardValidator.MITCardInformation;
import com.telvinix.beans.BeanGasolineProduct;
import com.telvinix.beans.BeanMerchant;
import com.telvinix.beans.BeanPDPaymentInfo;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.beans.BeanRewardTransaction;
import com.telvinix.beans.BeanRewardsReport;
import com.telvinix.beans.BeanSodexoResponse;
import com.telvinix.beans.DccOption;
import com.telvinix.example.Example;
import com.telvinix.example.ExampleActivity.Event;
import com.telvinix.example.ReaderTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** sndPay after a card read (Walker reader's callback), and the rewards and Sodexo jobs, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentJobsTest extends ReaderTestSupport {

    @Before
    public void setUp() {
        controller = newController(PaymentDevice.WALKER);
    }

    @After
    public void tearDown() throws Exception {
        Example.settle();
        controller.setRewards(false, null);
        controller.setPD(null);
    }

    /** Starts a chip sale and hands the reader's read of that card to the SDK; the app is then asked to choose. */
    MITCardInformation chipRead(String pan, String yymm, String merchant) throws Exception {
        // The sale call returns before any card is read; the read is delivered as a separate
        // callback, so each step's event can be checked on its own.
        Example.finish(Example.offMain(() -> controller.sndEmvDirectSellWithAmount("250.00", COMPANY, BRANCH, USER, PASSWORD, "venta", merchant,
                "ref1", "32", "MEX", "MXN", "")));
        // true marks a chip read built from EMV tags, while swipe passes false with track text.
        Event read = when(() -> WalkerService.delegate.setIsFinishedCardResult(Example.chipTags(pan, yymm, "JUAN PEREZ"), true, Example.walker()));
        // Uses the event's text as the failure message, so a refusal shows what came back in its
        // place.
        assertEquals(read.toString(), "isFinishedCardReader", read.name);
        return (MITCardInformation) read.args[0];
    }

    /** A swipe sale: the SDK pays on the sale's merchant as soon as the tracks are read. */
    Event swipe(String amount, String pan, String yymm, String merchant) throws Exception {
        Example.finish(Example.offMain(() -> controller.sndMsrDirectSellWithAmount(amount, COMPANY, BRANCH, USER, PASSWORD, "venta", merchant,
                "ref2", "32", "MEX", "MXN", "")));
        if (!app.events.isEmpty())
            return Example.next(app, 1); // the sale was refused before the reader was asked
        // Builds both tracks with service code 101; for example, pan 5555555555554444 and yymm
        // 3001 give %B5555555555554444^PEREZ/JUAN^3001101?;5555555555554444=3001101?.
        String tracks = "%B" + pan + "^PEREZ/JUAN^" + yymm + "101?;" + pan + "=" + yymm + "101?";
        return when(() -> WalkerService.delegate.setIsFinishedCardResult(tracks, false, Example.walker()));
    }

    @Test
    public void chipSaleGetsTheMerchantListThenIsApprovedOnTheChosenMerchant() throws Exception {
        assertTrue(chipRead("4111111111111111", "3012", "").isCardChip());
        // With no merchant given to the sale, an empty argument makes sndPay return the merchant
        // list instead of paying.
        Event merchants = when(() -> controller.sndPay(""));
        assertEquals("didFinishTransactionWithMerchant", merchants.name);
        ArrayList<?> list = (ArrayList<?>) merchants.args[0];
        assertEquals(2, list.size());
        assertEquals("2222222", ((BeanMerchant) list.get(1)).getNumberMerchant());

        BeanResponseSell sale = sell(when(() -> controller.sndPay("1111111")), "approved");
        assertEquals("250.00", sale.getAmount());
        // The mask keeps the first six and last four digits.
        assertEquals("411111******1111", sale.getCc_number());
        String request = gateway.lastRequest("924");
        assertTrue(request.contains("<merchant>1111111</merchant><reference>REF1</reference>"));
        assertTrue(request.contains("<chip>1</chip>") && request.contains("<dcc_status>I</dcc_status>"));
    }

    @Test
    public void ticketSaleAfterACheckInSendsItsTravelDatesAndTheNextPlainSaleDoesNot() throws Exception {
        // A check-in passes room 101, and the request after it must carry that room.
        Example.finish(Example.offMain(() -> controller.sndEmvCheckInWithAmount("900.00", COMPANY, BRANCH, USER, PASSWORD, "hotel", "1111111",
                "ref3", "32", "MEX", "MXN", "101", "")));
        when(() -> WalkerService.delegate.setIsFinishedCardResult(Example.chipTags("4111111111111111", "3012", "JUAN"), true, Example.walker()));
        sell(when(() -> controller.sndPay("1111111")), "approved");
        assertTrue(gateway.lastRequest("924").contains("<room>101</room>"));

        // The extra arguments add a ticket number, departure and return dates and a code, which
        // must reach the request without the earlier room.
        Example.finish(Example.offMain(() -> controller.sndEmvDirectSellWithAmount("900.00", COMPANY, BRANCH, USER, PASSWORD, "venta", "1111111",
                "ref3", "32", "MEX", "MXN", "", "1390000000001", "15/01/2027", "22/01/2027", "AE")));
        when(() -> WalkerService.delegate.setIsFinishedCardResult(Example.chipTags("4111111111111111", "3012", "JUAN"), true, Example.walker()));
        sell(when(() -> controller.sndPay("1111111")), "approved");
        String ticket = gateway.lastRequest("924");
        assertTrue(ticket.contains("<fh_salida>15/01/2027</fh_salida><fh_retorno>22/01/2027</fh_retorno>") && !ticket.contains("<room>"));

        // A plain sale after the ticket sale must not carry agencia, so travel fields don't
        // outlive the sale they came with.
        Example.finish(Example.offMain(() -> controller.sndMsrDirectSellWithAmount("250.00", COMPANY, BRANCH, USER, PASSWORD, "venta", "1111111",
                "ref2", "32", "MEX", "MXN", "")));
        when(() -> WalkerService.delegate.setIsFinishedCardResult(Example.chipTags("4111111111111111", "3012", "JUAN"), true, Example.walker()));
        sell(when(() -> controller.sndPay("1111111")), "approved");
        assertFalse(gateway.lastRequest("924").contains("<agencia>"));
    }

    @Test
    public void chipReadAsksThePlansOfTheCard() throws Exception {
        chipRead("4111111111111111", "3012", "");
        // MIT_CONSULTA as the merchant asks for the card's plans; the list comes as the event's
        // second argument.
        Event plans = when(() -> controller.sndPay("MIT_CONSULTA"));
        assertEquals("didFinishTransactionWithMerchantPDC", plans.name);
        assertEquals(2, ((ArrayList<?>) plans.args[1]).size());
        assertEquals("", plans.args[3]);
    }

    @Test
    public void payDirectSaleOnAKnownReferenceGetsThePaymentInformation() throws Exception {
        // setPD("consulta") makes the next sale a lookup, so sndPay answers with the reference's
        // payment information instead of paying.
        controller.setPD("consulta");
        Example.finish(Example.offMain(() -> controller.sndEmvDirectSellWithAmount("350.00", COMPANY, BRANCH, USER, PASSWORD, "venta", "",
                "PD123456", "32", "MEX", "MXN", "")));
        when(() -> WalkerService.delegate.setIsFinishedCardResult(Example.chipTags("4111111111111111", "3012", "JUAN"), true, Example.walker()));
        Event info = when(() -> controller.sndPay(""));
        assertEquals("onReturnPDInformation", info.name);
        BeanPDPaymentInfo payment = (BeanPDPaymentInfo) info.args[1];
        assertEquals("PD123456/350.00", payment.getReference() + "/" + payment.getAmount());
    }

    @Test
    public void swipeSaleIsApprovedOrDeclinedByTheGateway() throws Exception {
        BeanResponseSell approved = sell(swipe("80.00", "5555555555554444", "3001", "1111111"), "approved");
        assertEquals("555555******4444", approved.getCc_number());
        String request = gateway.lastRequest("925");
        // Swipe sales go out under a different request key from chip sales, with chip 0 and the
        // full card number absent.
        assertTrue(request.contains("<chip>0</chip>") && !request.contains("5555555555554444"));

        assertEquals("Tarjeta invalida", sell(swipe("80.00", "5555555555554445", "3001", "1111111"), "denied").getDescription());
        // The amount ochenta fails validation before the reader is asked, so swipe returns the
        // queued E001 through its early branch.
        error(swipe("ochenta", "5555555555554444", "3001", "1111111"), "E001");
    }

    @Test
    public void foreignCardIsOfferedDccAndTheNextSaleStartsWithoutIt() throws Exception {
        chipRead("4012888888881881", "3012", "1111111");
        Event offer = when(() -> controller.sndPay("1111111"));
        assertEquals("didFinishTransactionWithDccOption", offer.name);
        DccOption local = (DccOption) offer.args[0], foreign = (DccOption) offer.args[1];
        assertEquals("250.00", local.getAmount());
        assertEquals("USD", foreign.getNbCurrencyCode());
        // The offer pairs the local 250.00 with 14.23 USD; sndPay("USD") then picks the foreign
        // currency.
        assertEquals("14.23", foreign.getAmount());

        sell(when(() -> controller.sndPay("USD")), "approved");
        assertTrue(gateway.lastRequest("924").contains("<dcc_status>1</dcc_status><dcc_amount>14.23</dcc_amount>"));

        chipRead("4111111111111111", "3012", "1111111");
        sell(when(() -> controller.sndPay("1111111")), "approved");
        // A domestic card read next is back to status I, so the DCC choice doesn't carry into the
        // next sale.
        assertTrue(gateway.lastRequest("924").contains("<dcc_status>I</dcc_status>"));
    }

    @Test
    public void rewardsSaleThenItsReprintReportAndCut() throws Exception {
        controller.setRewards(true, "redeem");
        chipRead("5270001234567899", "3012", "");
        Event sale = when(() -> controller.sndPay("MIT_CONSULTA"));
        assertEquals(sale.toString(), "didFinishRewardTransaction", sale.name);
        BeanRewardTransaction reward = (BeanRewardTransaction) sale.args[0];
        assertTrue(Double.parseDouble(reward.getSaldo()) < 25000);
        String folio = reward.getFolio();

        Event reprint = when(() -> controller.sndReprintSantanderRewardsVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, folio, "MEX"));
        assertEquals(folio, ((BeanRewardTransaction) reprint.args[0]).getFolio());
        // Folio 1 isn't a rewards folio, so the reprint fails with R05.
        error(when(() -> controller.sndReprintSantanderRewardsVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, "1", "MEX")), "R05");

        Event report = when(() -> controller.sndRewardsReportWithUserCompany(USER, COMPANY));
        assertEquals("didFinishRewardsReport", report.name);
        assertTrue(((BeanRewardsReport) report.args[0]).getReport().contains(folio));
        // An unknown user gets the Error Report id, with the description checked.
        assertEquals("Usuario no encontrado", error(when(() -> controller.sndRewardsReportWithUserCompany("nadie", COMPANY)), "Error Report")
                .getDescripcion());

        Event cut = when(() -> controller.sndCorteRewards(USER, PASSWORD, COMPANY, BRANCH, "1"));
        assertTrue(((BeanRewardsReport) cut.args[0]).getReport().startsWith("<html>"));
        // A wrong password on the cut fails with R02.
        error(when(() -> controller.sndCorteRewards(USER, "otra", COMPANY, BRANCH, "1")), "R02");
    }

    @Test
    public void sodexoSaleThenItsReprintAndTheUsersReport() throws Exception {
        BeanGasolineProduct product = new BeanGasolineProduct();
        product.setPin("1234");
        product.setVehiclePlate("ABC1234");
        product.setOdometer("12000");
        product.setProduct("MAGNA");
        // sell mode with the product data makes the next swipe, with MIT_CONSULTA as its merchant,
        // end in didFinishSodexoTransaction.
        controller.setSodexo("sell", product);
        Event sale = swipe("400.00", "6060601234567898", "3012", "MIT_CONSULTA");
        assertEquals(sale.toString(), "didFinishSodexoTransaction", sale.name);
        String folio = ((BeanSodexoResponse) sale.args[0]).getFolio();

        // Switching to voucher mode lets the reprint call return the earlier folio.
        controller.setSodexo("voucher", null);
        Event reprint = when(() -> controller.sndReprintVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, folio, "MEX"));
        assertEquals(folio, ((BeanSodexoResponse) reprint.args[0]).getFolio());

        Event report = when(() -> controller.sndSodexoReport(USER, PASSWORD));
        assertEquals("didFinishSodexoTransaction", report.name);
        BeanSodexoResponse totals = (BeanSodexoResponse) report.args[0];
        // The report counts at least the sale made above, so its transaction count isn't 0 and its
        // text contains that folio.
        assertFalse(totals.getTransacciones().equals("0"));
        assertTrue(totals.getReporte().contains(folio));
        error(when(() -> controller.sndSodexoReport(USER, "otra")), "S02");
    }
}
