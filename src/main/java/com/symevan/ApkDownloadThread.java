/*
 * Downloads the update package on its own thread into a file at the external storage root, and
 * reports each byte received to the given ProgressDialog. The URL comes from
 * VersionUtils.buildTimestampedUrl applied to getApkUrl, and the file name comes from getApkFile.
 * After the transfer the thread dismisses the dialog, and it hands the file to
 * VersionUtils.installApk only when the whole stream was read.
 */
package com.symevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.symevan.utils.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadThread extends Thread {
    private final ProgressDialog progressDialog;
    private final Context context;

    public ApkDownloadThread(ProgressDialog progressDialog, Context context) {
        super();
        this.progressDialog = progressDialog;
        this.context = context;
    }

    @Override
    public final void run() {
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        // This flag is set only after end of stream is reached and the output is flushed, so any
        // exception leaves it false and installApk is skipped.
        boolean success = false;
        File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/").append(VersionUtils.getApkFile()).toString());
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(VersionUtils.buildTimestampedUrl(VersionUtils.getApkUrl())).openConnection();
            urlConnection.setConnectTimeout(5000);
            this.progressDialog.setMax(urlConnection.getContentLength());
            fileOutputStream = new FileOutputStream(file);
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            byte[] buf = new byte[1024];
            int progress = 0;
            while (true) {
                // A read may return fewer than 1024 bytes, so only count bytes are written; for
                // example, a 2500-byte body read as 1024, 1024 and 452 reports progress 1024, 2048
                // and 2500.
                int count = bufferedInputStream.read(buf);
                if (count != -1) {
                    fileOutputStream.write(buf, 0, count);
                    progress += count;
                    this.progressDialog.setProgress(progress);
                } else {
                    fileOutputStream.flush();
                    success = true;
                    break;
                }
            }
        } catch (Exception exception) {
            Log.e("VersionUtils", "On downloadApk", exception);
        } finally {
            // Each stream closes in its own try, so a failing close on the input still lets the
            // output close, and close errors are dropped.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Exception e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
        this.progressDialog.dismiss();
        if (success) {
            VersionUtils.installApk(this.context, file);
        }
    }
}
