/*
 * Links the host's MitControllerHelper to a Bluetooth card terminal. It connects through
 * DeviceBluetoohList, starts BlueToothService for the chosen MAC, sends the chip-read command
 * frame, starts magstripe reading, formats track and EMV data for the controller and prints
 * vouchers. Context, activity and controller are static, so the latest instance built with a
 * context sets them for every static helper; the no-arg constructor leaves them unchanged. The
 * text, result and error helpers post to the activity's UI thread and do nothing while controller
 * is null.
 */
package com.fenrino.p200demoen;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.fenrino.p200demoen.activity.PrintImageDetailAct;
import com.fenrino.p200demoen.app.ActivityApp;
import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.fenrino.p200demoen.global.AuthorizeHandler;
import com.fenrino.p200demoen.global.Global;
import com.fenrino.p200demoen.pockdata.PocketPos;
import com.fenrino.p200demoen.pockdata.StateDefine;
import com.fenreren.crypto.Rc4;
import com.fenreren.error.ErrorMsg;
import com.fenreren.error.MitError;
import com.telvinix.beans.BeanDispositivo;
import com.telvinix.beans.responseEmvBB;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.helper.MSRBB;
import com.telvinix.helper.MessageBB;
import com.telvinix.helper.PrinterBB;
import com.telvinix.properties.Constants;
import com.telvinix.utilities.Utilerias;

import java.io.IOException;

/**
 * Class used for basic operation interface
 *
 */
public class P200Demo implements StateDefine, MessageBB,DeviceBluetoohInterface,Constants {

	private BluetoothAdapter mBluetoothAdapter;
	/** Context */
	private static Context context;
	/**
	 * Read by DeviceBluetoohList to build its own delegate instance.
	 */
	public static Activity activity;
	private ListView listView;
	private static final int MENU_LIST1 = 1;
	private static final int MENU_LIST2 = 2;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;   
	private static MitControllerHelper controller;
	public static String user_amount;	
	
	
	public P200Demo(Context context) {		
		P200Demo.context = context;		
		activity = (Activity)context;
		// Runs before the controller is replaced. On a first construction its display calls are
		// dropped because controller is still null, while later constructions show them through
		// the previous controller.
		inicializar(context); 
		controller = new MitControllerHelper();
		
	}
	
	public P200Demo() {	}

