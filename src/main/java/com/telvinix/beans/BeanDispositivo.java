/*
 * Collects device and app identity (serial, model, Android version, OS and app label) into static
 * fields shared by the whole process. The Activity constructor stores that Activity statically. If
 * READ_PHONE_STATE is still missing on Android 6 or later, it opens PermissionActivity and leaves
 * the fields unset until initSetParams is called; otherwise it fills them at once through
 * setParams.
 */
package com.telvinix.beans;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.telvinix.controller.PermissionActivity;
import com.telvinix.utilities.Utilerias;

/**
 * Clase que se encarga de obtener los datos del la aplicación/dispositivo. 
 */
public class BeanDispositivo extends AppCompatActivity{

	/**
	 * Every identity field is static, so any constructor call overwrites what all other instances
	 * and the static getters see.
	 */
	private static String serial;
	private static String modelo;
	private static String versionAndroid;
	private static String OS = "Android"; 
	private static String App = "";
	private static String versionJar = "3.1.0";
	private static String tradeMark;
	private static Activity activity;
	
	Context context;

	public static String getVersionJar() {
		return versionJar;
	}

	public static void setVersionJar(String versionJar) {
		BeanDispositivo.versionJar = versionJar;
	}

	/**
	 * Writes the shared static values directly without reading the device, and does not set
	 * activity.
	 */
	public BeanDispositivo(String serial_est, String modelo_est, String versionAndroid_est, String OS_est, String App_est) {
		BeanDispositivo.serial = serial_est;
		BeanDispositivo.modelo = modelo_est;
		BeanDispositivo.versionAndroid = versionAndroid_est;
		BeanDispositivo.OS = OS_est;
		BeanDispositivo.App = App_est;
	}

	public BeanDispositivo(Activity myActivity) {
		activity = myActivity;
		context = activity;
		if(Utilerias.isAndroid6orUp()) {
			Utilerias.println("isAndroid6orUp");
			//Pedir los permisos aqui si son necesarios
			int permissionRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
			// When the permission is missing, setParams is skipped here, so serial and model keep
			// their previous values (null on first use) until initSetParams runs.
			if (permissionRead != PackageManager.PERMISSION_GRANTED) {
				Utilerias.println("Se piden permisos faltantes");
				Intent i = new Intent(context, PermissionActivity.class);
				i.putExtra("actionPermission", "phone");
				context.startActivity(i);

			} else {
				setParams();
			}
		} else {
			setParams();
		}
	}

	private static void setParams(){
		Utilerias.println("setParams");
		TelephonyManager tManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		String uid;
		try {
			// getDeviceId throws SecurityException when the app may not read the IMEI; in that
			// case serial falls back to ANDROID_ID.
			uid = tManager.getDeviceId();
		} catch (SecurityException e) { // API 29+: el IMEI solo lo leen las apps del sistema
			uid = android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		setSerial(uid);
		// Avoids repeating the maker. With manufacturer Acme, model Acme X1 stays Acme X1, while
		// model X1 becomes Acme X1. The contains check is case-sensitive.
		if (Build.MODEL.contains(Build.MANUFACTURER)) {
			setModelo(Build.MODEL);
		} else {
			setModelo(Build.MANUFACTURER + " " + Build.MODEL);
		}
		setVersionAndroid(Build.VERSION.RELEASE + "");
		setOS("Android");
		ApplicationInfo ai;
		PackageManager pm = activity.getApplicationContext().getPackageManager();
		try {
			ai = pm.getApplicationInfo(activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// A package that cannot be found yields the label (unknown), which then falls into the JAR
		// Android branch.
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

		// Only a label equal to miTPV, ignoring case, marks the host app. The label keeps its own
		// spelling, so MITPV gives MITPV Android.
		if(applicationName != null && applicationName.equalsIgnoreCase("miTPV")) {
			setApp(applicationName + " Android");
		} else {
			setApp("JAR Android");
		}
	}

	/**
	 * Public entry to setParams. It relies on activity having been stored by an earlier Activity
	 * constructor; otherwise activity.getSystemService throws NullPointerException.
	 */
	public static void initSetParams(){
		setParams();
	}

	public static String getApp() {
		return App;
	}

	public static void setApp(String app) {
		App = app;
	}

	public String getVersionAndroid() {
		return versionAndroid;
	}

	public static String getSerial() {
		return serial;
	}

	private static void setSerial(String serial_est) {
		serial = serial_est;
	}

	public String getModelo() {
		return modelo;
	}

	private static void setModelo(String modelo_est) {
		modelo = modelo_est;
	}

	private static void setVersionAndroid(String versionAndroid_est) {
		versionAndroid = versionAndroid_est;
	}

	public  String getOS() {
		return OS;
	}

	private static  void setOS(String OS_est) {
		OS = OS_est;
	}

	@Override
	public String toString() {
		return "BeanDispositivo [serial=" + serial + ", modelo=" + modelo
				+ ", versionAndroid=" + versionAndroid + ", OS=" + OS
				+ ", App=" + App + ", versionJar=" + versionJar
				+ ", tradeMark=" + tradeMark + "]";
	}

	public String getTradeMark() {
		return tradeMark;
	}

	public void setTradeMark(String tradeMark) {
		BeanDispositivo.tradeMark = tradeMark;
	}
}
