/*
 * Collects device status: battery level, active network type, Wi-Fi signal bars and app version.
 * The constructor registers a battery-changed receiver. Each broadcast it receives refreshes the
 * battery level, the network type and, on Wi-Fi, a signal bar count from 0 to 4, so those getters
 * return defaults until the first broadcast arrives. The context must be an Activity, because
 * get_network casts it.
 */
package com.telvinix.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.telvinix.utilities.Utilerias;

import java.util.List;

public class device {

    private Context context;
    private int levelBattery;
    private String appVersion;
    private int singalStenths;
    private String signalType;
    private String phoneNumer;

    /**
     * The app version is the package's versionName; if the package lookup fails, the stack trace
     * is printed and appVersion stays null.
     */
    public device(Context context) {
        this.context = context;
        getValues();

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getLevelBattery() {
        return levelBattery;
    }

    public String getAppVersion() {
        return appVersion;
    }

    private String getMyPhoneNumber(){
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return "";
    }

    public void setLevelBattery(int levelBattery) {
        this.levelBattery = levelBattery;
    }

    public int getSingalStenths() {
        return singalStenths;
    }

    public String getPhoneNumer() {
        return phoneNumer;
    }

    public void setSingalStenths(int singalStenths) {
        this.singalStenths = singalStenths;
    }

    public String getSignalType() {
        return signalType;
    }

    public void setSignalType(String signalType) {
        this.signalType = signalType;
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * intent to mBatInfoReceiver shortly afterwards, and each later change calls it again.
     */
    private void getValues (){
        context.registerReceiver(mBatInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }



    /**
     * Returns "WIFI", the mobile subtype name reported by NetworkInfo (for example "LTE"), or
     * "UNKNOWN" when nothing is connected or connecting or the type is neither.
     */
    public String get_network() {
        String network_type = "UNKNOWN";
        Activity act = (Activity) context;
        ConnectivityManager connectivity_manager = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo active_network = connectivity_manager.getActiveNetworkInfo();

        if (active_network != null && active_network.isConnectedOrConnecting()) {
            if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
                network_type = "WIFI";
            } else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
                NetworkInfo network = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                network_type = network.getSubtypeName();
            }
        }
        return network_type;
    }



    /**
     * Runs on every battery broadcast; get_network is evaluated twice, once to store signalType
     * and once to decide whether to measure Wi-Fi.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Defaults to 0 when the intent lacks the level extra; the raw level is stored as
            // reported.
            levelBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            phoneNumer = getMyPhoneNumber();
            signalType = get_network();


            if(get_network().equalsIgnoreCase("WIFI")) {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

                int wifiState = wifiManager.getWifiState();
                if (wifiState == WifiManager.WIFI_STATE_ENABLED)
                {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    // Only the scan entry whose BSSID matches the connected access point updates
                    // singalStenths; with no match the previous value is kept.
                    for (ScanResult scanResult : scanResults)
                    {
                        if (scanResult.BSSID.equals(
                                wifiManager.getConnectionInfo().getBSSID()))
                        {
                            int wifi = WifiManager.calculateSignalLevel(
                                    wifiManager.getConnectionInfo().getRssi(),
                                    5);

                            // calculateSignalLevel with 5 levels gives 0 to 4, and the percentage
                            // maps back to the same bar count: level 3 gives 300 / 4 = 75, which
                            // yields 3, and level 1 gives 25, which yields 1.
                            int percentage = (wifi * 100) / 4;
                            int singalStenthsWifi = 0;
                            if(percentage >= 100){
                                singalStenthsWifi = 4;
                            }else if(percentage >= 75){
                                singalStenthsWifi = 3;
                            }else if(percentage >= 50){
                                singalStenthsWifi = 2;
                            }else if(percentage >= 25){
                                singalStenthsWifi = 1;
                            }

                            singalStenths = singalStenthsWifi;
                            Utilerias.print("singalStenths    ::" +singalStenths);
                        }
                    }//end for
                }//end if
            }
        }
    };


}