	/**
	 * Disconnect from the bluetooth device.
	 * 
	 * 
	 */
	public void disconnect() {
		// Acts as a toggle: while connected it closes the socket, stops the service and clears the
		// flag; otherwise it starts a new connection.
		if (BlueToothService.isreceive) {
			if (BlueToothService.socket != null) {
				try {
					BlueToothService.socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			context.stopService(new Intent(context, BlueToothService.class));
			BlueToothService.isreceive = false;
		} else {
			connect();
		}
	}

	/**
	 * Connect to a paired bluetooth device.
	 * 
	 */
	public void connect() {
		// init binds the bonded device at DeviceBluetoohList.int_indiceDev, which leads to
		// returnMacAdress on a freshly built delegate.
		DeviceBluetoohList dl = new DeviceBluetoohList(context);
		dl.init();
	}
	
	/**
	 * Connect of device based on bluethooth mac address
	 * 
	 */
	public void connect(String mac) {
		DeviceBluetoohList dl = new DeviceBluetoohList(context);
		dl.init(mac);
	}

	/**
	 * 
	 * Show the information in the form of events on the screen.
	 * 
	 * @param msg
	 */
	public static void setDisplayText(final String msg) {
		// Messages sent before any construction with a context are dropped, and the cast requires
		// the stored context to be an Activity.
		if (controller != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					controller.onRequestTextInfo(msg);
				}
			});
		}
	}
	
	public static void setResult(final String msg) {
		if (controller != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				
				public void run() {
					controller.setResultP200(msg);
				}
				
			});
		}
	}
	
	public static void setMitError(final MitError mitError) {
		if (controller != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				
				public void run() {
					controller.setMitErrorP200(mitError);
				}
				
			});
		}
	}
	
	/**
	 * Initialize the main activity.
	 * 
	 * 
	 */
	private void inicializar(Context context) {
		if (BlueToothService.isreceive) {
			setDisplayText("connected:  " + Global.DEVICE_NAME);
			setDisplayText("connected:  " + Global.DEVICE_NAME);

		}
		// Registers the activity with ActivityApp and both Global activity slots, so other code
		// can reach it.
		new ActivityApp().setUiactivty((Activity) context);
		// Get the local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Global.topActivity = (Activity) context;
		Global.mainActivity = (Activity) context;
			// A service already running is stopped so the next connection starts from scratch.
			if (isMyServiceRunning()) {		
			context.stopService(new Intent(context, BlueToothService.class));
		}
		// Only runs when the adapter reports disabled. An adapter in the ON state is disabled, an
		// OFF one is enabled, and transitional states are left alone.
		if (!mBluetoothAdapter.isEnabled()) {
			// Turn on Bluetooth without user intervention
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (null != m_BluetoothAdapter) {
				if (m_BluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					m_BluetoothAdapter.disable();
				} else if (m_BluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					m_BluetoothAdapter.enable();
				}
			}
		}		
	}

	
	/**
	 * Splits the voucher on '@' after removing newlines. The segment's marker chooses its
	 * treatment: cnb and cnn lines are centered, lnn and br lines end with a newline, lsn lines
	 * lose runs of spaces, bc segments are dropped and the rest pass through unchanged. For
	 * example "cnbHOLA" becomes 14 spaces, then "HOLA", then a newline. Null or blank input yields
	 * "".
	 */
	private String formatVoucher(String voucher) {
		String vResult = "";
		if (voucher != null && !voucher.trim().equalsIgnoreCase("")) {
			voucher = voucher.replace("\n", "");
			for (String string : voucher.split("@")) {
				if (string.startsWith("cnb")) {
					string.trim();				
					string = string.replace("cnb", "");
					string = string.replace("logo_cpagos", "Centro de Pagos");
					string = centerString(string);
					string = string + "\n";
				}
				if (string.startsWith("cnn")) {
					string.trim();						
					string = string.replace("cnn", "");
					// The ver_app placeholder becomes a centered version line, and then the whole
					// segment is centered again.
					string = string.replace("ver_app", centerString("CP_A "+BeanDispositivo.getVersionJar()));
					string = centerString(string);
					string = string + "\n";
				}
				if (string.startsWith("lnn")) {
					string = string.trim();
					string = string.replace("lnn", "");
					string = string + "\n";
				}
				if (string.startsWith("br")) {
					string = string.replace("br", "");
					string = string + "\n";
				}
				if (string.startsWith("lsn")) {
					string.trim();					
					string = string.replace("lsn", "");
					string = string.replace("lsn ", "");
					string = string.replace(" lsn", "");
					string = string.replace("   ", "");
					string = string.replace("  ", "");
				}

				if (!string.startsWith("bc")) {
					vResult += string;
				}
			}
			// Three trailing newlines end every non-empty voucher.
			vResult += "\n\n\n";
		}

		return vResult;
	}
	
	private String centerString(String string){
		string = string.trim();
		int tamañoLinea = 32;
		int tamañoText = string.length();
		// Pads to center text on a 32-column line: 10 characters get (32 - 10) / 2 = 11 spaces.
		// Text of 32 or more characters gets no padding, and no right padding is ever added.
		int espacios = (tamañoLinea - tamañoText) / 2;
		String texto = "";
		
		for (int i = 0 ; i < espacios ; i ++){
			texto += " ";			
		}		
		 texto= texto + string;
		return texto;
	}

	/**
	 * To print the voucher in customer phone format
	 *
	 */
	public void printVoucher(String voucher) {
		// Needs the Bluetooth service running; otherwise MIT_E037 is reported and nothing prints.
		if (isMyServiceRunning()) {
			Rc4 rc4 = new Rc4();
			// Text without any '@' separator is taken to be encrypted and is decrypted with Rc4
			// before formatting.
			if (!voucher.contains("@")) {
				voucher = rc4.desencriptaDato(voucher,
						"RC4_KEY_PLACEHOLDER");
			}
			
			voucher = formatVoucher(voucher);
			PrinterBB  printer = new PrinterBB(context);
			printer.printText(voucher);
			
		} else {
			setDisplayError(ErrorMsg.getErrorInfo(ErrorMsg.MIT_E037));
		}
	}

	/**
	 * Verifies the status of the service that manages bluetooth and the magcard
	 * reader.
	 *
	 */
	public boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service for BlueToothService's class name and returns on the first
		// match.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (BlueToothService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Convert and send the track to customer
	 *
	 */
	public void track(String track1, String track2) {

		Utilerias.println("trackssss on finished card    " + track1.length() + " -- "
				+ track2.length());
		// The controller is called even when formatTrack fails, and then it receives
		// "ERROR_TRACKS" after MIT_E014 has been shown.
		controller.onFinishReaderCard(
				formatTrack(track1.trim(), track2.trim()), false, null, null,
				false);
	}

	/**
	 * Joins both tracks and normalizes the card holder name.
	 *
	 */
	private String devuelveTracksConFormato(String track1, String track2) {
		String[] arrayT1 = track1.split("\\?");
		String[] arrayT2 = track2.split("\\?");
		String[] arrayT2Ban = track2.split("\\=");
		String vuelta = "";

		vuelta = arrayT1[0].replace("0_", "20").trim() + "?" + arrayT2[0].trim()
				+ "?";

		vuelta = vuelta.replace(" ", "");
		vuelta = vuelta.replace("^^", "^CLIENTE/ ^");
		vuelta = vuelta.replace("\\", "");

		if (!vuelta.contains("/")) {
			arrayT2Ban = vuelta.split("\\^");
			try {
				vuelta = arrayT2Ban[0] + "^" + arrayT2Ban[1] + "/^"
						+ arrayT2Ban[2];
			} catch (Exception e) {
				vuelta = "NULO";
			}
		}
		return vuelta;
	}

	/**
	 * Function that is called by the track method to convert the tracks.
	 *
	 */
	private String formatTrack(String track, String track2) {
		track = track.trim();
		track2 = track2.trim();

		// Both tracks must be non-empty, and track1 must contain '%', since everything before it
		// is cut off. For example "x%B1^A^9?" with ";45=6?" gives "%B1^A^9??;45=6??".
		if(!track.equals("")&&!track2.equals("")){
			track = track.substring(track.indexOf("%"), track.length());
			track2 = track2.replace(";", "?;");
			track = track + track2 + "?";
			return track;
		}else{
			setDisplayError(ErrorMsg.getErrorInfo(ErrorMsg.MIT_E014));
			return "ERROR_TRACKS";
		}
	}

	/**
	 * Builds the EMV tag string and sends it to the controller.
	 *
	 */
	public void tag(AuthorizeHandler obj, responseEmvBB bean) {

		// Concatenates tag, two-digit decimal length and value in a fixed order, with values from
		// AuthorizeHandler except 9F33 and 9F34, which come from the EMV response bean. The length
		// is the character count of the getter's string.
		String tag = "";

		tag = tag + "5F2A" + formatLenghTag(obj.getTcc().length())
				+ obj.getTcc().trim();

		tag = tag + "82" + formatLenghTag(obj.getAip().length())
				+ obj.getAip().trim();

		tag = tag + "84" + formatLenghTag(obj.getDfName().length())
				+ obj.getDfName().trim();

		tag = tag + "95" + formatLenghTag(obj.getTvr().length())
				+ obj.getTvr().trim();

		tag = tag + "9A" + formatLenghTag(obj.getTransDate().length())
				+ obj.getTransDate().trim();

		tag = tag + "9C" + formatLenghTag(obj.getTransType().length())
				+ obj.getTransType().trim();

		tag = tag + "9F02" + formatLenghTag(obj.getAmount().length())
				+ obj.getAmount().trim();

		tag = tag + "9F03" + formatLenghTag(obj.getAmountOther().length())
				+ obj.getAmountOther().trim();

		tag = tag + "9F09" + formatLenghTag(obj.getTermAppVersion().length())
				+ obj.getTermAppVersion().trim();

		tag = tag + "9F10" + formatLenghTag(obj.getIad().length())
				+ obj.getIad().trim();

		tag = tag + "9F1A" + formatLenghTag(obj.getTermCountryCode().length())
				+ obj.getTermCountryCode().trim();

		tag = tag + "9F1E" + formatLenghTag(obj.getIdsn().length())
				+ obj.getIdsn().trim();

		tag = tag + "9F26" + formatLenghTag(obj.getAc().length())
				+ obj.getAc().trim();

		tag = tag + "9F27" + formatLenghTag(obj.getCid().length())
				+ obj.getCid().trim();

		tag = tag + "9F33" + formatLenghTag(bean.getTermCap().length())
				+ bean.getTermCap().trim();

		tag = tag + "9F34" + formatLenghTag(bean.getCvr().length())
				+ bean.getCvr().trim();

		tag = tag + "9F35" + formatLenghTag(obj.getTermType().length())
				+ obj.getTermType().trim();

		tag = tag + "9F36" + formatLenghTag(obj.getAtc().length())
				+ obj.getAtc().trim();

		tag = tag + "9F37" + formatLenghTag(obj.getUniNumber().length())
				+ obj.getUniNumber().trim();

		tag = tag + "9F4106034015";

		tag = tag + "9F530200";

		tag = tag + "5F34"
				+ formatLenghTag(obj.getTransCurrencyCode().length())
				+ obj.getTransCurrencyCode().trim();
		// Sent with the chip flag set and the XML bean held by BlueToothService.
		controller.onFinishReaderCard(tag, true, null, BlueToothService.beanxml, false);
	}

	/**
	 * Function that is called by the tag method to return the size of the tags
	 * EMV
	 *
	 */
	private String formatLenghTag(int lengh) {
		// Lengths 0 to 9 are zero-padded, so 4 becomes "04", and longer ones are written as they
		// are, so 123 becomes "123".
		String t = "00";
		if (lengh >= 0 && lengh < 10) {
			t = "0" + lengh;
		} else {
			t = lengh + "";
		}
		return t;
	}

	/**
	 * Method to start reading the card chip.
	 *
	 */
	public void checkCard_chip(String user_amount) {
		// Stores the amount and sets chooseState 60 and emvState 65 before the frame is sent. The
		// command text is wrapped by PocketPos.FramePack with type byte 69 and written to the
		// service socket.
		if (isMyServiceRunning()) {
			P200Demo.user_amount = user_amount;
			Global.chooseState = 60;
	
			String emvCommands = "Command=GetTerminalID";
			Global.emvState = 65;
			byte[] emv = emvCommands.getBytes();
			int len = emv.length;
			int offset = 0;
			byte[] commandcancel = PocketPos.FramePack((byte) 69,
					emv, offset, len);

			BlueToothService.sendSocketMsg(commandcancel);
		} else{

			setDisplayError(ErrorMsg.getErrorInfo(ErrorMsg.MIT_E037));
		}
	}
	
	/**
	 * Method to start reading the card magstrip
	 *
	 */
	public void checkCard_ban(String user_amount) {
			 // Unlike the chip path there is no service check here: it stores the amount, sets
			 // chooseState 30 and asks MSRBB to read the tracks.
			 P200Demo.user_amount = user_amount;
			Global.chooseState = 30;
		
			MSRBB msrbb = new MSRBB(context);
			msrbb.getTrackCard();
	}
	
	public void printImage(Context ctx, Drawable drawable){
		
		PrintImageDetailAct printImage = new PrintImageDetailAct(ctx);
		printImage.printLogoBtn(drawable);
		
	}
	
	private Bitmap changeColorConfig(Bitmap imageData) {
		if (imageData.getConfig() == Bitmap.Config.ARGB_8888) {
			return imageData;
		} else if (imageData.getConfig() == Bitmap.Config.RGB_565) {
			int width = imageData.getWidth();
			int height = imageData.getHeight();
			Bitmap bitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					bitmap.setPixel(x, y, imageData.getPixel(x, y));
				}
			}
			return bitmap;
		}
		return null;
	}

	
	public static void setDisplayError(MitError error){		
		// Runs on the caller's thread and forwards the error's id, description and type to the
		// controller.
		controller.setErrorToCustomer(error.getId(),error.getDescripcion(),error.getTipo());		
	}

	/**
	 * Starts the bluetooth service for the given mac address, or reconnects
	 * the socket when the service is already running.
	 * 
	 * @param sMac
	 */
	@Override
	public void returnMacAdress(String sMac) {
		// Starts the service with the MAC as the "macaddress" extra. If the service is already
		// running, it marks it as receiving and reconnects its existing socket.
		if (!isMyServiceRunning()) {
			context.startService(new Intent(context, BlueToothService.class)
					.putExtra("macaddress", sMac));
		} else {
			try {
				BlueToothService.isreceive = true;
				BlueToothService.socket.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void noDevicePaired(boolean devidePaired) {
		// Only a true flag shows "Desconectado".
		if (devidePaired) {
			 setResult("Desconectado");
		}
	}	
}
