/*
 * Drives card payments for an Android activity that implements MitControllerListener: it starts
 * the card-reader driver chosen by the static Paydevice, builds XML with XmlGenerator from the
 * card data, posts it through LectorServicio and reports the parsed reply to the listener. A sale
 * runs from an snd...WithAmount method that fills the shared BeanRequestPago, through
 * onFinishReaderCard, to sndPay, whose merchant value picks a payment, merchant query, DCC or
 * program path. A DCC reply makes the sale repeat with the chosen currency option. Nearly all
 * fields are static, so instances share one listener, device, request bean and set of flags.
 */
package com.telvinix.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.fenrino.p200demoen.P200Demo;
import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.datecs.audioreader.DatecsReaderInterface;
import com.symevan.SymeVanInterface;
import com.alnolix.reader.IPP320Inferface;
import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.creditCardValidator.MagStripeCard;
import com.fenreren.creditCardValidator.MagstripeParseException;
import com.fenreren.crypto.Rc4;
import com.fenreren.error.MitError;
import com.telvinix.beans.BeanConsultaWeb;
import com.telvinix.beans.BeanController;
import com.telvinix.beans.BeanDCCFinger;
import com.telvinix.beans.BeanDispositivo;
import com.telvinix.beans.BeanGasolineProduct;
import com.telvinix.beans.BeanMerchant;
import com.telvinix.beans.BeanPDPaymentInfo;
import com.telvinix.beans.BeanPDReferecenInfo;
import com.telvinix.beans.BeanRequestPago;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.beans.BeanRewardTransaction;
import com.telvinix.beans.BeanRewardsReport;
import com.telvinix.beans.BeanSodexoResponse;
import com.telvinix.beans.BeanValeras;
import com.telvinix.beans.DccOption;
import com.telvinix.beans.InfoDevice;
import com.telvinix.beans.MITPnrInformation;
import com.telvinix.beans.responseEmvBB;
import com.telvinix.connection.AvailableConnection;
import com.telvinix.dcc.LoadDCCObjects;
import com.telvinix.mitpv.utilities.location;
import com.telvinix.mpgs.LectorServicio;
import com.telvinix.network.ConecctionRed;
import com.telvinix.properties.Constants;
import com.telvinix.utilities.Utilerias;
import com.telvinix.validations.Validations;
import com.telvinix.xml.XMLParser;
import com.telvinix.xml.XmlGenerator;
import com.zalbebex.reader.NomadWP2Interface;
import com.selrenia.reader.QPosBTInterface;
import com.vx600.reader.BeanVX600;
import com.vx600.reader.VX600Interface;
import com.vx820.reader.VX820Inferface;
import com.dornemex.integration.InterfaceWalker;

import java.io.IOException;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Constants only to reach shared values such as timeoutConnection, which
 * ValidateConnection falls back to when setTimeout was never called.
 */
public class MitControllerHelper implements Constants {

	/**
	 * Service path that every LeePost call in this class posts to; the base address comes from url
	 * through LectorServicio.
	 */
	private String nURL = "/mpgsWeb/paymentRequestMAction.action";
	/**
	 * Shared XML builder; several methods recreate it with the current context before use, others
	 * only create it when it is still null, so it always reflects the most recent context stored
	 * in the static field.
	 */
	private static XmlGenerator xml;
	/**
	 * Holds the raw reply of the last voucher reprint; it is the only per-instance reply field
	 * read back after a LeePost call.
	 */
	private String respuestaServicio;
	private static LectorServicio lectorServicio;
	private static Utilerias util;
	/**
	 * Phone data (serial, model, OS, app version) that the sale methods copy into the request bean
	 * and that several XML builders receive directly.
	 */
	public static BeanDispositivo beanDispositivo;
	private location mLocation;
	/**
	 * Last XML built for cancellation, reauthorization, checkout and transaction-list requests;
	 * kept static, so each of those calls overwrites the previous one.
	 */
	private static String cadXML = "";
	private String response = "";

	private String appID = "1.00";
	private static boolean consumo = false;
	/**
	 * Identifier produced by xml.getIdTransaction from the last approved reply; onResponseConfirm
	 * and onTransacctionApproved hand it to the listener together with responseSell.
	 */
	private static String IdMitTransaction = "";
	private static Validations valida;
	/**
	 * Response tag of the last chip sale reply; onResponseConfirm acts only while this equals
	 * "approved", so it must be set before the reader confirms.
	 */
	private static String responseS = "";
	public static InfoDevice myInfoDevice;
	/**
	 * Listener that receives every result and error; the constructor also casts it to Context and
	 * Activity, so it must be an Activity.
	 */
	public static MitControllerListener customer;
	private static String url = "";
	/**
	 * Timeout argument for every LeePost call here; this class leaves it at 0.
	 */
	private int time_normal = 0;
	private static P200Demo p200;
	/**
	 * Selects which reader driver every device-specific branch uses; setDevice must run before a
	 * sale, otherwise every device check fails and most readers are never started.
	 */
	public static PaymentDevice Paydevice;
	/**
	 * Set by sndPay when the network is down and cleared at the start of wihtMerchant; while true,
	 * setErrorToCustomer also cancels a WALKER reader before reporting.
	 */
	private static boolean isSellError;
	private static Activity activity;

	/**
	 * dccOption is the currency option chosen by the cardholder; localDccOption and
	 * foreignDccOption are the two offers parsed from a DCC reply, and while both are non-null
	 * execturePay treats its merchant argument as a currency code.
	 */
	private static DccOption dccOption;
	private static DccOption localDccOption;
	private static DccOption foreignDccOption;
	/**
	 * True from the cardholder's DCC choice until the converted sale ends; while set, a new card
	 * read goes straight to sndPay and the EMV sale methods keep the DCC state instead of clearing
	 * it.
	 */
	private static boolean dccFlag;
	/**
	 * Last merchant value passed to execturePay, kept alongside the DCC state.
	 */
	private static String merchantDCC;
	/**
	 * Last battery charge value reported by deviceInfo.
	 */
	public static String chargeDeviceW;
	/**
	 * Raw reply of the last wihtMerchant call; armarXmlPago re-reads the foreign DCC option from
	 * it, and onResponseConfirm and payMitConsulta build confirmation TLV from it.
	 */
	private static String respuestaFinal;
	private static AvailableConnection availableConnection;
	/**
	 * True when the last card read was a swipe; execturePay uses it to decide whether to cancel
	 * the reader before a DCC resend.
	 */
	private static boolean isBanda = false;
	/**
	 * isTicketChip and isTicketBanda steer armarXmlPago to the ticket builders; the ticket
	 * overloads set them and clearSaleState clears them.
	 */
	private static boolean isTicketChip;
	private static boolean isTicketBanda;

	/**
	 * Copies of the sndCheckOutWithAmount arguments so that sndDccCheckOutWithAmount can resend
	 * the checkout once a DCC option is chosen.
	 */
	static String amount_chko = "";
	static String company_chko = "";
	static String branch_chko = "";
	static String user_chko = "";
	static String password_chko = "";
	static String usrTrx_chko = "";
	static String folio_chko = "";
	static String country_chko = "";
	/**
	 * True between a checkout DCC reply and the cardholder's choice; it routes execturePay to
	 * sndDccCheckOutWithAmount, which resets it.
	 */
	static boolean dcc_checkout = false;

	private static InterfaceWalker controllerWalker;
	private static SymeVanInterface symeVanInterface;
	private static DatecsReaderInterface datecsInterface;
	private static VX600Interface vx600Interface;
	/**
	 * idCompany, imAmount and cdUser are public statics the sale methods set just before starting
	 * a terminal, Bluetooth or QPOS reader.
	 */
	public static String idCompany;
	public static String imAmount;
	public static String cdUser;
	private static BeanVX600 beanVX600;
	private static VX820Inferface vx820Interface;
	private static IPP320Inferface ip320Inferface;
	private static NomadWP2Interface nomadWP2Interface;
	/**
	 * Whether the last read was chip; with the Bluetooth and QPOS readers it chooses
	 * stopTransaction over cancelReader after errors and denials.
	 */
	private static boolean isChip;
	private static QPosBTInterface qPosBTInterface;
	private static Context context;
	/**
	 * isSodexoSell, isSodexoCancel, isSodexoSign, isSodexoReprint and isSodexoEmail are one-shot
	 * flags: setSodexo or payMitConsulta sets them and the method that reads each one clears it.
	 */
	private static boolean isSodexoSell;
	private static boolean isSodexoCancel;
	private static boolean isSodexoSign;
	private static boolean isSodexoReprint;
	private static boolean isSodexoEmail;
	private static BeanGasolineProduct gasolineProduct;
	/**
	 * isValeras together with beanValera is consumed by the next type-0 armarXmlPago call, which
	 * resets the flag after one use.
	 */
	private static boolean isValeras;
	private static BeanValeras beanValera;
	/**
	 * Connection timeout in milliseconds from setTimeout; 0 means ValidateConnection uses
	 * timeoutConnection instead.
	 */
	private static int timeout;
	/**
	 * isPDBanda and isRewardsBanda are one-shot: the next swipe is handed to the listener instead
	 * of being paid automatically, and onFinishReaderCard clears both.
	 */
	private static boolean isPDBanda;
	private static boolean isRewardsBanda;
	/**
	 * Amount of the last EMV sale start, kept so initTransaction can restart the WALKER read after
	 * permissions are granted.
	 */
	private static String amountRequest;
	/**
	 * Single request bean for the current sale: sale methods fill it, onFinishReaderCard adds card
	 * data, and armarXmlPago reads it; sndEmvConsumptionWithAmount replaces it with a new
	 * instance.
	 */
	public static BeanRequestPago myBeanRequestPago;
	/**
	 * Parsed reply of the last sale, checkout or reauthorization; onResponseConfirm and
	 * onTransacctionApproved deliver it.
	 */
	private static BeanResponseSell responseSell;

	public static void main(String[] args) {
	}

	/**
	 * Constructor
	 * 
	 */

	public MitControllerHelper(MitControllerListener customer) {
		// Every field set here is static, so constructing a second helper replaces the context,
		// request bean, drivers and listener for all instances.
		context = (Context) customer;
		activity =(Activity) context; 
		beanDispositivo = new BeanDispositivo((Activity) context);
		myBeanRequestPago = new BeanRequestPago();
		xml = new XmlGenerator(context);
		// The LectorServicio made here keeps the url value current at construction; a later setURL
		// only reaches instances created afterwards, such as those made in onResponseConfirm or
		// requestServer.
		lectorServicio = new LectorServicio(url);
		util = new Utilerias();
		valida = new Validations();
		// Assigns the static listener through this, so the last constructed helper's listener
		// receives all callbacks.
		this.customer = customer;
		availableConnection = new AvailableConnection();
		vx820Interface = new VX820Inferface();
		vx600Interface = new VX600Interface();
		ip320Inferface = new IPP320Inferface();
		datecsInterface = new DatecsReaderInterface();
		beanVX600 = BeanVX600.getInstance();
		symeVanInterface = new SymeVanInterface();
		controllerWalker = new InterfaceWalker();
		nomadWP2Interface = new NomadWP2Interface(context);
		qPosBTInterface = new QPosBTInterface(context);
		myInfoDevice = new InfoDevice();
	}

	public MitControllerHelper() {

	}

	/**
	 * Protocolo para establecer la url del servicio
	 * 
	 * @param URL
	 *            : String con la URL del servicio
	 */

	public void setURL(String URL) {
		// Stores the base address read by ValidateConnection and by any LectorServicio created
		// after this call.
		url = null;
		url = URL;
	}

	public String getURL() {
		return url;
	}

	public static boolean isConsumo() {
		return consumo;
	}

	public static void setConsumo(boolean consumo) {
		MitControllerHelper.consumo = consumo;
	}

	public static boolean isBanda() {
		return isBanda;
	}

	public static void setBanda(boolean isBanda) {
		MitControllerHelper.isBanda = isBanda;
	}

	public void error(MitError error) {
		// Forwards an external error as type 1, going through the same id and description defaults
		// as every other error.
		setErrorToCustomer(error.getId(), error.getDescripcion(), 1);
	}

	private static String concat(String tag, String value) {
		String cad = "";
		int log = 0;
		String logs = "";
		if (value.equalsIgnoreCase("") || value.length() <= 0) {

		} else {
			log = intToHex(value.length());
			logs = logs + log;
			if (logs.length() == 1)
				logs = "0" + logs;
			cad = tag + logs + value;

		}
		return cad;
	}

	private static int intToHex(int n) {
		n = n / 2;
		return Integer.valueOf(String.valueOf(n), 16);
	}

	private String responseServer(String cadXml) throws TimeoutException {
		// Returns null when no network is available, "" when the POST throws IOException, and the
		// raw reply otherwise; a TimeoutException reaches the caller.
		String respuestaServicio = "";
		if (ConecctionRed.redDisponible(context)) {
			try {
				respuestaServicio = lectorServicio.LeePost(nURL, cadXml, time_normal);
			} catch (IOException e) {
				return "";
			}
		} else {
			return null;
		}
		return respuestaServicio;
	}

	private String getCardTradeMark(String pan) {
		// Brand from the first PAN digit: 3 gives "amex", 4 "visa", 5 "mastercard"; any other
		// start, including the literal "card" used for masked reads, gives "".
		String vuelta = "";
		if (pan.startsWith("3")) {
			vuelta = "amex";
		} else if (pan.startsWith("4"))
			vuelta = "visa";
		else if (pan.startsWith("5"))
			vuelta = "mastercard";
		return vuelta;
	}

	private String getTypeCard(String pan) {
		// Same first-digit rule as getCardTradeMark but returns the label sent to the moto XML:
		// "AMEX" for 3, "V/MC" for 4 or 5, "" otherwise.
		String vuelta = "";
		if (pan.startsWith("3")) {
			vuelta = "AMEX";
		} else if (pan.startsWith("4"))
			vuelta = "V/MC";
		else if (pan.startsWith("5"))
			vuelta = "V/MC";
		return vuelta;
	}

	private String getCardAccountNumber(String account) {
		// Keeps the first character and the last four and replaces the rest with stars: for
		// "4111111111111111" the loop builds 11 stars for positions 1..11, giving
		// "4***********1111".
		String card = account;
		String complement = "";
		for (int i = 1; i < card.length() - 4; i++) {
			complement += "*";
		}
		// replaceAll takes the middle digits as a pattern, which matches literally here because a
		// PAN holds only digits.
		card = card.replaceAll(card.substring(1, card.length() - 4), complement);
		return card;
	}

