/*
 * Posted by VersionCheckThread to its Handler, it asks VersionUtils to show the update dialog on
 * that handler's thread and logs only the exception's message if that fails.
 */
package com.symevan;

import android.content.Context;
import android.util.Log;

import com.symevan.utils.VersionUtils;

final class UpdateCheckRunnable implements Runnable {
    private final Context context;

    UpdateCheckRunnable(VersionCheckThread thread, Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            VersionUtils.showUpdateDialog(this.context);
        } catch (Exception e) {
            Log.e("VersionUtils", new StringBuilder("On checkForUpdates ").append(e.getLocalizedMessage()).toString());
        }
    }
}
