package com.telvinix.example;

import static org.junit.Assert.assertNotNull;

import com.telvinix.controller.MitController;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;

/** What the job tests share: a gateway stand-in and the merchant app for each test, and a MitController on both. */
public abstract class ReaderTestSupport {

    protected GatewayServer gateway;
    protected ExampleActivity app;
    protected MitController controller;

    @Before
    public void startGatewayAndApp() throws Exception {
        gateway = GatewayServer.start();
        app = Example.newApp();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** A MitController on the app and the gateway stand-in, for that device. */
    protected MitController newController(PaymentDevice device) {
        MitController controller = new MitController(app);
        controller.setURL(gateway.baseUrl());
        controller.setDevice(device);
        return controller;
    }

    /** Runs the job off the main thread and returns the first callback. */
    protected ExampleActivity.Event when(Example.Job job) throws Exception {
        Example.offMain(job);
        ExampleActivity.Event e = Example.next(app, 20);
        assertNotNull("a callback came", e);
        return e;
    }

    /** Once the app is told that text, it runs the job on the callback's thread, as an app starting the next read there. */
    protected void onTextInfo(String text, Runnable job) {
        app.then = e -> {
            if (e.name.equals("onRequestTextInfo") && e.args[0].equals(text)) {
                app.then = null;
                job.run();
            }
        };
    }

    /** The text of that element of a request the gateway got. */
    protected static String tag(String xml, String tag) {
        return xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2, xml.indexOf("</" + tag + ">"));
    }
}
