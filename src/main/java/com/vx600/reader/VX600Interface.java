/*
 * Starts, stops and drives a VX600Service from a given Context. The sale amount reaches the
 * service through its static amount field.
 */
package com.vx600.reader;

import android.content.Context;
import android.content.Intent;

import com.telvinix.utilities.Utilerias;

public class VX600Interface {
    private Context activity;

    public void initVX600(Context activity, String amount) {
        this.activity = activity;
        VX600Service.amount = amount;
        Utilerias.println("Se inicializa VX600 service");
        activity.startService(new Intent(this.activity, VX600Service.class));
    }

    /**
     * Needs initVX600 to have run first, since activity is null until then.
     */
    public void cancelVX600() {
        activity.stopService(new Intent(this.activity, VX600Service.class));
    }

    public void initEmvFull() {
        VX600Service vx600Service = new VX600Service();
        vx600Service.emvFull();
    }


}
