package com.telvinix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.telvinix.controller.MitController;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.standin.mit.MitBluetoothReader;
import com.telvinix.standin.mit.MitReaderDevice;
import com.telvinix.standin.mit.MitUsbReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The example's flow for the MIT-protocol readers (-Dexample.flow=vx820, ipp320 or vx600): the reader's
 * stand-in is plugged in (USB) or paired (Bluetooth), then connect, a chip sale of 150.00 read by the
 * reader and paid at the gateway with sndPay, the completion back to the reader, and disconnect.
 * Needs the shadows ShadowMitUsbManager and ShadowMitUsbDeviceConnection for USB.
 */
public final class UsbFlow {

    /** The gateway stand-in's merchant of company Example.COMPANY. */
    public static final String MERCHANT = "1111111";

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    private UsbFlow() {
    }

    /** Plugs in or pairs the stand-in of that reader and returns its device core. */
    public static MitReaderDevice attach(PaymentDevice reader, Application application) throws Exception {
        if (reader == PaymentDevice.VX600) {
            return MitBluetoothReader.vx600("VX6001234567", "00:0B:CE:06:00:01").pair(application).device;
        }
        MitUsbReader usb = reader == PaymentDevice.VX820 ? MitUsbReader.vx820("820-123456789") : MitUsbReader.ipp320("320-987654321");
        return usb.attach(application).device;
    }

    /** Starts a plain chip or swipe sale of that amount, off the main thread as the SDK's server calls need. */
    public static void sell(MitController controller, String amount, boolean chip) {
        Example.offMain(() -> {
            if (chip) {
                controller.sndEmvDirectSellWithAmount(amount, Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD, "venta",
                        MERCHANT, "EXAMPLE", "32", "MEX", "MXN", "");
            } else {
                controller.sndMsrDirectSellWithAmount(amount, Example.COMPANY, Example.BRANCH, Example.USER, Example.PASSWORD, "venta",
                        MERCHANT, "EXAMPLE", "32", "MEX", "MXN", "");
            }
        });
    }

    /** sndPay off the main thread. */
    public static void pay(MitController controller) {
        Example.offMain(() -> controller.sndPay(MERCHANT));
    }

    /**
     * Lets the app run: the main looper (the USB reads every 500 ms, broadcasts, Bluetooth messages) and the
     * services the SDK starts or stops, which Robolectric only records. Returns the next callback with that
     * name (others are skipped), or null after 30 s of looper time and 10 s of real time.
     */
    public static ExampleActivity.Event await(ExampleActivity activity, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int step = 0; step < 300 || System.currentTimeMillis() < end; step++) {
            ExampleActivity.Event event;
            while ((event = activity.events.poll()) != null) {
                if (event.name.equals(name)) {
                    return event;
                }
            }
            pump();
            Thread.sleep(step < 50 ? 2 : 10);
        }
        return null;
    }

    /** One turn: runs the services started or stopped so far, then 100 ms of the main looper. */
    @SuppressWarnings("unchecked")
    public static void pump() {
        Application application = RuntimeEnvironment.getApplication();
        for (Intent stopped; (stopped = shadowOf(application).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = SERVICES.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent started; (started = shadowOf(application).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> service = SERVICES.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                    SERVICES.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(started).startCommand(0, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pumps, 5 ms apart, while the condition holds (at most 200 turns). */
    public static void pumpWhile(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && condition.getAsBoolean(); i++) {
            pump();
            Thread.sleep(5);
        }
    }

    /** The text the reader is told to show once the sale ends (sent by sndPay's worker after the result). */
    public static String displayAfterTheResult(MitReaderDevice device) throws InterruptedException {
        pumpWhile(() -> device.lastCommand("50").contains("Iniciando"));
        return MitReaderDevice.field(device.lastCommand("50"), 'A');
    }

    /** Whether the SDK's service of that class runs (started and not stopped). */
    public static boolean isRunning(Class<?> service) {
        return SERVICES.containsKey(service.getName());
    }

    /** Destroys the services still running (end of a run or test). */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
    }

    /** The flow, on the example's app and controller (already on the gateway): connect, chip sale, sndPay, completion to the reader, disconnect. */
    public static void run(PaymentDevice reader, ExampleActivity activity, MitController controller) throws Exception {
        MitReaderDevice device = attach(reader, activity.getApplication());
        controller.setDevice(reader);
        controller.setPaymentMode("chip");
        System.out.println("[usb flow] " + reader + " stand-in attached; deviceConnect()");
        controller.deviceConnect();
        check(await(activity, "setResultText"), reader + " connect");
        System.out.println("[usb flow] chip sale of 150.00, card " + device.pan + " " + device.holder + " " + device.expiry);
        sell(controller, "150.00", true);
        check(await(activity, "isFinishedCardReader"), "card read");
        System.out.println("[usb flow] sndPay(" + MERCHANT + ")");
        pay(controller);
        check(await(activity, "setResult"), "sale result");
        System.out.println("[usb flow] completion the reader got: " + device.lastCommand("71").replace(MitReaderDevice.FS, '|'));
        controller.deviceDissconect();
        pump();
        stopServices();
        System.out.println("[usb flow] disconnected");
    }

    private static void check(ExampleActivity.Event event, String step) {
        if (event == null) {
            throw new IllegalStateException("no callback for " + step);
        }
    }
}
