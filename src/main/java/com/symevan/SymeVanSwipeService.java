/*
 * Bridges a magnetic card reader to the payment flow shown through the MitControllerHelper
 * statics, running as an Android service that the system creates and starts. onCreate powers the
 * reader on and builds the listener, the Settings wrapper, a main-looper Handler and the delegate;
 * onStart and each onConnected run checkDevice on a worker thread. Reader callbacks then arrive in
 * MySwipeListener: onStarted reads serial and battery and prompts for a swipe, and onParseData
 * decodes the swipe and posts the card details back through the Handler. Card fields, serial,
 * battery and kernel version are shared fields written across these callbacks.
 */
package com.symevan;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.error.ErrorMsg;
import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.xml.XmlGenerator;
import com.dornemex.integration.InterfaceWalker;
import com.dornemex.integration.WalkerMitListenner;

public class SymeVanSwipeService extends Service {
	private SwipeHandler swipeHandler;
	private MySwipeListener mySwipeListener;
	private Settings settings;
	private Handler handler;
	/**
	 * Set only while checkDevice runs swipeHandler.test(); while true, the listener's onParseData,
	 * onStarted and onStopped return early so test traffic is not handled as a card.
	 */
	private boolean testFlag = false;
	private String cardNo;
	private String cardHolder;
	private String expDate;

	public static String amount;

	private String SN;
	private String battery;
	private String kernelVersion;
	private boolean versionRequested;
	/**
	 * Static so other code can reach the display target; onDestroy clears it, which is why
	 * setDisplayText checks it before posting and again inside the posted task.
	 */
	public static WalkerMitListenner delegate = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate");

		// SwipeListener (receives the reader events)
		mySwipeListener = new MySwipeListener();
		// The listener is registered before powerOn, so events triggered by powering on already
		// reach it.
		swipeHandler = new SwipeHandler(this);
		swipeHandler.addSwipeListener(mySwipeListener);
		swipeHandler.powerOn();

		settings = new Settings(swipeHandler);

