/*
 * Builds the request strings the app posts to its server: chip or swipe payments, cancellations,
 * reprints, check-in and check-out, tip sales, email, SMS and reports. Each public method passes
 * its arguments to a private builder that concatenates tagged fields. It AES-encrypts that text
 * and wraps it with xmlresult in an mpgs envelope naming a service code, which for card payments
 * depends on the reader passed in. Most builders end with getData2, which appends device, location
 * and session details. tradeMark and readerDevice persist across calls on one instance and steer
 * the crypto mode and data2 tags of later requests.
 */
package com.telvinix.xml;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.fenreren.crypto.AES;
import com.fenreren.crypto.Rc4;
import com.telvinix.beans.BeanController;
import com.telvinix.beans.BeanDCCFinger;
import com.telvinix.beans.BeanDispositivo;
import com.telvinix.beans.BeanGasolineProduct;
import com.telvinix.beans.BeanRequestPago;
import com.telvinix.beans.BeanValeras;
import com.telvinix.beans.DccOption;
import com.telvinix.beans.InfoDevice;
import com.telvinix.controller.MitControllerHelper;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.device.Root;
import com.telvinix.device.device;
import com.telvinix.mitpv.utilities.location;
import com.telvinix.properties.Constants;
import com.telvinix.utilities.Utilerias;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * XmlGenerator crea lo strings de Cadena xml que se mandarán al Servidor para
 * realizar las Acciones de la APP (Pago, Cancelación,CheckOut, etc).
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class XmlGenerator implements Constants {

	// Key passed to rc4.encriptaDato for passwords, card tracks, CVV, chip names and typed card
	// fields in most builders.
	private String semillaCP = "CARD_DATA_KEY_PLACEHOLDER";
	// Key used only by getIdTransaction to encrypt the MIT-wrapped receipt text.
	private String semillax = "SIGN_KEY_PLACEHOLDER";
	// Key used only by xmlSMS, which encrypts the whole SMS_SERVICE body with it before the AES
	// step in xmlGeneratorSMS.
	private String semillaSMS = "SMS_KEY_PLACEHOLDER";
	// Key used only by xmlPNR to encrypt the reservation query before it is placed inside data1.
	private String semillaPNR = "PNR_KEY_PLACEHOLDER";
	// Static, so every instance shares it. It is assigned by the constructor's UI-thread task and
	// read by getData2 and xmlPagoMoto. Any request that reaches getData2 dereferences it, so that
	// task must have run first.
	public static BeanDispositivo beanDispositivo;
	// Supplies the latitude and longitude that getData2 joins into the geo tag.
	private location mLocation;
	// Supplies app version, battery level, signal strength and type, and phone number for data2.
	private device dev;
	// Its isDeviceRooted result is written into the jailBreak tag of data2.
	private Root root;
	public String respuesta;
	// Stays empty until a payment builder runs with the single reader constant tested at its end.
	// getData2 then copies the value into tradeMark. It is never cleared, so it sticks for the
	// rest of this instance's life.
	private String readerDevice = "";
	// Empty until a card builder maps the reader model to one of two vendor marks, or until
	// getData2 fills it from beanDispositivo or its default literal. It is never cleared. For
	// example, after one request on a mapped model, a later request whose model matches neither
	// pair keeps the earlier mark and is still built with crypto mode 4.
	private String tradeMark = "";
	// One encryptor shared by every builder of this object; each call passes its own key.
	Rc4 rc4 = new Rc4();
	// Holds "2" or "4". Each card builder recomputes it before use, and it drives both the crypto
	// tag and whether the password and tracks use semillaCP or a key derived from the company id.
	private String cryptmode;

	// context must be an Activity: it is cast twice, once to schedule the task and once inside it,
	// so any other Context throws ClassCastException. runOnUiThread runs the task at once when
	// called on the UI thread and posts it otherwise. In the posted case the static bean is
	// assigned only after the constructor returns.
	public XmlGenerator(Context context) {
		((Activity) context).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Replaces the shared static for every instance, so building a new generator
				// refreshes the device bean that older instances also read.
				XmlGenerator.beanDispositivo = new BeanDispositivo(
						(Activity) context);
			}	
		});
		// The three helpers below are built from the same context and kept for getData2 on every
		// later request.
		mLocation = new location(context);
		dev = new device(context);
		root = new Root();
		cryptmode = new String();

	}

	/**
	 * Obtiene el String encriptado de IdTransaction.
	 * 
	 * @return Cadena con el id de la Transaccion.
	 */
	public String getIdTransaction(String folio, String auth, double amount,
			String date, String time, String merchant, boolean isRewards) {
		// Singleton whose DCC amount, when set, replaces the local amount on the receipt. It is
		// cleared below so it affects one receipt only.
		BeanDCCFinger beanDCCFinger = BeanDCCFinger.getInstance();
		StringBuilder IdMitTransaction = new StringBuilder();
		String result = new String();
		// The rewards receipt keeps only the folio and pads with four bare commas before the
		// signature line. With folio "12" the text becomes "Folio :12,,,,, , ____…" followed by
		// the signature caption.
		if (isRewards) {
			IdMitTransaction.append(new StringBuilder("Folio :")
					.append(folio).append(",").toString());
			IdMitTransaction.append(",");
			IdMitTransaction.append(",");
			IdMitTransaction.append(",");
			IdMitTransaction.append(",");
			IdMitTransaction.append(" , "
					+ "______________________________________  ,"
					+ "                FIRMA DIGITALIZADA               ");
			// Wraps the text as "MIT" + text + "MIT" and encrypts it with semillax. The encrypted
			// string is the method's return value, with no envelope or AES step.
			result = rc4.encriptaDato(
					new StringBuilder("MIT")
							.append(IdMitTransaction.toString()).append("MIT")
							.toString(), semillax);
			// Building a rewards receipt clears the controller's rewards flag. After that,
			// getData2 reports rewards 0, and xmlMail and xmlSign pick their non-rewards variants.
			BeanController beanController = BeanController.getInstance();
			if (beanController.isRewarded()) {
				beanController.setRewarded(false);
			}
		} else {

			// Standard receipt example without DCC: folio "12", auth "ab", amount 10.5, date "D",
			// time "T", merchant "7" gives "Folio :12,Auth :ab,Importe :10.5,Fecha  :D:T,Merchant
			// :7", then the signature line.
			IdMitTransaction.append(new StringBuilder("Folio :")
					.append(folio).append(",").toString());
			IdMitTransaction.append(new StringBuilder("Auth :")
					.append(auth).append(",").toString());
			// When a DCC amount is pending, the labels switch to Amount and Date and the bean's
			// amount is used instead of the double parameter. Otherwise the double is appended in
			// Java's default form, so 10 prints as "10.0".
			if (beanDCCFinger.getAmountDcc() != null) {
				IdMitTransaction.append(new StringBuilder("Amount :")
						.append(beanDCCFinger.getAmountDcc()).append(",")
						.toString());
				IdMitTransaction.append(new StringBuilder("Date  :")
						.append(date).append(":").append(time).append(",")
						.toString());
				// Cleared right after use so the next receipt falls back to the local amount
				// unless a new DCC amount is stored.
				beanDCCFinger.setAmountDcc(null);
			} else {
				IdMitTransaction.append(new StringBuilder("Importe :")
						.append(amount).append(",").toString());
				IdMitTransaction.append(new StringBuilder("Fecha  :")
						.append(date).append(":").append(time).append(",")
						.toString());
			}
			IdMitTransaction.append(new StringBuilder("Merchant  :").append(
					merchant).toString());
			IdMitTransaction.append(" , "
					+ "______________________________________  ,"
					+ "                FIRMA DIGITALIZADA               ");
			result = rc4.encriptaDato(
					new StringBuilder("MIT")
							.append(IdMitTransaction.toString()).append("MIT")
							.toString(), semillax);
		}

		return result;
	}

	// Unlike the other builders, this one produces an ampersand-joined key=value string rather
	// than tags. Country "MEX" and id_Branch "1" start it as
	// "Country=MEX&Id_branch=1&Id_company=…". Values are inserted exactly as passed.
	private String xmlServerRevers(String Country, String id_Branch,
			String id_company, String Url, String Usuario, String password,
			String importe, String VersionApp, String auth, String no_operacion) {
		String data = "";
		data += "Country=";
		data += Country;
		data += "&Id_branch=";
		data += id_Branch;
		data += "&Id_company=";
		data += id_company;
		data += "&Url=";
		data += Url;
		data += "&usuario=";
		data += Usuario;
		data += "&password=";
		data += password;
		data += "&importe=";
		data += importe;
		data += "&VersionApp=";
		data += VersionApp;
		data += "&auth=";
		data += auth;
		data += "&no_operacion=";
		data += no_operacion;
		return data;
	}

	public String armaXmlReautorizacion(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String folio, String country, BeanDispositivo bean) {
		// The reauthorization body gets the same AES and envelope treatment under service 923. The
		// bean argument is forwarded, but xmlReatorizacion reads device data from BeanDispositivo
		// statics instead.
		String xml = xmlReatorizacion(amount, company, branch, user, password,
				usrTrx, folio, country, bean);
		String data = AES.encrypt_AES(xml);
		String result = xmlresult(data, "923");
		return result;
	}

	/**
	 * Genera xml para la operacion 923 de check out
	 */
	public String armaXmlCheckOut(String amount, String company, String branch,
			String user, String password, String usrTrx, String folio,
			String country, BeanDispositivo bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		// Check-out always uses service 923 whatever the reader. paymentDevice and dccOption only
		// decide whether xmlCheckOut adds a dcc block.
		String xml = xmlCheckOut(amount, company, branch, user, password,
				usrTrx, folio, country, bean, paymentDevice, dccOption);
		String data = AES.encrypt_AES(xml);
		String result = xmlresult(data, "923");
		return result;
	}

	public String setPeticion(String Country, String id_Branch,
			String id_company, String Url, String Usuario, String password,
			String importe, String VersionApp, String auth, String no_operacion) {
		// The query string from xmlServerRevers is AES-encrypted and enveloped under service 927,
		// just like the tagged bodies.
		String xml = xmlServerRevers(Country, id_Branch, id_company, Url,
				Usuario, password, importe, VersionApp, auth, no_operacion);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "927");
	}

	/**
	 * Solicita la reimpresion de algún Voucher
	 */
	public String armaXmlPago(String user, String password, String company,
			String branch, String folio, BeanDispositivo beanDispositivo,
			String country, String action) {
		// The overload is chosen by parameter types: the BeanDispositivo in sixth position
		// separates this reprint call from the eight-String email overload. Whether xmlReimpresion
		// builds the voucher or the standard reprint is decided by the action keyword.
		String xml = xmlReimpresion(user, password, company, branch, folio,
				country, action);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "923");
	}

	/**
	 * Solicita la reimpresion de Voucher de recompensas
	 */
	public String armaXmlPagoSantanderRewards(String user, String password,
			String company, String branch, String folio,
			BeanDispositivo beanDispositivo, String country) {
		// The rewards reprint uses its own service code, 936, rather than 923.
		String xml = xmlReimpresionSantanderRewards(user, password, company,
				branch, folio, country);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "936");
	}

	/**
	 * Genera un xml con la informacion para solicitar la Cancelacion de una
	 * transaccion
	 */
	public String armaXmlPago(String user, String password, String company,
			String folio, String auth, String amount, String branch,
			String appId, String country, BeanDispositivo beanDispositivo) {
		// Cancellation body goes to service 923. auth must be non-null because xmlCancelacion
		// upper-cases it.
		String xml = xmlCancelacion(user, password, company, folio, auth,
				amount, branch, appId, country, beanDispositivo);
		String data = AES.encrypt_AES(xml);
		String result = xmlresult(data, "923");
		return result;
	}

	/**
	 * Genera el xml de pago con Chip (servicio 923, 924 o 940 segun el
	 * dispositivo)
	 */
	public String armaXmlPago(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption, BeanValeras valera) {
		// xmlPago runs before encryption because it also updates readerDevice and tradeMark, which
		// its own getData2 call reads.
		String xml = xmlPago(bean, paymentDevice, dccOption, valera);
		String data = AES.encrypt_AES(xml);
		// Five reader constants route to 923 and one to 940. Any other value, including null,
		// falls through to 924. For example, a reader outside both checks yields
		// "xml=<mpgs><action>924</action><datas>…</datas></mpgs>".
		if (paymentDevice == PaymentDevice.BB_P200
				|| paymentDevice == PaymentDevice.IMAG_PAY
				|| paymentDevice == PaymentDevice.VX600
				|| paymentDevice == PaymentDevice.VX820
				|| paymentDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (paymentDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "924");

	}

    // Takes XML the caller already built and only encrypts and envelopes it. One reader constant
    // maps to 923 and every other value to 924; this method has no 940 branch.
    public String encriptaXmlPago (String xmlData , PaymentDevice payDevice) {
        String xml =xmlData;
        String data = AES.encrypt_AES(xml);
        if(payDevice == PaymentDevice.BB_P200){
            return xmlresult(data, "923");
        }
        return xmlresult(data, "924");

    }

	/**
	 * Genera el xml de consumo con propina por Chip (servicio 923, 924 o 940)
	 */
	public String armaXmlPagoConsumo(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		// Same service routing as the chip payment: five readers to 923, one to 940, everything
		// else to 924.
		String xml = xmlConsumo(bean, paymentDevice, dccOption);
		String data = AES.encrypt_AES(xml);
		if (paymentDevice == PaymentDevice.BB_P200
				|| paymentDevice == PaymentDevice.IMAG_PAY
				|| paymentDevice == PaymentDevice.VX600
				|| paymentDevice == PaymentDevice.VX820
				|| paymentDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (paymentDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "924");

	}

	/**
	 * Genera el xml de consumo con propina por Banda (servicio 923, 925 o 940)
	 */
	public String armaXmlPagoConsumoBanda(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		// Swipe variants differ from chip ones only in the fallback code: readers outside both
		// checks get 925 instead of 924.
		String xml = xmlConsumoBanda(bean, paymentDevice, dccOption);
		String data = AES.encrypt_AES(xml);
		if (paymentDevice == PaymentDevice.BB_P200
				|| paymentDevice == PaymentDevice.IMAG_PAY
				|| paymentDevice == PaymentDevice.VX600
				|| paymentDevice == PaymentDevice.VX820
				|| paymentDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (paymentDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "925");
	}

	public String armaXmlTicketPago(BeanRequestPago bean,
			PaymentDevice payDevice, DccOption dccOption) {
		// Ticket payment by chip: 923 for the five readers, 940 for the sixth, and 924 for any
		// other.
		String xml = xmlPagoTicketChip(bean, payDevice, dccOption);
		String data = AES.encrypt_AES(xml);
		if (payDevice == PaymentDevice.BB_P200
				|| payDevice == PaymentDevice.IMAG_PAY
				|| payDevice == PaymentDevice.VX600
				|| payDevice == PaymentDevice.VX820
				|| payDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (payDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "924");
	}

	public String armaXmlTicketPagoBanda(BeanRequestPago bean,
			PaymentDevice payDevice, DccOption dccOption) {
		// Ticket payment by swipe follows the swipe routing, falling back to 925.
		String xml = xmlPagoTicketBanda(bean, payDevice, dccOption);
		String data = AES.encrypt_AES(xml);
		if (payDevice == PaymentDevice.BB_P200
				|| payDevice == PaymentDevice.IMAG_PAY
				|| payDevice == PaymentDevice.VX600
				|| payDevice == PaymentDevice.VX820
				|| payDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (payDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "925");
	}

	/**
	 * Genera el xml de pago por Banda (servicio 923, 925 o 940)
	 */
	public String armaXmlPagoBanda(BeanRequestPago bean,
			PaymentDevice payDevice, DccOption dccOption, BeanValeras valera) {
		// The fuel voucher bean is optional; when null, xmlPagoBanda omits the gasoline block.
		String xml = xmlPagoBanda(bean, payDevice, dccOption, valera);
		String data = AES.encrypt_AES(xml);
		if (payDevice == PaymentDevice.BB_P200
				|| payDevice == PaymentDevice.IMAG_PAY
				|| payDevice == PaymentDevice.VX600
				|| payDevice == PaymentDevice.VX820
				|| payDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (payDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "925");
	}

	/**
	 * Genera el xml de check in por Chip (servicio 923, 924 o 940)
	 */
	public String armarXmlPagoCheckIn(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		// Check-in by chip uses the chip routing, with 924 as the fallback.
		String xml = xmlCheckInChip(bean, paymentDevice, dccOption);
		String data = AES.encrypt_AES(xml);
		if (paymentDevice == PaymentDevice.BB_P200
				|| paymentDevice == PaymentDevice.IMAG_PAY
				|| paymentDevice == PaymentDevice.VX600
				|| paymentDevice == PaymentDevice.VX820
				|| paymentDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (paymentDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "924");
	}

	/**
	 * Genera el xml de check in por Banda (servicio 923, 925 o 940)
	 */
	public String armarXmlPagoCheckInBanda(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		// Check-in by swipe uses the swipe routing, with 925 as the fallback.
		String xml = xmlCheckInBanda(bean, paymentDevice, dccOption);
		String data = AES.encrypt_AES(xml);
		if (paymentDevice == PaymentDevice.BB_P200
				|| paymentDevice == PaymentDevice.IMAG_PAY
				|| paymentDevice == PaymentDevice.VX600
				|| paymentDevice == PaymentDevice.VX820
				|| paymentDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (paymentDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "925");
	}

	/**
	 * Genera el xml de pago sodexo (servicio 923, 925 o 940)
	 */
	public String armaXmlPagoSodexo(BeanRequestPago bean,
			PaymentDevice payDevice, BeanGasolineProduct product) {
		// product must be non-null: xmlPagoSodexo reads pin, plate, odometer and product from it
		// without a check.
		String xml = xmlPagoSodexo(bean, payDevice, product);
		String data = AES.encrypt_AES(xml);
		if (payDevice == PaymentDevice.BB_P200
				|| payDevice == PaymentDevice.IMAG_PAY
				|| payDevice == PaymentDevice.VX600
				|| payDevice == PaymentDevice.VX820
				|| payDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (payDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "925");
	}

	/**
	 * Cancelación de pago sodexo
	 */
	public String armaXmlCancelSodexo(BeanRequestPago bean,
			PaymentDevice payDevice, BeanGasolineProduct product) {
		// Cancellation reuses the payment routing. product must carry the pin, merchant pin and
		// auth read by xmlCancelSodexo.
		String xml = xmlCancelSodexo(bean, payDevice, product);
		String data = AES.encrypt_AES(xml);
		if (payDevice == PaymentDevice.BB_P200
				|| payDevice == PaymentDevice.IMAG_PAY
				|| payDevice == PaymentDevice.VX600
				|| payDevice == PaymentDevice.VX820
				|| payDevice == PaymentDevice.IPP320) {
			return xmlresult(data, "923");
		}
		if (payDevice == PaymentDevice.DATECS_DRD_50) {
			return xmlresult(data, "940");
		}
		return xmlresult(data, "925");
	}

	/**
	 * Genera los datos encriptados de firma seguidos de la imagen
	 */
	public String armaXmlPago(String image, String folio, String serial,
			String geo, String action) {
		String xml = xmlSign(folio, serial, geo, action);
		String data = AES.encrypt_AES(xml);
		return xmlSignData(xmlresult(data, "2"), image);
	}

	/**
	 * Genera los datos encriptados para el envio del voucher por email
	 */
	public String armaXmlPago(String address, String folio, String user,
			String password, String company, String branch, String country,
			String action) {
		// The email body from xmlMail carries its own data1 and data2 and no getData2 block; it
		// goes to service 3.
		String xml = xmlMail(address, folio, user, password, company, branch,
				country, action);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "3");
	}

	public String armarLastTransaction(String user, String pwd) {
		// The serial comes from the BeanDispositivo static rather than a parameter. user and pwd
		// are placed in the body as given, under service 928.
		String xml = xmlLastTransaction(user, pwd,
				BeanDispositivo.getSerial());
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "928");
	}

	/**
	 * GENERA LOS DATOS PARA LA CONSTRUCCIÓN DE LA FACTURA ELECTRONICA
	 */
	public String xmlGeneratorElectronicBill(String company, String branch,
			String amount, String ticket, String user, String folio,
			String ccNumber, String billType, String concept, String mail) {
		// The billing body is plain tags with no data2 device block, sent under service 932.
		String xml = xmlElectronicBill(company, branch, amount, ticket, user,
				folio, ccNumber, billType, concept, mail);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "932");
	}

	/**
	 * GENERA LOS DATOS PARA EL Servicio de POST SMS
	 */
	public String xmlGeneratorSMS(String cellPhoneNumber, String carrier,
			String folio, String user, String pwd, String company, String branch) {
		// The SMS body is encrypted twice: first with semillaSMS inside xmlSMS, which also
		// prefixes "xml=", and then with AES here, under service 933.
		String xml = xmlSMS(cellPhoneNumber, carrier, folio, user, pwd,
				company, branch);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "933");
	}

	public String xmlGeneratorEmailTae(String address, String folio,
			String user, String password, String company, String branch,
			String idCategory, String idProvider, String idTae) {
		// The TAE email pairs product ids in data1 with a standard reprint request in data2, under
		// service 4.
		String xml = xmlEmailTae(address, folio, user, password, company,
				branch, idCategory, idProvider, idTae);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "4");
	}

	/**
	 * Genera el xml para la consulta de PNR
	 */
	public String xmlGeneratorPNR(String pnr) {
		// Assembles "<data1>a=a&enc=" + encrypted reservation query + "</data1>" + the data2
		// block, then AES-encrypts it for service 923. getData2 is evaluated here, so it needs
		// beanDispositivo set.
		String xml = new StringBuilder("<data1>a=a&enc=").append(xmlPNR(pnr))
				.append("</data1>").append(getData2()).toString();
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "923");
	}

	/**
	 * Genera el xml para obtención de registro de transacciones con la
	 * referencia
	 */
	public String xmlGeneratorLastTransaction(String user, String password,
			String company, String date, String branch, String reference,
			String serial) {
		// The reference lookup body has no data1 or data2 wrapper and goes to service 935.
		String xml = xmlLastTransactionReference(user, password, company, date,
				branch, reference, serial);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "935");
	}

	/**
	 * Genera el xml para el reporte de corte del dia de recompensas
	 */
	public String xmlGeneratorRewardsReport(String user, String company) {
		// xmlRewardsReport already encrypts its query with a company-derived key, and the whole
		// string is AES-encrypted again here for service 937.
		String xml = xmlRewardsReport(user, company);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "937");
	}

	/**
	 * GENERA XML PARA REPORTE DE SODEXO
	 */
	public String xmlGeneratorSodexoReport(String user, String passwrod) {
		// The report body includes a data2 block from getData2 and goes to service 938.
		String xml = xmlSodexoReport(user, passwrod);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "938");
	}

	public String xmlGeneratorRewardsCorte(String user, String password,
			String company, String branch, String reportType) {
		// reportType is appended after a literal "I" inside xmlRewardsCorte; the password is sent
		// as given, under service 939.
		String xml = xmlRewardsCorte(user, password, company, branch,
				reportType);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "939");
	}

	public String xmlGeneratorFindReferencePD(String user, String reference) {
		// Reference lookup body with fixed accion consultaRef, sent under service 941.
		String xml = xmlFindReferencePD(user, reference);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "941");
	}

	public String getMotoMerchants(String user, String bin) {
		// Merchant list request keyed by user and card bin, sent under service 904.
		String xml = xmlMotoMerchants(user, bin);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "904");
	}

	public String pagoMoto(String amount, String company, String branch,
			String user, String password, String usrTrx, String merchant,
			String reference, String card, String expMonth, String expYear,
			String cardHolder, String cvv, String type, String currency,
			String plazomci) {
		// Keyed-in card payment: xmlPagoMoto encrypts each card field separately before AES, under
		// service 905.
		String xml = xmlPagoMoto(amount, company, branch, user, password,
				usrTrx, merchant, reference, card, expMonth, expYear,
				cardHolder, cvv, type, currency, plazomci);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "905");
	}

	public String consultaWebOnline(String user, String password,
			String company, String date, String branch) {
		// The password is encrypted with its own literal key inside xmlConsultaWebOnline; the body
		// goes to service 906.
		String xml = xmlConsultaWebOnline(user, password, company, date, branch);
		String data = AES.encrypt_AES(xml);
		return xmlresult(data, "906");
	}

	/* ------------------------------------------------------------------------ */
	/* METODOS PRIVADOS */
	/* ------------------------------------------------------------------------ */
	private String xmlresult(String data, String action) {
		// Example: data "E" and action "923" give
		// "xml=<mpgs><action>923</action><datas>E</datas></mpgs>". A null data or action becomes
		// the literal text null rather than throwing.
		try {
			String xml = "xml=<mpgs>";
			xml += "<action>" + action + "</action>";
			xml += "<datas>";
			xml += data;
			xml += "</datas></mpgs>";
			return xml;
		} catch (Exception e) {
			return "error";
		}
	}

	// action is compared case-insensitively, so a null action throws NullPointerException. One
	// branch builds a voucher request keyed by foliocpagos; the other builds REPRINTVOUCHER with
	// the folio as no_operacion and crypto 2. Both encrypt the password with semillaCP.
	private String xmlReimpresion(String user, String password, String company,
			String branch, String folio, String country, String action) {
		// XML Para reimpresion de Sodexo

		if (action.equalsIgnoreCase("sodexo")) {
			String xml = "<data1>xml=<SDXREQUEST>";
			xml += "<business>";
			xml += "<id_company>" + company + "</id_company>";
			xml += "<id_branch>" + branch + "</id_branch>";
			xml += "<country>" + country + "</country>";
			xml += "<user>" + user + "</user>";
			xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
			xml += "</business>";
			xml += "<transaction>";
			xml += "<foliocpagos>" + folio + "</foliocpagos>";
			xml += "</transaction>";
			xml += "</SDXREQUEST></data1>";
			Utilerias.println("sodexo voucher");
			// data2 is appended after data1 closes, so the server receives two sibling blocks
			// inside the encrypted payload.
			xml += getData2();
			return xml;

		} else {

			String xml = "<data1>xml=<REPRINTVOUCHER>";
			xml += "<business>";
			xml += "<id_company>" + company + "</id_company>";
			xml += "<id_branch>" + branch + "</id_branch>";
			xml += "<country>" + country + "</country>";
			xml += "<user>" + user + "</user>";
			xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
			xml += "</business>";
			xml += "<no_operacion>" + folio + "</no_operacion>";
			xml += "<crypto>2</crypto>";
			xml += "</REPRINTVOUCHER></data1>";
			xml += getData2();
			return xml;
		}
	}

	// Rewards reprint: the folio goes into nu_operacion, with fixed channel, original voucher type
	// and crypto 2, followed by the data2 block.
	private String xmlReimpresionSantanderRewards(String user,
			String password, String company, String branch, String folio,
			String country) {
		String xml = "<data1>xml=<VMCAMEXRECOMPREPRINT>";
		xml += "<business>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<country>" + country + "</country>";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
		xml += "</business>";
		xml += "<transacction>";
		xml += "<nu_operacion>" + folio + "</nu_operacion>";
		xml += "<canal>miTPV</canal>";
		xml += "</transacction>";
		xml += "<tp_voucher>original</tp_voucher>";
		xml += "<crypto>2</crypto>";
		xml += "</VMCAMEXRECOMPREPRINT></data1>";
		xml += getData2();
		return xml;
	}

	// Collects device and session state into the data2 block that most requests append. It
	// requires beanDispositivo, mLocation, dev and the BeanController singleton to be available.
	private String getData2() {
		// Geo is "latitude,longitude" in Java's default double form; latitude 19.4 and longitude
		// -99.1 give "19.4,-99.1".
		String geo = String.valueOf(mLocation.getLatitude()) + ","
				+ mLocation.getLongitude();
		// The device timestamp uses the pattern dd/MM/yyyy HH:mm:ss in the device's default time
		// zone.
		String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
				.format(new Date());
		BeanController beanController = BeanController.getInstance();
		String rewards = new String();
		String vip = "0";

		// A reader name stored by a payment builder overrides tradeMark before the empty check.
		// That is why builders set readerDevice before calling getData2.
		if (readerDevice.equals("FenriNo P200")) {
			tradeMark = "FenriNo P200";
		}
		// Only fills tradeMark when it is still empty: it uses the device bean's trade mark, or
		// the default literal when that is null. Once filled, it is never recomputed here.
		if (tradeMark.equals("")) {
			if (beanDispositivo.getTradeMark() == null)
				tradeMark = "ANYWHERECOMMERCE";
			else
				tradeMark = beanDispositivo.getTradeMark();
		}

		// The rewards flag is reported as "1" or "0". getIdTransaction clears the flag, so
		// requests built after a rewards receipt report "0".
		if (beanController.isRewarded()) {
			rewards = "1";
		} else {
			rewards = "0";
		}
		// vip becomes "1" only when the redirect equals the literal case-insensitively; a null
		// redirect keeps "0".
		if (beanController.getRedirect() != null) {
			if (beanController.getRedirect().equalsIgnoreCase("MIT_VIP")) {
				vip = "1";
			}
		}
		String xml = "";
		xml += "<data2>";
		// The serial comes from a static getter, while the model and OS come from the instance of
		// the static bean.
		xml += "<serial>" + BeanDispositivo.getSerial() + "</serial>";
		xml += "<device>2</device>";
		xml += "<model>" + beanDispositivo.getModelo() + "</model>";
		xml += "<so>" + beanDispositivo.getVersionAndroid() + "</so>";
		xml += "<appVersion>" + dev.getAppVersion() + "</appVersion>";
		xml += "<geo>" + geo + "</geo>";
		xml += "<batteryLevelDevice>" + dev.getLevelBattery()
				+ "</batteryLevelDevice>";
		xml += "<signalLevel>" + dev.getSingalStenths() + "</signalLevel>";
		xml += "<signalType>" + dev.getSignalType() + "</signalType>";
		// The card reader battery is read from a static field of MitControllerHelper at the moment
		// this block is built.
		xml += "<batteryLevelCardReader>"
				+ MitControllerHelper.chargeDeviceW
				+ "</batteryLevelCardReader>";
		xml += "<phoneNumber>" + dev.getPhoneNumer() + "</phoneNumber>";
		xml += "<deviceTimeStamp>" + time + "</deviceTimeStamp>";
		xml += "<jailBreak>" + root.isDeviceRooted() + "</jailBreak>";
		// deviceTradeMark repeats the phone model from getModelo. The reader mark goes to
		// tpvTradeMark.
		xml += "<deviceTradeMark>" + beanDispositivo.getModelo()
				+ "</deviceTradeMark>";
		xml += "<tpvTradeMark>" + tradeMark + "</tpvTradeMark>";
		// maskedPan and actionPD are emitted only when non-null. rewardsAction and cp are always
		// emitted, so a null there prints as the text null.
		if (beanController.getMaskedPan() != null) {
			xml += "<maskedPan>" + beanController.getMaskedPan()
					+ "</maskedPan>";
		}

		xml += "<rewards>" + rewards + "</rewards>";
		xml += "<rewardsAction>" + beanController.getRewardAction()
				+ "</rewardsAction>";

		if (beanController.getActionPD() != null) {
			xml += "<actionPD>" + beanController.getActionPD() + "</actionPD>";
		}
		xml += "<vip>" + vip + "</vip>";

		xml += "<cp>" + beanController.getCp() + "</cp>";
		xml += "</data2>";
		// The whole data2 block, including phone number and masked PAN when present, is passed to
		// the app's print helper.
		Utilerias.println("xml data2 " + xml);
		return xml;
	}

	// Builds the cancellation body. auth is upper-cased, so "ab12" becomes "AB12", and a null auth
	// throws. The transaction user is fixed to "venta" and the version joins app and jar version
	// with a space.
	private String xmlCancelacion(String user, String password, String company,
			String folio, String auth, String amount, String branch,
			String appId, String country, BeanDispositivo beanDispositivo) {
		String xml = "<data1>xml=<VMCAMEXMCANCELACION>";
		xml += "<business>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<country>" + country + "</country>";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
		xml += "</business>";
		xml += "<transacction>";
		xml += "<amount>" + amount + "</amount>";
		xml += "<no_operacion>" + folio + "</no_operacion>";
		xml += "<auth>" + auth.toUpperCase() + "</auth>";
		xml += "<usrtransacction>venta</usrtransacction>";
		xml += "<crypto>2</crypto>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "</transacction>";
		xml += "</VMCAMEXMCANCELACION></data1>";
		Utilerias.println("xml cancelacion");
		xml += getData2();
		return xml;
	}

	// Builds the swipe payment body. tp_operation is chosen from controller state, crypto mode
	// from the reader model and tradeMark, then the card, amount, terminal, optional installment,
	// DCC and fuel blocks are added before data2.
	private String xmlPagoBanda(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption, BeanValeras valera) {
		Utilerias.println("xmlPago BANDA");
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		String tpOperation = new String();
		BeanController beanController = BeanController.getInstance();
		// With an actionPD set, "pay" gives 5 and any other value gives 32. A non-null controller
		// tpOperation then overrides either to 8. With no actionPD the value is 32.
		if (beanController.getActionPD() != null) {
			if (beanController.getActionPD().equalsIgnoreCase("pay")) {
				tpOperation = "5";
			} else {
				tpOperation = "32";
			}
			if (beanController.getTpOperation() != null) {
				tpOperation = "8";
			}
		} else {
			tpOperation = "32";
		}
		// MitControllerHelper.myInfoDevice and its model must be non-null here, or
		// equalsIgnoreCase throws. Only these model codes change tradeMark; any other model leaves
		// the previous value in place.
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";

		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}
		// Mode 4 is chosen for either vendor mark, including one carried over from an earlier
		// call; any other mark gives mode 2.
		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";

		} else {
			cryptmode = "2";

		}
		String xml = "";
		xml += "<data1>xml=<VMCAMEXB>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		// In mode 4 the password key is the company id encrypted with itself. Company "100" uses
		// rc4.encriptaDato("100", "100") as the key; mode 2 uses semillaCP.
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>" + tpOperation + "</tp_operation>";

		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>V/MC</type>";
		// Mode 4 sends the tracks exactly as the bean holds them, while mode 2 encrypts them with
		// semillaCP.
		if (cryptmode.equals("4")) {
			xml += "<tracks>" + bean.getTracks() + "</tracks>";
		} else {
			xml += "<tracks>" + rc4.encriptaDato(bean.getTracks(), semillaCP)
					+ "</tracks>";
		}
		// Swipe requests fix chip to 0, posentrymode to 022 and emv to 2, with an empty
		// usrtransacction.
		xml += "<chip>" + 0 + "</chip>";
		// CVV is added only when present and non-empty, and is always encrypted with semillaCP
		// whatever the mode.
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<posentrymode>022</posentrymode>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction></usrtransacction>";
		xml += "<emv>2</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		// tresgate 2 is added only when actionPD is "pay"; the chip builder also accepts "bill".
		if (beanController.getActionPD() != null) {
			if (beanController.getActionPD().equalsIgnoreCase("pay")) {
				xml += "<tresgate>2</tresgate>";

			}
		}
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";

		xml += "</terminal>";
		xml += "</transacction>";

		// An installment term adds the mci block. The DCC block below is then skipped, so the two
		// never appear together.
		if (bean.getPlazomci() != null) {
			xml += "<mci>";
			xml += "<plazomci>" + bean.getPlazomci() + "</plazomci>";
			xml += "</mci>";
		}

		// The DCC block applies only to these four reader constants. A null option sends status I;
		// type "foreign" sends 1 with the DCC amount; any other type sends 0. A non-null option
		// must have a non-null type or equals throws.
		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		// The fuel block is added only when a voucher bean is passed, and its five getters are
		// written as returned.
		if (valera != null) {
			xml += "<gasoline>";
			xml += "<gasoline_type>" + valera.getGasolineType()
					+ "</gasoline_type>";
			xml += "<vehicle_plate>" + valera.getVeiclePlate()
					+ "</vehicle_plate>";
			xml += "<odometer>" + valera.getOdometer() + "</odometer>";
			xml += "<fuelVolume>" + valera.getFuelVolume() + "</fuelVolume>";
			xml += "<fuelPrice>" + valera.getFuelPrice() + "</fuelPrice>";
			xml += "</gasoline>";
		}

		xml += "</VMCAMEXB>";
		xml += "</data1>";
		// Setting readerDevice before getData2 makes this request report that reader in
		// tpvTradeMark. The value persists for later requests on this instance.
		if (paymentDevice == PaymentDevice.BB_P200) {
			readerDevice = "FenriNo P200";
		}
		Utilerias.println("xml banda");
		xml += getData2();
		return xml;
	}

	// Builds the chip payment body. It follows the same steps as the swipe builder but sends EMV
	// tags, ARQC, app id, PIN and chip name, marks chip 1 and emv 3, and asks for tp_resp 1.
	private String xmlPago(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption, BeanValeras valera) {
		Utilerias.println("xmlPago CHIP");
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;

		String tpOperation = new String();
		BeanController beanController = BeanController.getInstance();
		if (beanController.getActionPD() != null) {
			if (beanController.getActionPD().equalsIgnoreCase("pay")) {
				tpOperation = "5";
			} else {
				tpOperation = "32";
			}
			// Same tp_operation derivation as the swipe builder: 5 for "pay", 32 otherwise or with
			// no actionPD, and 8 when the controller also holds a tpOperation.
			if (beanController.getTpOperation() != null) {
				tpOperation = "8";
			}		
		} else {
			tpOperation = "32";
		}
		String cardHolder = new String();
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";
		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}
		// cardHolder goes into chipnameenc: "0" with mode 4 and "1" with mode 2.
		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";
			cardHolder = "0";
		} else {
			cryptmode = "2";
			cardHolder = "1";
		}
		String xml = "<data1>xml=<VMCAMEXB>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>" + tpOperation + "</tp_operation>";

		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>" + bean.getType() + "</type>";
		// Tracks and chip name go out as the bean holds them in both modes; only the password and
		// CVV are encrypted here.
		xml += "<tracks>" + bean.getTracks() + "</tracks>";
		xml += "<chip>" + 1 + "</chip>";
		xml += "<tags>" + bean.getTags() + "</tags>";
		xml += "<chipname>" + bean.getChipname() + "</chipname>";
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<chipnameenc>" + cardHolder + "</chipnameenc>";
		xml += "<pin>" + bean.getPinCC() + "</pin>";
		xml += "<posentrymode>" + bean.getPostEntrymode() + "</posentrymode>";
		xml += "<arqc>" + bean.getArqc() + "</arqc>";
		xml += "<appid>" + bean.getAppId() + "</appid>";
		xml += "<appidlabel>" + bean.getAppIdLabel() + "</appidlabel>";
		// Two different bean getters drive contactless: isTransactionContacless adds a tag inside
		// creditcard, and isContacless adds is_contactless inside terminal.
		if (bean.isTransactionContacless()) {
			xml += "<contactless>" + 1 + "</contactless>";
		}
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction>" + bean.getUserTrx() + "</usrtransacction>";
		xml += "<emv>3</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		// tresgate 2 is added for actionPD "pay" or "bill", compared case-insensitively.
		if (beanController.getActionPD() != null) {
			if (beanController.getActionPD().equalsIgnoreCase("pay")
					|| beanController.getActionPD().equalsIgnoreCase("bill")) {
				xml += "<tresgate>2</tresgate>";

			}
		}
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";
		if (bean.isContacless()) {
			xml += "<is_contactless>1</is_contactless>";
		}
		xml += "</terminal>";
		xml += "<tp_resp>1</tp_resp>";
		xml += "</transacction>";

		if (bean.getPlazomci() != null) {
			xml += "<mci>";
			xml += "<plazomci>" + bean.getPlazomci() + "</plazomci>";
			xml += "</mci>";
		}
		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		if (valera != null) {
			xml += "<gasoline>";
			xml += "<gasoline_type>" + valera.getGasolineType()
					+ "</gasoline_type>";
			xml += "<vehicle_plate>" + valera.getVeiclePlate()
					+ "</vehicle_plate>";
			xml += "<odometer>" + valera.getOdometer() + "</odometer>";
			xml += "<fuelVolume>" + valera.getFuelVolume() + "</fuelVolume>";
			xml += "<fuelPrice>" + valera.getFuelPrice() + "</fuelPrice>";
			xml += "</gasoline>";
		}

		xml += "</VMCAMEXB>";
		xml += "</data1>";

		// Set before getData2 so this request and later ones report the reader name in
		// tpvTradeMark.
		if (paymentDevice == PaymentDevice.BB_P200) {
			readerDevice = "FenriNo P200";
		}
		Utilerias.println("xml chip");
		xml += getData2();
		return xml;
	}

	// Builds the swipe check-in body. It uses the same crypto selection as the swipe payment but
	// takes tp_operation from the bean, adds the room, uses the bean's entry mode, and has no mci
	// block. The DCC block still requires plazomci to be null.
	private String xmlCheckInBanda(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		String xml = "";
		// Model mapping and mode choice match the payment builders, so a mark left by an earlier
		// call still selects mode 4 here.
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";

		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}

		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";

		} else {
			cryptmode = "2";

		}

		xml += "<data1>xml=<VMCAMEXBCHECKIN>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>" + bean.getTpOperation() + "</tp_operation>";

		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>V/MC</type>";
		// Tracks are raw in mode 4 and encrypted with semillaCP in mode 2.
		if (cryptmode.equals("4")) {
			xml += "<tracks>" + bean.getTracks() + "</tracks>";
		} else {
			xml += "<tracks>" + rc4.encriptaDato(bean.getTracks(), semillaCP)
					+ "</tracks>";
		}
		xml += "<chip>" + 0 + "</chip>";
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<posentrymode>" + bean.getPostEntrymode() + "</posentrymode>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction>" + bean.getUserTrx() + "</usrtransacction>";
		// Room number from the bean, written as returned; a null prints as null.
		xml += "<room>" + bean.getRoom() + "</room>";
		xml += "<emv>3</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";

		xml += "</terminal>";
		xml += "</transacction>";

		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		xml += "</VMCAMEXBCHECKIN>";
		xml += "</data1>";
		xml += getData2();
		return xml;
	}

	// Builds the chip check-in body. Unlike xmlPago, the chip name is always encrypted with
	// semillaCP, type is fixed to V/MC, and tp_operation comes from the bean. Room, mci and DCC
	// blocks follow the same rules as the other builders.
	private String xmlCheckInChip(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		String xml = "";
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		String cardHolder = new String();
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";

		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}
		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";
			cardHolder = "0";
		} else {
			cryptmode = "2";
			cardHolder = "1";
		}

		xml += "<data1>xml=<VMCAMEXBCHECKIN>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>" + bean.getTpOperation() + "</tp_operation>";

		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>V/MC</type>";
		xml += "<tracks>" + bean.getTracks() + "</tracks>";
		xml += "<chip>" + 1 + "</chip>";
		xml += "<tags>" + bean.getTags() + "</tags>";
		// The chip name is encrypted regardless of mode, while chipnameenc still reports 0 or 1
		// from the mode choice above.
		xml += "<chipname>" + rc4.encriptaDato(bean.getChipname(), semillaCP)
				+ "</chipname>";
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<chipnameenc>" + cardHolder + "</chipnameenc>";
		xml += "<pin>" + bean.getPinCC() + "</pin>";
		xml += "<posentrymode>" + bean.getPostEntrymode() + "</posentrymode>";
		xml += "<arqc>" + bean.getArqc() + "</arqc>";
		xml += "<appid>" + bean.getAppId() + "</appid>";
		xml += "<appidlabel>" + bean.getAppIdLabel() + "</appidlabel>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction>" + bean.getUserTrx() + "</usrtransacction>";
		xml += "<room>" + bean.getRoom() + "</room>";
		xml += "<emv>3</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";

		xml += "</terminal>";
		xml += "</transacction>";
		// An installment term adds mci and, through the null check below, suppresses the DCC
		// block.
		if (bean.getPlazomci() != null) {
			xml += "<mci>";
			xml += "<plazomci>" + bean.getPlazomci() + "</plazomci>";
			xml += "</mci>";
		}
		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		xml += "</VMCAMEXBCHECKIN>";
		xml += "</data1>";
		xml += getData2();
		return xml;
	}

	// Builds the email body: data1 holds folio and address as plain tags, and data2 holds a
	// reprint request whose form is picked below. No getData2 block is appended.
	private String xmlMail(String address, String folio, String user,
			String password, String company, String branch, String country,
			String action) {
		Utilerias.println("action " + action);
		BeanController beanController = BeanController.getInstance();

		String xml = "";
		xml += "<data1>";
		xml += "<folio>" + folio + "</folio>";
		xml += "<mail>" + address + "</mail>";
		xml += "</data1>";

		// Branch order matters: the action keyword wins, then the controller's rewards flag, then
		// the standard reprint. A rewards session asking for the keyword therefore still gets the
		// first form.
		if (action.equalsIgnoreCase("sodexo")) {
			xml += "<data2>xml=<SDXREQUEST>";
			xml += "<business>";
			xml += "<id_company>" + company + "</id_company>";
			xml += "<id_branch>" + branch + "</id_branch>";
			xml += "<country>" + country + "</country>";
			xml += "<user>" + user + "</user>";
			xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
			xml += "</business>";
			xml += "<transaction>";
			xml += "<foliocpagos>" + folio + "</foliocpagos>";
			xml += "</transaction>";
			xml += "</SDXREQUEST></data2>";

		} else if (beanController.isRewarded()) {
			xml += "<data2>";
			xml += "xml=<VMCAMEXRECOMPREPRINT>";
			xml += "<business>";
			xml += "<id_company>" + company + "</id_company>";
			xml += "<id_branch>" + branch + "</id_branch>";
			xml += "<country>" + country + "</country>";
			xml += "<user>" + user + "</user>";
			xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
			xml += "</business>";
			xml += "<transacction>";
			xml += "<nu_operacion>" + folio + "</nu_operacion>";
			xml += "</transacction>";
			xml += "<tp_voucher>original</tp_voucher>";
			xml += "<crypto>2</crypto>";
			xml += "</VMCAMEXRECOMPREPRINT></data2>";

		} else {
			xml += "<data2>";
			xml += "xml=<REPRINTVOUCHER>";
			xml += "<business>";
			xml += "<id_company>" + company + "</id_company>";
			xml += "<id_branch>" + branch + "</id_branch>";
			xml += "<country>" + country + "</country>";
			xml += "<user>" + user + "</user>";
			xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
			xml += "</business>";
			xml += "<no_operacion>" + folio + "</no_operacion>";
			xml += "<crypto>2</crypto>";
			xml += "</REPRINTVOUCHER></data2>";

		}
		Utilerias.println("XML EMail");
		return xml;
	}

	// The body is three bare tags with the password as given. The actionPD tag is added only when
	// the value equals "1" exactly and case-sensitively.
	private String xmlLastTransaction(String user, String pwd, String serial) {
		BeanController beanController = BeanController.getInstance();
		String xml = "";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + pwd + "</pwd>";
		xml += "<serial>" + serial + "</serial>";
		if (beanController.getActionPD() != null) {
			if (beanController.getActionPD().equals("1")) {
				xml += "<actionPD>1</actionPD>";
			}
		}
		return xml;
	}

	// Builds the unencrypted fields for the signature upload. rewards comes from the controller
	// flag, and sodexo is "1" only when action matches the keyword case-insensitively; a null
	// action throws.
	private String xmlSign(String folio, String serial, String geo,
			String action) {
		BeanController beanController = BeanController.getInstance();
		String rewards = new String();
		String sodexo = new String();
		if (beanController.isRewarded()) {
			rewards = "1";
		} else {
			rewards = "0";
		}
		if (action.equalsIgnoreCase("sodexo")) {
			sodexo = "1";
		} else {
			sodexo = "0";
		}
		String xml = "";
		xml += "<folio>" + folio + "</folio>";
		xml += "<geo>" + geo + "</geo>";
		xml += "<device>2</device>";
		xml += "<serial>" + serial + "</serial>";
		xml += "<rewards>" + rewards + "</rewards>";
		xml += "<sodexo>" + sodexo + "</sodexo>";
		return xml;
	}

	// Appends the image as given, without escaping, after the enveloped signature data.
	private String xmlSignData(String xml, String image) {
		xml += "<data2>" + image + "</data2>";
		return xml;
	}

	// Builds the reauthorization body with the password encrypted by semillaCP and crypto fixed to
	// 2. The bean parameter is not read; version data comes from statics.
	private String xmlReatorizacion(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String folio, String country, BeanDispositivo bean) {
		String xml = "";
		xml += "<data1>xml=<VMCAMEXMREAUTORIZACION>";
		xml += "<business>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<country>" + country + "</country>";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
		xml += "</business>";
		xml += "<transacction>";
		xml += "<amount>" + amount + "</amount>";
		xml += "<no_operacion>" + folio + "</no_operacion>";
		xml += "<usrtransacction>" + usrTrx + "</usrtransacction>";
		xml += "<crypto>2</crypto>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "</transacction>";
		xml += "</VMCAMEXMREAUTORIZACION>";
		xml += "</data1>";
		// data2 is appended before the log line, so the log marks completion of the full body.
		xml += getData2();
		Utilerias.println("xml reautorizacion");
		return xml;
	}

	// Builds the check-out body. Unlike the card builders it checks for a null model, maps only
	// three model codes, and sets the mode directly, so a mark left by an earlier call does not
	// affect it. Other or null models give mode 2.
	private String xmlCheckOut(String amount, String company, String branch,
			String user, String password, String usrTrx, String folio,
			String country, BeanDispositivo bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		if (infoDevice.getModelDevice() != null) {
			if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
					|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
				tradeMark = "VERIFONE";
				cryptmode = "4";
			} else if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")) {
				tradeMark = "INGENICO";
				cryptmode = "4";
			} else {
				cryptmode = "2";
			}
		} else {
			cryptmode = "2";

		}
		String xml = "";
		xml += "<data1>xml=<VMCAMEXMCHECKOUTEXPRESS>";
		xml += "<business>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<country>" + country + "</country>";
		xml += "<user>" + user + "</user>";
		// In mode 4 the password key is the company id encrypted with itself; otherwise semillaCP.
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(password, rc4.encriptaDato(company, company))
					+ "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<amount>" + amount + "</amount>";
		xml += "<no_operacion>" + folio + "</no_operacion>";
		xml += "<usrtransacction>" + usrTrx + "</usrtransacction>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "</transacction>";
		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			xml += "<dcc>";
			if (dccOption == null) {
				xml += "<dcc_status>I</dcc_status>";
			} else {
				if (dccOption.getType().equals("foreign")) {
					xml += "<dcc_status>1</dcc_status>";
					xml += "<dcc_amount>" + dccOption.getAmount()
							+ "</dcc_amount>";
				} else {
					xml += "<dcc_status>0</dcc_status>";
				}
			}
			xml += "</dcc>";
		}
		xml += "</VMCAMEXMCHECKOUTEXPRESS>";
		xml += "</data1>";

		Utilerias.println("xml checkout");
		xml += getData2();
		return xml;
	}

	// Builds the chip tip-sale body. It adds waiter, shift, table and tip from the bean to the
	// chip payment fields, encrypts the chip name with semillaCP, and takes tp_operation from the
	// bean.
	private String xmlConsumo(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		String cardHolder = new String();
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";

		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}
		// Mode 4 for either vendor mark, including one left by an earlier call; otherwise mode 2
		// with cardHolder "1".
		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";
			cardHolder = "0";
		} else {
			cryptmode = "2";
			cardHolder = "1";
		}

		String xml = "";

		xml += "<data1>xml=<VMCAMEXBVTADPROPINA>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>" + bean.getTpOperation() + "</tp_operation>";

		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>V/MC</type>";
		xml += "<tracks>" + bean.getTracks() + "</tracks>";
		xml += "<chip>" + 1 + "</chip>";
		xml += "<tags>" + bean.getTags() + "</tags>";
		xml += "<chipname>" + rc4.encriptaDato(bean.getChipname(), semillaCP)
				+ "</chipname>";
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<chipnameenc>" + cardHolder + "</chipnameenc>";
		xml += "<pin>" + bean.getPinCC() + "</pin>";
		xml += "<posentrymode>" + bean.getPostEntrymode() + "</posentrymode>";
		xml += "<arqc>" + bean.getArqc() + "</arqc>";
		xml += "<appid>" + bean.getAppId() + "</appid>";
		xml += "<appidlabel>" + bean.getAppIdLabel() + "</appidlabel>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction>" + bean.getUserTrx() + "</usrtransacction>";
		xml += "<cd_mesero>" + bean.getMesero() + "</cd_mesero>";
		xml += "<cd_turno>" + bean.getTurno() + "</cd_turno>";
		xml += "<cd_mesa>" + bean.getMesa() + "</cd_mesa>";
		xml += "<emv>3</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		// The tip is written as the bean returns it, next to the serial and before the terminal
		// version.
		xml += "<propina>" + bean.getPropina() + "</propina>";
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";

		xml += "</terminal>";
		xml += "<tp_resp>1</tp_resp>";
		xml += "</transacction>";

		if (bean.getPlazomci() != null) {
			xml += "<mci>";
			xml += "<plazomci>" + bean.getPlazomci() + "</plazomci>";
			xml += "</mci>";
		}
		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		xml += "</VMCAMEXBVTADPROPINA>";
		xml += "</data1>";
		xml += getData2();
		Utilerias.println("xmlConsumoChip");
		return xml;
	}

	// Builds the swipe tip-sale body. Tracks are raw in mode 4 and encrypted in mode 2, chip is 0,
	// and emv is 3. Waiter, shift, table and tip follow the chip variant, and there is no mci
	// block.
	private String xmlConsumoBanda(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";

		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}
		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";

		} else {
			cryptmode = "2";
		}

		String xml = "";
		xml += "<data1>xml=<VMCAMEXBVTADPROPINA>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>" + bean.getTpOperation() + "</tp_operation>";
		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>V/MC</type>";
		// Track handling follows the mode, unlike xmlPagoTicketBanda, which encrypts the tracks in
		// both modes.
		if (cryptmode.equals("4")) {
			xml += "<tracks>" + bean.getTracks() + "</tracks>";
		} else {
			xml += "<tracks>" + rc4.encriptaDato(bean.getTracks(), semillaCP)
					+ "</tracks>";
		}
		xml += "<chip>" + 0 + "</chip>";
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<posentrymode>" + bean.getPostEntrymode() + "</posentrymode>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction>" + bean.getUserTrx() + "</usrtransacction>";
		xml += "<cd_mesero>" + bean.getMesero() + "</cd_mesero>";
		xml += "<cd_turno>" + bean.getTurno() + "</cd_turno>";
		xml += "<cd_mesa>" + bean.getMesa() + "</cd_mesa>";
		xml += "<emv>3</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		xml += "<propina>" + bean.getPropina() + "</propina>";
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";

		xml += "</terminal>";
		xml += "</transacction>";

		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		xml += "</VMCAMEXBVTADPROPINA>";
		xml += "</data1>";
		xml += getData2();
		Utilerias.println("xmlConsumoBanda");
		return xml;
	}

	// Builds the billing body as plain tags with every value inserted as given, then logs it in
	// full. Nothing is encrypted at this stage; the caller applies AES.
	private String xmlElectronicBill(String company, String branch,
			String amount, String ticket, String user, String folio,
			String ccNumber, String billType, String concept, String mail) {

		String xml = "";
		xml += "<ebill>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<amount>" + amount + "</amount>";
		xml += "<ticket>" + ticket + "</ticket>";
		xml += "<user>" + user + "</user>";
		xml += "<folio>" + folio + "</folio>";
		xml += "<ccNumber>" + ccNumber + "</ccNumber>";
		xml += "<billType>" + billType + "</billType>";
		xml += "<concept>" + concept + "</concept>";
		xml += "<mail>" + mail + "</mail>";
		xml += "</ebill>";
		Utilerias.println("xmlEBill " + xml);
		return xml;
	}

	// Builds the SMS body and returns "xml=" + its encryption under semillaSMS. The pwd tag
	// carries the value as passed.
	private String xmlSMS(String cellPhoneNumber, String carrier,
			String folio, String user, String pwd, String company, String branch) {

		String xml = "";
		xml += "<SMS_SERVICE>";
		xml += "<cellPhoneNumber>" + cellPhoneNumber + "</cellPhoneNumber>";

		xml += "<carrier>" + carrier + "</carrier>";
		xml += "<folio>" + folio + "</folio>";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + pwd + "</pwd>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "</SMS_SERVICE>";
		return "xml=" + rc4.encriptaDato(xml, semillaSMS);

	}

	// Same data1/data2 shape as xmlMail, with TAE category, provider and product ids in data1 and
	// a standard reprint with country fixed to MEX in data2.
	private String xmlEmailTae(String address, String folio, String user,
			String password, String company, String branch, String idCategory,
			String idProvider, String idTae) {
		String xml = "";
		xml += "<data1>";
		xml += "<folio>" + folio + "</folio>";
		xml += "<mail>" + address + "</mail>";
		xml += "<idTaeCategory>" + idCategory + "</idTaeCategory>";
		xml += "<idTaeProvider>" + idProvider + "</idTaeProvider>";
		xml += "<idTaeProduct>" + idTae + "</idTaeProduct>";

		xml += "</data1>";
		xml += "<data2>";
		xml += "xml=<REPRINTVOUCHER>";
		xml += "<business>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<country>MEX</country>";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
		xml += "</business>";
		xml += "<no_operacion>" + folio + "</no_operacion>";
		xml += "<crypto>2</crypto>";
		xml += "</REPRINTVOUCHER></data2>";
		return xml;
	}

	private String xmlPNR(String pnr) {
		// ESTRUCTURA DE XML PARA EL SERVICIO DE CONSULTA DE RESERVACIONES
		String xml = "";
		// The query starts with "&xml=" and ends with "&op=consRes", so after decryption it reads
		// as parameters appended after "a=a&enc=" in xmlGeneratorPNR.
		xml += "&xml=<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xml += "<reg_agencia>";
		xml += "<agencia>";
		xml += "<nb_reservacion>" + pnr + "</nb_reservacion>";
		xml += "</agencia>";
		xml += "</reg_agencia>";
		xml += "</xml>";
		xml += "&op=consRes";

		// The whole query text is encrypted with semillaPNR; this is the value placed after enc=.
		return rc4.encriptaDato(xml, semillaPNR);
	}

	// Reference lookup fields with the password encrypted by semillaCP and the other values
	// inserted as given.
	private String xmlLastTransactionReference(String user, String password,
			String company, String date, String branch, String reference,
			String serial) {
		String xml = "";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<date>" + date + "</date>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<reference>" + reference + "</reference>";
		xml += "<serial>" + serial + "</serial>";
		return xml;
	}

	// Fixed consultaRef action with user and reference; no credentials or device block.
	private String xmlFindReferencePD(String user, String reference) {
		String xml = "";

		xml += "<pague_directo>";
		xml += "<accion>consultaRef</accion>";
		xml += "<usuario>" + user + "</usuario>";
		xml += "<referencia>" + reference + "</referencia>";
		xml += "</pague_directo>";
		return xml;
	}

	// Two tags only; logged before being returned to getMotoMerchants.
	private String xmlMotoMerchants(String user, String bin) {
		String xml = "";
		xml += "<usuario>" + user + "</usuario>";
		xml += "<bin>" + bin + "</bin>";
		Utilerias.println("xml getMerchants " + xml);
		return xml;
	}

	// Builds the chip ticket payment body. It matches xmlPago with tp_operation fixed to 32, adds
	// an agencia block with ticket, departure and return dates and originating company, and omits
	// the contactless and tresgate tags.
	private String xmlPagoTicketChip(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		String cardHolder = new String();

		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";

		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}
		// Same mode choice as the other card builders; a mark left by an earlier call still
		// counts.
		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";
			cardHolder = "0";
		} else {
			cryptmode = "2";
			cardHolder = "1";
		}
		String xml = "<data1>xml=<VMCAMEXB>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>32</tp_operation>";

		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>" + bean.getType() + "</type>";
		xml += "<tracks>" + bean.getTracks() + "</tracks>";
		xml += "<chip>" + 1 + "</chip>";
		xml += "<tags>" + bean.getTags() + "</tags>";
		xml += "<chipname>" + bean.getChipname() + "</chipname>";
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<chipnameenc>" + cardHolder + "</chipnameenc>";
		xml += "<pin>" + bean.getPinCC() + "</pin>";
		xml += "<posentrymode>" + bean.getPostEntrymode() + "</posentrymode>";
		xml += "<arqc>" + bean.getArqc() + "</arqc>";
		xml += "<appid>" + bean.getAppId() + "</appid>";
		xml += "<appidlabel>" + bean.getAppIdLabel() + "</appidlabel>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction>" + bean.getUserTrx() + "</usrtransacction>";
		xml += "<emv>3</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<agencia>";
		xml += "<tx_boleto>" + bean.getTicket() + "</tx_boleto>";
		xml += "<fh_salida>" + bean.getDepartDate() + "</fh_salida>";
		xml += "<fh_retorno>" + bean.getReturnDate() + "</fh_retorno>";
		xml += "<cd_empresa_originante>" + bean.getOriginCompany()
				+ "</cd_empresa_originante>";

		xml += "</agencia>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";

		xml += "</terminal>";
		xml += "<tp_resp>1</tp_resp>";
		xml += "</transacction>";

		if (bean.getPlazomci() != null) {
			xml += "<mci>";
			xml += "<plazomci>" + bean.getPlazomci() + "</plazomci>";
			xml += "</mci>";
		}
		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		xml += "</VMCAMEXB>";
		xml += "</data1>";
		// Set before getData2 so this request already reports the reader name.
		if (paymentDevice == PaymentDevice.BB_P200) {
			readerDevice = "FenriNo P200";
		}
		xml += getData2();
		return xml;
	}

	// Builds the swipe ticket payment body: tp_operation 32, entry mode 022, emv 2, the agencia
	// block, and installment or DCC under the usual rules.
	private String xmlPagoTicketBanda(BeanRequestPago bean,
			PaymentDevice paymentDevice, DccOption dccOption) {

		String xml = "";
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")) {
			tradeMark = "VERIFONE";

		}
		if (infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			tradeMark = "INGENICO";

		}
		if (tradeMark.equalsIgnoreCase("VERIFONE")
				|| tradeMark.equalsIgnoreCase("INGENICO")) {
			cryptmode = "4";

		} else {
			cryptmode = "2";

		}

		xml += "<data1>xml=<VMCAMEXB>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + bean.getMerchant() + "</merchant>";
		xml += "<reference>" + bean.getReference().toUpperCase()
				+ "</reference>";
		xml += "<tp_operation>32</tp_operation>";

		xml += "<creditcard>";
		xml += "<crypto>" + cryptmode + "</crypto>";
		xml += "<type>V/MC</type>";
		// Tracks are encrypted with semillaCP in both modes, while the password still follows the
		// mode.
		xml += "<tracks>" + rc4.encriptaDato(bean.getTracks(), semillaCP)
				+ "</tracks>";
		xml += "<chip>" + 0 + "</chip>";
		if (bean.getCvvAmex() != null
				&& !bean.getCvvAmex().equalsIgnoreCase("")) {
			xml += "<cvv-csc>" + rc4.encriptaDato(bean.getCvvAmex(), semillaCP)
					+ "</cvv-csc>";
		}
		xml += "<posentrymode>022</posentrymode>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<currency>" + bean.getCurrency_t() + "</currency>";
		xml += "<usrtransacction></usrtransacction>";
		xml += "<emv>2</emv>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<serie>" + infoDevice.getUid() + "</serie>";
		xml += "<version_terminal>" + infoDevice.getFirmware_version()
				+ "</version_terminal>";
		xml += "<modelo_terminal>" + infoDevice.getModelDevice()
				+ "</modelo_terminal>";
		xml += "<agencia>";
		xml += "<tx_boleto>" + bean.getTicket() + "</tx_boleto>";
		xml += "<fh_salida>" + bean.getDepartDate() + "</fh_salida>";
		xml += "<fh_retorno>" + bean.getReturnDate() + "</fh_retorno>";
		xml += "<cd_empresa_originante>" + bean.getOriginCompany()
				+ "</cd_empresa_originante>";
		xml += "</agencia>";
		xml += "<terminal>";
		xml += "<printer>0</printer>";
		xml += "<display>1</display>";
		xml += "<is_mobile>0</is_mobile>";

		xml += "</terminal>";
		xml += "</transacction>";

		if (bean.getPlazomci() != null) {
			xml += "<mci>";
			xml += "<plazomci>" + bean.getPlazomci() + "</plazomci>";
			xml += "</mci>";
		}
		if (paymentDevice == PaymentDevice.WALKER
				|| paymentDevice == PaymentDevice.WALKER_BT
				|| paymentDevice == PaymentDevice.ZALBEBEX
				|| paymentDevice == PaymentDevice.QPOS_BT) {
			if (bean.getPlazomci() == null) {
				xml += "<dcc>";
				if (dccOption == null) {
					xml += "<dcc_status>I</dcc_status>";
				} else {
					if (dccOption.getType().equals("foreign")) {
						xml += "<dcc_status>1</dcc_status>";
						xml += "<dcc_amount>" + dccOption.getAmount()
								+ "</dcc_amount>";
					} else {
						xml += "<dcc_status>0</dcc_status>";
					}
				}
				xml += "</dcc>";
			}
		}
		xml += "</VMCAMEXB>";
		xml += "</data1>";

		if (paymentDevice == PaymentDevice.BB_P200) {
			readerDevice = "FenriNo P200";
		}
		xml += getData2();
		return xml;

	}

	// Builds the rewards day-end report: a query string encrypted with a key derived from company,
	// wrapped with the company in plain text.
	private String xmlRewardsReport(String user, String company) {

		// For user "u" the plain text is "&usuario=u&op=corteDia&tipo=impreso". The key is
		// rc4.encriptaDato(company, company).
		String cadxml = rc4.encriptaDato(new StringBuilder("&usuario=")
				.append(user).append("&op=").append("corteDia")
				.append("&tipo=").append("impreso").toString(),
				rc4.encriptaDato(company, company));

		// The company goes in data0 unencrypted next to the encrypted data, prefixed by
		// "strCadEncriptar=".
		cadxml = new StringBuilder("strCadEncriptar=<pgs><data0>")
				.append(company).append("</data0>").append("<data>")
				.append(cadxml).append("</data>").append("</pgs>").toString();
		return cadxml;
	}

	// Builds the fuel voucher payment. The mode depends only on the four model codes, not on
	// tradeMark, and this builder does not change tradeMark. Pin, plate, odometer and product come
	// from product as given.
	private String xmlPagoSodexo(BeanRequestPago bean,
			PaymentDevice paymentDevice, BeanGasolineProduct product) {
		Utilerias.println("xmlPago Sodexo");
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")
				|| infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			cryptmode = "4";

		} else {
			cryptmode = "2";

		}

		String xml = "<data1>xml=<SDXREQUEST>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transaction>";
		xml += "<creditcard>";
		// Tracks are raw in mode 4 and encrypted in mode 2, the same as the swipe payment.
		if (cryptmode.equals("4")) {
			xml += "<tracks>" + bean.getTracks() + "</tracks>";
		} else {
			xml += "<tracks>" + rc4.encriptaDato(bean.getTracks(), semillaCP)
					+ "</tracks>";
		}
		xml += "<pin>" + product.getPin() + "</pin>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<vehicle_plate>" + product.getVehiclePlate()
				+ "</vehicle_plate>";
		xml += "<odometer>" + product.getOdometer() + "</odometer>";
		xml += "<product>" + product.getProduct() + "</product>";
		xml += "</transaction>";
		xml += "</SDXREQUEST>";
		xml += "</data1>";
		// Set before getData2 so this request and later ones report the reader name.
		if (paymentDevice == PaymentDevice.BB_P200) {
			readerDevice = "FenriNo P200";
		}
		Utilerias.println("xml sodexo");
		xml += getData2();
		return xml;
	}

	// Builds the voucher cancellation. The mode choice and card block match xmlPagoSodexo, but it
	// sends the merchant pin and the original authorization instead of plate, odometer and
	// product.
	private String xmlCancelSodexo(BeanRequestPago bean,
			PaymentDevice paymentDevice, BeanGasolineProduct product) {
		Utilerias.println("xmlPago Sodexo");
		InfoDevice infoDevice = MitControllerHelper.myInfoDevice;
		if (infoDevice.getModelDevice().equalsIgnoreCase("VX600")
				|| infoDevice.getModelDevice().equalsIgnoreCase("VX820")
				|| infoDevice.getModelDevice().equalsIgnoreCase("IPP320")
				|| infoDevice.getModelDevice().equalsIgnoreCase("ICT220")) {
			cryptmode = "4";

		} else {
			cryptmode = "2";

		}
		String xml = "<data1>xml=<SDXREQUEST>";
		xml += "<business>";
		xml += "<id_company>" + bean.getCompany() + "</id_company>";
		xml += "<id_branch>" + bean.getBranch_T() + "</id_branch>";
		xml += "<country>" + bean.getCountry() + "</country>";
		xml += "<user>" + bean.getUser() + "</user>";
		if (cryptmode.equals("4")) {
			xml += "<pwd>"
					+ rc4.encriptaDato(
							bean.getPassword(),
							rc4.encriptaDato(bean.getCompany(),
									bean.getCompany())) + "</pwd>";
		} else {
			xml += "<pwd>" + rc4.encriptaDato(bean.getPassword(), semillaCP)
					+ "</pwd>";
		}
		xml += "</business>";
		xml += "<transaction>";
		xml += "<creditcard>";
		if (cryptmode.equals("4")) {
			xml += "<tracks>" + bean.getTracks() + "</tracks>";
		} else {
			xml += "<tracks>" + rc4.encriptaDato(bean.getTracks(), semillaCP)
					+ "</tracks>";
		}
		xml += "<pin>" + product.getPin() + "</pin>";
		xml += "</creditcard>";
		xml += "<amount>" + bean.getAmount() + "</amount>";
		xml += "<version>" + BeanDispositivo.getApp() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "<pin_comerce>" + product.getPinAfiliado() + "</pin_comerce>";
		xml += "<nu_auth>" + product.getAuth() + "</nu_auth>";
		xml += "</transaction>";
		xml += "</SDXREQUEST>";
		xml += "</data1>";
		if (paymentDevice == PaymentDevice.BB_P200) {
			readerDevice = "FenriNo P200";
		}
		Utilerias.println("xml cancel sodexo");
		xml += getData2();
		return xml;
	}

	// Minimal voucher report: user and encrypted password inside the request, followed by data2.
	private String xmlSodexoReport(String user, String password) {
		String cadxml = "<data1>xml=<SDXREQUEST><business><user>" + user + "</user>";
		cadxml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd></business></SDXREQUEST></data1>";
		cadxml += getData2();
		return cadxml;
	}

	// Builds the rewards cut-off body with the country fixed to MEX and the password as passed.
	// reportType "D" becomes tp_reporte "ID".
	private String xmlRewardsCorte(String user, String password,
			String company, String branch, String reportType) {
		String xml = "<VMCAMEXRECOMP>";
		xml += "<business>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<country>MEX</country>";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + password + "</pwd>";
		xml += "</business>";
		xml += "<transacction>";
		xml += "<opcion>corte</opcion>";
		xml += "<tp_reporte>I" + reportType + "</tp_reporte>";
		xml += "<tp_ticket>html</tp_ticket>";
		xml += "</transacction>";
		xml += "</VMCAMEXRECOMP>";
		return xml;
	}

	// Builds the keyed-in card payment. Holder name, number, expiry month and year, and CVV are
	// each encrypted with semillaCP. tp_operation is 33, crypto 2, and country MEX.
	private String xmlPagoMoto(String amount, String company, String branch,
			String user, String password, String usrTrx, String merchant,
			String reference, String card, String expMonth, String expYear,
			String cardHolder, String cvv, String type, String currency,
			String plazomci) {

		String xml = "<data1><VMCAMEXM>";
		xml += "<business>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<country>MEX</country>";
		xml += "<user>" + user + "</user>";
		xml += "<pwd>" + rc4.encriptaDato(password, semillaCP) + "</pwd>";
		xml += "</business>";
		xml += "<transacction>";
		xml += "<merchant>" + merchant + "</merchant>";
		xml += "<reference>" + reference + "</reference>";
		xml += "<tp_operation>33</tp_operation>";
		xml += "<creditcard>";
		xml += "<crypto>2</crypto>";
		xml += "<type>" + type + "</type>";
		xml += "<name>" + rc4.encriptaDato(cardHolder, semillaCP) + "</name>";
		xml += "<number>" + rc4.encriptaDato(card, semillaCP) + "</number>";
		xml += "<expmonth>" + rc4.encriptaDato(expMonth, semillaCP)
				+ "</expmonth>";
		xml += "<expyear>" + rc4.encriptaDato(expYear, semillaCP)
				+ "</expyear>";
		xml += "<cvv-csc>" + rc4.encriptaDato(cvv, semillaCP) + "</cvv-csc>";
		xml += "</creditcard>";
		xml += "<amount>" + amount + "</amount>";
		xml += "<currency>" + currency + "</currency>";
		xml += "<usrtransacction>" + usrTrx + "</usrtransacction>";
		// The version reads the OS from the instance of the static bean plus the jar version,
		// unlike other builders, which use the app name.
		xml += "<version>" + beanDispositivo.getOS() + " "
				+ BeanDispositivo.getVersionJar() + "</version>";
		xml += "</transacction>";

		xml += "<dcc>";
		xml += "<dcc_status>I</dcc_status>";
		xml += "</dcc>";

		// Unlike the bean-based builders, the term is skipped when it is either null or empty.
		if (plazomci != null && !plazomci.equals("")) {
			xml += "<mci>";
			xml += "<plazomci>" + plazomci + "</plazomci>";
			xml += "</mci>";
		}
		xml += "</VMCAMEXM></data1>";
		xml += getData2();
		Utilerias.println("XML Moto");
		return xml;
	}

	private String xmlConsultaWebOnline(String user, String password,
			String company, String date, String branch) {

		String xml = "<data1>";
		xml += "<user>" + user + "</user>";
		// The report password uses its own literal key rather than semillaCP. The reference tag is
		// always sent empty.
		xml += "<pwd>" + rc4.encriptaDato(password, "REPORT_KEY_PLACEHOLDER") + "</pwd>";
		xml += "<id_company>" + company + "</id_company>";
		xml += "<date>" + date + "</date>";
		xml += "<id_branch>" + branch + "</id_branch>";
		xml += "<reference></reference>";
		xml += "</data1>";
		Utilerias.println("XML ConsultaWebOnline");
		return xml;
	}
}
