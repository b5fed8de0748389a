package com.alnolix.reader;

import android.content.Context;
import android.content.Intent;

import com.telvinix.utilities.Utilerias;

/**
 * Clase para conversar con el servicio de la IPP320
 */
public class IPP320Inferface {
	private Context activity;

	/**
	 * Intenta incializar el Reader Ingenico
	 */
	public void initIP320(Context context, String amount, boolean isSellProcess) {
		activity = context;
		IPP320Service.amount = amount;
		IPP320Service.context = context;
		IPP320Service.isSellProcess = isSellProcess;
		Utilerias.println("Se inicializa IPP320 service");
		activity.startService(new Intent(activity, IPP320Service.class));

	}

	/**
	 * Para el servicio del Ingenico
	 */
	public void cancelIP320() {
		Utilerias.println("Se detiene IPP320 service");
		activity.stopService(new Intent(activity, IPP320Service.class));
	}

	/**
	 * Inicia el proceso EMV completo
	 */
	public void initEmvFull() {
		IPP320Service i320 = new IPP320Service();
		i320.emvFull();
	}
	
	/**
	 * Limpia el display
	 */
	public void clearDisplay() {
		IPP320Service i320 = new IPP320Service();
		i320.clearDisplay();
	}
	

}
