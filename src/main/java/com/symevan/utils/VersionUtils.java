package com.symevan.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.symevan.ApkDownloadThread;
import com.symevan.DismissClickListener;
import com.symevan.UpdateDialogClickListener;
import com.symevan.VersionCheckThread;

import java.io.File;

import org.json.JSONObject;

public final class VersionUtils
{

    /** Used to store local version info */
    private static int localVersionCode;

    /** Used to store local version info */
    private static String localVersionName;

    /** The package whose versionCode is cached. */
    private static String localPackageName;

    /** The package whose versionName is cached. */
    private static String localNamePackageName;

    /** Used to store remote version info */
    private static int remoteVersionCode;

    /** Used to store remote version info */
    private static String remoteVersionName;

    private static String remoteDescription;

    /** The apk download url. */
    private static String apkUrl;

    /** The remote apk file. */
    private static String apkFile;

    /** Retrives a value indicating a local application versionCode */
    public static int getLocalVersionCode(Context context)
    {
        return getLocalVersionCode(context, context.getPackageName());
    }

    /** Retrives a value indicating a local application versionCode */
    public static int getLocalVersionCode(Context context, String packageName)
    {
        if ((localVersionCode > 0) && packageName.equals(localPackageName))
            return localVersionCode;

        PackageManager manager = context.getPackageManager();

        try
        {
            localVersionCode = manager.getPackageInfo(packageName, 0).versionCode;
            localPackageName = packageName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            localVersionCode = -1;
        }

        return localVersionCode;
    }

    /** Retrives a value indicating a local application versionName */
    public static String getLocalVersionName(Context context)
    {
        return getLocalVersionName(context, context.getPackageName());
    }

    /** Retrives a value indicating a local application versionName */
    public static String getLocalVersionName(Context context, String packageName)
    {
        if ((localVersionName != null) && !"".equals(localVersionName) && packageName.equals(localNamePackageName))
            return localVersionName;

        PackageManager manager = context.getPackageManager();

        try
        {
            localVersionName = manager.getPackageInfo(packageName, 0).versionName;
            localNamePackageName = packageName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            localVersionName = "";
        }

        return localVersionName;
    }

    /** Retrives a value indicating a remote application versionCode */
    public static int getRemoteVersionCode(Context context, String url)
    {
        if (remoteVersionCode > 0)
            return remoteVersionCode;

        loadRemoteVersion(context, url);

        return remoteVersionCode;
    }

    /** Retrives a value indicating a remote application versionName */
    public static String getRemoteVersionName(Context context, String url)
    {
        if ((remoteVersionName != null) && !"".equals(remoteVersionName))
            return remoteVersionName;

        loadRemoteVersion(context, url);

        return remoteVersionName;
    }

