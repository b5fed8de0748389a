package com.telvinix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenrino.p200demoen.P200Reader;
import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.controller.MitController;
import com.telvinix.controller.PaymentDevice;

import org.robolectric.Robolectric;

import java.util.Collections;

/**
 * The BB_P200 flow of the example: a stand-in P200 paired with the phone, connect, a chip sale paid on the gateway,
 * the customer's voucher printed on the reader.
 */
public final class P200Flow {

    public static final String MAC = "00:11:22:33:44:55";

    /** Switches Bluetooth on and pairs a P200 with that address. */
    public static void pair(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setName("P200");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** Runs BlueToothService from the Intent that the SDK sent, as the host would, and lists it as running. */
    public static void runService(ExampleActivity app) {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null || !intent.getComponent().getClassName().equals(BlueToothService.class.getName()))
            throw new AssertionError("BlueToothService not started: " + intent);
        BlueToothService.isHandle = false; // as in a new process: Robolectric drops the frame a previous run left queued
        Robolectric.buildService(BlueToothService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BlueToothService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    public static void run(Example example) throws Exception {
        MitController controller = example.controller;
        P200Reader reader = new P200Reader(new P200Reader.Card("4111111111111111", "PEREZ/JUAN", "2912", true, true));
        pair(MAC);
        controller.setDevice(PaymentDevice.BB_P200);
        controller.deviceConnect();
        runService(example.app);
        ExampleActivity.Event e;
        while ((e = Example.next(example.app, 20)) != null && !e.name.equals("setResultText"))
            ;
        reader.attach(BlueToothService.socket);
        example.call(() -> controller.sndEmvDirectSellWithAmount("250.00", Example.COMPANY, Example.BRANCH, Example.USER,
                Example.PASSWORD, "venta", "1111111", "P200", "32", "MEX", "MXN", ""), "isFinishedCardReader");
        BeanResponseSell sale = (BeanResponseSell) example.call(() -> controller.sndPay("1111111"), "setResult").args[0];
        controller.printVoucher(sale.getVoucher_cliente());
        byte[] printed = reader.received.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        while (printed != null && printed[0] != 0x44)
            printed = reader.received.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("[P200 printer] " + (printed == null ? "nothing" : new String(printed, 5, printed.length - 5, "UTF-8")));
        controller.deviceDissconect();
        reader.stop();
    }
}
