/*
 * Starts and stops SymeVanSwipeService, passing the amount through a static field on the service
 * class set just before the start.
 */
package com.symevan;

import android.content.Context;
import android.content.Intent;

import com.telvinix.utilities.Utilerias;

public class SymeVanInterface {
    private Context activity;

    public void initSymeVan(Context activity, String amount) {
        this.activity = activity;
        // Static, so each init overwrites the amount any earlier call left.
        SymeVanSwipeService.amount = amount;
        Utilerias.println("Se inicializa SymeVan service");
        activity.startService(new Intent(this.activity, SymeVanSwipeService.class));
    }

    public void cancel(Context activity) {
        activity.stopService(new Intent(activity, SymeVanSwipeService.class));
    }
}