		// Bound to the looper of the thread running onCreate, which is the service's main thread;
		// runnables posted here run there.
		handler = new Handler(Looper.myLooper());
		delegate = new InterfaceWalker();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("onStart");
		checkDevice();		
	}

	@Override
	public void onDestroy() {
		swipeHandler.powerOff();
		swipeHandler.onDestroy();
		delegate = null;
		super.onDestroy();
	}

	/** check device, call when device connected */
	private void checkDevice() {
		// The reader checks run off the calling thread; the three early returns leave a
		// disconnected or already powered reader untouched.
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("CheckDevice Banda");

				if (!swipeHandler.isConnected()) {
					return;
				}
				if (swipeHandler.isPowerOn()) {
					return;
				}
				if (swipeHandler.isWritable()) {
					System.out.println("Device is ready");
					swipeHandler.powerOn();
				} else {
					// Raised before test() and lowered on both outcomes, so the listener ignores
					// events only for the length of the test.
					testFlag = true;
					System.out.println("Please wait! testing parameter now");
					if (swipeHandler.test() && swipeHandler.isWritable()) {
						testFlag = false;
						System.out.println("Device is ready");
						swipeHandler.powerOn();
					} else {
						testFlag = false;
						MitError info = ErrorMsg.getErrorInfo(ErrorMsg.MIT_E012);
						MitControllerHelper.customer.setMitError(info);
						System.out.println("Device is not supported or Please close some audio effects(SRS/DOLBY/BEATS/JAZZ/Classic...) and insert device!");						
					}
				}
			}
		}).start();
	}

	class MySwipeListener implements SwipeListener {
		MySwipeListener() {
			System.out.println("Entra al constructor del MySwipeListener");
		}

		@Override
		public void onConnected(SwipeEvent e) {
			System.out.println("onConnected " + e.getType());
			checkDevice();
		}

		@Override
		public void onDisconnected(SwipeEvent e) {
			System.out.println("onDisconnected " + e.getType());
			swipeHandler.powerOff();
		}

		@Override 
		public void onParseData(SwipeEvent e) {
			if (testFlag) {
				return;
			}
			String value = e.getValue();
			// Each space-separated token is a hex byte turned into a character, e.g. "42 34"
			// becomes "B 4 ".
			String[] tmps = value.split(" ");
			StringBuffer sbf = new StringBuffer();
			for (String str : tmps) {
				sbf.append((char) Integer.parseInt(str, 16));
				sbf.append(" ");
			}
			// Data with no '^' and at least 13 non-space characters is treated as a version reply,
			// and its first 13 characters are kept as kernelVersion.
			if (sbf.toString().indexOf("^") < 0 && sbf.toString().replaceAll("\\s+", "").length() >= 13) {
				System.out.println("VesionKernel "	+ sbf.toString().replaceAll("\\s+", "").substring(0, 13));
				kernelVersion = sbf.toString().replaceAll("\\s+", "").substring(0, 13);
			}

			final String data = sbf.toString().replaceAll(" ", "");
			final int i = data.indexOf("^");
			// A card track must start with B or b, have its first '^' after position 0 and contain
			// a '?'.
			if (data.toUpperCase().startsWith("B") && i > 0	&& data.indexOf("?") > 0) {

				System.out.println("% track data received (" + (data.lastIndexOf("?") + 1) + " chars)");
				
				// Takes the fifth character after the first '='; for "=2512101" that is "1". Any
				// other value rejects the swipe with an error, stops the service and powers the
				// reader off.
				String isChip=data.substring(data.indexOf("=")+1);
				isChip=isChip.substring(4,5);
				System.out.println("isChip " + isChip);
				
				// the swipe is accepted only when this flag is "1"
				if(isChip.equals("1")){
					handler.post(new Runnable() {
						@Override
						public void run() {							
							// Example: "B4111111111111111^DOE/J^2512..." gives cardNo
							// "4111111111111111", cardHolder "DOE/J" and expDate "2512". Without a
							// second '^' at least five characters before the end, holder and date
							// stay empty.
							int i = data.indexOf("^");
							cardNo = data.substring(1, i);
							cardHolder = "";
							expDate = "";
							int nameEnd = data.indexOf("^", i + 1);
							if (nameEnd > 0 && nameEnd < data.length() - 4) {
								cardHolder = data.substring(i + 1, nameEnd);
								expDate = data.substring(nameEnd + 1, nameEnd + 1 + 4);
							}
							System.out.println("cardNo length " + cardNo.length());
							System.out.println("cardHolder length " + cardHolder.length());
							System.out.println("expDate length " + expDate.length());

							 MITCardInformation mitCardInformation = new MITCardInformation();
							 mitCardInformation.setCardHolderName(cardHolder);
							 // expDate is year then month, so "2512" yields month "12" and year
							 // "25".
							 mitCardInformation.setCardExpiredMonth(expDate.length() >= 4 ? expDate.substring(2, 4) : "");
							 mitCardInformation.setCardExpiredYear(expDate.length() >= 4 ? expDate.substring(0, 2) : "");
							 mitCardInformation.setCardMask(getCardAccountNumber(cardNo));							 
							 mitCardInformation.setCardTradeMark(getCardTradeMark(cardNo));

							 MitControllerHelper.myInfoDevice = new InfoDevice();
							 MitControllerHelper.myInfoDevice.setUid(SN);
							 MitControllerHelper.myInfoDevice.setCharge("unknow");
							 MitControllerHelper.myInfoDevice.setFirmware_version(kernelVersion);
							 MitControllerHelper.myInfoDevice.setBootloade_version("1.0");
							 MitControllerHelper.myInfoDevice.setHardware_version("1.0");
							 MitControllerHelper.myInfoDevice.setUsb("unknow");
							 MitControllerHelper.myInfoDevice.setModelDevice("IMag Pay");
							 
							 XmlGenerator.beanDispositivo.setTradeMark("NovaPay"); 
							 // The tracks sent on are the data up to and including the last '?'.
							 MitControllerHelper.myBeanRequestPago.setTracks(data.substring(0,data.lastIndexOf("?") + 1));							 
							MitControllerHelper.customer.isFinishedCardReader(mitCardInformation);
							// The service stops once the card information has been handed to the
							// customer.
							stopSelf();
						}
					});
				}else{					
					MitError info = ErrorMsg.getErrorInfo(ErrorMsg.MIT_E009);
					MitControllerHelper.customer.setMitError(info);
					stopSelf();
					swipeHandler.powerOff();
				}
			} else if (data.length() > 29) {
				// Longer unrecognised data only replaces the fields with asterisks; nothing is
				// reported to the customer.
				handler.post(new Runnable() {
					@Override
					public void run() {
						cardNo = "****************";
						cardHolder = "********";
						expDate = "****";
						kernelVersion = "******";
						System.out.println("cardNo " + cardNo);
						System.out.println("cardHolder " + cardHolder);
						System.out.println("expDate " + expDate);
						System.out.println("vesionKernel " + kernelVersion);
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						cardNo = "";
						cardHolder = "";
						expDate = "";
						System.out.println("cardNo " + cardNo);
						System.out.println("cardHolder " + cardHolder);
						System.out.println("expDate " + expDate);
						System.out.println("vesionKernel " + kernelVersion);
					}
				});
			}
		}

		@Override
		public void onReadData(SwipeEvent e) {
		}

		@Override
		public void onStarted(SwipeEvent e) {
			if (testFlag) {
				System.out.println("testFlag onStarted");
				return;
			}
			System.out.println("onStarted " + e.getSource());

			// The serial has whitespace removed and is cut at its first "f", so "12 34 ff" becomes
			// "1234".
			SN = settings.getSN();
			System.out.println("SN \n" + SN);
			System.out.println("Battery \n" + settings.getBattery());	

			if (SN != null) {
				SN = SN.replaceAll("\\s+", "");
				if (SN.indexOf("f") >= 0)
					SN = SN.substring(0, SN.indexOf("f"));
				System.out.println("SN Alone " + SN);
			}
			battery = settings.getBattery();
			if (battery != null) {
				// Only the first two non-space characters are used; "0b" is read as hex 11, giving
				// 11/12*100 = 91.67, rounded up to "92.0" and split to "92".
				battery=battery.replaceAll("\\s+", "");				
				battery=battery.substring(0, 2);				
				System.out.println("Baterry 2 espacios " + battery);
				battery=deviceBattery(battery);				
				battery=battery.split("\\.")[0];
				System.out.println("Battery Alone " +battery);			
			}
			versionRequested = settings.writeVersion();
			if (versionRequested != false) {
				System.out.println("KernelVersion Alone " + versionRequested);
			}
			// A level below 20 reports an error and stops the service; otherwise the delegate is
			// asked to show the swipe prompt.
			if (battery != null && Integer.parseInt(battery) < 20) {
				MitError info = ErrorMsg.getErrorInfo(ErrorMsg.MIT_E034);				
				MitControllerHelper.customer.setMitError(info);
				stopSelf();
			}else{
				setDisplayText("Por favor, deslice la tarjeta");
			}
		}

		@Override
		public void onStopped(SwipeEvent e) {
			if (testFlag) {
				return;
			}
			System.out.println("onStopped " + e.getValue());
			swipeHandler.powerOff();
		}
	};

	/** converts the raw battery reading (decimal or hex) to a percentage of 12 */
	private String deviceBattery(String bateria) {		
		// A null input leaves the reading at 0, which yields "0.0".
		double battery = 0.0;
	    double bHex=0.0;
		if(bateria!=null)
		{
			if(case_hex_values(bateria)){
				bHex = Integer.parseInt(bateria.trim(), 16);		
				battery = bHex;
			}else{
				bHex = Double.parseDouble(bateria);			
				battery = bHex;
			}
		}
		// Because of ceil, any fraction rounds up, e.g. 9 gives 75.0 and 10 gives 84.0 from 83.33;
		// round and floor leave that whole number unchanged.
		bHex = ((battery / 12) * 100);

		bHex = Math.ceil(bHex);
		bHex = Math.round(bHex);
		bHex = Math.floor(bHex);
		return String.valueOf(bHex);
	}

	/**
	 * Only lowercase a to f count as hex, so "10" is read as decimal ten while "1a" is read as
	 * hex.
	 */
	static private boolean case_hex_values(String battery)
	{
		if(battery.contains("a") || battery.contains("b") || battery.contains("c") ||
				battery.contains("d") || battery.contains("e") || battery.contains("f") )
			return true;
		
		return false;
	}
	
	private String getCardAccountNumber(String account) {
		String ms = "", ms2 = "";
		// Keeps the first character and the last four; a 16-digit number gets 11 asterisks, e.g.
		// "4111111111111111" becomes "4***********1111".
		for (int j = 1; j < account.length() - 4; j++) {
			ms += "*";
		}
		ms2 = account.replaceAll(account.substring(1, account.length() - 4),
				ms);
		return ms2;
	}

	/**
	 * Chosen only from the first digit; any other leading digit yields an empty string.
	 */
	private String getCardTradeMark(String pan) {
		String vuelta = "";
		if (pan.startsWith("3")) {
			vuelta = "amex";
		} else if (pan.startsWith("4")) {
			vuelta = "visa";
		} else if (pan.startsWith("5")) {
			vuelta = "mastercard";
		}
		return vuelta;
	}
	
	private void setDisplayText(final String msg)
	{
		if(delegate != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (delegate != null)
						delegate.setRequestTextInfo(msg);
				}
			});
	}

}
