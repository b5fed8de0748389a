/*
 * Shows a long toast when the static flag allows; the flag starts false, so calls do nothing.
 */
package com.gardazo.xpos;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static boolean toastEnabled = false;
    public static void showToast(Context context, String toastMsg){
        if (toastEnabled) {
            Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
        }
    }
}
