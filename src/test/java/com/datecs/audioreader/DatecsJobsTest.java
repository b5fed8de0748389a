/*
 * Drives swipe sales through the controller made for PaymentDevice.DATECS_DRD_50 under
 * Robolectric. The card the reader presents is set on the static DatecsReaderInterface.card before
 * each sale. The inherited ReaderTestSupport provides controller, app and gateway, and app.next
 * takes the app's callbacks by name. One test checks an approved sale and that the gateway holds a
 * 940 request. The other checks that stopService cancels a read in progress, including a read
 * started again from inside the cancel callback.
 */
package com.datecs.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ReaderTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ReaderCard;

@RunWith(RobolectricTestRunner.class)
public class DatecsJobsTest extends ReaderTestSupport {

    @Before
    public void setUp() {
        controller = newController(PaymentDevice.DATECS_DRD_50);
    }

    /**
     * Both tests use these same 45.00 MXN arguments, and the second one calls this directly and
     * again from the cancel callback.
     */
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
        // With a null card the reader only prompts and waits, so the read stays open until
        // stopService cancels it.
        DatecsReaderInterface.card = null;
        startSwipeSale();
        assertEquals("Inserte o deslice la tarjeta", app.next("onRequestTextInfo", 5).args[0]);

        onTextInfo("Lectura cancelada", this::startSwipeSale); // the app starts the next read from the cancel's callback

        controller.stopService();

        assertEquals("Lectura cancelada", app.next("onRequestTextInfo", 5).args[0]);
        assertEquals("Inserte o deslice la tarjeta", app.next("onRequestTextInfo", 5).args[0]);
        controller.stopService(); // the read started from the callback is still on: it is cancelled too
        assertEquals("Lectura cancelada", app.next("onRequestTextInfo", 5).args[0]);
    }
}
