/*
 * Runs the same connect, chip-sale, application-choice and disconnect checks once for each
 * Bluetooth reader under the parameterized Robolectric runner. Each parameter row gives the
 * PaymentDevice, the model and battery strings the reader reports, and a setter for the static
 * card field of the matching reader service. ZALBEBEX and WALKER_BT share the NomadWP2Service
 * setter. setUp builds the controller through ReaderTestSupport, loads a single-application card
 * and connects, so each test starts with a connected reader.
 */
package com.telvinix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selrenia.reader.QPosService;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ReaderTestSupport;
import com.zalbebex.reader.NomadWP2Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import standin.ReaderCard;

/** QPOS, Nomad WP2 (ZALBEBEX) and Walker BT (the Nomad WP2 service, told apart by the model it reports), against their stand-ins. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BluetoothReadersTest extends ReaderTestSupport {

    @Parameters(name = "{0}")
    public static Collection<Object[]> devices() {
        // The setters write static fields, so a card stays set across tests until the next setUp
        // replaces it.
        Consumer<ReaderCard> qpos = card -> QPosService.card = card, nomad = card -> NomadWP2Service.card = card;
        return Arrays.asList(new Object[][] { { PaymentDevice.QPOS_BT, "QPOS", "80", qpos }, { PaymentDevice.ZALBEBEX, "ZalbeBex", "90", nomad },
                { PaymentDevice.WALKER_BT, "Walker BT", "90", nomad } });
    }

    private final PaymentDevice device;
    private final String model;
    private final String battery;
    /** Puts a card in the reader's stand-in. */
    private final Consumer<ReaderCard> insert;

    public BluetoothReadersTest(PaymentDevice device, String model, String battery, Consumer<ReaderCard> insert) {
        this.device = device;
        this.model = model;
        this.battery = battery;
        this.insert = insert;
    }

    @Before
    public void setUp() throws Exception {
        controller = newController(device);
        insert.accept(new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", true));
        controller.deviceConnect();
    }

    private void startChipSale() {
        controller.sndEmvDirectSellWithAmount("99.90", "1234", "001", "demo", "demo123", "T1", "1111111", "REF1", "1", "MEX", "MXN", "");
    }

    @Test
    public void deviceConnectReportsTheReader() throws Exception {
        // Events come in order after connecting: uid, battery level, then onDeviceUnplugged
        // carrying the model name.
        assertNotNull(app.next("onReturnWalkerUid", 5).args[0]);
        assertEquals(battery, app.next("getWalkerBatteryLevel", 5).args[0]);
        assertEquals(model, app.next("onDeviceUnplugged", 5).args[0]);
    }

    @Test
    public void chipSaleIsApprovedAfterTheReaderConfirmsIt() throws Exception {
        startChipSale();
        assertNotNull(app.next("isFinishedCardReader", 5));

        controller.sndPay("1111111");

        ExampleActivity.Event result = app.next("setResult", 10);
        assertEquals("approved", ((BeanResponseSell) result.args[0]).getResponse());
        // The model the reader reported is sent to the gateway in the sale request's
        // modelo_terminal tag.
        assertEquals(model, tag(gateway.lastRequest("924"), "modelo_terminal"));
        // A second setResult within 1 s would mean the sale was reported twice.
        assertNull(app.next("setResult", 1));
    }

    @Test
    public void startReadingAgainCancelsTheChipTransaction() throws Exception {
        startChipSale();
        assertNotNull(app.next("isFinishedCardReader", 5));
        // Swaps in a two-application card, so the read restarted from the cancel callback asks
        // which application to use.
        insert.accept(new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", true, "VISA CREDITO", "VISA DEBITO"));
        onTextInfo("Transaccion cancelada", this::startChipSale); // the app starts the next read from the cancel's callback

        controller.startReadingAgain();

        assertEquals("Transaccion cancelada", app.next("onRequestTextInfo", 5).args[0]);
        assertNotNull(app.next("onReturnEmvApplication", 5));
        controller.setEmvApplication(1); // the read started from the callback is still on
        assertNotNull(app.next("isFinishedCardReader", 5));
    }

    @Test
    public void setEmvApplicationAnswersAMultiApplicationCard() throws Exception {
        insert.accept(new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", true, "VISA CREDITO", "VISA DEBITO"));
        startChipSale();
        assertEquals(Arrays.asList("VISA CREDITO", "VISA DEBITO"), app.next("onReturnEmvApplication", 5).args[0]);

        controller.setEmvApplication(1);

        assertNotNull(app.next("isFinishedCardReader", 5));
    }

    @Test
    public void deviceDissconectReportsTheDisconnection() throws Exception {
        // Clears the events queued while connecting, so next finds the disconnect's
        // onDeviceUnplugged and not the one carrying the model.
        app.events.clear();
        controller.deviceDissconect();

        assertEquals("Desconectado", app.next("onDeviceUnplugged", 5).args[0]);
    }
}
