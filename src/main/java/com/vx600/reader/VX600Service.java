/*
 * Runs a card-reader session as an Android service. On start it connects the reader if needed, and
 * once the listener has seen a connection it sends command 50 with a message. The reply to command
 * 50 makes the service send command 71, carrying the display prompt, date, time, amount and a
 * 16-character key, to start a read. The reply to command 71 fills the shared payment beans and
 * hands either chip data or swipe data to the controller helper. Command 81 replies and emvFull()
 * drive the rest of the chip flow, and the isReading and isFinished flags gate each step.
 */
package com.vx600.reader;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.crypto.Rc4;
import com.fenreren.error.MitError;
import com.fenreren.protocolomit.MITCommunicationProtocolIntegration;
import com.fenreren.protocolomit.MITCommunicationProtocolIntegrationListener;
import com.fenreren.protocolomit.Models.MITCommand50;
import com.fenreren.protocolomit.Models.MITCommand58;
import com.fenreren.protocolomit.Models.MITCommand59;
import com.fenreren.protocolomit.Models.MITCommand60;
import com.fenreren.protocolomit.Models.MITCommand61;
import com.fenreren.protocolomit.Models.MITCommand70;
import com.fenreren.protocolomit.Models.MITCommand71;
import com.fenreren.protocolomit.Models.MITCommand80;
import com.fenreren.protocolomit.Models.MITCommand81;
import com.fenreren.protocolomit.Models.MITCommand82;
import com.fenreren.protocolomit.Models.MITCommand83;
import com.fenreren.protocolomit.Models.MITCommand84;
import com.fenreren.protocolomit.Models.MITCommand85;
import com.fenreren.protocolomit.Models.MITCommand86;
import com.fenreren.protocolomit.Models.MITCommand87;
import com.fenreren.protocolomit.Models.MITDevice;
import com.fenreren.protocolomit.Models.MITProtocolError;
import com.telvinix.beans.BeanController;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.utilities.Utilerias;
import com.telvinix.xml.XmlGenerator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class VX600Service extends Service {
	// Static, so every instance of the service shares one connection, and it is replaced each time
	// onCreate runs.
	private static MITCommunicationProtocolIntegration mitCommunicationProtocolIntegration;
	private MitControllerHelper mitControllerHelper;
	private MitCommunicationListener mitCommunicationListener;
	private boolean isEMVFull;
	// Singleton that holds the payment mode ("swipe" or "chip") and the host response values that
	// emvFull() sends back to the reader.
	private static BeanVX600 beanVX600;
	// Sent as the amount argument of command 71 in didFinishCommand50; nothing in this class
	// assigns it.
	public static String amount;
	private Handler handler;
	// Set and cleared only by the connection callbacks, so the first onStart after connecting
	// sends command 50 only if the device was already connected before that call.
	private boolean isStarted;
	// Set after chip data has been handed off, so the next command 81 reply asks for card removal
	// instead of updating the display.
	private boolean isReading;
	// Once true, a command 50 reply no longer starts a new read, so the "Retire tarjeta" command
	// 50 does not loop back into command 71.
	private boolean isFinished;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {

		Utilerias.println("onCreateService");
		mitCommunicationListener = new MitCommunicationListener();
		mitCommunicationProtocolIntegration = new MITCommunicationProtocolIntegration(
				this, PaymentDevice.VX600, mitCommunicationListener);
		mitControllerHelper = new MitControllerHelper();
		// Bound to the looper of the thread that runs onCreate, so text posted through
		// setDisplayText runs on that thread.
		handler = new Handler(Looper.myLooper());
		beanVX600 = BeanVX600.getInstance();

	}

	@Override
	public void onStart(Intent intent, int flags) {
		Utilerias.println("onStartService");
		// Resets the session flags on every start so that a new read is not blocked by the
		// previous session.
		isEMVFull = false;
		isReading = false;
		isFinished = false;
		if (!mitCommunicationProtocolIntegration.deviceIsConnected()) {
			Utilerias.println("Entra a conectar");
			mitCommunicationProtocolIntegration.deviceConnect();

		}
		if (isStarted) {
			mitCommunicationProtocolIntegration.sndCommand50("Iniciando lector...");
		}
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utilerias.println("onDestroyService VX600");
		// Releases the reader connection that onCreate opened.
		mitCommunicationProtocolIntegration.onDestroy();
	}

	// Posts the text to the helper on the handler thread; a null msg is dropped inside the
	// runnable, and nothing is posted when the helper is null.
	private void setDisplayText(final String msg) {
		if (mitControllerHelper != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (msg != null) {
						mitControllerHelper.onRequestTextInfo(msg);
					}

				}
			});
		}
	}

	// Produces six digits, day, month and two-digit year, by formatting with "dd/MM/yy" and
	// stripping the slashes; only the second formatter is used.
	private String getDate() {
		Date today = new Date();
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
		DATE_FORMAT = new SimpleDateFormat("dd/MM/yy");
		String date = DATE_FORMAT.format(today);
		date = DATE_FORMAT.format(today);
		date = date.replace("/", "");
		return date;

	}

	// Formats HH:mm:ss, strips the colons and keeps the first four digits, so 14:07:33 becomes
	// "1407".
	private String getTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(cal.getTime());
		time = time.replace(":", "");
		time = time.substring(0, 4);
		return time;
	}

	// Builds the 16-character key as idCompany trimmed, then the amount digits, then the last 6
	// characters of nuSerial and the last 2 of cdUser. nuSerial needs at least 6 characters and
	// cdUser at least 2, or substring throws.
	private String keyGenerator(String idCompany, String imAmount,
			String nuSerial, String cdUser) {
		String key = "";
		key = idCompany.trim();
		// With a '.' decimal separator, "0.5" formats to "0.50" and becomes "050", so the else
		// branch pads it to "0050". With a ',' separator, "12.5" formats to "12,50", which keeps
		// its comma and takes the first branch.
		String amount = String.format("%.2f",
				Float.parseFloat(imAmount)).replace(".", "");

		// In the comma branch, "12,50" becomes "12.50", is formatted with three decimals as
		// "12,500" and loses the comma, giving "12500".
		if (amount.contains(",")) {
			amount = amount.replace(",", ".");
			Utilerias.println("amount " + amount);
			amount = String.format("%.3f", Float.valueOf(amount));
			amount = amount.replace(",", "");
		} else {
			amount = String
					.format("%04d", Integer.valueOf(amount));
		}
		Utilerias.println("amount " + amount);
		key += amount;
		key += nuSerial.substring(nuSerial.length() - 6);
		key += cdUser.substring(cdUser.length() - 2);
		// pad or cut the key to exactly 16 characters
		if (key.length() > 16) {
			key = key.substring(0, 16);
		} else if (key.length() < 16) {
			// Pads on the right with '0'; a longer key is cut to its first 16 characters.
			while (key.length() != 16) {
				key += "0";
			}
		}
		return key;
	}

	// Picks the brand from the first digit only: 3, 4 or 5. Any other digit gives an empty string.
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

	// Only a leading 3 gives "AMEX"; any other card gives "V/MC".
	private String getCcType(String card) {
		String vuelta;
		if (card.startsWith("3")) {
			vuelta = "AMEX";
		} else {
			vuelta = "V/MC";
		}
		return vuelta;
	}

	// Receives the reader's protocol events and moves the session forward from one command to the
	// next.
	class MitCommunicationListener implements
			MITCommunicationProtocolIntegrationListener {

		@Override
		public void onDeviceConnected(MITDevice mitDevice) {
			if (mitControllerHelper != null) {
				mitControllerHelper.setResultP200("Conectado");
			}
			// Lets a later onStart send command 50 straight away.
			isStarted = true;
		}

		@Override
		public void onDeviceDisconnected() {
			if (mitControllerHelper != null) {
				mitControllerHelper.setResultP200("Desconectado");
			}
			isStarted = false;
		}

		@Override
		public void onErrorOccurred(MITProtocolError mitProtocolError) {
			Utilerias.println("onErrorOccurred ");
			Utilerias.println("Codigo " + mitProtocolError.errorCode);
			Utilerias.println("Descripci\u00f3n " + mitProtocolError.errorDescription);
			MitError mitError = new MitError();
			String errorDesc = new String();
			// Codes 50 to 55 are matched on errorCode and also run the disconnect handling. The
			// later branches test errorDescription and take the first match, so a description
			// containing both "10" and "12" maps to the "10" text. Only "11" must match exactly.
			// When nothing matches, the description stays empty. The error is always sent as type
			// 1.
			if (mitProtocolError.errorCode.equals("50")) {
				errorDesc = "El dispositivo no cuenta con Bluetooth";
				onDeviceDisconnected();
			} else if (mitProtocolError.errorCode.equals("51")) {

				errorDesc = "Bluetooth desactivado";
				onDeviceDisconnected();
			} else if (mitProtocolError.errorCode.equals("52")) {

				errorDesc = "El dispositivo no est\u00e1 vinculado a la terminal";
				onDeviceDisconnected();
			} else if (mitProtocolError.errorCode.equals("53")) {

				errorDesc = "Error en la conexi\u00f3n con Bluetooth";
				onDeviceDisconnected();
			} else if (mitProtocolError.errorCode.equals("54")) {
				errorDesc = "Error en la conexi\u00f3n con la terminal";
				onDeviceDisconnected();
			} else if (mitProtocolError.errorCode.equals("55")) {
				errorDesc = "No hay dispositivos conectados";
				onDeviceDisconnected();
			} else if (mitProtocolError.errorDescription.contains("10")) {
				errorDesc = "Operaci\u00f3n cancelada";

			} else if (mitProtocolError.errorDescription.equals("11")) {
				errorDesc = "Proceso cancelado por timeout";
			} else if (mitProtocolError.errorDescription.contains("12")) {
				errorDesc = "Lectura err\u00f3nea de banda";
			} else if (mitProtocolError.errorDescription.contains("13")) {
				errorDesc = "Carga de llave fallida";
			} else if (mitProtocolError.errorDescription.contains("14")) {
				errorDesc = "Error de lectura de PIN";
			} else if (mitProtocolError.errorDescription.contains("15")) {
				errorDesc = "Tarjeta vencida";
			} else if (mitProtocolError.errorDescription.contains("16")) {
				errorDesc = "Error EMV";
			} else if (mitProtocolError.errorDescription.contains("17")) {
				errorDesc = "Impresora sin papel";
			} else if (mitProtocolError.errorDescription.contains("18")) {
				errorDesc = "Recepci\u00f3n err\u00f3nea del mensaje";
			} else if (mitProtocolError.errorDescription.contains("19")) {
				errorDesc = "Recepci\u00f3n de archivo err\u00f3nea";
			} else if (mitProtocolError.errorDescription.contains("20")) {
				errorDesc = "Fall\u00f3 la carga del archivo";
			} else if (mitProtocolError.errorDescription.contains("21")) {
				errorDesc = "Informaci\u00f3n no almacenada correctamente";
			} else if (mitProtocolError.errorDescription.contains("22")) {
				errorDesc = "Tarjeta bloqueada";
			}
			mitError.setDescripcion(errorDesc);
			mitError.setTipo(1);
			if(mitControllerHelper!= null)
			mitControllerHelper.errorVX600(mitError);
			else
				Utilerias.println("No se puede mandar error");

			
		}

		@Override
		public void didFinishCommand50(MITCommand50 mitCommand50) {
			// Skipped once the session has finished, so the removal prompt sent after a read does
			// not start another read.
			if (!isFinished) {

				Utilerias.println("didFinishCommand50 "
						+ mitCommunicationProtocolIntegration.mitDevice
								.toString());
				System.out.println("idCompany "
						+ MitControllerHelper.idCompany);
				System.out.println("imAmount " + MitControllerHelper.imAmount);
				System.out
						.println("mitDevice " + MitControllerHelper.cdUser);
				String display = new String();
				String key = new String();
				// The key is left empty unless all three static helper fields are set.
				// keyGenerator also requires the device serial number.
				if (MitControllerHelper.idCompany != null
						&& MitControllerHelper.imAmount != null
						&& MitControllerHelper.cdUser != null) {

					key = keyGenerator(MitControllerHelper.idCompany,
							MitControllerHelper.imAmount,
							mitCommunicationProtocolIntegration.mitDevice.serialNumber,
							MitControllerHelper.cdUser);
				}
				// Any payment mode other than swipe or chip leaves the prompt empty.
				if (beanVX600.getPaymentMode().equalsIgnoreCase("swipe")) {
					display = "Deslice tarjeta";
				} else if (beanVX600.getPaymentMode().equalsIgnoreCase("chip")) {
					display = "Inserte tarjeta";
				}

				// The first sndCommand71 overload starts the card read; its reply arrives in
				// didFinishCommand71.
				mitCommunicationProtocolIntegration.sndCommand71(display,
						getDate(), getTime(), amount, "0.00", "0484", "1",
						key, "45", "TAGS");
			}

		}

		@Override
		public void didFinishCommand58(MITCommand58 mitCommand58) {

		}

		@Override
		public void didFinishCommand59(MITCommand59 mitCommand59) {

		}

		@Override
		public void didFinishCommand60(MITCommand60 mitCommand60) {

		}

		@Override
		public void didFinishCommand61(MITCommand61 mitCommand61) {

		}

		@Override
		public void didFinishCommand70(MITCommand70 mitCommand70) {

		}

		@Override
		public void didFinishCommand71(MITCommand71 mitCommand71) {
			System.out.println("didFinishCommand71 " + mitCommand71.toString());
			// A "00" approval in chip mode ends the session: it prompts card removal and passes
			// the stored sell response and transaction to the customer.
			if ((beanVX600.getPaymentMode().equalsIgnoreCase("chip"))
					&& (mitCommand71.approved != null)
					&& (mitCommand71.approved.equalsIgnoreCase("00"))) {
				isFinished = true;
				mitCommunicationProtocolIntegration
						.sndCommand50("Retire tarjeta");
				Utilerias.println("Se va setresult");
				MitControllerHelper.customer.setResult(
						beanVX600.getBeanResponseSell(),
						beanVX600.getMitTransaction());
			}
			// Card data is processed only when the reader reports no error and tracks were
			// returned.
			if ((mitCommand71.error == null && !isEMVFull)) {
				if (mitCommand71.encriptedTracks != null
						&& !mitCommand71.encriptedTracks.equals("")) {
					Rc4 rc4 = new Rc4();
					String cardHolderName = new String();
					// A blank holder name is replaced with "CLIENTE"; a null name would throw
					// here.
					if (mitCommand71.cardHolderName.trim().equalsIgnoreCase("")) {
						cardHolderName = "CLIENTE";
					} else {
						cardHolderName = mitCommand71.cardHolderName;
					}
					MITCardInformation mitCardInformation = new MITCardInformation();
					mitCardInformation.setCardHolderName(cardHolderName);
					// expirationDate is read as month in characters 0 to 1 and year in characters
					// 2 to 3, so it needs at least four characters.
					mitCardInformation
							.setCardExpiredMonth(mitCommand71.expirationDate
									.substring(0, 2));
					mitCardInformation
							.setCardExpiredYear(mitCommand71.expirationDate
									.substring(2, 4));
					mitCardInformation.setCardMask(mitCommand71.maskedPAN);
					mitCardInformation
							.setCardTradeMark(getCardTradeMark(mitCommand71.maskedPAN));

					// Replaces the shared device info each read, using the serial number, firmware
					// and model reported by the connected reader and fixed placeholder values for
					// the rest.
					MitControllerHelper.myInfoDevice = new InfoDevice();
					MitControllerHelper.myInfoDevice
							.setUid(mitCommunicationProtocolIntegration.mitDevice.serialNumber);
					MitControllerHelper.myInfoDevice.setCharge("unknow");
					MitControllerHelper.myInfoDevice
							.setFirmware_version(mitCommunicationProtocolIntegration.mitDevice.version);
					MitControllerHelper.myInfoDevice
							.setBootloade_version("1.0");
					MitControllerHelper.myInfoDevice.setHardware_version("1.0");
					MitControllerHelper.myInfoDevice.setUsb("unknow");
					MitControllerHelper.myInfoDevice
							.setModelDevice(mitCommunicationProtocolIntegration.mitDevice.model);
					XmlGenerator.beanDispositivo
							.setTradeMark(mitCommunicationProtocolIntegration.mitDevice.manufacturer);
					BeanController beanController = BeanController
							.getInstance();
					beanController.setMaskedPan(mitCommand71.maskedPAN);
					if (beanVX600.getPaymentMode().equalsIgnoreCase("chip")) {

						MitControllerHelper.myBeanRequestPago
								.setAppId(mitCommand71.aid);
						MitControllerHelper.myBeanRequestPago
								.setAppIdLabel(mitCommand71.appLabel);
						MitControllerHelper.myBeanRequestPago
								.setArqc(mitCommand71.arqc);
						MitControllerHelper.myBeanRequestPago
								.setType(getCcType(mitCommand71.maskedPAN));
						MitControllerHelper.myBeanRequestPago
								.setCctype(getCcType(mitCommand71.maskedPAN));
						MitControllerHelper.myBeanRequestPago
								.setChipname(cardHolderName);
						// The tracks are encrypted with a key that is itself idCompany encrypted
						// with idCompany.
						MitControllerHelper.myBeanRequestPago.setTracks(rc4.encriptaDato(mitCommand71.encriptedTracks,rc4.encriptaDato(MitControllerHelper.idCompany, MitControllerHelper.idCompany)));
						
					
						
						MitControllerHelper.myBeanRequestPago
								.setTags(mitCommand71.tags);
						MitControllerHelper.myBeanRequestPago.setIsChip(true);
						// Hands the EMV tags to the helper as a chip read, and isReading then
						// makes the next command 81 reply prompt removal.
						mitControllerHelper.onFinishReaderCard(
								mitCommand71.tags, true, null, null, false);

						isReading = true;

					} else {
						// Swipe reads store the same encrypted tracks, mark the request as not
						// chip, and give the card details to the customer.
						MitControllerHelper.myBeanRequestPago
								.setTracks(rc4.encriptaDato(mitCommand71.encriptedTracks,rc4.encriptaDato(MitControllerHelper.idCompany, MitControllerHelper.idCompany)));
						MitControllerHelper.myBeanRequestPago.setIsChip(false);
						MitControllerHelper.customer
								.isFinishedCardReader(mitCardInformation);
					}
				}
			}
		}

		@Override
		public void didFinishCommand80(MITCommand80 mitCommand80) {

		}

		@Override
		public void didFinishCommand81(MITCommand81 mitCommand81) {
			Utilerias.println("didFinishCommand81 " + mitCommand81.textInDisplay);
			Utilerias.println(String.valueOf(isReading));
			// While no chip data has been handed off, the reader's display text is mirrored to the
			// UI; after that, the reply ends the session with a removal prompt.
			if (!isReading) {
				setDisplayText(mitCommand81.textInDisplay);
			} else {
				isFinished = true;
				mitCommunicationProtocolIntegration
						.sndCommand50("Retire tarjeta");
			}

		}

		@Override
		public void didFinishCommand82(MITCommand82 mitCommand82) {

		}

		@Override
		public void didFinishCommand83(MITCommand83 mitCommand83) {

		}

		@Override
		public void didFinishCommand84(MITCommand84 mitCommand84) {

		}

		@Override
		public void didFinishCommand85(MITCommand85 mitCommand85) {

		}

		@Override
		public void didFinishCommand86(MITCommand86 mitCommand86) {

		}

		@Override
		public void didFinishCommand87(MITCommand87 mitCommand87) {

		}

	}

	// Sends the host response for a chip payment back to the reader through the second
	// sndCommand71 overload. It does nothing unless the mode is chip and a payment status is set.
	public void emvFull() {
		Utilerias.println("isEMVFull");
		if ((beanVX600.getPaymentMode().equalsIgnoreCase("chip"))
				&& beanVX600.getPaymentStatus() != null) {
			Utilerias.println("SE VA MANDAR EL EMVFULL");

			mitCommunicationProtocolIntegration.sndCommand71(
					beanVX600.getPaymentStatus(), beanVX600.getTokenB5(),
					beanVX600.getTokenB6(), beanVX600.getTokenBJ(),
					beanVX600.getEmvDate(), beanVX600.getIccCsn(),
					beanVX600.getIccAtc(), beanVX600.getIccArpc(),
					beanVX600.getIccScript(), beanVX600.getAuthorizedAmount(),
					beanVX600.getAcountBalance());
		}
	}

}
