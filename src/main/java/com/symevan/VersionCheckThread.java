/*
 * Background check that asks VersionUtils whether a newer version is published at versionUrl. The
 * cached remote version code and APK URL are read only after that returns true, and both must be
 * usable: a positive code and a non-empty URL. Only then is UpdateCheckRunnable posted, so the
 * dialog is shown on the handler's thread.
 */
package com.symevan;

import android.content.Context;
import android.os.Handler;

import com.symevan.utils.VersionUtils;

public final class VersionCheckThread extends Thread {
    private final Context context;
    private final String packageName;
    private final String versionUrl;
    private final Handler handler;

    public VersionCheckThread(Context context, String packageName, String versionUrl, Handler handler) {
        super();
        this.context = context;
        this.packageName = packageName;
        this.versionUrl = versionUrl;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (!VersionUtils.isUpdateAvailable(this.context, this.packageName, this.versionUrl)) {
            return;
        }
        if (VersionUtils.getCachedRemoteVersionCode() <= 0 || VersionUtils.getApkUrl() == null || "".equals(VersionUtils.getApkUrl())) {
            return;
        }
        this.handler.post(new UpdateCheckRunnable(this, this.context));
    }
}
