package com.telvinix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dornemex.integration.WalkerService;
import com.telvinix.beans.InfoDevice;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.MitController;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.ReaderCard;

/**
 * The example: under Robolectric it starts the gateway stand-in, builds the merchant app's Activity, creates
 * MitController on the gateway and runs the flow named by -Dexample.flow, printing every callback:
 *
 *     mvn -q test -Dtest=Example -Dexample.flow=moto
 *
 * Flows: moto, card, receipts, dcc, checkout, plans, lookups, walker, vx820, ipp320, vx600. Without example.flow it does nothing.
 * A reader's flow goes in its own file (e.g. P200Flow.java) and gets one case in {@link #run}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static final String USER = "demo", PASSWORD = "demo123", COMPANY = "1234", BRANCH = "001";

    /** A job on the SDK; server calls must not run on the main thread. */
    public interface Job {
        void run() throws Exception;
    }

    public ExampleActivity app;
    public MitController controller;
    public GatewayServer gateway;

    @Test
    public void run() throws Exception {
        String flow = System.getProperty("example.flow", "");
        if (flow.isEmpty())
            return;
        gateway = GatewayServer.start();
        app = newApp();
        controller = new MitController(app);
        controller.setURL(gateway.baseUrl());
        System.out.println("gateway stand-in at " + gateway.baseUrl() + ", flow " + flow);
        switch (flow) {
            case "moto": moto(); break;
            case "card": card(); break;
            case "receipts": receipts(); break;
            case "dcc": dcc(); break;
            case "checkout": checkout(); break;
            case "plans": plans(); break;
            case "lookups": lookups(); break;
            case "walker": WalkerFlow.run(this); break;
            case "vx820": UsbFlow.run(PaymentDevice.VX820, app, controller); break;
            case "ipp320": UsbFlow.run(PaymentDevice.IPP320, app, controller); break;
            case "vx600": UsbFlow.run(PaymentDevice.VX600, app, controller); break;
            case "p200": P200Flow.run(this); break;
            default: System.out.println("unknown flow " + flow);
        }
        gateway.stop();
    }

    /** MOTO sale, its reprint, e-mail and cancel, then a declined MOTO sale (card fails the Luhn check). */
    void moto() throws Exception {
        BeanResponseSell sale = motoSale("150.50", "4111111111111111");
        String folio = sale.getFoliocpagos();
        call(() -> controller.sndReprintVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, folio, "MEX"), "setResult");
        call(() -> controller.sndEmailWithAddress("cliente@example.com", "", folio, USER, PASSWORD, COMPANY, BRANCH, "MEX"), "setResultText");
        call(() -> controller.sndCancelTransacctionWithUser(USER, PASSWORD, COMPANY, folio, sale.getAuth(), "150.50", BRANCH, "MEX"), "setResult");
        call(() -> controller.sndReprintVoucherWithUser(USER, PASSWORD, COMPANY, BRANCH, folio, "MEX"), "setResult");
        motoSale("80.00", "4111111111111112");
    }

    /** Card read on the Walker reader (chip), merchant list, then the sale on the first merchant. */
    void card() throws Exception {
        cardSale("4111111111111111", "");
        call(() -> controller.sndPay(""), "didFinishTransactionWithMerchant");
        call(() -> controller.sndPay("1111111"), "setResult");
    }

    /** After a sale: e-mail, TAE e-mail, signature, electronic bill and SMS on its folio. */
    void receipts() throws Exception {
        String folio = motoSale("320.00", "4111111111111111").getFoliocpagos();
        call(() -> controller.sndEmailWithAddress("cliente@example.com", "comercio@example.com", folio, USER, PASSWORD, COMPANY, BRANCH, "MEX"),
                "setResultText");
        call(() -> controller.sndEmailTae("cliente@example.com", "", folio, USER, PASSWORD, COMPANY, BRANCH, "1", "2", "3"), "setResultText");
        call(() -> controller.uploadSignWithImage("iVBORw0KGgo=", folio), "setResultText");
        call(() -> controller.sndElectronicBill(COMPANY, BRANCH, "320.00", "T1", USER, folio, "1111", "F", "Venta", "cliente@example.com"),
                "didFinishSendElectronicBill");
        call(() -> controller.sndSMS("5512345678", "TELCEL", folio, USER, PASSWORD, COMPANY, BRANCH), "didFinishSendSMS");
    }

    /** A foreign card: the gateway offers DCC, the customer pays in dollars. */
    void dcc() throws Exception {
        cardSale("4012888888881881", "1111111");
        call(() -> controller.sndPay("1111111"), "didFinishTransactionWithDccOption");
        finish(offMain(() -> controller.sndPay("USD")));
        walkerService(); // the reader reads the card again, for the amount in dollars
        call(() -> { }, "setResult");
    }

    /** Hotel: MOTO sale, reauthorisation, checkout. */
    void checkout() throws Exception {
        String folio = motoSale("1000.00", "4111111111111111").getFoliocpagos();
        call(() -> controller.sndReauthorizationWithAmount("1200.00", COMPANY, BRANCH, USER, PASSWORD, "hotel", folio, "MEX"), "setResult");
        call(() -> controller.sndCheckOutWithAmount("1150.00", COMPANY, BRANCH, USER, PASSWORD, "hotel", folio, "MEX"), "setResult");
    }

    /** Payment plans for a BIN (MOTO) and for a card read (sndPay("MIT_CONSULTA")). */
    void plans() throws Exception {
        call(() -> controller.getMotoMerchants(USER, "411111"), "didFinishTransactionWithMerchantPDC");
        cardSale("4111111111111111", "");
        call(() -> controller.sndPay("MIT_CONSULTA"), "didFinishTransactionWithMerchantPDC");
    }

    /** Lookups on what the gateway approved: list, reference, web lookup, PNR and PD reference. */
    void lookups() throws Exception {
        BeanResponseSell sale = motoSale("99.90", "4111111111111111");
        call(() -> controller.getTransaction(USER, PASSWORD), "getTransaction");
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        call(() -> controller.checkTransactionWithUser(USER, PASSWORD, COMPANY, today, BRANCH, "EXAMPLE"), "onReturnLastTransaction");
        call(() -> controller.consultaWebOnline(USER, PASSWORD, COMPANY, BRANCH, sale.getAuth()), "setResultText");
        call(() -> controller.validatePNR("ABC123"), "onReturnPnrInformation");
        call(() -> controller.sndFindReferencePD(USER, "PD123456"), "onReturnPDInformation");
    }

    // ----- helpers shared with the tests -----

    /** The merchant app's Activity, with the phone and location permissions already granted. */
    public static ExampleActivity newApp() {
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        return app;
    }

    BeanResponseSell motoSale(String amount, String card) throws Exception {
        ExampleActivity.Event e = call(() -> controller.sndMotoSellWithAmount(amount, COMPANY, BRANCH, USER, PASSWORD, "venta", "1111111",
                "EXAMPLE", card, "12", "30", "JUAN PEREZ", "123", "MXN", ""), "setResult");
        return e == null ? null : (BeanResponseSell) e.args[0];
    }

    /** A chip sale on the Walker reader stand-in with that card in it. */
    void cardSale(String pan, String merchant) throws Exception {
        controller.setDevice(PaymentDevice.WALKER);
        WalkerService.card = new ReaderCard(pan, "PEREZ/JUAN", "3012", true);
        finish(offMain(() -> controller.sndEmvDirectSellWithAmount("250.00", COMPANY, BRANCH, USER, PASSWORD, "venta", merchant, "EXAMPLE",
                "32", "MEX", "MXN", "")));
        walkerService();
        call(() -> { }, "isFinishedCardReader");
    }

    /** Runs the WalkerService that the SDK started, as the host runs it: Robolectric only records startService. */
    void walkerService() {
        Robolectric.buildService(WalkerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
    }

    /** EMV tags of a chip read: PAN (5A), expiry (5F24), holder (5F20), cryptogram (9F26). */
    public static String chipTags(String pan, String yymm, String holder) {
        String p = pan.length() % 2 == 0 ? pan : pan + "F";
        StringBuilder name = new StringBuilder();
        for (byte b : holder.getBytes(StandardCharsets.US_ASCII))
            name.append(String.format("%02X", b));
        return "5A" + String.format("%02X", p.length() / 2) + p + "5F2403" + yymm + "31" + "5F20" + String.format("%02X", holder.length())
                + name + "9F2608" + "1122334455667788";
    }

    /** What the Walker reader reports about itself. */
    public static InfoDevice walker() {
        InfoDevice info = new InfoDevice();
        info.setUid("WLK0000001");
        info.setFirmware_version("7.2");
        info.setModelDevice("Walker");
        info.setCharge("90");
        return info;
    }

    /** Runs the job off the main thread and waits for the named callback (printing the others). */
    public ExampleActivity.Event call(Job job, String callback) throws Exception {
        offMain(job);
        ExampleActivity.Event e;
        while ((e = next(app, 20)) != null && !e.name.equals(callback))
            ;
        return e;
    }

    /** Starts the job on a worker thread, as the SDK requires for server calls. */
    public static Thread offMain(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "sdk-job");
        t.start();
        return t;
    }

    /** Waits for the job's thread to end, idling the main looper meanwhile. */
    public static void finish(Thread job) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; job.isAlive() && System.currentTimeMillis() < end; job.join(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for every job still running (so none calls back into the next app), idling the main looper. */
    public static void settle() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("sdk-job"))
                finish(t);
    }

    /** The next callback, idling the main looper (where the SDK posts to the UI thread) while waiting. */
    public static ExampleActivity.Event next(ExampleActivity app, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ExampleActivity.Event e = app.events.poll(20, TimeUnit.MILLISECONDS);
            if (e != null)
                return e;
        }
        return null;
    }
}
