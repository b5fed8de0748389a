/*
 * A facade for device and payment requests. Each public method forwards its arguments to one
 * MitControllerHelper, which is built once in the constructor around the listener and kept for the
 * controller's lifetime. No method returns a value. The listener is handed to the helper, and
 * MitControllerListener declares the callbacks that carry results, such as getTransaction with a
 * list or onReturnCardNumber. Setters such as setDevice, setURL, setMonthsToPay, setTimeout and
 * setRewards only forward to the helper. Any order the helper needs between them and the request
 * methods must therefore be kept by callers.
 */
package com.telvinix.controller;

import android.graphics.drawable.Drawable;

import com.telvinix.beans.BeanGasolineProduct;
import com.telvinix.beans.BeanValeras;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class MitController {

	/**
	 * Controlador de lo peticones a los dispositivos
	 *
	 */
	
	//Declaracion de objeto que será el ayudante para ejecutar cada una de las 
	//peticiones
	private MitControllerHelper helper;

	/**
	 * Constructor de la clase
	 * @param myControllerListener myListener -> Instancia del activity que contendra
	 * 											 el evento.
	 */
	public MitController(MitControllerListener myControllerListener) {
		// One helper is created per controller and every other method goes through it, so the
		// listener can only be changed by building a new controller.
		helper = new MitControllerHelper(myControllerListener);
	}
	/**
	 * Takes one of the PaymentDevice constants, such as BB_P200 or QPOS_BT, and stores nothing
	 * itself.
	 */
	public void setDevice(PaymentDevice device) {
		helper.setDevice(device);
		
	}
	public void setMonthsToPay(String plazomci) {
		helper.setMonthsToPay(plazomci);
		
	}	
	public void deviceConnect() {
		helper.deviceConnect();
	}
	/**
	 * Declared void, so whatever the helper determines does not come back from this call.
	 */
	public void isDeviceConnected() {
		helper.isDeviceConnected();
	}
	public void printVoucher(String voucher){
		helper.printVoucher(voucher);
	}
	public void printImage(Drawable Image){
		helper.printImage(Image);
	}
	public void deviceDissconect(){
		helper.deviceDisconnect();
	}
	public void setURL(String URL){
		helper.setURL(URL);
	}	
	public void getDeviceInfo(){
		helper.getDeviceInfo();
	}
	/**
	 * Base EMV direct sale with twelve string arguments. The overload further down adds ticket,
	 * departDate, returnDate and originCompany after cvv. Both forward their arguments in the
	 * order received.
	 */
	public void sndEmvDirectSellWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency, String cvv) {
		helper.sndEmvDirectSellWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency, cvv);
	}
	/**
	 * Same twelve arguments as the EMV sale, forwarded to the helper's Msr method instead.
	 */
	public void sndMsrDirectSellWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency, String cvv) {
		helper.sndMsrDirectSellWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency, cvv);
	}
	
	public void sndEmvDirectSellWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency, String cvv, String ticket, String departDate, String returnDate, String originCompany) {
		helper.sndEmvDirectSellWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency, cvv, ticket, departDate, returnDate, originCompany);
	}
	public void sndMsrDirectSellWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency, String cvv, String ticket, String departDate, String returnDate, String originCompany) {
		helper.sndMsrDirectSellWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency, cvv, ticket, departDate, returnDate, originCompany);
	}	
	
	
	
	/**
	 * Both the Msr and the Emv check-in methods forward to the same helper method,
	 * sndCheckInWithAmount, with room placed before cvv.
	 */
	public void sndMsrCheckInWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency, String room, String cvv) {
		helper.sndCheckInWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency, room, cvv);
	}
	public void sndEmvCheckInWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency,String room, String cvv) {
		helper.sndCheckInWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency,room, cvv);
	}
	/**
	 * Arguments pass through as waiter, turn, table, tip, cvv. Amount and tip stay strings and are
	 * not parsed here.
	 */
	public void sndEmvConsumptionWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency,String waiter, String turn, String table,String tip, String cvv) {
		helper.sndEmvConsumptionWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency,waiter,turn,table, tip, cvv);
	}
	/**
	 * Forwards to the helper's sndEmvConsumptionWithAmount, the same call the EMV variant uses.
	 */
	public void sndMsrConsumptionWithAmount(String amount, String company,
			String branch, String user, String password, String usrTrx,
			String merchant, String refPay, String operationType, String country, String currency, String waiter, String turn, String table,String tip, String cvv) {
		helper.sndEmvConsumptionWithAmount(amount, company, branch, user, password, usrTrx, merchant, refPay, operationType, country, currency,waiter,turn,table, tip, cvv);
	
	} 
	/**
	 * Declares TimeoutException, so callers must catch or declare it. The same holds for every
	 * forwarder below that declares it.
	 */
	public void sndEmailWithAddress(String mailCliente, String mailComercio, String folio,
			String user, String password, String company, String branch, String country) throws TimeoutException{
		helper.sndEmailWithAddress(mailCliente, mailComercio, folio, user, password, company, branch, country);
	}
	public void sndEmailTae(String address, String copyAddress, String folio,
			String user, String password, String company, String branch, String idCategory, String idProvider, String idTae) throws TimeoutException{
		helper.sndEmailTae(address, copyAddress, folio, user, password, company, branch, idCategory, idProvider, idTae);
	}	
	/**
	 * The listener has a same-named getTransaction callback that receives a list of
	 * BeanResponseSell.
	 */
	public void getTransaction(String user, String password){
		helper.getTransaction(user, password);
	}
	public void sndPay(String merchant){
		helper.sndPay(merchant);
	}
	/**
	 * Identifies the operation by folio rather than by merchant and reference, unlike the sale
	 * methods.
	 */
	public void sndCheckOutWithAmount(String amount,String company, String branch,String user,
			String password, String usrTrx,String folio, String country){
		helper.sndCheckOutWithAmount(amount, company, branch, user, password, usrTrx, folio, country);
	}
	public void cancelWalkerReader() {
		helper.cancelWalkerReader();
	}
	public void cancelWalkerTransaction() {
		helper.cancelWalkerTransaction();
	}
	public void sndReprintVoucherWithUser(String user, String password, String company, String branch, String folio, String country) throws TimeoutException{
		helper.sndReprintVoucherWithUser(user, password,company, branch, folio,country);
	}
	public void responseOnPlugged(String msg) {
		helper.responseOnPlugged(msg);
	}
	public void uploadSignWithImage(String image, String folio)	throws TimeoutException {
		helper.uploadSignWithImage(image, folio);
	}	
	/**
	 * The order here (folio, auth, amount, then branch and country) differs from the sale methods
	 * and is forwarded exactly as given.
	 */
	public void sndCancelTransacctionWithUser(String user,String password, String company, String folio, String auth, String amount, String branch, String country){
		helper.sndCancelTransacctionWithUser(user,password,company,folio,auth,amount,branch,country);
	}
	public void sndReauthorizationWithAmount(String amount, String company, String branch, String user, String password,
			String usrTrx, String folio, String country) {
		helper.sndReauthorizationWithAmount(amount, company, branch, user, password, usrTrx, folio, country);
}
	
	public void sndElectronicBill(String company, String branch, String amount, String ticket, String user,String folio,
									String ccNumber, String billType, String concept, String mail) throws TimeoutException{
		helper.sndElectronicBill(company, branch, amount, ticket, user,folio,ccNumber,billType,concept,mail);
	}	
	public void sndSMS(String cellPhoneNumber, String carrier, String folio, String user,
			String pwd, String company, String branch) throws TimeoutException{
		helper.sndSMS(cellPhoneNumber, carrier, folio, user, pwd, company, branch);
	}
	public void validatePNR(String pnr) throws TimeoutException{
		helper.validatePNR(pnr);
	}
	/**
	 * Pairs with setEmvApplication: a list of application names comes in here, and
	 * setEmvApplication later passes the chosen position as an Integer.
	 */
	public void onReturnEmvApplication(ArrayList<String> emvApplication){
		helper.onReturnEmvApplication(emvApplication);
	}
	public void setEmvApplication(Integer applicationIndex) {
		helper.setEmvApplication(applicationIndex);
	}
	public void checkTransactionWithUser(String user, String password,
			String company, String date, String branch, String reference) throws TimeoutException {
		helper.checkTransactionWithUser(user, password, company, date, branch, reference);
		
	}
	public void stopService(){
		helper.stopService();
	}
	public void setRewards(boolean rewarded, String action) {
		helper.setRewards(rewarded,action);
		
	}
	public void sndReprintSantanderRewardsVoucherWithUser(String user,
			String password, String company, String branch, String folio, String country) throws TimeoutException {
		helper.sndReprintSantanderRewardsVoucherWithUser(user,  password,  company,  branch,  folio,  country);
		
	}
	public void sndRewardsReportWithUserCompany(String user, String company) throws TimeoutException {
		helper.sndRewardsReportWithUserCompany(user, company);
		
	}
	public void onReturnEmvCardNumber(String cardNumber) {
		helper.onReturnEmvCardNumber(cardNumber);
		
	}
	/**
	 * Pairs with onReturnEmvCardNumber, which hands the read number back to the helper.
	 */
	public void getEmvCardNumber() {
		helper.getEmvCardNumber();
	}
	public void setPD(String action) {
		helper.setPD(action);		
	}
	public void sndFindReferencePD(String user, String reference) throws TimeoutException {
		helper.sndFindReferencePD(user, reference);		
	}
	public void setReset(boolean reset) {
		helper.setReset(reset);
		
	}
	public void setRedirect(String mPuntos) {
		helper.setRedirect(mPuntos);
		
	}
	public void setPaymentMode(String mNone) {
		helper.setPaymentMode(mNone);
		
	}
	/**
	 * Overload of deviceConnect that passes a MAC string to the helper; the no-argument form
	 * passes none.
	 */
	public void deviceConnect(String MAC) {
		helper.deviceConnect(MAC);
		
	}
	/**
	 * Forwards one action together with a single BeanGasolineProduct; the Sodexo report method
	 * only takes user and password.
	 */
	public void setSodexo(String action, BeanGasolineProduct product1) {
		helper.setSodexo(action, product1);
		
	}
	public void sndSodexoReport(String user, String pass) throws TimeoutException {
		helper.sndSodexoReport(user, pass);
	}
	
	public void setValera(BeanValeras valera) {
		helper.setValera(valera);
	}
	public void sndCorteRewards(String user, String password, String company,
			String branch, String reportType) throws TimeoutException {
		helper.sndCorteRewards(user, password, company, branch, reportType);
		
	}
	public void setTimeout(int sec) {
		helper.setTimeout(sec);
		
	}
	/**
	 * The public name differs from the helper's: this calls startAnotherProcess.
	 */
	public void startReadingAgain() {
		helper.startAnotherProcess();
	}
	public void getMotoMerchants(String user, String bin) {
		helper.getMotoMerchants(user, bin);
	}
	
	/**
	 * Card number, expiry month and year, holder name and cvv arrive as arguments, with plazomci
	 * last; setMonthsToPay takes a value of the same name.
	 */
	public void sndMotoSellWithAmount(String amount, String company, String branch, String user, String password, String usrTrx, String merchant, String reference, String card, String expMonth, String expYear, String cardHolder, String cvv, String currency, String plazomci) {
		helper.sndMotoSellWithAmount(amount, company, branch, user, password, usrTrx, merchant, reference, card, expMonth, expYear, cardHolder, cvv, currency, plazomci);
	}
	/**
	 * Credentials plus an authorization string, forwarded in the same order.
	 */
	public void consultaWebOnline(String user, String password, String company, String branch, String autorizacion){
		helper.consultaWebOnline(user,password, company, branch, autorizacion);
	}
}
