/*
 * Exercises MitController's jobs that need no card reader against the gateway from
 * ReaderTestSupport. These cover mail-order sales, reprint, cancel, reauthorization, checkout with
 * DCC, merchant plans, e-mail, signature, bill, SMS, transaction lookups, PNR and pay-direct
 * references. Each job starts through when, and its Event is checked by name and arguments; sell
 * and error are static, so CardPaymentJobsTest reuses them. gateway.lastRequest returns the last
 * body the server got under a key, so tests can check what was sent. closedPort and an inline
 * HttpServer provide two failing gateways: one with nothing listening, and one whose reply can't
 * be parsed.
 */
package com.telvinix.controller;

import static com.telvinix.example.Example.COMPANY;
import static com.telvinix.example.Example.BRANCH;
import static com.telvinix.example.Example.PASSWORD;
import static com.telvinix.example.Example.USER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenreren.error.MitError;
import com.telvinix.beans.BeanMerchant;
import com.telvinix.beans.BeanPDReferecenInfo;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.beans.MITPnrInformation;
import com.telvinix.example.Example;
import com.telvinix.example.ExampleActivity.Event;
import com.telvinix.example.ReaderTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The gateway-only jobs of MitController, end to end against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest extends ReaderTestSupport {

    @Before
    public void setUp() {
        controller = newController(PaymentDevice.WALKER);
    }

    @After
    public void tearDown() throws Exception {
        Example.settle();
    }

    /**
     * Checks for a setResult with the expected response, and that the second argument is non-empty
     * exactly when the response is approved. The event's text is the failure message.
     */
    static BeanResponseSell sell(Event e, String response) {
        assertEquals(e.toString(), "setResult", e.name);
        BeanResponseSell sell = (BeanResponseSell) e.args[0];
        assertEquals(response, sell.getResponse());
        assertEquals(response.equals("approved"), !((String) e.args[1]).isEmpty());
        return sell;
    }

    /**
     * A null id skips the id check, for cases where only the description matters.
     */
    static MitError error(Event e, String id) {
        assertEquals(e.toString(), "setMitError", e.name);
        MitError error = (MitError) e.args[0];
        if (id != null)
            assertEquals(id, error.getId());
        return error;
    }

    /**
     * Returns the bean without checking the response, so declined sales can be inspected.
     */
    BeanResponseSell moto(String amount, String card, String expYear) throws Exception {
        Event e = when(() -> controller.sndMotoSellWithAmount(amount, COMPANY, BRANCH, USER, PASSWORD, "venta", "1111111", "REF1", card, "12",
                expYear, "JUAN PEREZ", "123", "MXN", ""));
        return (BeanResponseSell) e.args[0];
    }

    /**
     * Fixes the expiry year at 30 and requires approval.
     */
    BeanResponseSell approvedMoto(String amount, String card) throws Exception {
        Event e = when(() -> controller.sndMotoSellWithAmount(amount, COMPANY, BRANCH, USER, PASSWORD, "venta", "1111111", "REF1", card, "12",
                "30", "JUAN PEREZ", "123", "MXN", ""));
        return sell(e, "approved");
    }

    @Test
    public void motoSaleIsApprovedWithTheRequestValuesAndDeclinedWhereAnIssuerDeclines() throws Exception {
        BeanResponseSell sale = approvedMoto("150.499", "4111111111111111");
        assertFalse(sale.getFoliocpagos().isEmpty());
        assertFalse(sale.getAuth().isEmpty());
        // 150.499 comes back rounded, and stripping trailing zeros makes 150.50 or 150.500 both
        // read 150.5.
        assertEquals("150.5", sale.getAmount().replaceAll("0+$", ""));
        assertEquals("411111******1111", sale.getCc_number());
        assertEquals("1111111", sale.getNb_merchant());
        assertTrue(gateway.lastRequest("905").startsWith("<data1><VMCAMEXM><business><id_company>1234</id_company>"));
        // The card number doesn't appear in the request body.
        assertFalse("card number is sent encrypted", gateway.lastRequest("905").contains("4111111111111111"));

        // A card ending 2 is declined, and the decline's description is checked.
        assertEquals("Tarjeta invalida", moto("10.00", "4111111111111112", "30").getDescription());
    }

    @Test
    public void motoValidationErrorsAndAGatewayThatIsDownReachSetMitError() throws Exception {
        // An empty user and the amount diez both fail validation with E001 before any request.
        error(when(() -> controller.sndMotoSellWithAmount("10", COMPANY, BRANCH, "", PASSWORD, "venta", "1111111", "REF1",
                "4111111111111111", "12", "30", "JUAN PEREZ", "123", "MXN", "")), "E001");
        error(when(() -> controller.sndMotoSellWithAmount("diez", COMPANY, BRANCH, USER, PASSWORD, "venta", "1111111", "REF1",
                "4111111111111111", "12", "30", "JUAN PEREZ", "123", "MXN", "")), "E001");

        // A URL on a port with nothing listening makes each network job report MIT_E005.
        controller.setURL(closedPort());
        error(when(() -> controller.sndMotoSellWithAmount("10", COMPANY, BRANCH, USER, PASSWORD, "venta", "1111111", "REF1",
                "4111111111111111", "12", "30", "JUAN PEREZ", "123", "MXN", "")), "MIT_E005");
        error(when(() -> controller.sndReprintVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, "1", "MEX")), "MIT_E005");
        // sndPay after only failed sales still reports through setMitError, with id 000.
        error(when(() -> controller.sndPay("1111111")), "000");

        // Marks every network disconnected, so e-mail fails on the connectivity check with
        // MIT_E003.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        error(when(() -> controller.sndEmailWithAddress("a@b.mx", "", "1", USER, PASSWORD, COMPANY, BRANCH, "MEX")), "MIT_E003");
    }

    @Test
    public void reprintAndCancelReferToTheApprovedFolioAndRefuseItOnceCancelled() throws Exception {
        BeanResponseSell sale = approvedMoto("200.00", "4111111111111111");
        String folio = sale.getFoliocpagos();
        assertEquals(folio, sell(when(() -> controller.sndReprintVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, folio, "MEX")), "approved")
                .getFoliocpagos());
        // The reprint request carries REPRINTVOUCHER and the folio as no_operacion.
        assertTrue(gateway.lastRequest("923").contains("<REPRINTVOUCHER>") && gateway.lastRequest("923").contains("<no_operacion>" + folio));

        // An amount of mucho fails validation, an auth that doesn't match the folio gives E06, and
        // the amount 200 is sent as 200.00 on the cancel that succeeds.
        error(when(() -> controller.sndCancelTransacctionWithUser(USER, PASSWORD, COMPANY, folio, sale.getAuth(), "mucho", BRANCH, "MEX")), "E001");
        MitError wrongAuth = error(when(() -> controller.sndCancelTransacctionWithUser(USER, PASSWORD, COMPANY, folio, "999999", "200", BRANCH,
                "MEX")), "E06");
        assertEquals("La autorizacion no corresponde al folio", wrongAuth.getDescripcion());
        BeanResponseSell cancel = sell(when(() -> controller.sndCancelTransacctionWithUser(USER, PASSWORD, COMPANY, folio, sale.getAuth(), "200",
                BRANCH, "MEX")), "approved");
        assertEquals(folio, cancel.getFoliocpagos());
        assertTrue(gateway.lastRequest("923").contains("<amount>200.00</amount>"));

        // After the cancel, the same folio gives E05 on a second cancel and an error response with
        // a description on reprint.
        error(when(() -> controller.sndCancelTransacctionWithUser(USER, PASSWORD, COMPANY, folio, sale.getAuth(), "200", BRANCH, "MEX")), "E05");
        assertEquals("Folio inexistente o cancelado",
                sell(when(() -> controller.sndReprintVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, folio, "MEX")), "error").getDescription());
    }

    @Test
    public void reauthorisationAndCheckoutChangeTheAmountOfALiveFolio() throws Exception {
        String folio = approvedMoto("1000.00", "4111111111111111").getFoliocpagos();
        // Reauthorization raises the folio to 1200.00, and checkout then settles it at 1150.00.
        BeanResponseSell reauth = sell(when(() -> controller.sndReauthorizationWithAmount("1200.00", COMPANY, BRANCH, USER, PASSWORD, "hotel",
                folio, "MEX")), "approved");
        assertEquals("1200.00", reauth.getAmount());
        BeanResponseSell checkout = sell(when(() -> controller.sndCheckOutWithAmount("1150.00", COMPANY, BRANCH, USER, PASSWORD, "hotel", folio,
                "MEX")), "approved");
        assertEquals("1150.00", checkout.getAmount());
        assertTrue("plain password mode", gateway.lastRequest("923").contains("<crypto>2</crypto>"));
        // Unknown folio 42 gets an error response through setResult, not a MitError.
        sell(when(() -> controller.sndCheckOutWithAmount("10.00", COMPANY, BRANCH, USER, PASSWORD, "hotel", "42", "MEX")), "error");
    }

    @Test
    public void checkoutOfAForeignCardOffersDccAndChargesTheChosenCurrency() throws Exception {
        String folio = approvedMoto("1000.00", "4012888888881881").getFoliocpagos();
        // A card that isn't domestic makes checkout offer DCC before charging.
        Event offer = when(() -> controller.sndCheckOutWithAmount("1000.00", COMPANY, BRANCH, USER, PASSWORD, "hotel", folio, "MEX"));
        assertEquals("didFinishTransactionWithDccOption", offer.name);
        com.telvinix.beans.DccOption local = (com.telvinix.beans.DccOption) offer.args[0];
        com.telvinix.beans.DccOption foreign = (com.telvinix.beans.DccOption) offer.args[1];
        assertEquals("MXN", local.getNbCurrencyCode());
        assertEquals("1000.00", local.getAmount());
        assertEquals("USD", foreign.getNbCurrencyCode());
        assertEquals("56.93", foreign.getAmount());

        // sndPay("USD") completes the pending checkout in the foreign currency on the same folio.
        BeanResponseSell paid = sell(when(() -> controller.sndPay("USD")), "approved");
        assertEquals(folio, paid.getFoliocpagos());
        assertTrue(gateway.lastRequest("923").contains("<dcc_status>1</dcc_status><dcc_amount>56.93</dcc_amount>"));
    }

    @Test
    public void getMotoMerchantsGivesThePlansOfTheBin() throws Exception {
        Event plans = when(() -> controller.getMotoMerchants(USER, "411111"));
        assertEquals("didFinishTransactionWithMerchantPDC", plans.name);
        // The three lists are single-payment, interest-free months and interest-bearing months;
        // the last carries its terms as strings.
        ArrayList<?> contado = (ArrayList<?>) plans.args[0], msi = (ArrayList<?>) plans.args[1], mci = (ArrayList<?>) plans.args[2];
        assertEquals(1, contado.size());
        assertEquals(2, msi.size());
        assertEquals("3 MESES SIN INTERESES", ((BeanMerchant) msi.get(0)).getNameMerchant());
        assertArrayEquals(new String[] { "3", "6", "9", "12" }, ((BeanMerchant) mci.get(0)).getPlazosmci());

        assertEquals("No hay planes de pago para esta tarjeta", error(when(() -> controller.getMotoMerchants(USER, "999999")), null).getDescripcion());
        // An unknown BIN 999999 and a two-digit BIN both end in setMitError; with the server
        // unreachable, the description is a generic service error.
        error(when(() -> controller.getMotoMerchants(USER, "41")), null);
        controller.setURL(closedPort());
        assertEquals("Error en el servicio, favor de intentar nuevamente",
                error(when(() -> controller.getMotoMerchants(USER, "411111")), null).getDescripcion());
    }

    @Test
    public void emailTaeEmailSignatureBillAndSmsOnAnApprovedFolio() throws Exception {
        String folio = approvedMoto("75.00", "4111111111111111").getFoliocpagos();
        // Success reports setResultText with the folio, and an address without a domain gives E11.
        Event mail = when(() -> controller.sndEmailWithAddress("cliente@example.com", "", folio, USER, PASSWORD, COMPANY, BRANCH, "MEX"));
        assertEquals("setResultText", mail.name);
        assertEquals(folio, mail.args[0]);
        assertEquals("Correo invalido", error(when(() -> controller.sndEmailWithAddress("cliente", "", folio, USER, PASSWORD, COMPANY, BRANCH,
                "MEX")), "E11").getDescripcion());
        assertEquals(folio, when(() -> controller.sndEmailTae("a@example.com", "", folio, USER, PASSWORD, COMPANY, BRANCH, "1", "2", "3")).args[0]);
        // The second of the last three arguments to sndEmailTae is sent as idTaeProvider.
        assertTrue(gateway.lastRequest("4").contains("<idTaeProvider>2</idTaeProvider>"));
        error(when(() -> controller.sndEmailTae("cliente", "copia@example.com", folio, USER, PASSWORD, COMPANY, BRANCH, "1", "2", "3")), "E11");

        Event sign = when(() -> controller.uploadSignWithImage("iVBORw0KGgo=", folio));
        assertEquals("setResultText", sign.name);
        assertEquals("true", sign.args[0]);
        // Signature upload answers the string true, and a null image gives E10.
        error(when(() -> controller.uploadSignWithImage(null, folio)), "E10");

        Event bill = when(() -> controller.sndElectronicBill(COMPANY, BRANCH, "75.00", "T1", USER, folio, "1111", "F", "Venta", "c@example.com"));
        assertEquals("didFinishSendElectronicBill", bill.name);
        assertTrue(((String) bill.args[0]).startsWith("Factura FAC-" + folio));
        // A null second argument means the bill went out without error.
        assertNull(bill.args[1]);

        Event sms = when(() -> controller.sndSMS("5512345678", "TELCEL", folio, USER, PASSWORD, COMPANY, BRANCH));
        assertEquals("didFinishSendSMS", sms.name);
        assertNull(sms.args[0]);
        // The SMS result comes in the same argument slot either way: null on success, or a
        // MitError such as E13 for a short number.
        MitError smsError = (MitError) when(() -> controller.sndSMS("55", "TELCEL", folio, USER, PASSWORD, COMPANY, BRANCH)).args[0];
        assertEquals("E13", smsError.getId());
        assertEquals("Numero celular invalido", smsError.getDescripcion());
    }

    @Test
    public void aTransactionListThatCannotBeReadIsAnErrorAndNotAnEmptyList() throws Exception {
        // Binds loopback on a free port and answers every request under /mpgsWeb with a body whose
        // & is not escaped, so the XML can't be parsed.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mpgsWeb", exchange -> {
            byte[] reply = "<response>true</response><transacciones><transaction><nb_company>M&M</nb_company></transaction></transacciones>"
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            controller.setURL("http://127.0.0.1:" + server.getAddress().getPort());
            // An unreadable list must be reported as MIT_E005, not as an empty list.
            error(when(() -> controller.getTransaction(USER, PASSWORD)), "MIT_E005");
        } finally {
            // Stops the server even when the assertion fails, so the port is released.
            server.stop(0);
        }
    }

    @Test
    public void transactionListLookupByReferenceAndWebLookupFindTheApprovedSale() throws Exception {
        BeanResponseSell sale = approvedMoto("99.90", "4111111111111111");
        Event list = when(() -> controller.getTransaction(USER, PASSWORD));
        assertEquals("getTransaction", list.name);
        boolean listed = false;
        // Uses |= so one matching folio anywhere in the list is enough.
        for (Object t : (ArrayList<?>) list.args[0])
            listed |= ((BeanResponseSell) t).getFoliocpagos().equals(sale.getFoliocpagos());
        assertTrue(listed);
        error(when(() -> controller.getTransaction(USER, "otra")), "E02");

        // The lookup takes dates as dd/MM/yy, and a date written in another pattern is refused
        // with a description in args[1].
        String today = new SimpleDateFormat("dd/MM/yy").format(new Date());
        // The lower-case ref1 still finds the sale made with REF1.
        Event found = when(() -> controller.checkTransactionWithUser(USER, PASSWORD, COMPANY, today, BRANCH, "ref1"));
        assertEquals("onReturnLastTransaction", found.name);
        assertEquals("approved", ((BeanResponseSell) found.args[0]).getResponse());
        assertEquals("Formato de fecha invalido",
                ((MitError) when(() -> controller.checkTransactionWithUser(USER, PASSWORD, COMPANY, "2024-01-01", BRANCH, "REF1")).args[1])
                        .getDescripcion());

        Event token = when(() -> controller.consultaWebOnline(USER, PASSWORD, COMPANY, BRANCH, sale.getAuth()));
        assertEquals("setResultText", token.name);
        // A matching auth gives a 24-character string, while the unknown auth 000000 gives an
        // empty one.
        assertEquals(24, ((String) token.args[0]).length());
        assertEquals("", when(() -> controller.consultaWebOnline(USER, PASSWORD, COMPANY, BRANCH, "000000")).args[0]);
    }

    @Test
    public void pnrAndPayDirectReferenceComeFromTheGatewayData() throws Exception {
        Event pnr = when(() -> controller.validatePNR("ABC123"));
        assertEquals("onReturnPnrInformation", pnr.name);
        MITPnrInformation info = (MITPnrInformation) pnr.args[0];
        assertEquals("22/01/2027", info.getReturnDate());
        assertEquals("4500.00", info.getAmount());
        // An unknown PNR ends in setMitError with a description.
        assertEquals("Reservacion no encontrada", error(when(() -> controller.validatePNR("ZZZ999")), null).getDescripcion());

        Event pd = when(() -> controller.sndFindReferencePD(USER, "PD123456"));
        assertEquals("onReturnPDInformation", pd.name);
        BeanPDReferecenInfo reference = (BeanPDReferecenInfo) ((ArrayList<?>) pd.args[0]).get(0);
        assertEquals("350.00", reference.getAmount());
        assertEquals("LUZ DEL CENTRO", reference.getNbProvider());
        Event unknown = when(() -> controller.sndFindReferencePD(USER, "NOPE"));
        // An unknown pay-direct reference puts its MitError in the third argument.
        assertEquals("Referencia no encontrada", ((MitError) unknown.args[2]).getDescripcion());
    }

    static String closedPort() throws Exception {
        // Binds a free loopback port only to learn its number, then closes it on leaving the try,
        // so the URL points at a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
