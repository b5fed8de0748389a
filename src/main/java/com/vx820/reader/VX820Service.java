/*
 * Runs a USB card reader through a payment as an Android service. Starting the service connects
 * the reader or, once connected, sends command 50 for a sale. The listener answers that with
 * command 71, asking for a card with the amount, date, time and a 16-character key, and turns the
 * read into the payment request by a chip or a swipe path. For chip cards, emvFull later sends the
 * host's answer in a second command 71, whose approval "00" completes the sale. The static flags
 * isStarted, isEMVFull and isFinished are shared by the service, its listener and the instances
 * VX820Inferface creates directly.
 */
package com.vx820.reader;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.crypto.Rc4;
import com.fenreren.error.MitError;
import com.fenreren.protocolomit.Communication.USBPortService;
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
import com.telvinix.utilities.Utilerias;
import com.telvinix.xml.XmlGenerator;
import com.vx600.reader.BeanVX600;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Servicio para manejo de lector de tarjetas.
 */

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class VX820Service extends Service {
		
	/*VARIABLES DE USBSERVICE*/
	private USBPortService usbPortService;
	// Receives the reader callbacks; created in onCreate and registered with the USB port
	// singleton.
	private MitCommunicationListener mitCommunicationListener;
	
	/*VARIABLES*/
	private static boolean isStarted;
	
	// Set by VX820Inferface before startService; onStart clears it once the sale begins, so a
	// later start only reports the connection.
	public static boolean isSellProcess;                                                                                          
	// Passed unchanged to command 71 in didFinishCommand50.
	public static String amount;
	
	// True only between emvFull sending the host answer and an approval "00" in
	// didFinishCommand71; while true, the card-reading branch there is skipped.
	private static boolean isEMVFull;
	private boolean startAnew;
	
	// Once true, didFinishCommand50 sends nothing and reader display text is dropped; reset in
	// onCreate and whenever onStart finds the reader connected.
	private static boolean isFinished;
	
	// Static so VX820Inferface can set it before the service exists; onStart passes it to
	// conectUsb.
	public static Context context;
			
	private MitControllerHelper mitControllerHelper;
	
	// Bound to the looper of the thread running onCreate, so text posted by setDisplayText runs on
	// that thread.
	private Handler handler;
	
	/*BEANVX600*/
	private BeanVX600 beanVX600;

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: returning null means no client can bind.
		return null;
	}

	@Override
	public void onCreate() {
		Utilerias.println("onCreateService");
		
		this.mitCommunicationListener = new MitCommunicationListener();		
		this.usbPortService = USBPortService.getInstance();
		this.usbPortService.init(this, mitCommunicationListener);
		mitControllerHelper = new MitControllerHelper();
		handler = new Handler(Looper.myLooper());		
		beanVX600 = BeanVX600.getInstance();
		// The static flags outlive earlier service instances, so each creation starts with no EMV
		// answer pending and no read finished.
		isEMVFull = false;
		isFinished = false;
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Utilerias.println("onStartService");
		
		usbPortService = USBPortService.getInstance();
		
		Utilerias.println("startAnew " + startAnew);
		Utilerias.println("isStarted " + isStarted);
		Utilerias.println("usbPortService " + usbPortService.toString());

		if(mitControllerHelper == null){
			mitControllerHelper = new MitControllerHelper();
		}
		
		// When the reader is not connected, only a connection attempt is made and isStarted is
		// left unchanged; onDeviceConnected sets it when the connection succeeds.
		if(!usbPortService.deviceIsConnected()){
			Utilerias.println("Entra a conectar");
			usbPortService.conectUsb(context);			

		}else{
			Utilerias.println("Se inicializa isStarted ");
			isStarted = true;
			isFinished = false;
		}
		
		// Once connected: without device information command 56 is sent; with it, a sale sends
		// command 50, which leads to the card request in didFinishCommand50, and otherwise only
		// "Conectado" is reported.
		if(isStarted){
			Utilerias.println("Ya conectado");
			if(usbPortService.mitDevice!=null){
				Utilerias.println("InfoDevice not null");
				
				if(isSellProcess){
					Utilerias.println("Se manda proceso de venta");
					// Cleared at once so a repeated start does not reopen the sale; a new sale
					// begins with a card read, not an EMV answer.
					isSellProcess = false;
					isEMVFull = false;
					usbPortService.sndCommand50("Iniciando lector...");
					
				}else{
					Utilerias.println("Se informa que está conectado");
					mitControllerHelper.setResultP200("Conectado");
					
				}

			}else{
				Utilerias.println("InfoDevice null, se manda 56");
				usbPortService.sndCommand56();	
				
			}
			
			
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utilerias.println("onDestroyService VX820");
		// Frees the USB port and leaves isStarted false until a connection is seen again.
		usbPortService.release(this);
		isStarted = false;
	}
	
	class MitCommunicationListener implements MITCommunicationProtocolIntegrationListener {		
		
		@Override
		public void onDeviceConnected(MITDevice mitDevice) {
			if(mitControllerHelper != null){
				mitControllerHelper.setResultP200("Conectado");
				
			}
			isStarted = true;
			
		}

		@Override
		public void onDeviceDisconnected() {
			if(mitControllerHelper != null){
				mitControllerHelper.setResultP200("Desconectado");
				
			}
			isStarted = false;
			
		}		

		@Override
		public void onErrorOccurred( MITProtocolError protocolError ) {
			
			Utilerias.println("onErrorOccurred ");
			Utilerias.println("Codigo " + protocolError.errorCode);
			Utilerias.println("Descripción " + protocolError.errorDescription);
			
			MitError mitError = new MitError();
			String errorDesc = new String();
			
			// Codes 50 to 55 are connection failures: each gets a message and also runs
			// onDeviceDisconnected, which reports "Desconectado" and clears isStarted. Other
			// errors are matched on the description text, the first match wins, and with no match
			// the description stays empty.
			if ( protocolError.errorCode.equals("50")){		
				errorDesc = "El dispositivo no cuenta con puerto USB";
				onDeviceDisconnected();
				
			} else if ( protocolError.errorCode.equals("51")){
				errorDesc = "USB desactivado";
				onDeviceDisconnected();
				
			} else if ( protocolError.errorCode.equals("52") ){
				errorDesc = "El dispositivo no está vinculado a la terminal";
				onDeviceDisconnected();
				
			} else if ( protocolError.errorCode.equals("53") ){
				errorDesc = "Error en la conexión USB";
				onDeviceDisconnected();
				
			} else if ( protocolError.errorCode.equals("54") ){
				errorDesc = "Error en la conexión con la terminal";
				onDeviceDisconnected();
				
			} else if ( protocolError.errorCode.equals("55") ){
				errorDesc = "No hay dispositivos conectados";
				onDeviceDisconnected();
				
			} else if ( protocolError.errorDescription.contains("10")){
				errorDesc = "Operación cancelada";
				
			} else if ( protocolError.errorDescription.equals("11")){
				errorDesc = "Proceso cancelado por timeout";
				
			} else if ( protocolError.errorDescription.contains("12")){
				errorDesc = "Lectura errónea de banda";
				
			} else if ( protocolError.errorDescription.contains("13")){
				errorDesc = "Carga de llave fallida";
				
			} else if ( protocolError.errorDescription.contains("14")){
				errorDesc = "Error de lectura de PIN";
				
			} else if ( protocolError.errorDescription.contains("15")){
				errorDesc = "Tarjeta vencida";
				
			} else if ( protocolError.errorDescription.contains("16")){
				errorDesc = "Error EMV";
				
			} else if ( protocolError.errorDescription.contains("17")){
				errorDesc = "Impresora sin papel";
			
			} else if ( protocolError.errorDescription.contains("18")){
				errorDesc = "Recepción errónea del mensaje";
				
			} else if ( protocolError.errorDescription.contains("19")){
				errorDesc = "Recepción de archivo errónea";
				
			} else if ( protocolError.errorDescription.contains("20")){
				errorDesc = "Falló la carga del archivo";
				
			} else if ( protocolError.errorDescription.contains("21")){
				errorDesc = "Información no almacenada correctamente";
				
			} else if ( protocolError.errorDescription.contains("22")){
				errorDesc = "Tarjeta bloqueada";
			}

			mitError.setDescripcion(errorDesc);
			// Every error goes out with type 1.
			mitError.setTipo(1);
			
			// Without a helper the error is only logged.
			if(mitControllerHelper != null){
				mitControllerHelper.errorVX600(mitError);
							
			}else{
				Utilerias.println("No se puede mandar error");
				
			}
		}

		@Override
		public void didFinishCommand50(MITCommand50 command) {
			
			Utilerias.println("*****Entra al comando 50");	
			
			// After a card has been read, a later command 50 reply, such as the one clearDisplay
			// triggers, sends no new card request.
			if(!isFinished){
				if( usbPortService.mitDevice != null ){
					Utilerias.println("usbDevice " + usbPortService.mitDevice.toString());
					Utilerias.println("idCompany " + MitControllerHelper.idCompany);
					Utilerias.println("imAmount " + MitControllerHelper.imAmount);
					Utilerias.println("mitDevice " + MitControllerHelper.cdUser);
					String display = new String();
					String key = new String();
					
					// The key is built only when all three helper values are set; otherwise
					// command 71 goes out with an empty key.
					if( MitControllerHelper.idCompany != null && MitControllerHelper.imAmount != null && MitControllerHelper.cdUser != null ){
						key = keyGenerator( MitControllerHelper.idCompany, MitControllerHelper.imAmount, usbPortService.mitDevice.serialNumber, MitControllerHelper.cdUser );
						
					}
					
					display = "Inserte o Deslice tarjeta";
					
					// Asks the reader for a card: display text, date as ddMMyy, time as HHmm, the
					// sale amount, then fixed values and the key.
					usbPortService.sndCommand71( display, getDate(), getTime(), amount, "0.00", "0484", "1", key, "45", "TAGS" );	
	
				}else{
					// Without device information there is no serial number for the key, so command
					// 56 is sent instead.
					usbPortService.sndCommand56();
				}
			}
		}

		@Override
		public void didFinishCommand58(MITCommand58 command) {			
			
		}

		@Override
		public void didFinishCommand59(MITCommand59 command) {										

		}

		@Override
		public void didFinishCommand60(MITCommand60 command) {

		}
		
		@Override
		public void didFinishCommand61(MITCommand61 command) {

		}
		
		@Override
		public void didFinishCommand70(MITCommand70 command) {

		}

		@Override
		public void didFinishCommand71(MITCommand71 command) {
			
			Utilerias.println("Llega al comando71 " + command.toString());	
			
			// Second command 71 of a chip sale, answering emvFull: approval "00" ends the sale and
			// passes the stored sell response and transaction to the customer. Any other approval
			// leaves isEMVFull set, so the branch below is skipped too.
			if(isEMVFull && command.approved != null){
				if(command.approved.equalsIgnoreCase("00")){
					isFinished = true;
					isEMVFull = false;
					Utilerias.println("Termina la transacción");
					MitControllerHelper.customer.setResult(beanVX600.getBeanResponseSell(), beanVX600.getMitTransaction());					
				}
			}
			
			// First command 71: a read without error. Missing or empty encrypted tracks mean no
			// card data, and nothing is reported.
			if(  command.error == null && !isEMVFull ){
				
				if(  command.encriptedTracks != null && !command.encriptedTracks.equals("")){			
					Rc4 rc4 = new Rc4();
					String cardHolderName = new String();
															
					// A blank cardholder name becomes "CLIENTE"; the name must not be null because
					// trim is called on it.
					if( command.cardHolderName.trim().equalsIgnoreCase("") ){
						cardHolderName = "CLIENTE";
						
					}else{
						cardHolderName = command.cardHolderName;	
						
					}
					
					MITCardInformation mitCardInformation = new MITCardInformation();
					mitCardInformation.setCardHolderName(cardHolderName);
					// expirationDate needs at least four characters: the first two become the
					// month, the next two the year.
					mitCardInformation.setCardExpiredMonth(command.expirationDate.substring(0, 2));
					mitCardInformation.setCardExpiredYear(command.expirationDate.substring(2, 4));
					mitCardInformation.setCardMask(command.maskedPAN);
					mitCardInformation.setCardTradeMark(getCardTradeMark(command.maskedPAN));
					
					
					// Device data for the request comes from the reader's serial, version, model
					// and manufacturer; the other fields get fixed values.
					MitControllerHelper.myInfoDevice = new InfoDevice();
					MitControllerHelper.myInfoDevice.setUid(usbPortService.mitDevice.serialNumber);
					MitControllerHelper.myInfoDevice.setCharge("unknow");
					MitControllerHelper.myInfoDevice.setFirmware_version(usbPortService.mitDevice.version);
					MitControllerHelper.myInfoDevice.setBootloade_version("1.0");
					MitControllerHelper.myInfoDevice.setHardware_version("1.0");
					MitControllerHelper.myInfoDevice.setUsb("unknow");
					MitControllerHelper.myInfoDevice.setModelDevice( usbPortService.mitDevice.model);
					XmlGenerator.beanDispositivo.setTradeMark(usbPortService.mitDevice.manufacturer);
					
					BeanController beanController = BeanController.getInstance();
					beanController.setMaskedPan(command.maskedPAN);
					
					// A non-empty ARQC and AID mark a chip read: the request gets the EMV data and
					// tags, and payment mode "chip" is stored, which emvFull needs before it sends
					// the host answer. Otherwise the read is treated as a swipe and only the
					// tracks go into the request.
					if ( !command.arqc.equalsIgnoreCase("") && !command.aid.equalsIgnoreCase("") ) {
						isFinished = true;

						MitControllerHelper.myBeanRequestPago.setAppId(command.aid);
						MitControllerHelper.myBeanRequestPago.setAppIdLabel(command.appLabel);
						MitControllerHelper.myBeanRequestPago.setArqc(command.arqc);
						MitControllerHelper.myBeanRequestPago.setType(getCcType(command.maskedPAN));
						MitControllerHelper.myBeanRequestPago.setCctype(getCcType(command.maskedPAN));
						MitControllerHelper.myBeanRequestPago.setChipname(cardHolderName);
						// Tracks are RC4-encrypted with a key that is idCompany encrypted with
						// itself.
						MitControllerHelper.myBeanRequestPago.setTracks(rc4.encriptaDato(command.encriptedTracks, rc4.encriptaDato(MitControllerHelper.idCompany, MitControllerHelper.idCompany)));
						MitControllerHelper.myBeanRequestPago.setTags(command.tags);
						
						MitControllerHelper.myBeanRequestPago.setIsChip(true);
						
						beanVX600.setPaymentMode("chip");
						mitControllerHelper.onFinishReaderCard(command.tags, true, null, null, false);
						
					}else{
						isFinished = true;
						MitControllerHelper.myBeanRequestPago.setTracks(rc4.encriptaDato(command.encriptedTracks, rc4.encriptaDato(MitControllerHelper.idCompany, MitControllerHelper.idCompany)));
						MitControllerHelper.myBeanRequestPago.setIsChip(false);
						// Swipe reads go straight to the customer callback with the card
						// information built above.
						MitControllerHelper.customer.isFinishedCardReader(mitCardInformation);
					}					
				}	
			}	
		}

		@Override
		public void didFinishCommand80(MITCommand80 command) {

		}

		@Override
		public void didFinishCommand81(MITCommand81 command) {

			Utilerias.println("*****Llega al comando 81 " + command.textInDisplay);
			
			// Reader display text is shown only while the read is still in progress.
			if(!isFinished){
				setDisplayText(command.textInDisplay);				
			}
		}

		@Override
		public void didFinishCommand82(MITCommand82 command) {

		}

		@Override
		public void didFinishCommand83(MITCommand83 command) {

		}

		@Override
		public void didFinishCommand84(MITCommand84 command) {

			
		}

		@Override
		public void didFinishCommand85(MITCommand85 command) {

		}

		@Override
		public void didFinishCommand86(MITCommand86 command) {

		}

		@Override
		public void didFinishCommand87(MITCommand87 command) {

			
		}
				
	}
	
	/* ******************************************************************************************************************
	 * Métodos auxiliares.
	 * ******************************************************************************************************************/	
	private void setDisplayText( final String msg ){
		
		// Posts to the handler so the helper's text callback runs on the thread that created the
		// service; a null message is dropped inside the posted task.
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
	
	// Returns today's date as six digits in ddMMyy order: formatted with dd/MM/yy, then stripped
	// of the slashes.
	private String getDate(){
		Date today = new Date();
	    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
	    DATE_FORMAT = new SimpleDateFormat("dd/MM/yy");
	    String date = DATE_FORMAT.format(today);
	    date = DATE_FORMAT.format(today);
	    date = date.replace("/", "");
	    
	    return date;
	}
	
	private String getTime(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// For example, 14:05:33 becomes "140533" and then "1405".
		String time =  sdf.format(cal.getTime()).replace(":", "").substring(0,4); 
		
		return time;
	}
	
	/* Genera la llave de 16 caracteres a partir de empresa, monto, serie y usuario. */
	private String keyGenerator(String idCompany, String imAmount, String nuSerial, String cdUser){
		// Builds the company id, then four amount digits, six serial characters and two user
		// characters, cut or zero-padded to 16. Example: company "1234", amount "123.4", serial
		// "SN000123456" and user "U07" give "1234" + "2340" + "123456" + "07" =
		// "1234234012345607", exactly 16. nuSerial needs at least six characters and cdUser at
		// least two, or substring throws.
		String key = "";
		key += idCompany.trim();		
		
		// Two decimals are always written; the decimal separator follows the default locale, so a
		// comma is turned into a point before splitting.
		NumberFormat formatter = new DecimalFormat("##.00");
		String amount = formatter.format(Double.valueOf(imAmount));
		Utilerias.println("amount que entra " + amount);
		
		if(amount.contains(",")){
			amount = amount.replace(",", ".");			
		}
		
		String[]  partes = amount.split("\\.");
		
		// Keeps the last two integer digits and two decimal digits: "123.40" splits into "123" and
		// "40", giving "23" + "40".
		amount = completaMonto(partes[0], "I") + completaMonto(partes[1], "D");
		Utilerias.println("amount que sale " + amount);
	
		key += amount;
		key += nuSerial.substring(nuSerial.length()-6);
		key += cdUser.substring(cdUser.length()-2);
		
		if(key.length()>16){
			key = key.substring(0, 16);
			
		}else if(key.length()<16){
			
			while(key.length() != 16){
				key += "0";
			}
		}
		
		return key;
	}
		
	private String completaMonto(String monto, String type){
		// Brings one part of the amount to two characters: type "I" left-pads a single digit ("5"
		// to "05") and keeps the last two of longer parts ("123" to "23"); any other type
		// right-pads a single digit ("4" to "40") and keeps longer parts whole. An empty part
		// yields an empty string.
		String vuelta = new String();
		
		if(monto.length() == 1){
			if(type.equalsIgnoreCase("I")){
				vuelta = "0" + monto;
			}else{
				vuelta = monto + "0";
			}			
		}
				
		if(monto.length()>=2){
			
			if(type.equalsIgnoreCase("I")){
				
				if(monto.length()==2){
					vuelta = monto;
					
				}else{
					vuelta = monto.substring(monto.length()-2);
					
				}
				
			}else{
				
				vuelta = monto;
				
			}
		}
		
		return vuelta;
	}
	
	private String getCardTradeMark(String pan){
		// Maps the PAN's first digit: 3 to amex, 4 to visa, 5 to mastercard, anything else to an
		// empty string.
		String vuelta = "";
		
		if(pan.startsWith("3")){
			vuelta = "amex";
			
		}else if (pan.startsWith("4")){
			vuelta = "visa";
			
		}else if (pan.startsWith("5")){
			vuelta = "mastercard";
			
		}
		
		return vuelta;
	}
	
	private String getCcType(String card){
		// Only a leading 3 is told apart as AMEX; every other PAN, unknown ones included, is V/MC.
		String vuelta = new String();
		
		if(card.startsWith("3")){
			vuelta = "AMEX";
			
		} else {
			vuelta = "V/MC";
			
		}
		
		return vuelta;
	}
	
	/*METODO PARA EMVFULL*/
	public void emvFull(){
		// VX820Inferface calls this on a new instance, so it re-fetches the singletons and works
		// only through them and the static flags. The host answer is sent only after a chip read
		// with a payment status present; setting isEMVFull first routes the reader's reply to the
		// approval check in didFinishCommand71.
		beanVX600 = BeanVX600.getInstance();
		usbPortService = USBPortService.getInstance();
		
		Utilerias.println("isEMVFull ");
		Utilerias.println("beanVX600.getPaymentMode() " + beanVX600.getPaymentMode());
		Utilerias.println("beanVX600.getPaymentStatus() " + beanVX600.getPaymentStatus());
		
		if(  beanVX600.getPaymentMode().equalsIgnoreCase("chip")  ){
			if(beanVX600.getPaymentStatus() != null){
				Utilerias.println("SE VA MANDAR EL EMVFULL");		
				isEMVFull = true;
				startAnew = true;
				
				usbPortService.sndCommand71( beanVX600.getPaymentStatus(), beanVX600.getTokenB5(), beanVX600.getTokenB6(), beanVX600.getTokenBJ(),
						beanVX600.getEmvDate(), beanVX600.getIccCsn(), beanVX600.getIccAtc(), beanVX600.getIccArpc(), 
						beanVX600.getIccScript(), beanVX600.getAuthorizedAmount(), beanVX600.getAcountBalance() );
				
			}
		}
	}
	
	/*METODO PARA LIBERAR EL DISPLAY*/
	public void clearDisplay(){
		
		Utilerias.println("releaseDisplay ");
		usbPortService = USBPortService.getInstance();
		// Marks the read finished before sending command 50, so didFinishCommand50 ignores the
		// reply instead of asking for a new card while the reader shows the removal message.
		isFinished = true;
		startAnew = true;
		usbPortService.sndCommand50( "FAVOR RETIRAR TARJETA" );

	}
	
}
