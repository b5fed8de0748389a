/*
 * Decides whether the payment service is reachable. First some device network must report
 * CONNECTED, then a STATUS post to the service path must answer OK. The static LectorServicio is
 * only built by the constructor, so redDisponible creates an instance before probing. If
 * isServiceAvailable runs before any construction, the null reader throws inside the try and the
 * result is false.
 */
package com.telvinix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvinix.controller.MitControllerHelper;
import com.telvinix.mpgs.LectorServicio;
import com.telvinix.utilities.Utilerias;

public class ConecctionRed {
	
	private static LectorServicio objLectorServicio;
	private static String nURL						  = "/mpgsWeb/paymentRequestMAction.action";
	private MitControllerHelper mit                 = new MitControllerHelper();
	public ConecctionRed(){
		objLectorServicio = new LectorServicio( mit.getURL() );
	}
	static boolean ok;		
	static MitControllerHelper mitHelper;
	
	/*****************************************************************************
	 * Valida si existe una conexion a Internet o la red wifi esta siendo usada
	 *****************************************************************************/
	
	public static boolean redDisponible(Context context){
		// Rebuilds the shared reader with the helper's current URL, which isServiceAvailable then
		// reads.
		new ConecctionRed();
		mitHelper 						= new MitControllerHelper();		
		boolean stateConnection     	= false;
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo[] netInfo = connectMgr.getAllNetworkInfo();
			if (netInfo != null) {
				for (NetworkInfo net : netInfo) {
					// One connected network among all those reported is enough to go on to the
					// service probe.
					if (net.getState() == NetworkInfo.State.CONNECTED) {
						stateConnection = true;
					}
				}
			}
		}
		if ( stateConnection ){
			try{
				stateConnection = isServiceAvailable();
			}catch (Exception e) {
				stateConnection = false;
			}
		}
		Utilerias.println("status connection " + stateConnection );
		return stateConnection;
	}
	
	public static boolean isServiceAvailable() {
		boolean booOk 										= false;
		String strXml   									= "xml=STATUS";
		String strResponseService 							= "";
		
		try{
			
			// Sends the body "xml=STATUS" with a 6-second limit; a timeout throws and yields
			// false, and error strings returned by LeePost simply fail the OK comparison.
			strResponseService   		= objLectorServicio.LeePost( nURL, strXml, 6);
			Utilerias.println( "isServiceAvailable " + strResponseService );
			
			booOk 				    	= strResponseService.equalsIgnoreCase( "OK" ) ? true : false;
			
		}catch( Exception ex ){
			booOk = false; 
		}
		return booOk;
	}
}