    /** Retrives the version of remote application by calling the web service. */
    private static void loadRemoteVersion(Context context, String url)
    {
        remoteVersionCode = -1;
        remoteVersionName = "";
        remoteDescription = "";
        apkUrl = "";

        if ((url == null) || "".equals(url) || !NetUtils.isNetworkAvailable(context))
            return;

        Uri uri = Uri.parse(url);

        try
        {
            // Default to the scheme's standard port when the url has no port.
            int port = uri.getPort() == -1 ? ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80) : uri.getPort();

            String jsonString = NetUtils.getString(uri.getScheme(), uri.getHost(), port, appendTimestamp(uri.getEncodedQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getEncodedQuery()));

            if ((jsonString == null) || "".equals(jsonString.trim()))
                return;

            JSONObject jsonObject = new JSONObject(jsonString);

            remoteVersionCode = jsonObject.getInt("versionCode");
            remoteVersionName = jsonObject.getString("versionName");
            apkFile           = jsonObject.getString("apkFile");
            apkUrl            = jsonObject.getString("apkUrl");
            remoteDescription = jsonObject.getString("description");
        }
        catch (Exception e)
        {
            Log.e("VersionUtils", "On loadRemoteVersion", e);
        }
    }

    /**
     * Checks if any newer version of application is available.
     * The url will be as server's updateFile.
     */
    public static void checkForUpdates(Context context, String url)
    {
        checkForUpdates(context, context.getPackageName(), url);
    }

    /**
     * Checks if any newer version of application is available.
     * The url will be as server's updateFile.
     */
    public static void checkForUpdates(Context context, String localAppName, String url)
    {
        Handler handler = new Handler(Looper.myLooper());

        new VersionCheckThread(context,
                               localAppName,
                               url,
                               handler).start();
    }

    /**
     * Appends current timestamp to a provided uri.
     * @param uri uri to update
     * @return updated uri, i.e. /test/some.json?i_mp_date=12323545
     */
    private static String appendTimestamp(String uri)
    {
        StringBuffer url = new StringBuffer();

        url.append(uri);

        if (url.indexOf("?") > 0)
        {
            url.append("&i_mp_date=");
        }
        else
        {
            url.append("?i_mp_date=");
        }

        url.append(System.currentTimeMillis());

        return url.toString();
    }

    //判断是否需要更新
    /**
     * Determines if application update is available.
     * @param context the application context
     * @return <i>true</i> if any update is available
     * <i>false</i> otherwise
     */
    public static boolean isUpdateAvailable(Context context, String localAppName, String url)
    {
        int iLocalVerCode = getLocalVersionCode(context, localAppName);

        int iRemoteVerCode = getRemoteVersionCode(context, url);

        // 服务器版本和本地版本一致，则证明本地已经是最新版本，不需要更新
        if ((iRemoteVerCode == -1) || (iLocalVerCode == iRemoteVerCode))
            return false;

        return true;
    }

    /** Retrives a value indicating a cached remote application versionCode */
    public static int getCachedRemoteVersionCode()
    {
        return remoteVersionCode;
    }

    public static String getApkUrl()
    {
        return apkUrl;
    }

    //显示新版本信息——是否需要更新？
    /**
     * Display new version info and ask for updating it.
     * @param context the application context
     */
    public static void showUpdateDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        StringBuffer message = new StringBuffer();

        message.append("V").append(remoteVersionName);

        if ((remoteDescription != null) && !"".equals(remoteDescription))
        {
            message.append("\n");
            message.append(remoteDescription);
        }

        builder.setTitle("New version V" + remoteVersionName);
        builder.setMessage(message.toString());
        builder.setPositiveButton("Update Now", new UpdateDialogClickListener(context));
        builder.setNegativeButton("Cancel", new DismissClickListener());
        builder.show();
    }

    //显示下载进度条
    /**
     * Display a download progress dialog and start downloading the apk.
     * @param context the application context
     */
    public static void showDownloadDialog(Context context)
    {
        ProgressDialog fDownloadDialog = new ProgressDialog(context);

        fDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        fDownloadDialog.setTitle("Downloading");
        fDownloadDialog.setMessage("");
        fDownloadDialog.setIndeterminate(false);
        fDownloadDialog.setCancelable(true);
        fDownloadDialog.show();

        new ApkDownloadThread(fDownloadDialog, context).start();
    }

    /** Append Timestamp to provided url. */
    public static String buildTimestampedUrl(String url)
    {
        // Build up url.
        return appendTimestamp(url);
    }

    /** Retrives a value indicating the remote apk file */

    public static String getApkFile()
    {
        return apkFile;
    }


    /**
     * 安装APK,并且启动activity
     * @param ctx         activity context.
     * @param apkFile     apk file.
     * @return            true if the install activity was started.
     */
    public static boolean installApk(Context ctx, File apkFile)
    {
        if (apkFile != null && apkFile.exists() && apkFile.isFile())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);  
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");  
            ctx.startActivity(intent);

            return true;
        }
        
        return false;
    }
}
