/*
 * Click handler that dismisses its dialog, then starts the in-app download dialog when external
 * storage is mounted, and otherwise opens the package URL for viewing.
 */
package com.symevan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.symevan.utils.VersionUtils;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    public UpdateDialogClickListener(Context context) {
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // "mounted" is the value of Environment.MEDIA_MOUNTED; the download path needs it because
        // ApkDownloadThread writes to external storage.
        if (Environment.getExternalStorageState().equals("mounted")) {
            VersionUtils.showDownloadDialog(this.context);
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(VersionUtils.buildTimestampedUrl(VersionUtils.getApkUrl())));
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        // If the named browser activity does not resolve, the component is cleared so any app
        // handling a VIEW of this URL can open it.
        if (intent.resolveActivity(this.context.getPackageManager()) == null) {
            intent.setComponent(null);
        }
        this.context.startActivity(intent);
    }
}