	/**
	 * Evento al finalizar lectura
	 * 
	 * @param tlv
	 *            : Datos leídos de la tarjeta (TLV o pistas)
	 * @param isChip
	 *            : Vuelve verdadero si es chip
	 * @param infoDevice
	 *            : Información del dispositivo lector
	 * @param beanBB
	 *            : Bean con los datos EMV del dispositivo FenriNo P200
	 * @param isContactless
	 *            : Vuelve verdadero si es Contactless
	 */
	public void onFinishReaderCard(String tlv, boolean isChip, InfoDevice infoDevice, responseEmvBB beanBB, boolean isContactless) {
		// Reader callback after a card read: builds the MITCardInformation shown to the listener,
		// completes myBeanRequestPago with card data, and then either pays at once through sndPay
		// or hands the card to the listener to choose how to pay.
		Utilerias.println("llega a onFinishReaderCard isChip " + isChip + " infoDevice " + infoDevice);
		// Writes the static chip flag that later error and confirmation branches consult for the
		// Bluetooth and QPOS readers.
		this.isChip = isChip;
		MagStripeCard magStripeCard = null;
		MITCardInformation mitCardInformation = new MITCardInformation();
		mitCardInformation.setCardChip(isChip);
		try {
			if (Paydevice == PaymentDevice.BB_P200) {
				if (isChip) { // Formateo de la información de la tarjeta
					mitCardInformation.setCardHolderName(beanBB.getCardHolderName());
					// The expiry string is read year first: characters 2-3 become the month and
					// 0-1 the year, so "YYMM" input yields month "MM" and year "YY".
					mitCardInformation.setCardExpiredMonth(beanBB.getExpiredDate().substring(2, 4));
					mitCardInformation.setCardExpiredYear(beanBB.getExpiredDate().substring(0, 2));
					mitCardInformation.setCardMask(this.getCardAccountNumber(beanBB.getPan()));
					mitCardInformation.setCardTradeMark(this.getCardTradeMark(beanBB.getPan()));
					XmlGenerator.beanDispositivo.setTradeMark("FenriNo P200");
					// A chip-and-PIN read marks the request with PIN code "01" instead of the "00"
					// set when the sale started.
					if (beanBB.isChipAndPin())
						myBeanRequestPago.setPinCC("01");
				} else {
					// Swipe on BB_P200: the raw tracks are parsed here; a MagstripeParseException
					// lands in the catch below and leaves the card information partly filled.
					magStripeCard = new MagStripeCard(tlv);
					mitCardInformation.setCardHolderName(magStripeCard.getAccountName());
					mitCardInformation.setCardExpiredMonth(magStripeCard.getExpirationMonth());
					mitCardInformation.setCardExpiredYear(magStripeCard.getExpirationYear());
					mitCardInformation.setCardMask(this.getCardAccountNumber(magStripeCard.getAccountNumber()));
					mitCardInformation.setCardTradeMark(this.getCardTradeMark(magStripeCard.getAccountNumber()));
					XmlGenerator.beanDispositivo.setTradeMark("FenriNo P200");
				}
			}
			// WALKER returns no card fields here, so fixed placeholders are shown; the masked PAN
			// comes from BeanController only when an actionPD is set, otherwise it stays an empty
			// string.
			if (Paydevice == PaymentDevice.WALKER) {// Formateo de la información
													// de la tarjeta
				BeanController beanController = BeanController.getInstance();
				String maskedPan = new String();
				if (beanController.getActionPD() != null) {
					if (beanController.getMaskedPan() != null) {
						maskedPan = beanController.getMaskedPan();
					} else
						maskedPan = "**** **** **** ****";
				}
				mitCardInformation.setCardHolderName("CLIENTE");
				mitCardInformation.setCardExpiredMonth("00");
				mitCardInformation.setCardExpiredYear("00");
				mitCardInformation.setCardMask(maskedPan);
				// "card" starts with none of 3, 4 or 5, so the brand is always "" on this path.
				mitCardInformation.setCardTradeMark(this.getCardTradeMark("card"));
				mitCardInformation.setCardChip(isChip);
			}
			// The remaining readers only label the device brand; their card data arrives through
			// tlv and infoDevice.
			if (Paydevice == PaymentDevice.VX600 || Paydevice == PaymentDevice.VX820) {
				XmlGenerator.beanDispositivo.setTradeMark("Verifone");
			}
			if (Paydevice == PaymentDevice.DATECS_DRD_50) {
				XmlGenerator.beanDispositivo.setTradeMark("Datecs");
			}
			if (Paydevice == PaymentDevice.IPP320) {
				XmlGenerator.beanDispositivo.setTradeMark("Ingenico");
			}
		} catch (MagstripeParseException e) {
			Utilerias.println("MagstripeParseException " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Utilerias.println("Exception " + e.toString());
			e.printStackTrace();
		}
		// A reader that reports its own device info replaces myInfoDevice; BB_P200 without info
		// gets fixed defaults so later checks such as getFirmware_version in execturePay have
		// values.
		if (infoDevice != null) {
			myInfoDevice = infoDevice;
		} else if (Paydevice == PaymentDevice.BB_P200) {
			// The BB_P200 chip path encrypts the cardholder name and track II with
			// Rc4.encriptaDato before storing them in the request.
			Rc4 rc4 = new Rc4();
			myInfoDevice = new InfoDevice();
			myInfoDevice.setUid("000000000000000000");
			myInfoDevice.setCharge("unknow");
			myInfoDevice.setFirmware_version("1.0");
			myInfoDevice.setBootloade_version("1.0");
			myInfoDevice.setHardware_version("1.0");
			myInfoDevice.setUsb("unknow");
			myInfoDevice.setModelDevice("FenriNo");
			myBeanRequestPago.setDeviceModel("FenriNo P200");
			XmlGenerator.beanDispositivo.setTradeMark("FenriNo P200");
			if (isChip) {
				// EMV fields from the BB_P200 bean replace the placeholder values the sale method
				// stored.
				myBeanRequestPago.setAppIdLabel(beanBB.getApplicationLabel());
				myBeanRequestPago.setCctype(beanBB.getMitCcType());
				myBeanRequestPago.setArqc(beanBB.getAc());
				myBeanRequestPago.setAppId(beanBB.getDfName());
				myBeanRequestPago.setType(beanBB.getMitCcType());
				myBeanRequestPago.setChipname(rc4.encriptaDato(beanBB.getCardHolderName(), "CARD_KEY_PLACEHOLDER"));
				myBeanRequestPago.setTracks(rc4.encriptaDato(beanBB.getTrackII(), "CARD_KEY_PLACEHOLDER"));
				XmlGenerator.beanDispositivo.setTradeMark("FenriNo P200");
				if (beanBB.isChipAndPin())
					myBeanRequestPago.setPinCC("01");
			} else if (magStripeCard == null) { // pistas no leídas
				BeanController beanController = BeanController.getInstance();
				String maskedPan = new String();
				if (beanController.getActionPD() != null) {
					if (beanController.getMaskedPan() != null) {
						maskedPan = beanController.getMaskedPan();
					} else
						maskedPan = "**** **** **** ****";
				}
				mitCardInformation.setCardHolderName("CLIENTE");
				mitCardInformation.setCardExpiredMonth("00");
				mitCardInformation.setCardExpiredYear("00");
				mitCardInformation.setCardMask(maskedPan);
				mitCardInformation.setCardTradeMark(this.getCardTradeMark("card"));
			}
		}

		// The chip flag stored here decides between the chip and swipe XML builders in
		// armarXmlPago.
		myBeanRequestPago.setIsChip(isChip);
		if (isContactless) {
			myBeanRequestPago.setTransactionContacless(true);
		}
		// QPOS_BT reads are always marked contactless, whatever isContactless says.
		if (Paydevice == PaymentDevice.QPOS_BT) {
			myBeanRequestPago.setContacless(true);
		}
		// Chip: the TLV is sent upper-cased as the request tags.
		if (isChip) {// Lectura chip (TLV)
			setBanda(false);
			myBeanRequestPago.setTags(tlv.toUpperCase());

			if (infoDevice != null) {
				if (infoDevice.isChipAndPin())
					myBeanRequestPago.setPinCC("01");
			}
			// dccFlag is set only after the cardholder chose a DCC option, so this second read is
			// paid at once with the stored merchant; a first read goes to the listener so it can
			// pick a merchant.
			if (dccFlag)
				sndPay(myBeanRequestPago.getMerchant());
			else {
				customer.isFinishedCardReader(mitCardInformation);
			}
		} else {// Lectura de banda
			setBanda(true);

			// A swipe on any reader but BB_P200 is paid immediately unless a PD bill or rewards
			// swipe was requested; those and all BB_P200 swipes go to the listener, and the
			// one-shot flags are cleared.
			if (Paydevice != PaymentDevice.BB_P200 && !isPDBanda && !isRewardsBanda) {
				myBeanRequestPago.setTracks(tlv);
				sndPay(myBeanRequestPago.getMerchant());
			} else {
				isPDBanda = false;
				isRewardsBanda = false;
				myBeanRequestPago.setTracks(tlv);
				customer.isFinishedCardReader(mitCardInformation);
			}
		}
	}

	public void onReturnCardNumber(String cardNumber) {
	}

	/**
	 * Evento al finalizar lectura
	 * 
	 * @param data
	 *            : Respuesta de finalización de transacción con terminal
	 *            externa
	 */
	public void onResponseConfirm(String data) {
		// Called with the reader's final verdict after a chip sale; it only acts when the server
		// had approved the sale, tracked in responseS. wihtMerchant, dccTransaction and
		// executeTaePay also call it with their own "approved" tag, which matches "Approved"
		// because the comparison ignores case.
		Utilerias.println("onResponseConfirm ");
		String error = "";
		// Rebuilt with the current context before getIdTransaction is used below.
		xml = new XmlGenerator(context);
		BeanDCCFinger beanDCCFinger = BeanDCCFinger.getInstance();
		// Caso respuesta DCC
		if (data != null && "Approved".equalsIgnoreCase(data) && "approved".equalsIgnoreCase(responseS)) {
			double monto = calculate_AmountSignature(myBeanRequestPago.getAmount(), myBeanRequestPago.getPropina());
			// The transaction id is recomputed only when BeanDCCFinger holds a DCC amount;
			// otherwise the id stored by the caller is kept.
			if (beanDCCFinger.getAmountDcc() != null) {
				IdMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(),
						responseSell.getNb_merchant(), false);
			}
			// Terminal readers receive the reply and id through the BeanVX600 singleton and then
			// run their EMV completion.
			if (PaymentDevice.VX600 == Paydevice) {
				beanVX600.setMitTransaction(IdMitTransaction);
				beanVX600.setBeanResponseSell(responseSell);
				vx600Interface.initEmvFull();
			} else if (PaymentDevice.VX820 == Paydevice) {
				beanVX600.setMitTransaction(IdMitTransaction);
				beanVX600.setBeanResponseSell(responseSell);
				vx820Interface.initEmvFull();
			} else if (PaymentDevice.IPP320 == Paydevice) {
				beanVX600.setMitTransaction(IdMitTransaction);
				beanVX600.setBeanResponseSell(responseSell);
				ip320Inferface.initEmvFull();
			} else if (PaymentDevice.ZALBEBEX == Paydevice || Paydevice == PaymentDevice.WALKER_BT) {
				String tlv = setWalkerConfirm(respuestaFinal);
				nomadWP2Interface.confirmTransaction(tlv);
			} else if (PaymentDevice.QPOS_BT == Paydevice) {
				String tlv = setWalkerConfirm(respuestaFinal);
				qPosBTInterface.confirmTransaction(tlv);
			} else {
				Utilerias.println("setResult en onResponseConfirm");
				this.cancelReader();
				customer.setResult(responseSell, IdMitTransaction);
			}
		} else if (data != null && data.equalsIgnoreCase("Declined") && responseS.equalsIgnoreCase("approved")) {
			// A fresh LectorServicio picks up the current url, since the constructor's instance
			// may hold an older one.
			lectorServicio = new LectorServicio(url);
			String response = "";
			try {
				if (url == null)
					this.getURL();
				if (lectorServicio == null)
					lectorServicio = new LectorServicio(url);
				String reversal = xml.armaXmlPago(myBeanRequestPago.getUser(), myBeanRequestPago.getPassword(), myBeanRequestPago.getCompany(), responseSell.getFoliocpagos(),
						responseSell.getAuth(), responseSell.getAmount(), myBeanRequestPago.getBranch_T(), appID, myBeanRequestPago.getCountry(), beanDispositivo);
				response = lectorServicio.LeePost(nURL, reversal, time_normal);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
			if (util == null)
				util = new Utilerias();
			// The error code from the reversal reply is reported; when the reply is empty or has
			// no cd_error, "E001" is used.
			error = util.getDataXML("cd_error", response);
			error = (error != null && !error.equalsIgnoreCase("")) ? error : "E001";
			setErrorToCustomer(error, "Transacción Declinada por la Terminal", 2);
		}
	}

	/**
	 * Hex of the string's bytes, left-padded with zeros to at least 40 digits: "AB" gives bytes 41
	 * 42, so 36 zeros followed by "4142".
	 */
	public String toHex(String arg) {
		return String.format("%040x", new BigInteger(1, arg.getBytes()));
	}

	/**
	 * Builds a TLV string from a server reply: a tag 8A item from the response verdict, a tag 91
	 * item from icc_arpc, and the issuer script re-wrapped with a recomputed length. Each length
	 * is the hex byte count of its value, padded to two digits.
	 */
	private String setWalkerConfirm(String xml) {
		String tlv = "";
		String response = "";
		String arpc = "";
		String script = "";
		String leng = "";
		response = util.getDataXML("response", xml).trim();
		if (response.equalsIgnoreCase("approved")) {
			// The fixed value 3030 is 4 hex characters, so 2 bytes, so the length is "02" and the
			// item is "8A023030"; the denied branch builds "8A023035" the same way. Any other
			// verdict adds no 8A item.
			leng = String.valueOf(Integer.toHexString("3030".length() / 2));
			if (leng.length() == 1)
				leng = "0" + leng;
			tlv += "8A" + leng + "3030";
		}
		if (response.equalsIgnoreCase("denied")) {
			leng = String.valueOf(Integer.toHexString("3035".length() / 2));
			if (leng.length() == 1)
				leng = "0" + leng;
			tlv += "8A" + leng + "3035";
		}
		arpc = util.getDataXML("icc_arpc", xml).trim();
		if (!arpc.equalsIgnoreCase("")) {
			// Example: a 16-character ARPC is 8 bytes, so its item is "9108" followed by the ARPC;
			// 40 characters give length "14".
			leng = String.valueOf(Integer.toHexString(arpc.length() / 2));
			if (leng.length() == 1)
				leng = "0" + leng;
			tlv += "91" + leng + arpc;
		}
		script = util.getDataXML("icc_issuer_script", xml).trim();
		if (!script.equalsIgnoreCase("")) {
			// The script arrives already wrapped: its first two characters are kept as the tag,
			// the next two (the old length) are dropped, and the length is recomputed from what
			// remains; "7103ABCDEF" gives tag "71", body "ABCDEF", length "03".
			String tag = script.substring(0, 2);
			script = script.substring(4, script.length());
			Utilerias.println("script " + script);
			leng = String.valueOf(Integer.toHexString(script.length() / 2));
			if (leng.length() == 1)
				leng = "0" + leng;
			tlv += tag + leng + script;
		}
		return tlv;
	}

	/**
	 * Protocolo para conectar la Terminal seleccionada
	 * 
	 */
	public void deviceConnect() {
		// Opens the link to the selected reader; WALKER, IMAG_PAY and DATECS_DRD_50 have no branch
		// here, so nothing happens for them.
		if (Paydevice == PaymentDevice.BB_P200) {
			p200 = new P200Demo(context);
			p200.connect();
		} else if (Paydevice == PaymentDevice.VX600) {
			vx600Interface.initVX600(context, "");
		} else if (Paydevice == PaymentDevice.VX820) {
			vx820Interface.initVX820(context, "", false);
		} else if (Paydevice == PaymentDevice.IPP320) {
			ip320Inferface.initIP320(context, "", false);
		} else if (Paydevice == PaymentDevice.ZALBEBEX || Paydevice == PaymentDevice.WALKER_BT) {
			nomadWP2Interface.connectDevice(Paydevice);
		} else if (Paydevice == PaymentDevice.QPOS_BT) {
			qPosBTInterface.connectDevice();
		}
	}

	/**
	 * Protocolo para establecer la conexión con una mac especifica (solo
	 * FenriNo P200)
	 * 
	 * @param mac
	 *            : MAC_ADDRESS del lector a utilizar
	 */
	public void deviceConnect(String mac) {
		// Only BB_P200 accepts an explicit address; for any other device the call does nothing and
		// no error is reported.
		MitError e = new MitError();
		e.setTipo(1);
		if (Paydevice == PaymentDevice.BB_P200) {
			if (mac != null) {
				// 17 characters is six two-digit hex pairs plus five separators, so only the
				// length is checked, not the characters.
				if (mac.length() == 17) {
					p200 = new P200Demo(context);
					p200.connect(mac);
				} else {
					e.setDescripcion("Mac address incorrecta");
					customer.setMitError(e);
				}
			} else {
				// Error
				e.setDescripcion("Mac address nula");
				customer.setMitError(e);
			}
		}
	}

	/**
	 * Protocolo para desconectar la Terminal seleccionada
	 * 
	 */

	public void deviceDisconnect() {
		// Closes the reader chosen by Paydevice; BB_P200 needs p200, which only deviceConnect
		// creates.
		if (Paydevice == PaymentDevice.BB_P200) {

			p200.disconnect();
		} else if (Paydevice == PaymentDevice.VX600) {

			vx600Interface.cancelVX600();
		} else if (Paydevice == PaymentDevice.VX820) {

			vx820Interface.cancelVX820();
		} else if (Paydevice == PaymentDevice.IPP320) {

			ip320Inferface.cancelIP320();
		} else if (Paydevice == PaymentDevice.ZALBEBEX || Paydevice == PaymentDevice.WALKER_BT) {

			nomadWP2Interface.onDeviceDisconnect();

		} else if (Paydevice == PaymentDevice.QPOS_BT) {

			qPosBTInterface.onDeviceDisconnect();

		}
	}

	public void stopService() {

		// DATECS_DRD_50 has its own cancel; every other device goes through cancelReader, which
		// handles only WALKER and the terminal readers.
		if (Paydevice == PaymentDevice.DATECS_DRD_50) {
			datecsInterface.cancel();
		} else
			this.cancelReader();

	}

	public void getDeviceInfo() {
		controllerWalker.DeviceInfoW(context);
	}

	public void isDeviceConnected() {
		// Asks the BB_P200 service for its state, then reports "Conectado" to the listener once
		// for each running BlueToothService entry; nothing is reported when none is running.
		if (p200 != null)
			p200.isMyServiceRunning();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks ActivityManager for every running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BlueToothService.class.getName().equals(service.service.getClassName())) {
				customer.setResult("Conectado");
			}
		}
	}

	/**
	 * Protocolo para efectuar una venta por Moto
	 * 
	 * @param amount
	 *            : Monto de la venta
	 * @param company
	 *            : Id de la compañía
	 * @param branch
	 *            : Id de la sucursal
	 * @param user
	 *            : Usuario
	 * @param password
	 *            : Password
	 * @param usrTrx
	 *            : Número de transacción
	 * @param merchant
	 *            : Número Afi
	 * @param reference
	 *            : Un texto para concidir el pago
	 * @param card
	 *            : Número de la tarjeta
	 * @param expMonth
	 *            : Mes de Expiración
	 * @param expYear
	 *            : Año de expiración
	 * @param cardHolder
	 *            : Tarjeta Habiente
	 * @param cvv
	 *            : CVV
	 * @param currency
	 *            : Moneda, MXN, USD
	 * @param plazomci
	 *            : Plazo de meses
	 */
	public void sndMotoSellWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String reference, String card, String expMonth,
			String expYear, String cardHolder, String cvv, String currency, String plazomci) {
		// Card-not-present sale: the card data is entered, not read, so the XML is posted at once
		// and the reply goes straight to the listener without any reader step.
		MitError mitError = new MitError();
		Utilerias.println("sndMotoSellWithAmount");
		String response = "";
		String tag = "";
		int validacion = 0;

		// ValidateConnection returns 0 when both internet and the server answer, 1 when the server
		// does not, and 2 when there is no internet.
		validacion = ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			// A comma decimal separator is turned into a point before validation, so "12,50" is
			// checked and sent as "12.50".
			if (amount.contains(","))
				amount = amount.replace(",", ".");

			String error = valida.validaMoto(amount, company, branch, user, password, usrTrx, merchant, reference, card, expMonth, expYear, cardHolder, cvv, currency);

			if (error == null || error.equalsIgnoreCase("")) {
				// Accents are stripped from the free-text fields before they enter the XML.
				reference = this.validateAcents(reference);
				cardHolder = this.validateAcents(cardHolder);
				// Rounds to cents through a double: "123.456" becomes 12345.6, rounds to 12346 and
				// ends as "123.46"; "5" ends as "5.0".
				double d = Double.parseDouble(amount);
				d = Math.round(d * 100.0);
				d = d / 100.0;
				amount = d + "";
				String cardTrademark = this.getTypeCard(card);

				xml = new XmlGenerator(context);
				String cadXML = xml.pagoMoto(amount, company, branch, user, password, usrTrx, merchant, reference, card, expMonth, expYear, cardHolder, cvv, cardTrademark, currency, plazomci);

				// getServerResponse returns "" on any I/O error or timeout, which the check below
				// reports as a service error of type 2.
				response = getServerResponse(cadXML);

				Utilerias.println("response sndMotoSellWithAmount " + response);
				if (response == null || response.equals("")) {
					mitError.setDescripcion("Error en el servicio, favor de intentar nuevamente");
					mitError.setTipo(2);
					customer.setMitError(mitError);
				} else {
					tag = util.getDataXML("response", response);
					Utilerias.println("response CDP " + tag);

					// The amount used for the transaction id comes from the reply, not from the
					// request bean, since a moto sale never fills the bean.
					responseSell = new BeanResponseSell(response, Paydevice, false);
					double monto = calculate_AmountSignature(myBeanRequestPago.getAmount(), myBeanRequestPago.getPropina());
					if (xml == null)
						xml = new XmlGenerator(context);
					// An empty, error or denied tag is delivered with an empty id; only "approved"
					// gets an id, and any other tag produces no callback.
					if (tag.equalsIgnoreCase("") || tag.equalsIgnoreCase("error") || tag.equalsIgnoreCase("denied")) {
						customer.setResult(responseSell, "");
					} else if (tag.equalsIgnoreCase("") || tag.equalsIgnoreCase("approved")) {
						IdMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), Double.valueOf(responseSell.getAmount()), responseSell.getDate(),
								responseSell.getTime(), responseSell.getNb_merchant(), false);
						customer.setResult(responseSell, IdMitTransaction);

					}
				}
			} else {
				setErrorToCustomer("E001", error, 2);
			}
			break;
		}
	}

	/**
	 * Clears the per-sale extras so the next sale is a plain type-0 request: with room and propina
	 * null, getTypeTransaction returns 0, and with originCompany null the ticket builders are not
	 * chosen.
	 */
	private void clearSaleState() {
		isTicketChip = false;
		isTicketBanda = false;
		myBeanRequestPago.setRoom(null);
		myBeanRequestPago.setPropina(null);
		myBeanRequestPago.setOriginCompany(null);
	}

	/**
	 * Starts an EMV sale: validates the data, fills myBeanRequestPago with placeholders for the
	 * card fields, and starts the reader for Paydevice; the card data arrives later in
	 * onFinishReaderCard. execturePay also calls it to start the second read of a DCC sale.
	 */
	public void sndEmvDirectSellWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String refPay, String operationType,
			String country, String currency, String cvv) {
		Utilerias.println("sndEmvDirectSellWithAmount");
		String error;
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			// On a DCC second read dccFlag is true, so the chosen option and ticket state survive;
			// a new sale clears them.
			if (!dccFlag) {
				clearSaleState();
				dccOption = null;
				localDccOption = null;
				foreignDccOption = null;

			}
			if (amount.contains(","))
				amount = amount.replace(",", ".");
			// Validation runs on the comma-corrected amount; any non-empty message aborts with
			// E001 and starts no reader.
			error = valida.VSellTrx(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency);
			if (error == null || error.equalsIgnoreCase("")) {
				refPay = this.validateAcents(refPay);
				double d = Double.parseDouble(amount);
				// "##.00" always prints two decimals but no leading zero: 5.0 becomes "5.00" and
				// 0.5 becomes ".50"; the comma replacement covers locales whose decimal separator
				// is a comma.
				DecimalFormat f = new DecimalFormat("##.00");
				d = Math.round(d * 100.0);
				d = d / 100.0;
				// The reader is started with the plain double text (for example "5.0"), while the
				// bean keeps the two-decimal text.
				amount = d + "";
				Utilerias.print("f.format(d)) =" + f.format(d));
				myBeanRequestPago.setAmount(f.format(d).replace(",", "."));
				myBeanRequestPago.setCompany(company);
				myBeanRequestPago.setBranch_T(branch);
				myBeanRequestPago.setUser(user);
				myBeanRequestPago.setPassword(password);
				myBeanRequestPago.setUserTrx(usrTrx);
				myBeanRequestPago.setMerchant(merchant);
				myBeanRequestPago.setReference(refPay.trim());
				myBeanRequestPago.setTpOperation(operationType);
				myBeanRequestPago.setCurrency_t(currency);
				// Card-dependent fields start with the marker value **MIT_CAMBIAR**;
				// onFinishReaderCard replaces the tracks, and for a BB_P200 chip read also type,
				// ARQC, app ids and name.
				myBeanRequestPago.setCctype("**MIT_CAMBIAR**");
				myBeanRequestPago.setTracks("**MIT_CAMBIAR**");
				myBeanRequestPago.setType("**MIT_CAMBIAR**");
				myBeanRequestPago.setChipname("**MIT_CAMBIAR**");
				myBeanRequestPago.setPinCC("00");
				myBeanRequestPago.setPostEntrymode("051");
				myBeanRequestPago.setArqc("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppId("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppIdLabel("**MIT_CAMBIAR**");
				myBeanRequestPago.setDeviceSerialNumber("00000000000000000");
				myBeanRequestPago.setDeviceModel("WALKER");
				myBeanRequestPago.setMovilSerial(this.beanDispositivo.getSerial());
				myBeanRequestPago.setMovilModel(this.beanDispositivo.getModelo());
				myBeanRequestPago.setMovilSo(this.beanDispositivo.getOS());
				myBeanRequestPago.setCvvAmex(cvv);
				myBeanRequestPago.setVersion(this.beanDispositivo.getApp());
				myBeanRequestPago.setAccion("sell");
				myBeanRequestPago.setCountry(country);

				// Only this sale overload asks for the phone-state and location permissions before
				// starting the reader.
				devicePermissions();

				if (Paydevice == PaymentDevice.BB_P200) {
					p200.checkCard_chip(amount);
				} else if (Paydevice == PaymentDevice.WALKER) {
					// Kept so initTransaction can restart the WALKER read with the same amount
					// after a permission prompt.
					amountRequest =amount;
					// After a foreign DCC choice the WALKER reader is started with the converted
					// amount of the chosen option instead of the original amount.
					if(foreignDccOption !=null){
						controllerWalker.checkCardW(context,dccOption.getAmount());
					}else {
						myBeanRequestPago.setDeviceModel("Fenrino P200");
						controllerWalker.checkCardW(context,amount);
					}
				} else if (Paydevice == PaymentDevice.IMAG_PAY) {
					symeVanInterface.initSymeVan(context, amount);
				} else if (Paydevice == PaymentDevice.DATECS_DRD_50) {
					datecsInterface.initDatecs(context, amount);
				}
				else if(Paydevice == PaymentDevice.VX600){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					vx600Interface.initVX600(context,amount);
				} else if(Paydevice == PaymentDevice.VX820){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					vx820Interface.initVX820(context,amount,true);
				}
				else if(Paydevice == PaymentDevice.IPP320){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					ip320Inferface.initIP320(context,amount,true);
				}else if(Paydevice == PaymentDevice.ZALBEBEX ||Paydevice == PaymentDevice.WALKER_BT) {
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					nomadWP2Interface.initTransaction(amount);
				}
				else if(Paydevice == PaymentDevice.QPOS_BT) {
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					qPosBTInterface.initTransaction(amount,Paydevice);
				}
			} else {
				setErrorToCustomer("E001", error, 2);

			}
		}
	}

	/**
	 * Swipe counterpart of the EMV sale; unlike it, it always clears the DCC options, does not
	 * normalise a comma amount, and starts BB_P200 in swipe mode.
	 */
	public void sndMsrDirectSellWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String refPay, String operationType,
			String country, String currency, String cvv) {
		String error;
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			// Validation runs before the state reset, so an invalid request still clears the
			// previous DCC options and sale extras.
			error = valida.VSellTrx(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency);
			dccOption = null;
			localDccOption = null;
			foreignDccOption = null;
			clearSaleState();
			// The amount is parsed only when validation passed; otherwise d is 0 and the error
			// branch below reports the validation message.
			double d = error == null || error.equalsIgnoreCase("") ? Double.parseDouble(amount) : 0;
			DecimalFormat f = new DecimalFormat("##.00");
			d = Math.round(d * 100.0);
			d = d / 100.0;
			amount = d + "";
			Utilerias.print("f.format(d)) =" + f.format(d));
			if (error == null || error.equalsIgnoreCase("")) {
				refPay = this.validateAcents(refPay);
				myBeanRequestPago.setAmount(f.format(d).replace(",", "."));
				myBeanRequestPago.setCompany(company);
				myBeanRequestPago.setBranch_T(branch);
				myBeanRequestPago.setUser(user);
				myBeanRequestPago.setPassword(password);
				myBeanRequestPago.setUserTrx(usrTrx);
				myBeanRequestPago.setMerchant(merchant);
				myBeanRequestPago.setReference(refPay);
				myBeanRequestPago.setTpOperation(operationType);
				myBeanRequestPago.setCurrency_t(currency);
				myBeanRequestPago.setCctype("**MIT_CAMBIAR**");
				myBeanRequestPago.setTracks("**MIT_CAMBIAR**");
				myBeanRequestPago.setType("**MIT_CAMBIAR**");
				myBeanRequestPago.setChipname("**MIT_CAMBIAR**");
				myBeanRequestPago.setPinCC("00");
				myBeanRequestPago.setPostEntrymode("051");
				myBeanRequestPago.setArqc("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppId("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppIdLabel("**MIT_CAMBIAR**");
				myBeanRequestPago.setDeviceSerialNumber("00000000000000000");
				myBeanRequestPago.setDeviceModel("WALKER");
				myBeanRequestPago.setMovilSerial(this.beanDispositivo.getSerial());
				myBeanRequestPago.setMovilModel(this.beanDispositivo.getModelo());
				myBeanRequestPago.setMovilSo(this.beanDispositivo.getOS());
				myBeanRequestPago.setCvvAmex(cvv);
				myBeanRequestPago.setVersion(this.beanDispositivo.getApp());
				myBeanRequestPago.setAccion("sell");
				myBeanRequestPago.setCountry(country);
				if (Paydevice == PaymentDevice.BB_P200) {
					p200.checkCard_ban(amount);
				} else if (Paydevice == PaymentDevice.WALKER) {
					myBeanRequestPago.setDeviceModel("Fenrino P200"); 
					controllerWalker.checkCardW(context, amount);
				} else if (Paydevice == PaymentDevice.IMAG_PAY) {
					symeVanInterface.initSymeVan(context, amount);
				} else if (Paydevice == PaymentDevice.DATECS_DRD_50) {
					datecsInterface.initDatecs(context, amount);
				}
				else if(Paydevice == PaymentDevice.VX600){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					vx600Interface.initVX600(context,amount);
				} else if(Paydevice == PaymentDevice.VX820){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					vx820Interface.initVX820(context,amount,true);
				}
				else if(Paydevice == PaymentDevice.IPP320){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					ip320Inferface.initIP320(context,amount,true);
				} else if(Paydevice == PaymentDevice.ZALBEBEX ||Paydevice == PaymentDevice.WALKER_BT) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					nomadWP2Interface.initTransaction(amount);
				}
				else if(Paydevice == PaymentDevice.QPOS_BT) {
					idCompany = company;
						imAmount = amount;
					cdUser = user;
					qPosBTInterface.initTransaction(amount,Paydevice);
				}
			} else {
				setErrorToCustomer("E001", error, 2);
			}
		}
	}

	/**
	 * Ticket variant of the EMV sale: the same flow, plus ticket, dates and originCompany stored
	 * in the bean, and isTicketChip set so armarXmlPago uses the ticket builders.
	 */
	public void sndEmvDirectSellWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String refPay, String operationType,
			String country, String currency, String cvv, String ticket, String departDate,String returnDate,String originCompany) {
		String error;
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			if (!dccFlag) {
				clearSaleState();
				dccOption = null;
				localDccOption = null;
				foreignDccOption = null;

			}
			// This overload does not turn a comma amount into a point before validating.
			error = valida.VSellTrx(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency);
			double d = error == null || error.equalsIgnoreCase("") ? Double.parseDouble(amount) : 0;
			DecimalFormat f = new DecimalFormat("##.00");
			d = Math.round(d * 100.0);
			d = d / 100.0;
			amount = d + "";
			if (error == null || error.equalsIgnoreCase("")) {
				// Set after the reset above, so only a valid ticket sale switches the builder.
				isTicketChip = true;
				refPay = this.validateAcents(refPay);
				myBeanRequestPago.setAmount(f.format(d).replace(",", "."));
				myBeanRequestPago.setCompany(company);
				myBeanRequestPago.setBranch_T(branch);
				myBeanRequestPago.setUser(user);
				myBeanRequestPago.setPassword(password);
				myBeanRequestPago.setUserTrx(usrTrx);
				myBeanRequestPago.setMerchant(merchant);
				myBeanRequestPago.setReference(refPay);
				myBeanRequestPago.setTpOperation(operationType);
				myBeanRequestPago.setCurrency_t(currency);
				myBeanRequestPago.setCctype("**MIT_CAMBIAR**");
				myBeanRequestPago.setTracks("**MIT_CAMBIAR**");
				myBeanRequestPago.setType("**MIT_CAMBIAR**");
				myBeanRequestPago.setChipname("**MIT_CAMBIAR**");
				myBeanRequestPago.setPinCC("00");
				myBeanRequestPago.setPostEntrymode("051");
				myBeanRequestPago.setArqc("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppId("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppIdLabel("**MIT_CAMBIAR**");
				myBeanRequestPago.setDeviceSerialNumber("00000000000000000");
				myBeanRequestPago.setDeviceModel("WALKER");
				myBeanRequestPago.setMovilSerial(this.beanDispositivo.getSerial());
				myBeanRequestPago.setMovilModel(this.beanDispositivo.getModelo());
				myBeanRequestPago.setMovilSo(this.beanDispositivo.getOS());
				myBeanRequestPago.setCvvAmex(cvv);
				myBeanRequestPago.setVersion(this.beanDispositivo.getApp());
				myBeanRequestPago.setAccion("sell");
				myBeanRequestPago.setCountry(country);
				myBeanRequestPago.setTicket(ticket);
				myBeanRequestPago.setDepartDate(departDate);
				myBeanRequestPago.setReturnDate(returnDate);
				myBeanRequestPago.setOriginCompany(originCompany);
				if (Paydevice == PaymentDevice.BB_P200) {
					p200.checkCard_chip(amount);
				} else if (Paydevice == PaymentDevice.WALKER) {
					if(foreignDccOption !=null){
						controllerWalker.checkCardW(context,dccOption.getAmount());
					}else {
						myBeanRequestPago.setDeviceModel("Fenrino P200");
						controllerWalker.checkCardW(context,amount);
					}
				} else if (Paydevice == PaymentDevice.IMAG_PAY) {
					symeVanInterface.initSymeVan(context, amount);
				} else if (Paydevice == PaymentDevice.DATECS_DRD_50) {
					datecsInterface.initDatecs(context, amount);
				}
				else if(Paydevice == PaymentDevice.VX600){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					vx600Interface.initVX600(context,amount);
				} else if(Paydevice == PaymentDevice.VX820){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					vx820Interface.initVX820(context,amount,true);
				}
				else if(Paydevice == PaymentDevice.IPP320){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					ip320Inferface.initIP320(context,amount,true);
				} else if(Paydevice == PaymentDevice.ZALBEBEX ||Paydevice == PaymentDevice.WALKER_BT) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					nomadWP2Interface.initTransaction(amount);
				}
				else if(Paydevice == PaymentDevice.QPOS_BT) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					qPosBTInterface.initTransaction(amount,Paydevice);
				}
			} else {
				setErrorToCustomer("E001", error, 2);
			}
		}
	}

	/**
	 * Ticket variant of the swipe sale; it sets isTicketBanda so the swipe ticket builders are
	 * used.
	 */
	public void sndMsrDirectSellWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String refPay, String operationType,
			String country, String currency, String cvv, String ticket, String departDate,String returnDate,String originCompany) {
		String error;
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			error = valida.VSellTrx(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency);
			// clearSaleState runs even when validation fails, resetting any earlier ticket flags.
			clearSaleState();
			double d = error == null || error.equalsIgnoreCase("") ? Double.parseDouble(amount) : 0;
			DecimalFormat f = new DecimalFormat("##.00");
			d = Math.round(d * 100.0);
			d = d / 100.0;
			amount = d + "";
			Utilerias.print("f.format(d)) =" + f.format(d));
			if (error == null || error.equalsIgnoreCase("")) {
				isTicketBanda = true;
				refPay = this.validateAcents(refPay);
				myBeanRequestPago.setAmount(f.format(d).replace(",", "."));
				myBeanRequestPago.setCompany(company);
				myBeanRequestPago.setBranch_T(branch);
				myBeanRequestPago.setUser(user);
				myBeanRequestPago.setPassword(password);
				myBeanRequestPago.setUserTrx(usrTrx);
				myBeanRequestPago.setMerchant(merchant);
				myBeanRequestPago.setReference(refPay);
				myBeanRequestPago.setTpOperation(operationType);
				myBeanRequestPago.setCurrency_t(currency);
				myBeanRequestPago.setCctype("**MIT_CAMBIAR**");
				myBeanRequestPago.setTracks("**MIT_CAMBIAR**");
				myBeanRequestPago.setType("**MIT_CAMBIAR**");
				myBeanRequestPago.setChipname("**MIT_CAMBIAR**");
				myBeanRequestPago.setPinCC("00");
				myBeanRequestPago.setPostEntrymode("051");
				myBeanRequestPago.setArqc("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppId("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppIdLabel("**MIT_CAMBIAR**");
				myBeanRequestPago.setDeviceSerialNumber("00000000000000000");
				myBeanRequestPago.setDeviceModel("WALKER");
				myBeanRequestPago.setMovilSerial(this.beanDispositivo.getSerial());
				myBeanRequestPago.setMovilModel(this.beanDispositivo.getModelo());
				myBeanRequestPago.setMovilSo(this.beanDispositivo.getOS());
				myBeanRequestPago.setCvvAmex(cvv);
				myBeanRequestPago.setVersion(this.beanDispositivo.getApp());
				myBeanRequestPago.setAccion("sell");
				myBeanRequestPago.setCountry(country);
				myBeanRequestPago.setTicket(ticket);
				myBeanRequestPago.setDepartDate(departDate);
				myBeanRequestPago.setReturnDate(returnDate);
				myBeanRequestPago.setOriginCompany(originCompany);
				if (Paydevice == PaymentDevice.BB_P200) {
					p200.checkCard_ban(amount);
				} else if (Paydevice == PaymentDevice.WALKER) {
					myBeanRequestPago.setDeviceModel("Fenrino P200");
					controllerWalker.checkCardW(context, amount);
				} else if (Paydevice == PaymentDevice.IMAG_PAY) {
					symeVanInterface.initSymeVan(context, amount);
				} else if (Paydevice == PaymentDevice.DATECS_DRD_50) {
					datecsInterface.initDatecs(context, amount);
				}
				else if(Paydevice == PaymentDevice.VX600){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					vx600Interface.initVX600(context,amount);
				} else if(Paydevice == PaymentDevice.VX820){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					vx820Interface.initVX820(context,amount,true);
				}
				else if(Paydevice == PaymentDevice.IPP320){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					ip320Inferface.initIP320(context,amount,true);
				} else if(Paydevice == PaymentDevice.ZALBEBEX ||Paydevice == PaymentDevice.WALKER_BT) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					nomadWP2Interface.initTransaction(amount);
				}
				else if(Paydevice == PaymentDevice.QPOS_BT) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					qPosBTInterface.initTransaction(amount,Paydevice);
				}
			} else {
				setErrorToCustomer("E001", error, 2);
			}
		}
	}

	public void sndPay(String merchant) throws NullPointerException {
		// Entry point after a card read; when the network is up the merchant value chooses the
		// payment path in execturePay.
		if (ConecctionRed.redDisponible(context)) {
			Utilerias.println("entro sndpay con el merchant: " + merchant);
			// A null merchant is ignored without any callback.
			if (merchant != null) {
				execturePay(merchant);
			}
		} else {
			// Network down: clear the stored cp, mark the sale as failed so setErrorToCustomer
			// also cancels a WALKER reader, stop the active reader, then report "000".
			BeanController beanController = BeanController.getInstance();
			if (beanController.getCp() != null)
				beanController.setCp("");
			isSellError = true;
			Utilerias.println("Error en sndPay");
			if (Paydevice == PaymentDevice.VX820) {
				vx820Interface.clearDisplay();
			} else if (Paydevice == PaymentDevice.IPP320) {
				ip320Inferface.clearDisplay();
			} else if (PaymentDevice.ZALBEBEX == Paydevice && isChip || PaymentDevice.WALKER_BT == Paydevice && isChip) {
				Utilerias.println("Clear ZALBEBEX error red");
				nomadWP2Interface.stopTransaction("");
			} else if (PaymentDevice.QPOS_BT == Paydevice && isChip) {
				Utilerias.println("Clear QPOS error red");
				qPosBTInterface.stopTransaction();
			} else {
				this.cancelReader();
			}
			setErrorToCustomer("000", "¡Red No Disponible!", 2);
		}
	}

	public void setEmvApplication(Integer position) {
		// Passes the index of the EMV application the cardholder chose, from the list sent through
		// onReturnEmvApplication, to the Bluetooth or QPOS reader; other devices ignore it.
		Utilerias.println("setEmvApplication " + position);
		if (PaymentDevice.WALKER_BT == Paydevice || PaymentDevice.ZALBEBEX == Paydevice) {
			nomadWP2Interface.setEmvApplication(position);
		} else if (PaymentDevice.QPOS_BT == Paydevice) {
			qPosBTInterface.setEmvApplication(position);
		}
	}

	/**
	 * Routes a stored request by its merchant value: "MIT_CONSULTA" or a rewarded controller goes
	 * to payMitConsulta, "" asks for merchants, a pending DCC offer resolves the choice, and any
	 * other value pays directly through wihtMerchant.
	 */
	private void execturePay(String merchant) {
		BeanController beanController = BeanController.getInstance();
		// Assigns the static merchantDCC through this.
		this.merchantDCC = merchant;
		if (!"MIT_CONSULTA".equalsIgnoreCase(merchant) && !beanController.isRewarded()) {
			// An empty merchant asks the server for the merchants available to this card; the
			// reply comes back through outMerchant.
			if ("".equalsIgnoreCase(merchant)) {
				Utilerias.println("***ENTRO A MIT_CONSULTA CADENA VACIA");
				myBeanRequestPago.setMerchant(merchant);
				outMerchant(myBeanRequestPago);
			} else if (this.localDccOption != null && this.foreignDccOption != null) {
				// A checkout offer is resolved here: the local code selects the local option, any
				// other value the foreign one.
				if(dcc_checkout == true){
					Utilerias.println("dccCheckout");
					if(merchant.equals(localDccOption.getNbCurrencyCode())){
						Utilerias.println("esLocal");
						sndDccCheckOutWithAmount(localDccOption);
					}else{
						Utilerias.println("esForaneo");
						sndDccCheckOutWithAmount(foreignDccOption);
					}
				}else if (!merchant.equals(localDccOption.getNbCurrencyCode()) && !merchant.equals(foreignDccOption.getNbCurrencyCode())) {
					Utilerias.println("***SE VA PAGO COMPLETO FORZADO: " + merchant);
					myBeanRequestPago.setMerchant(merchant);
					wihtMerchant(myBeanRequestPago);
				} else if (merchant.equals(localDccOption.getNbCurrencyCode())) {
					Utilerias.println("**************** DCC LOCAL *******************");
					// Swipe and local currency: the WALKER transaction is cancelled first so the
					// sale can be repeated with the chosen option.
					if (isBanda()) {
						Utilerias.println("*¨*¨*¨*¨* DCC BANDA");
						this.dccFlag = true;
						this.controllerWalker.cancelWalkerTransaction(context);
						this.dccOption = this.localDccOption;
						Utilerias.println("myInfoDevice.getFirmware_version() ----- " + myInfoDevice.getFirmware_version());
						// Firmware starting "8.4" and the named Bluetooth or QPOS models need a
						// second card read; the EMV sale is restarted with the stored values and,
						// because dccFlag is already true, keeps the chosen option. Other devices
						// resend at once through dccTransaction.
						if (myInfoDevice.getFirmware_version().startsWith("8.4") || myInfoDevice.getModelDevice().equals("ZalbeBex") || myInfoDevice.getModelDevice().equals("Walker BT") || myInfoDevice.getModelDevice().equals("QPOS")){
							Utilerias.println("Se manda doble lectura banda DCC local");
							this.sndEmvDirectSellWithAmount(myBeanRequestPago.getAmount(), myBeanRequestPago.getCompany(), myBeanRequestPago.getBranch_T(), myBeanRequestPago.getUser(), myBeanRequestPago.getPassword(), myBeanRequestPago.getUserTrx(), myBeanRequestPago.getMerchant(), myBeanRequestPago.getReference(), myBeanRequestPago.getTpOperation(), myBeanRequestPago.getCountry(), myBeanRequestPago.getCurrency_t(), myBeanRequestPago.getCvvAmex());
						}else{
							Utilerias.println("Se manda DCC local banda");
							dccTransaction(myBeanRequestPago);
						}

					} else {
						Utilerias.println(".............dccOption en local " + this.dccOption);
						this.dccOption = this.localDccOption;
						this.dccFlag = true;
						if (myInfoDevice.getFirmware_version().startsWith("8.4") || myInfoDevice.getModelDevice().equals("ZalbeBex") || myInfoDevice.getModelDevice().equals("Walker BT") || myInfoDevice.getModelDevice().equals("QPOS")) {
							Utilerias.println("Se manda doble lectura chip DCC local");
							this.sndEmvDirectSellWithAmount(myBeanRequestPago.getAmount(), myBeanRequestPago.getCompany(), myBeanRequestPago.getBranch_T(), myBeanRequestPago.getUser(), myBeanRequestPago.getPassword(), myBeanRequestPago.getUserTrx(), myBeanRequestPago.getMerchant(), myBeanRequestPago.getReference(), myBeanRequestPago.getTpOperation(), myBeanRequestPago.getCountry(), myBeanRequestPago.getCurrency_t(), myBeanRequestPago.getCvvAmex());
						} else {
							Utilerias.println("Se manda DCC local chip");
							dccTransaction(myBeanRequestPago);
						}

					}

				} else {
					// The foreign branch mirrors the local one with foreignDccOption as the chosen
					// option.
					Utilerias.println("**************** DCC FORANEO *******************");
					if (isBanda()) {
						Utilerias.println("*¨*¨*¨*¨* DCC BANDA");
						this.dccFlag = true;
						this.controllerWalker.cancelWalkerTransaction(context);
						this.dccOption = this.foreignDccOption;
						if (myInfoDevice.getFirmware_version().startsWith("8.4") || myInfoDevice.getModelDevice().equals("ZalbeBex") || myInfoDevice.getModelDevice().equals("Walker BT") || myInfoDevice.getModelDevice().equals("QPOS")) {
							Utilerias.println("Se manda doble lectura banda DCC foraneo");
							this.sndEmvDirectSellWithAmount(myBeanRequestPago.getAmount(), myBeanRequestPago.getCompany(), myBeanRequestPago.getBranch_T(), myBeanRequestPago.getUser(), myBeanRequestPago.getPassword(), myBeanRequestPago.getUserTrx(), myBeanRequestPago.getMerchant(), myBeanRequestPago.getReference(), myBeanRequestPago.getTpOperation(), myBeanRequestPago.getCountry(), myBeanRequestPago.getCurrency_t(), myBeanRequestPago.getCvvAmex());
						}else {
							Utilerias.println("Se manda DCC foraneo banda");
							this.dccTransaction(myBeanRequestPago);
						}
					} else {
						this.dccFlag = true;
						this.controllerWalker.cancelWalkerTransaction(context);
						this.dccOption = this.foreignDccOption;
						// A ticket sale restarts through the ticket overload so the ticket data
						// and builder stay in use.
						if(myBeanRequestPago.getOriginCompany() != null){
							Utilerias.println("Se va al sndEmvDirectSellWithAmount ticket");
							isTicketChip = true;
							this.sndEmvDirectSellWithAmount(myBeanRequestPago.getAmount(), myBeanRequestPago.getCompany(), myBeanRequestPago.getBranch_T(), myBeanRequestPago.getUser(), myBeanRequestPago.getPassword(), myBeanRequestPago.getUserTrx(), myBeanRequestPago.getMerchant(), myBeanRequestPago.getReference(), myBeanRequestPago.getTpOperation(), myBeanRequestPago.getCountry(), myBeanRequestPago.getCurrency_t(), myBeanRequestPago.getCvvAmex(),myBeanRequestPago.getTicket(),myBeanRequestPago.getDepartDate(),myBeanRequestPago.getReturnDate(),myBeanRequestPago.getOriginCompany());
						}else if (myInfoDevice.getFirmware_version().startsWith("8.4") || myInfoDevice.getModelDevice().equals("ZalbeBex") || myInfoDevice.getModelDevice().equals("Walker BT") || myInfoDevice.getModelDevice().equals("QPOS")) {
							Utilerias.println("Se manda doble lectura chip DCC foraneo");
							this.sndEmvDirectSellWithAmount(myBeanRequestPago.getAmount(), myBeanRequestPago.getCompany(), myBeanRequestPago.getBranch_T(), myBeanRequestPago.getUser(), myBeanRequestPago.getPassword(), myBeanRequestPago.getUserTrx(), myBeanRequestPago.getMerchant(), myBeanRequestPago.getReference(), myBeanRequestPago.getTpOperation(), myBeanRequestPago.getCountry(), myBeanRequestPago.getCurrency_t(), myBeanRequestPago.getCvvAmex());
						}else{
							Utilerias.println("Se manda DCC foraneo chip");
							this.dccTransaction(myBeanRequestPago);
						}
					}
				}
			} else {
				Utilerias.println("***SE VA PAGO COMPLETO: " + merchant);
				myBeanRequestPago.setMerchant(merchant);
				wihtMerchant(myBeanRequestPago);
			}
		} else {
			Utilerias.println("***ENTRO A MIT_CONSULTA");
			myBeanRequestPago.setMerchant(merchant);
			payMitConsulta(myBeanRequestPago);
		}
	}

	private String requestServer(String xml) {
		// Returns the raw reply, or "" when the POST throws; a timeout also reports MIT_E005 to
		// the listener, so the caller goes on with "".
		String response = "";
		try {
			if (lectorServicio == null)
				lectorServicio = new LectorServicio(url);
			response = lectorServicio.LeePost(nURL, xml, time_normal);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the request with an empty merchant and reads either a PD reference reply or a merchant
	 * list; a list goes to the listener for the cardholder to choose from.
	 */
	private void outMerchant(BeanRequestPago myBeanRequestPago) {
		String xml = this.armarXmlPago();
		String response = requestServer(xml);
		Utilerias.println("outmerchant method + response " + response);
		ArrayList<BeanMerchant> ListMerchant = new ArrayList<BeanMerchant>();
		XMLParser parser = new XMLParser();
		if (response != null) {
			// A PD reference reply ends the read on the device and goes to onReturnPDInformation.
			if (response.contains("<consulta_ref>") || response.contains("</consulta_ref>")) {
				this.cancelReader();
				BeanPDPaymentInfo beanPDPaymentInfo = new BeanPDPaymentInfo(response);
				customer.onReturnPDInformation(null, beanPDPaymentInfo, null);
			} else {
				ListMerchant = parser.parsearXML(response);
				if (ListMerchant != null && ListMerchant.size() > 0) {
					customer.didFinishTransactionWithMerchant(ListMerchant);
				} else {
					if (util == null)
						util = new Utilerias();
					// No merchants: an nb_error reports the error; a denied element reports
					// nb_error again, so a reply holding both produces two callbacks.
					String temporal = util.getDataXML("nb_error", response);
					if (!"".equalsIgnoreCase(temporal)) {
						setErrorToCustomer(util.getDataXML("nb_error", response), util.getDataXML("nb_error", response), 2);
					}
					temporal = util.getDataXML("denied", response);
					if (!"".equalsIgnoreCase(temporal)) {
						setErrorToCustomer(util.getDataXML("nb_error", response), util.getDataXML("nb_error", response), 2);
					}
				}
			}
		}else {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
		}
	}

	/**
	 * Resends the stored sale with the chosen DCC option and handles the reply; another DCC reply
	 * offers new options instead.
	 */
	private void dccTransaction(BeanRequestPago myBeanRequestPago) {
		Utilerias.println("dccTransaction");
		String xmlCad = this.armarXmlPago();
		String response = requestServer(xmlCad);
		Utilerias.println("entro " + response);
		// getDataXML on the reply picks the verdict; the other branches compare it to "dcc",
		// "denied", "error" and "approved".
		String tag = this.util.getDataXML("response", response);
		if (tag.contains("dcc")) {
			this.localDccOption = LoadDCCObjects.returnLocalDccOption(response, myBeanRequestPago.getAmount());
			this.foreignDccOption = LoadDCCObjects.returnForeignDccOption(response);
			customer.didFinishTransactionWithDccOption(localDccOption, foreignDccOption);
		} else {
			// A final reply ends the DCC cycle, so the next sale starts with clean DCC state.
			dccFlag = false;
			this.responseSell = new BeanResponseSell(response, Paydevice, false);
			double monto = calculate_AmountSignature(myBeanRequestPago.getAmount(), myBeanRequestPago.getPropina());
			IdMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(), responseSell.getNb_merchant(),
					false);

			if (!tag.equalsIgnoreCase("") && !tag.equalsIgnoreCase("error")) {
				// Chip sales record the verdict in responseS and, except for WALKER, finish
				// through onResponseConfirm so the reader gets the TLV confirmation.
				if (myBeanRequestPago.getIsChip()) {
					responseS = tag;
					String tlv = setWalkerConfirm(response);
					if (tag.equalsIgnoreCase("denied")) {
						Utilerias.println("response CDP denied 1");
						customer.setResult(responseSell, "");
					}
					else if (PaymentDevice.WALKER == Paydevice) {
						// WALKER receives the TLV through confirmW and the result goes to the
						// listener without waiting for a reader verdict.
						controllerWalker.confirmW(context, tlv);
						Utilerias.println("response CDP approved 1");
						customer.setResult(responseSell, IdMitTransaction);
					} else
						this.onResponseConfirm(tag);
				} else if (tag.equalsIgnoreCase("denied")) {
					Utilerias.println("response CDP denied 2");
					customer.setResult(responseSell, "");
				} else {
					Utilerias.println("response CDP approved 2");
					customer.setResult(responseSell, IdMitTransaction);
				}
			} else {
				Utilerias.println("response CDP error");
				customer.setResult(responseSell, "");
			}
		}
	}

	/**
	 * Chooses the request XML: chip or swipe, then type 0 (sale), 1 (check-in) or 2 (consumption)
	 * from getTypeTransaction, then which DCC option to embed. With both offers known, the chosen
	 * dccOption is used; otherwise, if dccFlag is set, the foreign option is parsed again from
	 * respuestaFinal; else no DCC.
	 */
	private String armarXmlPago() {
		Utilerias.println("armarXmlPago");
		String cadXML = "";
		int type = this.getTypeTransaction(myBeanRequestPago);
		Utilerias.print("entro  type  " + type);
		if (myBeanRequestPago.getIsChip()) {
			switch (type) {
			case 0:
				// Both offers still set means this is the DCC resend, so the chosen option goes
				// into the XML.
				if (this.localDccOption != null && this.foreignDccOption != null) {
					Utilerias.println("~+~+~+~+~+~+~+armarXmlPago() CON local/foreign SETEADO ");
					// originCompany is only set by the ticket overloads, so its presence selects
					// the ticket builder.
					if(myBeanRequestPago.getOriginCompany() !=null){
						Utilerias.println("isTicketChip DCC local");
						if (xml == null)
							xml = new XmlGenerator(context);
						cadXML = xml.armaXmlTicketPago(myBeanRequestPago, Paydevice, dccOption);
					}else{
						if (xml == null)
							xml = new XmlGenerator(context);
						Utilerias.println("----------------- dccOption " + String.valueOf(this.dccOption));
						cadXML = xml.armaXmlPago(myBeanRequestPago, Paydevice, this.dccOption, null);
					}

				} else if (isTicketChip) { // Xml regreso Chip Ticket
					cadXML = xml.armaXmlTicketPago(myBeanRequestPago, Paydevice, dccOption);
				} else {
					Utilerias.println("~+~+~+~+~+~+~+armarXmlPago() CON local/foreign NULL ");
					// Parsed from the last wihtMerchant reply before dccFlag is tested, so it is
					// available when the DCC path below needs it.
					DccOption finalDccOption = LoadDCCObjects.returnForeignDccOption(respuestaFinal);
					XmlGenerator xmlfinal = new XmlGenerator(context);
					Utilerias.println("----------------- finalDccOption " + finalDccOption.toString());
					if (dccOption != null)
						Utilerias.println("----------------- dccOption " + this.dccOption.toString());
					if (dccFlag) {
						Utilerias.println("dcc flag chip");
						if(myBeanRequestPago.getOriginCompany() !=null){
							if (xml == null)
								xml = new XmlGenerator(context);
							cadXML = xml.armaXmlTicketPago(myBeanRequestPago, Paydevice, finalDccOption);
						}else{
							Utilerias.println("chip dcc normal");
							cadXML = xmlfinal.armaXmlPago(myBeanRequestPago, Paydevice, finalDccOption, null);
						}
					} else {
						// A pending valera is used once and the flag reset, so the next sale goes
						// without it.
						if (isValeras) {
							isValeras = false;
							cadXML = xml.armaXmlPago(myBeanRequestPago, Paydevice, this.dccOption, beanValera);
						} else {
							cadXML = xml.armaXmlPago(myBeanRequestPago, Paydevice, this.dccOption, null);
						}

					}

				}
				break;
			// Check-in (room set): same DCC rules with the check-in builder.
			case 1:
				if (xml == null)
					xml = new XmlGenerator(context);
				if (this.localDccOption != null && this.foreignDccOption != null) {
					cadXML = xml.armarXmlPagoCheckIn(myBeanRequestPago, Paydevice, this.dccOption);
				} else {
					DccOption finalDccOption = LoadDCCObjects.returnForeignDccOption(respuestaFinal);
					XmlGenerator xmlfinal = new XmlGenerator(context);
					if (dccFlag) {
						cadXML = xmlfinal.armarXmlPagoCheckIn(myBeanRequestPago, Paydevice, finalDccOption);
					} else {
						cadXML = xml.armarXmlPagoCheckIn(myBeanRequestPago, Paydevice, this.dccOption);
					}
				}
				break;
			// Consumption (tip set): same DCC rules with the consumption builder.
			case 2:
				if (xml == null)
					xml = new XmlGenerator(context);
				if (this.localDccOption != null && this.foreignDccOption != null) {
					cadXML = xml.armaXmlPagoConsumo(myBeanRequestPago, Paydevice, this.dccOption);
				} else {
					DccOption finalDccOption = LoadDCCObjects.returnForeignDccOption(respuestaFinal);
					XmlGenerator xmlfinal = new XmlGenerator(context);
					if (dccFlag) {
						cadXML = xmlfinal.armaXmlPagoConsumo(myBeanRequestPago, Paydevice, finalDccOption);
					} else {
						cadXML = xml.armaXmlPagoConsumo(myBeanRequestPago, Paydevice, this.dccOption);
					}
				}
				break;
			}
		} else {
			// Swipe reads use the Banda builders with the same type and DCC rules as the chip
			// branch.
			if (xml == null)
				xml = new XmlGenerator(context);
			switch (type) {
			case 0:
				if (this.localDccOption != null && this.foreignDccOption != null) {
					Utilerias.println("~+~+~+~+~+~+~+armarXmlPago() CON local/foreign SETEADO ");
					if(myBeanRequestPago.getOriginCompany() !=null){
						Utilerias.println("isTicketBanda DCC local");
						if (xml == null)
							xml = new XmlGenerator(context);
						cadXML = xml.armaXmlTicketPagoBanda(myBeanRequestPago, Paydevice, dccOption);
					}else{
						cadXML = xml.armaXmlPagoBanda(myBeanRequestPago, Paydevice, this.dccOption, null);
					}
				} else if (isTicketBanda) { // Xml regreso Banda Ticket
					cadXML = xml.armaXmlTicketPagoBanda(myBeanRequestPago, Paydevice, dccOption);
				} else {

					DccOption finalDccOption = LoadDCCObjects.returnForeignDccOption(respuestaFinal);
					XmlGenerator xmlfinal = new XmlGenerator(context);
					if (dccFlag) {
						Utilerias.println("dcc flag banda");
						if(myBeanRequestPago.getOriginCompany() !=null){
							if (xml == null)
								xml = new XmlGenerator(context);
							cadXML = xml.armaXmlTicketPagoBanda(myBeanRequestPago, Paydevice, finalDccOption);
						}else{
							Utilerias.println("banda dcc normal");
							cadXML = xmlfinal.armaXmlPagoBanda(myBeanRequestPago, Paydevice, finalDccOption, null);
						}
					} else {
						if (isValeras) {
							isValeras = false;
							cadXML = xml.armaXmlPagoBanda(myBeanRequestPago, Paydevice, this.dccOption, beanValera);
						} else {
							cadXML = xml.armaXmlPagoBanda(myBeanRequestPago, Paydevice, this.dccOption, null);
						}
					}
				}
				break;
			case 1:
				if (xml == null)
					xml = new XmlGenerator(context);
				if (this.localDccOption != null && this.foreignDccOption != null) {
					cadXML = xml.armarXmlPagoCheckInBanda(myBeanRequestPago, Paydevice, this.dccOption);
				} else {
					DccOption finalDccOption = LoadDCCObjects.returnForeignDccOption(respuestaFinal);
					XmlGenerator xmlfinal = new XmlGenerator(context);
					if (dccFlag) {
						cadXML = xmlfinal.armarXmlPagoCheckInBanda(myBeanRequestPago, Paydevice, finalDccOption);
					} else {
						cadXML = xml.armarXmlPagoCheckInBanda(myBeanRequestPago, Paydevice, this.dccOption);
					}
				}
				break;
			case 2:
				if (xml == null)
					xml = new XmlGenerator(context);
				if (this.localDccOption != null && this.foreignDccOption != null) {
					cadXML = xml.armaXmlPagoConsumoBanda(myBeanRequestPago, Paydevice, this.dccOption);
				} else {
					DccOption finalDccOption = LoadDCCObjects.returnForeignDccOption(respuestaFinal);
					XmlGenerator xmlfinal = new XmlGenerator(context);
					if (dccFlag) {
						cadXML = xmlfinal.armaXmlPagoConsumoBanda(myBeanRequestPago, Paydevice, finalDccOption);
					} else {
						cadXML = xml.armaXmlPagoConsumoBanda(myBeanRequestPago, Paydevice, this.dccOption);
					}
				}
				break;
			}
		}
		return cadXML;
	}

	/**
	 * Sends the stored sale and settles it: terminal readers get the reply fields through
	 * BeanVX600, a DCC reply stops the read and offers options, and any other reply is delivered
	 * with the device cleared or confirmed.
	 */
	private void wihtMerchant(BeanRequestPago myBeanRequestPago) {
		Utilerias.println("withMerchant");
		// A new attempt clears the failure mark left by an offline sndPay.
		isSellError = false;
		String xmlCad = this.armarXmlPago();
		String response = requestServer(xmlCad);
		// Kept so later steps can rebuild the DCC option and the confirmation TLV from this reply.
		respuestaFinal = response;
		if (this.util == null)
			this.util = new Utilerias();
		String tag = this.util.getDataXML("response", response);
		Utilerias.println("response CDP " + tag);
		BeanController beanController = BeanController.getInstance();
		if (beanController.getCp() != null)
			beanController.setCp("");
		if (PaymentDevice.VX600 == Paydevice||PaymentDevice.VX820 == Paydevice || PaymentDevice.IPP320 == Paydevice) {
			if(tag !=null) {
				// Payment status "00" means the server approved, "01" anything else; the terminal
				// reads the remaining fields from the same singleton.
				if (tag.equals("approved")){
					beanVX600.setPaymentStatus("00");
				}else {
					beanVX600.setPaymentStatus("01");
				}
				// Each reply element is copied when getDataXML returns non-null, otherwise "" is
				// stored.
				if(util.getDataXML("tokenb5", response) !=null){
					beanVX600.setTokenB5(util.getDataXML("tokenb5", response));
				}else {
					beanVX600.setTokenB5("");
				}
				if(util.getDataXML("tokenb6", response) !=null){
					beanVX600.setTokenB6(util.getDataXML("tokenb6", response));
				}else {
					beanVX600.setTokenB6("");
				}

				if(util.getDataXML("tokenbj", response) !=null){
					beanVX600.setTokenBJ(util.getDataXML("tokenbj", response));
				}else {
					beanVX600.setTokenBJ("");
				}

				if(util.getDataXML("emv_key_date", response) !=null){
					beanVX600.setEmvDate(util.getDataXML("emv_key_date", response));
				}else {
					beanVX600.setEmvDate("");
				}

				if(util.getDataXML("icc_csn", response) !=null){
					beanVX600.setIccCsn(util.getDataXML("icc_csn", response));
				}else {
					beanVX600.setIccCsn("");
				}

				if(util.getDataXML("icc_atc", response) !=null){
					beanVX600.setIccAtc(util.getDataXML("icc_atc", response));
				}else {
					beanVX600.setIccAtc("");
				}

				if(util.getDataXML("icc_arpc", response) !=null){
					beanVX600.setIccArpc(util.getDataXML("icc_arpc", response));
				}else {
					beanVX600.setIccArpc("");
				}

				if(util.getDataXML("icc_issuer_script", response) !=null){
					beanVX600.setIccScript(util.getDataXML("icc_issuer_script", response));
				}else {
					beanVX600.setIccScript("");
				}

				if(util.getDataXML("authorized_amount", response) !=null){
					beanVX600.setAuthorizedAmount(util.getDataXML("authorized_amount", response));
				}else {
					beanVX600.setAuthorizedAmount("");
				}

				if(util.getDataXML("account_balance_1", response) !=null){
					beanVX600.setAcountBalance(util.getDataXML("account_balance_1", response));
				}else {
					beanVX600.setAcountBalance("");
				}
			}
		}

		if (tag.contains("dcc")) {
			// DCC offer: a chip read on a Bluetooth reader is stopped with "DCC", which
			// onSetResult keeps from reaching the listener; other reads are cancelled.
			if(PaymentDevice.ZALBEBEX ==Paydevice && isChip || PaymentDevice.WALKER_BT == Paydevice && isChip) {
				Utilerias.println("Clear ZALBEBEX error cdp");
				nomadWP2Interface.stopTransaction("DCC");
			}else if(PaymentDevice.QPOS_BT ==Paydevice && isChip){
				Utilerias.println("Clear QPOS error cdp");
				qPosBTInterface.stopTransaction();
			}else {
				this.cancelReader();

			}
			// The local option receives the request amount along with the reply; the foreign one
			// is read from the reply alone.
			this.localDccOption = LoadDCCObjects.returnLocalDccOption(response, myBeanRequestPago.getAmount());
			this.foreignDccOption = LoadDCCObjects.returnForeignDccOption(response);
			customer.didFinishTransactionWithDccOption(localDccOption, foreignDccOption);
		} else {

			if (controllerWalker == null)
				controllerWalker = new InterfaceWalker();
			responseSell = new BeanResponseSell(response, Paydevice, false);
			// The id amount includes the tip: amount "100.00" with tip "15" gives 115.0 after
			// Utilerias.Redondear to two places.
			double monto = calculate_AmountSignature(myBeanRequestPago.getAmount(), myBeanRequestPago.getPropina());
			if (xml == null)
				xml = new XmlGenerator(context);
			IdMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(), responseSell.getNb_merchant(),
					false);
			// An empty or "error" verdict goes to the error branch below; every other verdict is
			// approved or denied.
			if (!tag.equalsIgnoreCase("") && !tag.equalsIgnoreCase("error")) {
				if (myBeanRequestPago.getIsChip()) {
					// responseS must hold the verdict before onResponseConfirm runs, since that
					// method only proceeds while it is "approved".
					responseS = tag;
					String tlv = setWalkerConfirm(response);
					Utilerias.println("Valor de TLV de respuesta " + tlv);
					// Chip denied: report it, end the DCC cycle and stop the reader matching
					// Paydevice.
					if (tag.equalsIgnoreCase("denied")) {
						Utilerias.println("response CDP denied 1");
						customer.setResult(responseSell, "");
						dccFlag = false;
						if (PaymentDevice.VX820 == Paydevice) {
							Utilerias.println("Clear vx820 denied cdp");
							vx820Interface.clearDisplay();
						} else if (PaymentDevice.IPP320 == Paydevice) {
							Utilerias.println("Clear ip320 denied cdp");
							ip320Inferface.clearDisplay();
						} else if (PaymentDevice.ZALBEBEX == Paydevice && isChip || PaymentDevice.WALKER_BT == Paydevice && isChip) {
							Utilerias.println("Clear ZALBEBEX denied cdp");
							nomadWP2Interface.stopTransaction("");
						} else if (PaymentDevice.QPOS_BT == Paydevice && isChip) {
							Utilerias.println("Clear QPOS denied cdp");
							qPosBTInterface.stopTransaction();
						} else {
							this.cancelReader();
						}
					}
					else if (PaymentDevice.WALKER == Paydevice) {
						// WALKER is confirmed here and the result delivered at once; other chip
						// readers finish in onResponseConfirm.
						if (controllerWalker == null) { // validacion por si se
														// pierde la instancia
														// de lector
							controllerWalker = new InterfaceWalker();
						}
						controllerWalker.confirmW(context, tlv);
						Utilerias.println("response CDP approved 1");
						this.cancelReader();
						customer.setResult(responseSell, IdMitTransaction);
						dccFlag = false;
					} else
						this.onResponseConfirm(tag);
				} else if (tag.equalsIgnoreCase("denied")) {
					// Swipe denied: report it and clear or cancel the terminal.
					Utilerias.println("response CDP denied 2");
					customer.setResult(responseSell, "");
					if (PaymentDevice.VX820 == Paydevice) {
						Utilerias.println("Clear vx820 denied2 cdp");
						vx820Interface.clearDisplay();
					} else if (PaymentDevice.IPP320 == Paydevice) {
						Utilerias.println("Clear ip320 denied2 cdp");
						ip320Inferface.clearDisplay();
					} else
						this.cancelReader();
				} else {
					// Swipe approved: clear the terminal first, then deliver the result with its
					// id.
					Utilerias.println("response CDP approved 2");
					if (PaymentDevice.VX820 == Paydevice) {
						Utilerias.println("Clear vx820 approved banda");
						vx820Interface.clearDisplay();
					} else if (PaymentDevice.IPP320 == Paydevice) {
						Utilerias.println("Clear ip320 approved banda");
						ip320Inferface.clearDisplay();
					} else
						this.cancelReader();
					customer.setResult(responseSell, IdMitTransaction);
				}
			} else {
				// No usable verdict: deliver the empty result, end the DCC cycle, and stop or
				// cancel the reader.
				Utilerias.println("response CDP error");
				customer.setResult(responseSell, "");
				dccFlag = false;
				if (PaymentDevice.VX820 == Paydevice) {
					Utilerias.println("Clear vx820 error cdp");
					vx820Interface.clearDisplay();
				} else if (PaymentDevice.IPP320 == Paydevice) {
					Utilerias.println("Clear ip320 error cdp");
					ip320Inferface.clearDisplay();
				}
				else if(PaymentDevice.ZALBEBEX ==Paydevice && isChip || Paydevice == PaymentDevice.WALKER_BT && isChip) {
					Utilerias.println("Clear ZALBEBEX error cdp");
					nomadWP2Interface.stopTransaction("");
				}else if(PaymentDevice.QPOS_BT ==Paydevice && isChip){
					Utilerias.println("Clear QPOS error cdp");
					qPosBTInterface.stopTransaction();
				}else {
					this.cancelReader();
				}
			}
		}
	}

	/**
	 * Cancels only WALKER and the three terminal readers; BB_P200, IMAG_PAY, DATECS_DRD_50 and the
	 * Bluetooth and QPOS readers are left alone.
	 */
	private void cancelReader() {
		if (PaymentDevice.WALKER == Paydevice) {
			// The WALKER driver is recreated when a context exists, since the cancel call needs an
			// instance.
			if(context !=null){
				if(controllerWalker == null)
					controllerWalker = new InterfaceWalker();
			}
			controllerWalker.cancel(context);
		}
		else if (PaymentDevice.VX600 == Paydevice)
			vx600Interface.cancelVX600();
		else if (PaymentDevice.VX820 == Paydevice)
			vx820Interface.cancelVX820();
		else if (PaymentDevice.IPP320 == Paydevice)
			ip320Inferface.cancelIP320();
	}

	/**
	 * Settles a payMitConsulta reply that carries a CENTEROFPAYMENTS body, using the same DCC,
	 * denied, approved and error branches as wihtMerchant but without touching dccFlag in the
	 * denied and error cases.
	 */
	private void executeTaePay(String respuestaServer) {
		if (this.util == null)
			this.util = new Utilerias();
		String tag = this.util.getDataXML("response", respuestaServer);
		if (tag.contains("dcc")) {
			this.localDccOption = LoadDCCObjects.returnLocalDccOption(respuestaServer, myBeanRequestPago.getAmount());
			this.foreignDccOption = LoadDCCObjects.returnForeignDccOption(respuestaServer);
			customer.didFinishTransactionWithDccOption(localDccOption, foreignDccOption);
		} else {
			this.responseSell = new BeanResponseSell(respuestaServer, Paydevice, false);
			double monto = calculate_AmountSignature(myBeanRequestPago.getAmount(), myBeanRequestPago.getPropina());
			if (xml == null)
				xml = new XmlGenerator(context);
			IdMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(), responseSell.getNb_merchant(),
					false);

			if (!tag.equalsIgnoreCase("") && !tag.equalsIgnoreCase("error")) {
				if (myBeanRequestPago.getIsChip()) {
					responseS = tag;
					String tlv = setWalkerConfirm(respuestaServer);
					if (tag.equalsIgnoreCase("denied")) {
						Utilerias.println("response CDP denied 1");
						customer.setResult(responseSell, "");
						if (PaymentDevice.VX820 == Paydevice) {
							Utilerias.println("Clear vx820 denied cdp");
							vx820Interface.clearDisplay();
						} else if (PaymentDevice.IPP320 == Paydevice) {
							Utilerias.println("Clear ip320 denied cdp");
							ip320Inferface.clearDisplay();
						} else if (PaymentDevice.ZALBEBEX == Paydevice && isChip || PaymentDevice.WALKER_BT == Paydevice && isChip) {
							Utilerias.println("Clear ZALBEBEX denied cdp");
							nomadWP2Interface.stopTransaction("");
						} else if (PaymentDevice.QPOS_BT == Paydevice && isChip) {
							Utilerias.println("Clear QPOS denied cdp");
							qPosBTInterface.stopTransaction();
						} else {
							this.cancelReader();
						}
					}
					else if (PaymentDevice.WALKER == Paydevice) {
						if (controllerWalker == null) { // validacion por si se
														// pierde la instancia
														// de lector
							controllerWalker = new InterfaceWalker();
						}
						controllerWalker.confirmW(context, tlv);
						Utilerias.println("response CDP approved 1");
						this.cancelReader();
						customer.setResult(responseSell, IdMitTransaction);
						dccFlag = false;
					} else
						this.onResponseConfirm(tag);
				} else if (tag.equalsIgnoreCase("denied")) {
					Utilerias.println("response CDP denied 2");
					customer.setResult(responseSell, "");
					if (PaymentDevice.VX820 == Paydevice) {
						Utilerias.println("Clear vx820 denied2 cdp");
						vx820Interface.clearDisplay();
					} else if (PaymentDevice.IPP320 == Paydevice) {
						Utilerias.println("Clear ip320 denied2 cdp");
						ip320Inferface.clearDisplay();
					} else
						this.cancelReader();
				} else {
					Utilerias.println("response CDP approved 2");
					if (PaymentDevice.VX820 == Paydevice) {
						Utilerias.println("Clear vx820 approved banda");
						vx820Interface.clearDisplay();
					} else if (PaymentDevice.IPP320 == Paydevice) {
						Utilerias.println("Clear ip320 approved banda");
						ip320Inferface.clearDisplay();
					} else
						this.cancelReader();
					customer.setResult(responseSell, IdMitTransaction);
				}
			} else {
				Utilerias.println("response CDP error");
				customer.setResult(responseSell, "");
				if (PaymentDevice.VX820 == Paydevice) {
					Utilerias.println("Clear vx820 error cdp");
					vx820Interface.clearDisplay();
				} else if (PaymentDevice.IPP320 == Paydevice) {
					Utilerias.println("Clear ip320 error cdp");
					ip320Inferface.clearDisplay();
				}
				else if(PaymentDevice.ZALBEBEX ==Paydevice && isChip || Paydevice == PaymentDevice.WALKER_BT && isChip) {
					Utilerias.println("Clear ZALBEBEX error cdp");
					nomadWP2Interface.stopTransaction("");
				}else if(PaymentDevice.QPOS_BT ==Paydevice && isChip){
					Utilerias.println("Clear QPOS error cdp");
					qPosBTInterface.stopTransaction();
				}else {
					this.cancelReader();
				}
			}
		}
	}

	/**
	 * Sends a consulta-type request and branches on the reply body: payment, rewards, PD
	 * reference, voucher-program reply, or a merchant list when respuesta is "1"; anything else is
	 * reported with cd_error and nb_error.
	 */
	private void payMitConsulta(BeanRequestPago myBeanRequestPago) {
		Utilerias.println("payMitConsulta");
		String xml = null;
		String response = null;
		String respuesta = null;
		Utilerias util = new Utilerias();
		XMLParser parser = new XMLParser();
		ArrayList<BeanMerchant> listContado = new ArrayList<BeanMerchant>();
		ArrayList<BeanMerchant> listMci = new ArrayList<BeanMerchant>();
		ArrayList<BeanMerchant> listMsi = new ArrayList<BeanMerchant>();
		// A pending setSodexo sell or cancel action replaces the normal request and is cleared
		// after one use; respuesta stays null then, so only the body markers below can match.
		if (isSodexoSell) {
			XmlGenerator xmlGenerator = new XmlGenerator(context);
			xml = xmlGenerator.armaXmlPagoSodexo(myBeanRequestPago, Paydevice, gasolineProduct);
			response = requestServer(xml);
			Utilerias.println("Respuesta sodexo " + response);
			isSodexoSell = false;
		} else if (this.isSodexoCancel) {
			XmlGenerator xmlGenerator = new XmlGenerator(context);
			xml = xmlGenerator.armaXmlCancelSodexo(myBeanRequestPago, Paydevice, gasolineProduct);
			response = requestServer(xml);
			Utilerias.println("Respuesta cancel sodexo " + response);
			isSodexoCancel = false;
		} else {
			xml = this.armarXmlPago();
			response = requestServer(xml);
			respuesta = util.getDataXML("respuesta", response);
			Utilerias.println("response payMitConsulta " + response);
		}
		// Order matters: the body markers are tested before respuesta, so a payment or program
		// reply is never read as a merchant list.
		if (response.contains("<CENTEROFPAYMENTS>") || response.contains("</CENTEROFPAYMENTS>")) {
			Utilerias.println("Respuesta TAE");
			executeTaePay(response);
		} else if (response.contains("<RESPUESTARECOMP>") || response.contains("</RESPUESTARECOMP>")) {
			Utilerias.println("payMitConsulta RECOMPENSAS");
			BeanRewardTransaction beanRewardTransaction = new BeanRewardTransaction(response);
			Utilerias.println("cdStatus " + beanRewardTransaction.getCdStatus());
			// Status "0" is an error; any other status produces a folio-based id with zero amount.
			if (beanRewardTransaction.getCdStatus().equals("0")) {
				Utilerias.println("Error en la respuesta de recompensas");
				setErrorToCustomer(beanRewardTransaction.getCdError(), beanRewardTransaction.getNbError(), 2);
				this.cancelReader();
			} else {
				XmlGenerator xmlGenerator = new XmlGenerator(context);
				String IdMitTransaction = xmlGenerator.getIdTransaction(beanRewardTransaction.getFolio(), "", 0, "", "", "", true);
				// Marks the controller as rewarded, so the next execturePay goes to payMitConsulta
				// again.
				this.setRewards(true, null);
				this.cancelReader();
				// Status "2" with a folio on a chip read also sends the confirmation TLV, built
				// from respuestaFinal, to the Bluetooth or QPOS reader.
				if ((PaymentDevice.ZALBEBEX == Paydevice && isChip || Paydevice == PaymentDevice.WALKER_BT && isChip ) && beanRewardTransaction.getCdStatus().equals("2")
						&& !beanRewardTransaction.getFolio().equals("")) {
					String tlv = setWalkerConfirm(respuestaFinal);
					nomadWP2Interface.confirmTransaction(tlv);
				}
				if (PaymentDevice.QPOS_BT == Paydevice && isChip && beanRewardTransaction.getCdStatus().equals("2")
						&& !beanRewardTransaction.getFolio().equals("")) {
					String tlv = setWalkerConfirm(respuestaFinal);
					qPosBTInterface.confirmTransaction(tlv);
				}
				customer.didFinishRewardTransaction(beanRewardTransaction, IdMitTransaction);
			}
		} else if (response.contains("<consulta_ref>") || response.contains("</consulta_ref>")) {
			this.cancelReader();
			BeanPDPaymentInfo beanPDPaymentInfo = new BeanPDPaymentInfo(response);
			customer.onReturnPDInformation(null, beanPDPaymentInfo, null);
		} else if (response.contains("<SDXRESPONSE>") || response.contains("</SDXRESPONSE>")) {
			this.cancelReader();
			BeanSodexoResponse beanSodexoResponse = new BeanSodexoResponse(response);
			if (beanSodexoResponse.getCdStatus().equalsIgnoreCase("0")) {
				Utilerias.println("Error en la respuesta de sodexo");
				setErrorToCustomer(beanSodexoResponse.getCdError(), beanSodexoResponse.getNbError(), 2);
			} else {
				XmlGenerator xmlGenerator = new XmlGenerator(context);
				String IdMitTransaction = xmlGenerator.getIdTransaction(beanSodexoResponse.getFolio(), "", 0.0, "", "", "", true);
				// Marks the next uploadSignWithImage call as a program signature.
				isSodexoSign = true;
				customer.didFinishSodexoTransaction(beanSodexoResponse, IdMitTransaction);
			}
		} else if ("1".equalsIgnoreCase(respuesta)) {
			String contado = util.getDataXML("contado", response);
			String msi = util.getDataXML("msi", response);
			listContado = parser.parsearXMLAfiliacion("<c>" + contado + "</c>");
			listMsi = parser.parsearXMLAfiliacion("<c>" + msi + "</c>");
			for (BeanMerchant bean : listContado) {
				if ("1".equalsIgnoreCase(bean.getSt_msc())) {
					String plazos = util.getDataXML("plazosmci", response);
					// plazosmci is a comma list: "3,6,12" gives the three terms attached to each
					// contado merchant whose st_msc is "1"; those merchants are also collected as
					// the mci list.
					String[] plz = plazos.split(",");
					bean.setPlazosmci(plz);
					listMci.add(bean);
				}
			}
			for (BeanMerchant bean : listMsi) {
				Utilerias.println("msi...." + bean.getNameMerchant());
			}
			for (BeanMerchant bean : listMci) {
				Utilerias.println("mci...." + bean.getNameMerchant());
			}
			customer.didFinishTransactionWithMerchantPDC(listContado, listMsi, listMci, "");
		} else {
			// No known reply: report the server error, or the E001 default when it sends none, and
			// cancel the reader.
			this.setErrorToCustomer(util.getDataXML("cd_error", response), util.getDataXML("nb_error", response), 2);
			Utilerias.println(" ----------Chafeó esta cosa u.u No hay respuesta ------------ respuesta: " + response);
			this.cancelReader();
		}
	}

	/**
	 * Room takes precedence over tip: a request with both is a check-in (1); tip alone is
	 * consumption (2); neither is a sale (0).
	 */
	private int getTypeTransaction(BeanRequestPago req) {
		int type = 0;
		if (req.getRoom() != null && !req.getRoom().equalsIgnoreCase("")) {// Check in
			type = 1;
		} else if (req.getPropina() != null && !req.getPropina().equalsIgnoreCase("")) {// Consumos
			type = 2;
		}
		return type;
	}

	/**
	 * Asks the server to resend a voucher by folio; a program reply goes to the program callback,
	 * any other reply becomes a BeanResponseSell.
	 */
	public void sndReprintVoucherWithUser(String user, String password, String company, String branch, String folio, String country) throws TimeoutException {
		Utilerias.println("sndReprintVoucherWithUser");
		if (ConecctionRed.redDisponible(context)) {
			String Cadxml;
			String action = new String();
			// A pending setSodexo voucher action switches the request and is cleared after one
			// use.
			if (this.isSodexoReprint) {
				action = "sodexo";
				this.isSodexoReprint = false;
			}
			Cadxml = xml.armaXmlPago(user, password, company, branch, folio, beanDispositivo, country, action);

			try {
				respuestaServicio = lectorServicio.LeePost(nURL, Cadxml, time_normal);
			} catch (IOException e) {
				setErrorToCustomer("MIT_E032", "Entrada Invalida", 1);
				return;
			}
			// "errorPost" is the reply marker this class treats as a failed POST.
			if (!respuestaServicio.equals("errorPost")) {
				if (respuestaServicio.contains("SDXRESPONSE")){
					BeanSodexoResponse beanSodexoResponse = new BeanSodexoResponse(respuestaServicio);
					if (beanSodexoResponse.getCdStatus().equalsIgnoreCase("0")) {
						Utilerias.println("Error en la respuesta de sodexo");
						setErrorToCustomer(beanSodexoResponse.getCdError(), beanSodexoResponse.getNbError(), 2);
					} else {
						XmlGenerator xmlGenerator = new XmlGenerator(context);
						String IdMitTransaction = xmlGenerator.getIdTransaction(beanSodexoResponse.getFolio(), "", 0.0, "", "", "", true);
						customer.didFinishSodexoTransaction(beanSodexoResponse, IdMitTransaction);
					}
				}else{
					BeanResponseSell responseSell = new BeanResponseSell(respuestaServicio, Paydevice, true);
					String tag = util.getDataXML("response", respuestaServicio);
					// Only "approved" gets a transaction id; every other verdict is delivered with
					// an empty id.
					if (!tag.equals("approved")) {
						customer.setResult(responseSell, "");
					} else {
						String idMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), Double.parseDouble(responseSell.getAmount()),
								responseSell.getDate(), responseSell.getTime(), responseSell.getNb_merchant(), false);
						customer.setResult(responseSell, idMitTransaction);
					}
				}
			} else {
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			}
		} else {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
		}
	}

	/**
	 * Reprints a rewards voucher by folio; a status of "0" is an error, any other status yields a
	 * folio-based id and marks the controller as rewarded.
	 */
	public void sndReprintSantanderRewardsVoucherWithUser(String user, String password, String company, String branch, String folio, String country) throws TimeoutException {
		if (ConecctionRed.redDisponible(context)) {
			String response = "";
			String cadXml = xml.armaXmlPagoSantanderRewards(user, password, company, branch, folio, beanDispositivo, country);
			// responseServer returns null without network, but the connectivity check above runs
			// first.
			response = responseServer(cadXml);
			Utilerias.println("respuestaServicio sndReprintSantanderRewardsVoucherWithUser " + response);
			if (!response.equals("errorPost")) {
				BeanRewardTransaction beanRewardTransaction = new BeanRewardTransaction(response);
				Utilerias.println("cdStatus " + beanRewardTransaction.getCdStatus());
				if (beanRewardTransaction.getCdStatus().equals("0")) {
					setErrorToCustomer(beanRewardTransaction.getCdError(), beanRewardTransaction.getNbError(), 2);
					this.cancelReader();
				} else {
					XmlGenerator xmlGenerator = new XmlGenerator(context);
					String IdMitTransaction = xmlGenerator.getIdTransaction(beanRewardTransaction.getFolio(), "", 0, "", "", "", true);
					this.setRewards(true, null);
					customer.didFinishRewardTransaction(beanRewardTransaction, IdMitTransaction);
				}
			} else {
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			}
		} else {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
		}
	}

	/**
	 * Requests a rewards report; a description of "false" means the report element carries the
	 * error text.
	 */
	public void sndRewardsReportWithUserCompany(String user, String company) throws TimeoutException {
		BeanRewardsReport beanRewardsReport;
		String response = "";
		if (ConecctionRed.redDisponible(context)) {
			String cadXml = xml.xmlGeneratorRewardsReport(user, company);
			response = responseServer(cadXml);
			Utilerias.println("respuestaServicio sndRewardsReportWithUserCompany " + response);
			if (!response.equals("errorPost")) {
				beanRewardsReport = new BeanRewardsReport(response);
				if (beanRewardsReport.getDescription().equals("false"))
					setErrorToCustomer("Error Report", beanRewardsReport.getReport(), 1);
				else
					customer.didFinishRewardsReport(beanRewardsReport);
			} else {
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			}
		} else {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
		}
	}

	/**
	 * Requests a rewards closing report. The checks run in order: a "false" response reports the
	 * server error, an empty reply a generic error, and only an HTML reply reaches the listener;
	 * any other reply produces no callback.
	 */
	public void sndCorteRewards(String user, String password, String company, String branch, String reportType) throws TimeoutException {
		String response = "";
		if (ConecctionRed.redDisponible(context)) {
			String cadXml = xml.xmlGeneratorRewardsCorte(user, password, company, branch, reportType);
			response = responseServer(cadXml);
			Utilerias.println("respuestaServicio sndCorteRewards " + response);
			if (response.equals("errorPost")) {
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
				return;
			}
			BeanRewardsReport beanRewardsReport = new BeanRewardsReport(response);
			if (beanRewardsReport.getResponse().equals("false")) {
				setErrorToCustomer(beanRewardsReport.getCdError(), beanRewardsReport.getNbError(), 1);
			} else if (response.equals("")) {
				setErrorToCustomer("Recompensas", "Error en el servicio", 1);
			} else if (response.startsWith("<html>")) {
				beanRewardsReport.setReport(response);
				customer.didFinishRewardsReport(beanRewardsReport);
			}
		} else {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
		}
	}

	/**
	 * Forwards a card number read by the WALKER reader to the listener.
	 */
	public void onReturnEmvCardNumber(String cardNumber) {
		customer.onReturnCardNumber(cardNumber);
	}

	/**
	 * Asks the WALKER reader for the EMV card number, which comes back through
	 * onReturnEmvCardNumber.
	 */
	public void getEmvCardNumber() {
		controllerWalker.getEmvCardNumber(context);
	}

	/**
	 * Records the PD action in BeanController; "bill" is rewritten as a "pay" action with
	 * operation type "8" and makes the next swipe go to the listener instead of being paid.
	 */
	public void setPD(String action) {
		BeanController beanController = BeanController.getInstance();
		beanController.setActionPD(action);
		if (action != null && action.equalsIgnoreCase("bill")) {
			beanController.setTpOperation("8");
			beanController.setActionPD("pay");
			isPDBanda = true;
		}
	}

	/**
	 * Copies the flag into the shared BeanController.
	 */
	public void setReset(boolean reset) {
		BeanController beanController = BeanController.getInstance();
		if (reset) {
			beanController.setReseted(true);
		} else {
			beanController.setReseted(false);
		}
	}

	/**
	 * Looks up PD references for a user; cd_response "0" becomes an error whose description is
	 * nb_response, any other reply is parsed into a reference list.
	 */
	public void sndFindReferencePD(String user, String reference) throws TimeoutException {
		String response = new String();
		if (ConecctionRed.redDisponible(context)) {
			String cadXml = xml.xmlGeneratorFindReferencePD(user, reference);
			response = responseServer(cadXml);
			Utilerias.println("respuestaServicio sndFindReferencePD " + response);
			if (response.equals("errorPost")) {
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
				return;
			}
			// getDataXML runs on the reply before the empty check below, so an empty reply is
			// judged here first.
			if (util.getDataXML("cd_response", response).equals("0")) {
				MitError error = new MitError();
				error.setDescripcion(util.getDataXML("nb_response", response));
				customer.onReturnPDInformation(null, null, error);

			} else {
				ArrayList<BeanPDReferecenInfo> listReferences = null;
				if (response != null && !response.equalsIgnoreCase("")) {
					listReferences = new ArrayList<BeanPDReferecenInfo>();
					XMLParser parser = new XMLParser();
					listReferences = parser.parsearXMLPDReferenceInfo(response);
				}
				customer.onReturnPDInformation(listReferences, null, null);
			}
		} else {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
		}
	}

	/**
	 * Arms one of the one-shot program flags read by payMitConsulta, sndReprintVoucherWithUser and
	 * sndEmailWithAddress; unknown actions arm nothing. A non-null product replaces the stored
	 * one, a null keeps the previous product.
	 */
	public void setSodexo(String action, BeanGasolineProduct product) {
		Utilerias.println("setSodexo " + action);
		if (action != null) {
			if (action.equalsIgnoreCase("sell")) {
				isSodexoSell = true;
			} else if (action.equalsIgnoreCase("cancel")) {
				isSodexoCancel = true;
			} else if (action.equalsIgnoreCase("voucher")) {
				isSodexoReprint = true;
			} else if (action.equalsIgnoreCase("email")) {
				isSodexoEmail = true;
			}
		}
		if (product != null)
			gasolineProduct = product;
	}

	/**
	 * Requests the program report; any respuesta other than "true" is reported as an error.
	 */
	public void sndSodexoReport(String user, String password) throws TimeoutException {
		String response = new String();
		if (ConecctionRed.redDisponible(context)) {
			String cadXml = xml.xmlGeneratorSodexoReport(user, password);
			response = responseServer(cadXml);
			Utilerias.println("respuestaServicio reportes Sodexo " + response);
			if (response.equals("errorPost")) {
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			} else {
				BeanSodexoResponse beanSodexoResponse = new BeanSodexoResponse(response);
				if (!beanSodexoResponse.getRespuesta().equalsIgnoreCase("true")) {
					setErrorToCustomer(beanSodexoResponse.getCdError(), beanSodexoResponse.getNbError(), 2);
				} else {
					customer.didFinishSodexoTransaction(beanSodexoResponse, "");

				}
			}
		} else {
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
		}
	}

	/**
	 * A null valera leaves any pending one in place; otherwise the next type-0 request carries it.
	 */
	public void setValera(BeanValeras valera) {
		if (valera != null) {
			Utilerias.println("setValera " + valera.toString());
			beanValera = valera;
			isValeras = true;
		}
	}

	/**
	 * Printing needs the BB_P200 link, since p200 exists only after deviceConnect.
	 */
	public void printVoucher(String voucher) {
		p200.printVoucher(voucher);
	}

	public void printImage(Drawable image) {
		p200.printImage(context, image);
	}

	/**
	 * Uploads the signature image for a folio together with the phone serial and current
	 * latitude,longitude; only a response of "true" counts as success.
	 */
	public void uploadSignWithImage(String image, String folio) throws TimeoutException {
		// A missing image is sent as the text "NULL".
		if (image == null)
			image = "NULL";
		String action = new String();
		// isSodexoSign stays set until an upload succeeds.
		if (isSodexoSign)
			action = "sodexo";
		String response = "";
		mLocation = new location(context);
		String geo = mLocation.getLatitude() + "," + mLocation.getLongitude();
		String Cadxml = xml.armaXmlPago(image, folio, BeanDispositivo.getSerial(), geo, action);
		response = responseServer(Cadxml);
		if (util.getDataXML("response", response) != null && !util.getDataXML("response", response).equalsIgnoreCase("") && util.getDataXML("response", response).equalsIgnoreCase("true")) {
			customer.setResult("true");
			this.isSodexoSign = false;
		}else {
			this.setErrorToCustomer(util.getDataXML("cd_error", response), util.getDataXML("nb_error", response), 2);
		}
	}

	/**
	 * E-mails the voucher of a folio to the client and, when given, to the merchant; only the
	 * client request's reply decides the result.
	 */
	public void sndEmailWithAddress(String mailCliente, String mailComercio, String folio, String user, String password, String company, String branch, String country)
			throws TimeoutException {
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			String Cadxml;
			String Cadxml2;
			String action = new String();
			// A pending setSodexo e-mail action is consumed here, before the request is built.
			if (isSodexoEmail) {
				action = "sodexo";
				isSodexoEmail = false;
			}
			String response = "";
			Cadxml = xml.armaXmlPago(mailCliente, folio, user, password, company, branch, country, action);
			response = responseServer(Cadxml);
			// The merchant copy is sent with the same action, and its reply is ignored.
			if (mailComercio != null && !mailComercio.equalsIgnoreCase("")) {

				Cadxml2 = xml.armaXmlPago(mailComercio, folio, user, password, company, branch, country, action);
				responseServer(Cadxml2);
			}
			Utilerias.println("Respuesta EMAIL " + response);
			if (util.getDataXML("response", response) != null && !util.getDataXML("response", response).equalsIgnoreCase("") && util.getDataXML("response", response).equalsIgnoreCase("true")) {
				customer.setResult(util.getDataXML("foliocpagos", response));
			}else {
				this.setErrorToCustomer(util.getDataXML("cd_error", response), util.getDataXML("nb_error", response), 2);
			}
			break;
		}
	}

	/**
	 * Cancels a folio on the server; every failure also sets errorCancelation in BeanController so
	 * callers can tell a failed cancellation apart.
	 */
	public void sndCancelTransacctionWithUser(String user, String password, String company, String folio, String auth, String amount, String branch, String country) {
		Utilerias.println("Se cancela transacción ");
		int validacion = 0;
		BeanController bean = BeanController.getInstance();
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:

			String error = valida.VCancelTrx(user, password, company, folio, auth, amount, branch);
			// The amount is parsed only after validation succeeds; otherwise d stays 0 and the
			// error branch below reports the message.
			double d = error == null || error.equalsIgnoreCase("") ? Double.parseDouble(amount) : 0;
			DecimalFormat f = new DecimalFormat("##.00");
			d = Math.round(d * 100.0);
			d = d / 100.0;
			// The amount sent is the two-decimal text: "150" becomes "150.00".
			amount = f.format(d).replace(",", ".");
			if (error != null && !error.equalsIgnoreCase("")) {
				bean.setErrorCancelation(true);
				setErrorToCustomer("", error, 2);
			} else {
				if (ConecctionRed.redDisponible(context)) {
					cadXML = xml.armaXmlPago(user, password, company, folio, auth, amount, branch, appID, country, beanDispositivo);
					try {
						response = lectorServicio.LeePost(nURL, cadXML, time_normal);
						Utilerias.println("response cancel " + response);
					} catch (IOException e) {
						e.printStackTrace();
						bean.setErrorCancelation(true);
						setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
						return;
					} catch (TimeoutException e) {
						e.printStackTrace();
						bean.setErrorCancelation(true);
						setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
						return;
					}
					Utilerias.println("response cancelation " + response);
					String tag = util.getDataXML("response", response);
					Utilerias.println("tag cancel " + tag);
					if (tag.equalsIgnoreCase("error")) {
						bean.setErrorCancelation(true);
						setErrorToCustomer(util.getDataXML("cd_error", response), util.getDataXML("nb_error", response), 2);
					}
					// A "tdc" verdict is reported with blank fields, which setErrorToCustomer
					// turns into "E001" and "Error no identificado".
					if (tag.equalsIgnoreCase("tdc")) {
						setErrorToCustomer("", "", 2);
					}
					// The id amount comes from the request, not from the reply.
					if (tag.equalsIgnoreCase("approved")) {
						BeanResponseSell responseSell = new BeanResponseSell(response, Paydevice, false);
						double monto = Double.parseDouble(amount);
						String idMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(),
								responseSell.getNb_merchant(), false);
						customer.setResult(responseSell, idMitTransaction);
					}
				} else {
					bean.setErrorCancelation(true);
					setErrorToCustomer("MIT_E003", "Error de Conexión. Favor de verificar su conexión a Internet", 1);
				}
			}
			break;
		}
	}

	/**
	 * Requests an electronic invoice; on success the listener gets the info_bill element.
	 */
	public void sndElectronicBill(String company, String branch, String amount, String ticket, String user, String folio, String ccNumber, String billType, String concept, String mail)
			throws TimeoutException {
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			String response = "";
			String cadXml = xml.xmlGeneratorElectronicBill(company, branch, amount, ticket, user, folio, ccNumber, billType, concept, mail);
			response = responseServer(cadXml);
			if (util.getDataXML("response", response) != null && !util.getDataXML("response", response).equalsIgnoreCase("") && util.getDataXML("response", response).equalsIgnoreCase("true")) {
				customer.didFinishSendElectronicBill(util.getDataXML("info_bill", response), null);
			}else {
				this.setErrorToCustomer(util.getDataXML("cd_error", response), util.getDataXML("nb_error", response), 2);
			}
			break;
		}
	}

	/**
	 * Sends the voucher of a folio by SMS; success reaches didFinishSendSMS with null, failure
	 * with an error built from desc and cd_error.
	 */
	public void sndSMS(String cellPhoneNumber, String carrier, String folio, String user, String pwd, String company, String branch) throws TimeoutException {
		MitError mitError = new MitError();
		mitError.setTipo(2);
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			String response = "";
			String cadXml = xml.xmlGeneratorSMS(cellPhoneNumber, carrier, folio, user, pwd, company, branch);
			response = responseServer(cadXml);
			Utilerias.println("Respuesta SMS " + response);
			if (util.getDataXML("response", response) != null && util.getDataXML("response", response).equalsIgnoreCase("true")) {
				customer.didFinishSendSMS(null);
			} else {
				mitError.setDescripcion(util.getDataXML("desc", response));
				mitError.setId(util.getDataXML("cd_error", response));
				customer.didFinishSendSMS(mitError);
			}
			break;
		}
	}

	/**
	 * Validates a PNR: a reply with resultado is parsed and accepted only when nb_status is
	 * "exito"; a reply without it is reported with desc as both id and description.
	 */
	public void validatePNR(String pnr) throws TimeoutException {
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			String response = "";
			String cadXml = xml.xmlGeneratorPNR(pnr);
			response = responseServer(cadXml);
			if (util.getDataXML("resultado", response) != null && !util.getDataXML("resultado", response).equals("")) {
				MITPnrInformation mitPnrInformation = new MITPnrInformation(response);
				if (util.getDataXML("nb_status", response).equalsIgnoreCase("exito"))
					customer.onReturnPnrInformation(mitPnrInformation, null);
				else
					setErrorToCustomer(util.getDataXML("nb_error", response), util.getDataXML("nb_error", response), 2);

			} else {
				MitError mitError = new MitError();
				mitError.setId(util.getDataXML("desc", response));
				mitError.setDescripcion(util.getDataXML("desc", response));
				mitError.setTipo(2);
				customer.onReturnPnrInformation(null, mitError);
			}
			break;
		}
	}

	/**
	 * Passes the reader's list of EMV applications to the listener; the chosen index returns
	 * through setEmvApplication.
	 */
	public void onReturnEmvApplication(ArrayList<String> emvAplications) {
		customer.onReturnEmvApplication(emvAplications);
	}

	/**
	 * Fetches the moto merchants for a card BIN and splits them into contado, msi and mci lists,
	 * as payMitConsulta does.
	 */
	public void getMotoMerchants(String user,String bin){
		Utilerias.println("getMotoMerchants");
		xml = new XmlGenerator(context);
		// An empty validation message means the input passed.
		String error = valida.validaMotoMerchant(user,bin);
		MitError mitError = new MitError();
		if(error.equalsIgnoreCase("")){
			String cadXml = xml.getMotoMerchants(user,bin);
			String response = "";
			response = getServerResponse(cadXml);
			Utilerias.println("response getMotoMerchants1 "+ response);
			// "error en lee post!" is another reply marker treated as a failed request.
			if (response == null || response.equalsIgnoreCase("") || response.equals("error en lee post!")) {
				mitError.setDescripcion("Error en el servicio, favor de intentar nuevamente");
				mitError.setTipo(2);
				customer.setMitError(mitError);
			} else {
				if(util.getDataXML("respuesta",response).equalsIgnoreCase("1")) {
					ArrayList<BeanMerchant> listContado = new ArrayList<BeanMerchant>();
					ArrayList<BeanMerchant> listMci = new ArrayList<BeanMerchant>();
					ArrayList<BeanMerchant> listMsi = new ArrayList<BeanMerchant>();
					XMLParser parser = new XMLParser();
					String contado = util.getDataXML("contado", response);
					String msi = util.getDataXML("msi", response);
					listContado = parser.parsearXMLAfiliacion("<c>" + contado + "</c>");
					listMsi = parser.parsearXMLAfiliacion("<c>" + msi + "</c>");
					for (BeanMerchant bean : listContado) {
						if ("1".equalsIgnoreCase(bean.getSt_msc())) {
							String plazos = util.getDataXML("plazosmci", response);
							String[] plz = plazos.split(",");
							bean.setPlazosmci(plz);
							listMci.add(bean);
						}
					}
					// Empty lists are reported as a type-1 error instead of being passed on.
					if(listContado.size() == 0 && listMsi.size() == 0 && listMci.size() == 0){
						mitError.setDescripcion("No hay planes de pago para esta tarjeta");
						mitError.setTipo(1);
						customer.setMitError(mitError);
					}else{
						customer.didFinishTransactionWithMerchantPDC(listContado, listMsi, listMci, "");
					}
				}else{
					mitError.setDescripcion(util.getDataXML("nb_respuesta",response));
					mitError.setTipo(1);
					customer.setMitError(mitError);
				}
			}

		}else{
			mitError.setDescripcion(error);
			mitError.setTipo(2);
			customer.setMitError(mitError);
		}
	}

	/**
	 * Looks up today's web transactions and returns the token whose auth equals autorizacion; when
	 * several match, the last one wins, and "" is returned when none does.
	 */
	@SuppressLint("SimpleDateFormat")
	public void consultaWebOnline(String user,String password,String company,String branch, String autorizacion){
		Utilerias.println("getMotoMerchants");
		xml = new XmlGenerator(context);
		String error = valida.validaConsultaWeb(user,password,company,branch,autorizacion);
		MitError mitError = new MitError();
		if(error.equalsIgnoreCase("")){
			// The date sent is today in dd/MM/yyyy form.
			String strDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			String cadXml = xml.consultaWebOnline(user,password,company,strDate,branch);
			String response = "";
			XMLParser parser = new XMLParser();
			response = getServerResponse(cadXml);
			String token ="";
			Utilerias.println("response consultaWebOnline " + response);
			if (response == null || response.equalsIgnoreCase("")) {
				mitError.setDescripcion("Error en el servicio, favor de intentar nuevamente");
				mitError.setTipo(2);
				customer.setMitError(mitError);
			} else {
				ArrayList<BeanConsultaWeb> consultas = parser.conusltaWebParser(response);
				Utilerias.println("consultas "+ consultas);
				if(consultas.size() > 0){
					for(BeanConsultaWeb consulta: consultas){
						if(consulta.getAuth()!=null && consulta.getAuth().equals(autorizacion)){
							token = consulta.getToken();
						}
					}
					if(!token.equals("")){
						Utilerias.println("Se manda token "+ token);
						customer.setResult(token);
					}else{
						Utilerias.println("No se encontró token ");
						customer.setResult(token);
					}

				}else{
					Utilerias.println("No hay datos ");
					customer.setResult(token);
				}
			}

		}else{
				mitError.setDescripcion(error);
				mitError.setTipo(2);
				customer.setMitError(mitError);
		}
	}

	public void checkTransactionWithUser(String user, String password, String company, String date, String branch, String reference) throws TimeoutException {
		MitError mitError = new MitError();
		mitError.setTipo(2);
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			Pattern pattern = null;
			Matcher matcher = null;
			// Day and month are two digits with a first digit 0-3, the year two or four digits; a
			// single-digit day or month is rejected before any request.
			String DATE_PATTERN = "^[0-3][0-9]/[0-3][0-9]/(?:[0-9][0-9])?[0-9][0-9]$";
			pattern = Pattern.compile(DATE_PATTERN);
			matcher = pattern.matcher(date);
			BeanResponseSell beanResponseSell;
			if (!matcher.matches()) {
				mitError.setDescripcion("Formato de fecha invalido");
				customer.onReturnLastTransaction(null, mitError);
			} else {
				String response = "";
				// The reference is sent upper-cased along with the phone serial.
				String cadXml = xml.xmlGeneratorLastTransaction(user, password, company, date, branch, reference.toUpperCase(), beanDispositivo.getSerial());
				response = responseServer(cadXml);
				if (util.getDataXML("response", response) != null) {
					// approved, denied and error are all delivered as a transaction; any other
					// verdict becomes an error built from nb_error and desc.
					if (util.getDataXML("response", response).equalsIgnoreCase("approved") || util.getDataXML("response", response).equalsIgnoreCase("denied")|| util.getDataXML("response", response).equalsIgnoreCase("error") ) {
						beanResponseSell = new BeanResponseSell(response, Paydevice, true);
						customer.onReturnLastTransaction(beanResponseSell, null);

					} else {

						mitError.setDescripcion(util.getDataXML("nb_error", response));
						mitError.setId(util.getDataXML("desc", response));
						customer.onReturnLastTransaction(null, mitError);
					}
				}
			}
			break;
		}

	}

	/**
	 * E-mails a TAE voucher like sndEmailWithAddress; the copy's reply is ignored.
	 */
	public void sndEmailTae(String address, String copyAddress, String folio, String user, String password, String company, String branch, String idCategory, String idProvider, String idTae)
			throws TimeoutException {
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			String Cadxml2;
			String response = "";
			String Cadxml = xml.xmlGeneratorEmailTae(address, folio, user, password, company, branch, idCategory, idProvider, idTae);
			response = responseServer(Cadxml);
			if (copyAddress != null && !copyAddress.equalsIgnoreCase("")) {

				Cadxml2 = xml.xmlGeneratorEmailTae(copyAddress, folio, user, password, company, branch, idCategory, idProvider, idTae);
				responseServer(Cadxml2);
			}

			if (util.getDataXML("response", response) != null && !util.getDataXML("response", response).equalsIgnoreCase("") && util.getDataXML("response", response).equalsIgnoreCase("true")) {
				customer.setResult(util.getDataXML("foliocpagos", response));
			}else {
				this.setErrorToCustomer(util.getDataXML("cd_error", response), util.getDataXML("nb_error", response), 2);
			}
			break;
		}
	}

	/**
	 * Starts a check-in: the room stored in the bean makes getTypeTransaction return 1, so
	 * armarXmlPago uses the check-in builders; WALKER and IMAG_PAY share the same start path as
	 * the other sale types.
	 */
	public void sndCheckInWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String refPay, String operationType, String country,
			String currency, String room, String cvv) {
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			Utilerias.print("check in  merchant:" + merchant);
			if (merchant != null && !merchant.equalsIgnoreCase(""))
				merchant.length();
			String error = valida.VSellTrx(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency);
			double d = error == null || error.equalsIgnoreCase("") ? Double.parseDouble(amount) : 0;
			DecimalFormat f = new DecimalFormat("##.00");
			d = Math.round(d * 100.0);
			d = d / 100.0;
			amount = d + "";
			if (error == null || error.equalsIgnoreCase("")) {
				refPay = this.validateAcents(refPay);
				myBeanRequestPago.setCompany(company);
				myBeanRequestPago.setAmount(f.format(d).replace(",", "."));
				myBeanRequestPago.setBranch_T(branch);
				myBeanRequestPago.setUser(user);
				myBeanRequestPago.setPassword(password);
				myBeanRequestPago.setUserTrx(usrTrx);
				myBeanRequestPago.setMerchant(merchant);
				myBeanRequestPago.setReference(refPay);
				myBeanRequestPago.setTpOperation(operationType);
				myBeanRequestPago.setCurrency_t(currency);
				myBeanRequestPago.setCctype("**MIT_CAMBIAR**");
				myBeanRequestPago.setTracks("**MIT_CAMBIAR**");
				myBeanRequestPago.setChipname("**MIT_CAMBIAR**");
				myBeanRequestPago.setPinCC("00");
				myBeanRequestPago.setPostEntrymode("051");
				myBeanRequestPago.setArqc("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppId("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppIdLabel("**MIT_CAMBIAR**");
				myBeanRequestPago.setDeviceSerialNumber("00000000000000000");
				myBeanRequestPago.setDeviceModel("WALKER");
				myBeanRequestPago.setMovilSerial(this.beanDispositivo.getSerial());
				myBeanRequestPago.setMovilModel(this.beanDispositivo.getModelo());
				myBeanRequestPago.setMovilSo(this.beanDispositivo.getOS());
				myBeanRequestPago.setCvvAmex(cvv);
				myBeanRequestPago.setVersion(this.beanDispositivo.getApp());
				// The room is stored after the other fields, so it is set when the reader callback
				// reaches armarXmlPago.
				myBeanRequestPago.setAccion("checkIn");
				myBeanRequestPago.setRoom(room);
				myBeanRequestPago.setCountry(country);
				if (Paydevice == PaymentDevice.BB_P200) {
					p200.checkCard_chip(amount);
				} else if (Paydevice == PaymentDevice.IMAG_PAY) {
					symeVanInterface.initSymeVan(context, amount);
				} else if (Paydevice == PaymentDevice.DATECS_DRD_50) {
					datecsInterface.initDatecs(context, amount);
				} else if (Paydevice == PaymentDevice.VX600) {
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					vx600Interface.initVX600(context, amount);
				} else if(Paydevice == PaymentDevice.VX820){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					vx820Interface.initVX820(context,amount,true);
				}
				else if(Paydevice == PaymentDevice.IPP320){
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					ip320Inferface.initIP320(context,amount,true);
				} else if(Paydevice == PaymentDevice.ZALBEBEX ||Paydevice == PaymentDevice.WALKER_BT) {
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					nomadWP2Interface.initTransaction(amount);
				}
				else if(Paydevice == PaymentDevice.QPOS_BT) {
					 idCompany = company;
					 imAmount = amount;
					 cdUser = user;
					qPosBTInterface.initTransaction(amount,Paydevice);
				}  else {
					// Devices without their own branch, including WALKER, are read through the
					// WALKER driver.
					controllerWalker.checkCardW(context,amount);
				}
			} else {
				setErrorToCustomer("E001", error, 2);
			}
			break;
		}
	}

	/**
	 * Reports the reader's uid and charge to the listener and keeps the charge in chargeDeviceW.
	 */
	public void deviceInfo(InfoDevice deviceInfoData) {
			customer.onReturnWalkerUid(deviceInfoData.getUid());
			customer.getWalkerBatteryLevel(deviceInfoData.getCharge());
			chargeDeviceW = deviceInfoData.getCharge();
	}

	public void onRequestTextInfo(String msg) {
		customer.onRequestTextInfo(msg);
	}

	public void onRequestTextInfo(String code, String msg) {
		customer.onRequestTextInfo(code, msg);
	}

	/**
	 * IMAG_PAY and DATECS_DRD_50 have their own cancel; every other device is cancelled through
	 * the WALKER driver.
	 */
	public void cancelWalkerReader() {
		if (Paydevice == PaymentDevice.IMAG_PAY)
			symeVanInterface.cancel(context);
		else if (Paydevice == PaymentDevice.DATECS_DRD_50)
			datecsInterface.cancel();
		else
			controllerWalker.cancelWalkerReader(context);
	}

	public void cancelWalkerTransaction() {
		controllerWalker.cancelWalkerTransaction(context);
	}

	public void responseOnPlugged(String msg) {
		customer.onDeviceUnplugged(msg);
	}

	/**
	 * Null listener or result is ignored.
	 */
	public void setResultP200(String result) {
		if (customer != null)
			if (result != null)
				customer.setResult(result);
	}

	public void setMitErrorP200(MitError mitError) {
		if (customer != null)
			if (mitError != null)
				customer.setMitError(mitError);
	}

	public void connectVX600(String result) {

		customer.setResult(result);
	}

	public void errorVX600(MitError error) {

		if (customer != null)
			if (error != null)
				customer.setMitError(error);
	}

	/**
	 * Reauthorizes a folio; any exception, including a missing reply, is reported as MIT_E005.
	 */
	public void sndReauthorizationWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String folio, String country) {
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			try {
				cadXML = xml.armaXmlReautorizacion(amount, company, branch, user, password, usrTrx, folio, country, beanDispositivo);
				response = lectorServicio.LeePost(nURL, cadXML, time_normal);
				Utilerias.println("respuesta autorizacoin " + response);
				String tag = util.getDataXML("response", response);
				responseSell = new BeanResponseSell(response, Paydevice, false);
				if (tag.equalsIgnoreCase("denied")) {
					customer.setResult(responseSell, "");
				} else if (tag.equalsIgnoreCase("error")) {
					customer.setResult(responseSell, "");
				} else if (tag.equalsIgnoreCase("approved")) {
					double monto = Double.parseDouble(amount);
					String idMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(),
							responseSell.getNb_merchant(), false);
					customer.setResult(responseSell, idMitTransaction);
				}
			} catch (Exception e) {
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			}
			break;
		}
	}

	/**
	 * Checks out a folio; the arguments are kept in the *_chko fields so that, if the server
	 * answers with DCC options, the checkout can be resent with the chosen one.
	 */
	public void sndCheckOutWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String folio, String country) {
		Utilerias.println("sndCheckOutWithAmount ");
		amount_chko = amount;
		company_chko = company;
		branch_chko = branch;
		user_chko = user;
		password_chko = password;
		usrTrx_chko = usrTrx;
		folio_chko = folio;
		country_chko = country;

		if (ConecctionRed.redDisponible(context)) {
			try {
				// The first checkout is always sent without a DCC option.
				dccOption = null;
				cadXML = xml.armaXmlCheckOut(amount,company,branch,user,password,usrTrx,folio,country,beanDispositivo,Paydevice,dccOption);

				response = lectorServicio.LeePost(nURL, cadXML, time_normal);
				Utilerias.println("respuesta checkout "+ response);

				responseSell = new BeanResponseSell(response, Paydevice, false);
				String tag = util.getDataXML("response", response);
				Utilerias.println("tagCheckout "+ tag);
				// A DCC reply sets dcc_checkout, so the cardholder's choice, passed to sndPay, is
				// routed by execturePay to sndDccCheckOutWithAmount.
				if(tag.contains("dcc")){
					dcc_checkout = true;
					this.localDccOption = LoadDCCObjects.returnLocalDccOption(response,amount);
					this.foreignDccOption = LoadDCCObjects.returnForeignDccOption(response);
					Utilerias.println("localDccOption "+ localDccOption.toString());
					Utilerias.println("foreignDccOption "+ foreignDccOption.toString());
					customer.didFinishTransactionWithDccOption(localDccOption,foreignDccOption);
				}else if (tag.equalsIgnoreCase("denied")) {
					customer.setResult(responseSell, "");
				} else if (tag.equalsIgnoreCase("error")) {
					customer.setResult(responseSell, "");
				} else if (tag.equalsIgnoreCase("approved")) {
					double monto = Double.parseDouble(amount);
					String idMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(),
							responseSell.getNb_merchant(), false);
					customer.setResult(responseSell, idMitTransaction);
				}
			} catch (Exception e) {
				Utilerias.println("sndCheckOutWithAmount exception "+ e.toString());
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			}
		}else{
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);


		}

	}

	/**
	 * Resends the stored checkout with the chosen option; dcc_checkout is cleared first, so a
	 * later sndPay follows the normal sale routes again.
	 */
	private void sndDccCheckOutWithAmount(DccOption dccOption_chko) {
		Utilerias.println("sndDccCheckOutWithAmount " +dccOption_chko.toString());
		dcc_checkout = false;
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
			case 1:
				setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
				break;
			case 2:
				setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
				break;
			default:
				try {
					// Uses only the values stored by sndCheckOutWithAmount; the id amount is
					// parsed from amount_chko.
					cadXML = xml.armaXmlCheckOut(amount_chko,company_chko,branch_chko,user_chko,password_chko,usrTrx_chko,folio_chko,country_chko,beanDispositivo,Paydevice,dccOption_chko);
					response = lectorServicio.LeePost(nURL, cadXML, time_normal);
					Utilerias.println("respuesta " + response);

					String tag = util.getDataXML("response", response);
					responseSell = new BeanResponseSell(response, Paydevice, false);
					Utilerias.println("Valor de CDP "+ tag);
					if (tag.equalsIgnoreCase("denied")) {
						customer.setResult(responseSell, "");
					} else if (tag.equalsIgnoreCase("error")) {
						customer.setResult(responseSell, "");
					} else if (tag.equalsIgnoreCase("approved")) {
						responseSell = new BeanResponseSell(response, Paydevice, false);
						double monto = Double.parseDouble(amount_chko);
						String idMitTransaction = xml.getIdTransaction(responseSell.getFoliocpagos(), responseSell.getAuth(), monto, responseSell.getDate(), responseSell.getTime(),
								responseSell.getNb_merchant(), false);
						customer.setResult(responseSell, idMitTransaction);
					}
				} catch (Exception e) {
					setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
				}
				break;
		}

	}


	/**
	 * Starts a consumption sale: a new request bean holds waiter, shift, table and tip, and the
	 * tip makes getTypeTransaction return 2.
	 */
	public void sndEmvConsumptionWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String refPay, String operationType,
			String country, String currency, String waiter, String turn, String table, String tip, String cvv) {
		int validacion = 0;
		validacion = this.ValidateConnection();

		switch (validacion) {
		case 1:
			setErrorToCustomer("MIT_E005", "Servicio temporalmente no disponible.", 1);
			break;
		case 2:
			setErrorToCustomer("MIT_E003", "No cuenta con una conexión a internet, por favor inténtelo más tarde.", 1);
			break;
		default:
			// setConsumo(true) marks the consumption flag that isConsumo exposes.
			setConsumo(true);
			// A new bean drops every field of the previous sale, DCC data and ticket fields
			// included.
			myBeanRequestPago = new BeanRequestPago();
			String error = valida.VConsumption(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency, waiter, turn, table, tip, cvv);
			double d = error == null || error.equalsIgnoreCase("") ? Double.parseDouble(amount) : 0;
			DecimalFormat f = new DecimalFormat("##.00");
			d = Math.round(d * 100.0);
			d = d / 100.0;
			// Unlike the sale methods, the reader gets the two-decimal text, for example "10.00".
			amount = f.format(d).replace(",", ".");
			if (error == null || error.equalsIgnoreCase("")) {
				refPay = this.validateAcents(refPay);
				myBeanRequestPago.setAmount(amount);
				myBeanRequestPago.setCompany(company);
				myBeanRequestPago.setBranch_T(branch);
				myBeanRequestPago.setUser(user);
				myBeanRequestPago.setPassword(password);
				myBeanRequestPago.setUserTrx(usrTrx);
				myBeanRequestPago.setMerchant(merchant);
				myBeanRequestPago.setReference(refPay);
				myBeanRequestPago.setTpOperation(operationType);
				myBeanRequestPago.setCurrency_t(currency);
				myBeanRequestPago.setCctype("**MIT_CAMBIAR**");
				myBeanRequestPago.setTracks("**MIT_CAMBIAR**");
				myBeanRequestPago.setType("**MIT_CAMBIAR**");
				myBeanRequestPago.setChipname("**MIT_CAMBIAR**");
				myBeanRequestPago.setPinCC("00");
				myBeanRequestPago.setPostEntrymode("051");
				myBeanRequestPago.setArqc("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppId("**MIT_CAMBIAR**");
				myBeanRequestPago.setAppIdLabel("**MIT_CAMBIAR**");
				myBeanRequestPago.setDeviceSerialNumber("00000000000000000");
				myBeanRequestPago.setDeviceModel("WALKER");
				myBeanRequestPago.setMovilSerial(this.beanDispositivo.getSerial());
				myBeanRequestPago.setMovilModel(this.beanDispositivo.getModelo());
				myBeanRequestPago.setMovilSo(this.beanDispositivo.getOS());
				myBeanRequestPago.setCvvAmex(cvv);
				myBeanRequestPago.setVersion(this.beanDispositivo.getApp());
				myBeanRequestPago.setAccion("Consump");
				myBeanRequestPago.setMesero(waiter);
				myBeanRequestPago.setTurno(turn);
				myBeanRequestPago.setPropina(tip);
				myBeanRequestPago.setMesa(table);
				myBeanRequestPago.setCountry(country);
				if (Paydevice == PaymentDevice.BB_P200) {
					p200.checkCard_chip(amount);
				} else if (Paydevice == PaymentDevice.IMAG_PAY) {
					symeVanInterface.initSymeVan(context, amount);
				} else if (Paydevice == PaymentDevice.DATECS_DRD_50) {
					datecsInterface.initDatecs(context, amount);
				} else if (Paydevice == PaymentDevice.VX600) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					vx600Interface.initVX600(context, amount);
				} else if(Paydevice == PaymentDevice.VX820){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					vx820Interface.initVX820(context,amount,true);
				}
				else if(Paydevice == PaymentDevice.IPP320){
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					ip320Inferface.initIP320(context,amount,true);
				} else if(Paydevice == PaymentDevice.ZALBEBEX ||Paydevice == PaymentDevice.WALKER_BT) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					nomadWP2Interface.initTransaction(amount);
				}
				else if(Paydevice == PaymentDevice.QPOS_BT) {
					idCompany = company;
					imAmount = amount;
					cdUser = user;
					qPosBTInterface.initTransaction(amount,Paydevice);
				} else {
					controllerWalker.checkCardW(context,amount);
				}
			} else {
				setErrorToCustomer("E001", error, 1);
			}
			break;
		}
	}

	/**
	 * Sale amount plus tip rounded to two places through Utilerias.Redondear; "100.50" with "15"
	 * gives 115.5. A null or unparseable amount or tip returns 0.0.
	 */
	private double calculate_AmountSignature(String monto, String propina) {
		try {
			double m = Double.parseDouble(monto);
			if (propina != null && !propina.equalsIgnoreCase("")) {
				double p = Double.parseDouble(propina);
				return Utilerias.Redondear(m + p, 2);
			} else {
				return Utilerias.Redondear(m, 2);
			}
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * Builds a MitError and sends it to the listener; an empty id becomes "E001", an empty
	 * description "Error no identificado", and the description passes through changeAcent. Only a
	 * WALKER after an offline sndPay also cancels the reader.
	 */
	public void setErrorToCustomer(String id, String desc, int tipo) {
		if (Paydevice == PaymentDevice.WALKER) {
			if (isSellError) {
				controllerWalker.cancel(context);
			}
			if (id == null || id.equalsIgnoreCase(""))
				id = "E001";
			if (desc == null || desc.equalsIgnoreCase(""))
				desc = "Error no identificado";
			MitError e = new MitError();
			e.setTipo(tipo);
			e.setId(id);
			String msg = changeAcent(desc);
			e.setDescripcion(msg);
			customer.setMitError(e);
		} else {
			if (id == null || id.equalsIgnoreCase(""))
				id = "E001";
			if (desc == null || desc.equalsIgnoreCase(""))
				desc = "Error no identificado";
			MitError e = new MitError();
			e.setTipo(tipo);
			e.setId(id);
			String msg = changeAcent(desc);
			e.setDescripcion(msg);
			customer.setMitError(e);
		}
	}

	/**
	 * Turns tripled vowels into accented ones: "Conexiooon" becomes "Conexión".
	 */
	private String changeAcent(String msg) {
		msg = msg.replace("aaa", "á");
		msg = msg.replace("eee", "é");
		msg = msg.replace("iii", "í");
		msg = msg.replace("ooo", "ó");
		msg = msg.replace("uuu", "ú");
		return msg;
	}

	/**
	 * Selects the reader for all later calls; Bluetooth and QPOS devices switch the adapter on
	 * when it is off, and WALKER and IMAG_PAY ask for audio and location permissions.
	 */
	public void setDevice(PaymentDevice device) {
		this.Paydevice = device;
		Utilerias.println("Se setea Dispositivo " + this.Paydevice);
		if(Paydevice == PaymentDevice.ZALBEBEX || Paydevice == PaymentDevice.QPOS_BT || Paydevice == PaymentDevice.WALKER_BT){
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
		if(Paydevice == PaymentDevice.WALKER || Paydevice == PaymentDevice.IMAG_PAY) {
			if(Utilerias.isAndroid6orUp()) {
				// && binds tighter than ||: the prompt appears when audio is missing, or when both
				// coarse and fine location are missing.
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Utilerias.println("Se piden permisos faltantes");
					Intent intent = new Intent(context, PermissionActivity.class);
					intent.putExtra("actionPermission", "audio");
					context.startActivity(intent);
				}
			}
		}else {
			// Other devices ask for phone-state and location permissions instead.
			devicePermissions();
		}

	}

	/**
	 * Returns "" on both IOException and timeout, so callers test only for an empty reply.
	 */
	private String getServerResponse(String xml) {
		String response = "";
		try {
			response = lectorServicio.LeePost(nURL, xml, time_normal);
		} catch (IOException | TimeoutException e) {
			response = "";
		}
		return response;
	}

	/**
	 * Text between the first open marker and the next close marker after it: "<a>x</a>" with "<a>"
	 * and "</a>" gives "x"; null when any argument is null or either marker is missing.
	 */
	public static String substringBetween(String str, String open, String close) {
		if (str == null || open == null || close == null) {
			return null;
		}
		int start = str.indexOf(open);
		if (start != -1) {
			int end = str.indexOf(close, start + open.length());
			if (end != -1) {
				return str.substring(start + open.length(), end);
			}
		}
		return null;
	}

	/**
	 * Fetches the user's recent transactions; a "true" response is parsed from the transacciones
	 * element, a null parse result is reported as a service error.
	 */
	public void getTransaction(String client, String password) {
		cadXML = xml.armarLastTransaction(client, password);
		Utilerias.println("xmlTransactions");
		response = getServerResponse(cadXML);
		Utilerias.println("getTransaction response " + response);
		ArrayList<BeanResponseSell> ListTransaction = null;
		if (response != null && !response.equalsIgnoreCase("")) {
			String tag = util.getDataXML("response", response);
			if (tag.equalsIgnoreCase("true")) {
				String transacciones = util.getDataXML("transacciones", response);
				ListTransaction = new ArrayList<BeanResponseSell>();
				XMLParser parser = new XMLParser();
				ListTransaction = parser.parsearXMLTransaction(transacciones);
				if (ListTransaction == null)
					this.setErrorToCustomer("MIT_E005", "Error en el servicio, favor de intentar nuevamente", 2);
				else
					customer.getTransaction(ListTransaction);
			}else {
				this.setErrorToCustomer(util.getDataXML("cd_error", response), util.getDataXML("nb_error", response), 2);
			}
		} else {
			this.setErrorToCustomer("MIT_E005", "Error en el servicio, favor de intentar nuevamente", 2);
		}
	}

	/**
	 * Sets the month plan on the current request bean, so it must follow the sale method that
	 * created the bean.
	 */
	public void setMonthsToPay(String plazomci) {
		myBeanRequestPago.setPlazomci(plazomci);
	}

	/**
	 * rewarded true marks the controller so execturePay goes to payMitConsulta; false with
	 * "rewards" only arms the swipe flag; false with null clears both controller fields.
	 */
	public void setRewards(boolean rewarded, String action) {
		BeanController beanController = BeanController.getInstance();
		Utilerias.println("llega setRewards " + rewarded);
		Utilerias.println("llega setRewardsAction " + action);
		if (rewarded) {
			beanController.setRewarded(true);
			if (action != null)
				beanController.setRewardAction(action);
			else
				beanController.setRewardAction("");
		} else {
			if (action != null) {
				if (action.equalsIgnoreCase("rewards"))
					isRewardsBanda = true;
			} else {
				beanController.setRewarded(false);
				beanController.setRewardAction("");
			}
		}
	}

	/**
	 * Stores the redirect value in the shared BeanController.
	 */
	public void setRedirect(String redirect) {
		BeanController bean = BeanController.getInstance();
		bean.setRedirect(redirect);
	}

	/**
	 * Only "chip" or "swipe" are accepted, ignoring case; anything else is reported as a type-1
	 * error and the previous mode stays.
	 */
	public void setPaymentMode(String paymentMode) {
		beanVX600 = BeanVX600.getInstance();
		if (paymentMode.equalsIgnoreCase("chip") || paymentMode.equalsIgnoreCase("swipe"))
			beanVX600.setPaymentMode(paymentMode);
		else {
			MitError error = new MitError();
			error.setDescripcion("Modo de pago incorrecto");
			error.setTipo(1);
			customer.setMitError(error);
		}

	}

	/**
	 * Clamps to 10 to 100 seconds and returns milliseconds: 5 gives 10000, 30 gives 30000, 200
	 * gives 100000.
	 */
	public int setTimeout(int sec) {
		int milliseconds = 0;
		milliseconds = sec * 1000;
		if (milliseconds <= 10000)
			timeout = 10000;
		else if (milliseconds >= 100000)
			timeout = 100000;
		else
			timeout = milliseconds;
		return timeout;
	}

	/*
	 * Validacion de conexion a Internet
	 */
	private int ValidateConnection() {
		// Returns 0 when both internet and the server answer, 1 when the server does not, 2 when
		// there is no internet.
		int vuelta = 0;
		int time = 0;
		// Falls back to the listener as context when none was stored.
		if (context == null)
			context = (Context) customer;
		if (availableConnection.existInernetConection(context)) {
			if (url == null)
				this.getURL();
			// The setTimeout value wins; 0 means it was never set.
			if (timeout != 0)
				time = timeout;
			else
				time = timeoutConnection;
			if (!availableConnection.existServerConnection(url, time))
				vuelta = 1;
		} else {
			vuelta = 2;
		}
		return vuelta;
	}

	/**
	 * Strips accents by NFD decomposition and then drops non-ASCII characters: "Ñandú" becomes
	 * "Nandu"; other non-ASCII characters are removed too.
	 */
	private String validateAcents(String reference) {
		reference = Normalizer.normalize(reference, Normalizer.Form.NFD);
		reference = reference.replaceAll("[^\\p{ASCII}]", "");
		return reference;
	}

	/**
	 * Restarts the WALKER read once all three permissions are granted, using the stored
	 * amountRequest or, after a foreign DCC choice, the option's amount; other devices are
	 * ignored.
	 */
	public static void initTransaction(){
		Utilerias.println("initTransaction");
		if (Paydevice == PaymentDevice.WALKER) {
			// Requires all three permissions, while setDevice already prompts when audio or both
			// location permissions are missing.
			if(ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
				if(foreignDccOption != null){
					InterfaceWalker.checkCardWStatic(context,dccOption.getAmount());
				}else {
					Utilerias.println("se va a la venta después de permisos");
					myBeanRequestPago.setDeviceModel("Fenrino P200");
					InterfaceWalker.checkCardWStatic(context,amountRequest);
				}
			}
		}
		
		
	}
	/**
	 * On the versions Utilerias.isAndroid6orUp accepts, opens PermissionActivity for phone state
	 * and separately for location; both prompts can start from one call.
	 */
	private void devicePermissions (){
		if(Utilerias.isAndroid6orUp()) {
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
				Utilerias.println("Se piden permisos de dispositivo");
				Intent intent = new Intent(context, PermissionActivity.class);
				intent.putExtra("actionPermission", "phone");
				context.startActivity(intent);
			}if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Reached only when both coarse and fine location are denied; either one is enough
				// to skip the prompt.
				Utilerias.println("Se piden permisos de ubicación");
				Intent intent = new Intent(context, PermissionActivity.class);
				intent.putExtra("actionPermission", "location");
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Delivers the stored sale reply and id, as set by the last settled sale.
	 */
	public void onTransacctionApproved() {
		Utilerias.println(":D:D:DD:D:D:D:D:D:D:D:DD:D:D:D:D:D: onTransacctionApproved");
		customer.setResult(responseSell, IdMitTransaction);
	}

	public void startAnotherProcess() {
		// Ends a pending chip read on the Bluetooth or QPOS reader; other devices and swipe reads
		// are untouched.
		if (PaymentDevice.ZALBEBEX == Paydevice && isChip || PaymentDevice.WALKER_BT == Paydevice && isChip) {
			Utilerias.println("Clear ZALBEBEX cdp");
			nomadWP2Interface.stopTransaction("");
		} else if (PaymentDevice.QPOS_BT == Paydevice && isChip) {
			Utilerias.println("Clear QPOS cdp");
			qPosBTInterface.stopTransaction();
		}
	}

	/**
	 * Results other than "DCC" are forwarded; "DCC" is the marker wihtMerchant passes to
	 * stopTransaction when a currency choice is pending.
	 */
	public void onSetResult(String result){
		if(!result.equals("DCC"))
			customer.setResult(result);
	}
}
