/*
 * Dialog button handler that does nothing except dismiss the clicked dialog.
 */
package com.symevan;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
