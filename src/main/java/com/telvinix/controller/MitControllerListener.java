/*
 * Callback contract that a caller of MitController implements and passes to the controller's
 * constructor, which hands it to its helper. The callbacks cover text prompts, card and reader
 * data, sale results, merchant lists and reports. Several results arrive in the same call as a
 * MitError. onRequestTextInfo and setResult each have two overloads, so implementers must provide
 * both forms.
 */
package com.telvinix.controller;

import com.fenreren.creditCardValidator.MITCardInformation;
import com.fenreren.error.MitError;
import com.telvinix.beans.BeanMerchant;
import com.telvinix.beans.BeanPDPaymentInfo;
import com.telvinix.beans.BeanPDReferecenInfo;
import com.telvinix.beans.BeanResponseSell;
import com.telvinix.beans.BeanRewardTransaction;
import com.telvinix.beans.BeanRewardsReport;
import com.telvinix.beans.BeanSodexoResponse;
import com.telvinix.beans.DccOption;
import com.telvinix.beans.MITPnrInformation;

import java.util.ArrayList;

public interface MitControllerListener {

	/**
	 * Eventos disponibles que regresan informacion a las peticiones
	 * de cada dispositivo
	 *
	 */
	
    public void onRequestTextInfo(final String text);
    /**
     * Adds the source of the text to the one-argument form.
     */
    public void onRequestTextInfo(String textSource, final String text);
	public void isFinishedCardReader(MITCardInformation cardInformation);
    public void getWalkerBatteryLevel(String batteryLevel);
    public void onReturnWalkerUid(final String walkerUid);
	public void setResult(BeanResponseSell response, String text);
	public void didFinishTransactionWithMerchant(ArrayList<BeanMerchant> merchants);
	/**
	 * Receives three separate merchant lists plus the card number in a single call.
	 */
	public void didFinishTransactionWithMerchantPDC(ArrayList<BeanMerchant> merchantsPD, ArrayList<BeanMerchant> merchantPDABC, ArrayList<BeanMerchant> merchantsOtros, String cardNumber);
	
	/**
	 * Evento que regresa un error
	 * @param error -> Objeto que contiene la informacion del error
	 */
	public void setMitError(MitError error);
	public void onDeviceUnplugged(final String action);
	public void setResult(String result);
	public void getTransaction(ArrayList<BeanResponseSell> beanTransaction);
	/**
	 * Two DCC options arrive together, one named for USD and euro and one for pesos.
	 */
	public void didFinishTransactionWithDccOption(DccOption DccInUsdAndEuro, DccOption DccInPesos);
	/**
	 * The message and the MitError come in the same call, so implementers read the error alongside
	 * the result.
	 */
	public void didFinishSendElectronicBill(String message, MitError error);
	public void didFinishSendSMS(MitError error);
	public void onReturnPnrInformation(MITPnrInformation IPnrInformation, MitError error);
	public void onReturnEmvApplication(ArrayList<String> applications); 
	public void onReturnLastTransaction(BeanResponseSell beanResponseSell, MitError error);
	public void didFinishRewardTransaction(BeanRewardTransaction beanRewardTransaction, String message);
	public void didFinishRewardsReport(BeanRewardsReport beanRewardsReport);
	public void onReturnCardNumber(String cardNumber);
	public void onReturnPDInformation(ArrayList<BeanPDReferecenInfo> pdReferences, BeanPDPaymentInfo pdPaymentInfo, MitError mitError);
	public void didFinishSodexoTransaction(BeanSodexoResponse sodexo,String message);
}
