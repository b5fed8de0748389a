package com.datecs.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ReaderCard;

@RunWith(RobolectricTestRunner.class)
public class DatecsJobsTest {

    private GatewayServer gateway;
    private ExampleActivity app;
    private MitController controller;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.start();
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        controller = new MitController(app);
        controller.setDevice(PaymentDevice.DATECS_DRD_50);
        controller.setURL(gateway.baseUrl());
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private void startSwipeSale() {
        controller.sndMsrDirectSellWithAmount("45.00", "1234", "001", "demo", "demo123", "T1", "1111111", "REF1", "1", "MEX", "MXN", "");
    }

    @Test
    public void swipeSaleIsApproved() throws Exception {
        DatecsReaderInterface.card = new ReaderCard("5555555555554444", "LOPEZ/LUIS", "2811", false);

        startSwipeSale();

        ExampleActivity.Event result = app.next("setResult", 10);
        assertNotNull("setResult", result);
        assertEquals("approved", ((BeanResponseSell) result.args[0]).getResponse());
        assertNotNull(gateway.lastRequest("940"));
    }

    @Test
    public void stopServiceCancelsTheRead() throws Exception {
        DatecsReaderInterface.card = null;
        startSwipeSale();
        assertEquals("Inserte o deslice la tarjeta", app.next("onRequestTextInfo", 5).args[0]);

        controller.stopService();

        assertEquals("Lectura cancelada", app.next("onRequestTextInfo", 5).args[0]);
    }
}
