package com.zalbebex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.MitController;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ExampleActivity;
import com.telvinix.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;

import standin.ReaderCard;

/** Nomad WP2 (ZALBEBEX) and Walker BT: the same service, told apart by the model it reports. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NomadWP2JobsTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> devices() {
        return Arrays.asList(new Object[][] { { PaymentDevice.ZALBEBEX, "ZalbeBex" }, { PaymentDevice.WALKER_BT, "Walker BT" } });
    }

    private final PaymentDevice device;
    private final String model;
    private GatewayServer gateway;
    private ExampleActivity app;
    private MitController controller;

    public NomadWP2JobsTest(PaymentDevice device, String model) {
        this.device = device;
        this.model = model;
    }

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        controller = new MitController(app);
        controller.setDevice(device);
        controller.setURL(gateway.baseUrl());
        NomadWP2Service.card = new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", true);
        controller.deviceConnect();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private void startChipSale() throws Exception {
        controller.sndEmvDirectSellWithAmount("99.90", "1234", "001", "demo", "demo123", "T1", "1111111", "REF1", "1", "MEX", "MXN", "");
    }

    @Test
    public void deviceConnectReportsTheReader() throws Exception {
        assertNotNull(app.next("onReturnWalkerUid", 5).args[0]);
        assertEquals("90", app.next("getWalkerBatteryLevel", 5).args[0]);
        assertEquals(model, app.next("onDeviceUnplugged", 5).args[0]);
    }

    @Test
    public void chipSaleIsApprovedAfterTheReaderConfirmsIt() throws Exception {
        startChipSale();
        assertNotNull(app.next("isFinishedCardReader", 5));

        controller.sndPay("1111111");

        ExampleActivity.Event result = app.next("setResult", 10);
        assertEquals("approved", ((BeanResponseSell) result.args[0]).getResponse());
        assertEquals(model, tag(gateway.lastRequest("924"), "modelo_terminal"));
        assertNull(app.next("setResult", 1));
    }

    @Test
    public void startReadingAgainCancelsTheChipTransaction() throws Exception {
        startChipSale();
        assertNotNull(app.next("isFinishedCardReader", 5));

        controller.startReadingAgain();

        assertEquals("Transaccion cancelada", app.next("onRequestTextInfo", 5).args[0]);
    }

    @Test
    public void setEmvApplicationAnswersAMultiApplicationCard() throws Exception {
        NomadWP2Service.card = new ReaderCard("4111111111111111", "GOMEZ/ANA", "2712", true, "VISA CREDITO", "VISA DEBITO");
        startChipSale();
        assertEquals(Arrays.asList("VISA CREDITO", "VISA DEBITO"), app.next("onReturnEmvApplication", 5).args[0]);

        controller.setEmvApplication(1);

        assertNotNull(app.next("isFinishedCardReader", 5));
    }

    @Test
    public void deviceDissconectReportsTheDisconnection() throws Exception {
        app.events.clear();
        controller.deviceDissconect();

        assertEquals("Desconectado", app.next("onDeviceUnplugged", 5).args[0]);
    }

    private static String tag(String xml, String tag) {
        return xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2, xml.indexOf("</" + tag + ">"));
    }
}
