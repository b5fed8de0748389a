/*
 * Shared constant values: two integer keys for kinds of error, user-facing Spanish messages for
 * connection, terminal, battery and declined-card failures, and a set of fixed codes. As interface
 * fields they are all implicitly public, static and final.
 */
package com.telvinix.properties;

public interface Constants {
	public static final int  					error_process_key							= 1;
	public static final int 					error_operation_key							= 2;
	
	public static final String                  error_conexion                              = "Error de Conexión. Favor de verificar su conexión a Internet";
	public static final String                  error_terminal                              = "Transacción Declinada por la Terminal";

	public static final String                  error_battery                               = "No se puede procesar su transacción nivel de bateria bajo";
	public static final String                  error_cardDeclined                          = "Tarjeta Declinada";

	/**
	 * Each code is a String, even those made only of digits, so any match against them is a string
	 * comparison and a padded form such as "02" would not equal "2".
	 */
	public static final String                  device										= "2";
	public static final String 					country 									= "MEX";
	public static final String 					crypto 										= "2";
	public static final String 					tp_operacion 								= "32";
	public static final String 					chip 										= "1";
	public static final String 					chip_name_enc 								= "1";
	public static final String 					version 									= "1.00";
	public static final String 					printer 									= "0";
	public static final String 					display										= "1";
	public static final String 					is_mobile 									= "0";
	public static final String 					version_API									= "0";
	public static final String 					emv 										= "3";
	public static final String 					codigoMoneda								= "484";

	/**
	 * These two messages tell apart a service that does not answer from a device with no internet
	 * connection.
	 */
	public static final String                  serverConnectionError  						= "Servicio temporalmente no disponible.";
	public static final String                  internetConnectionError  					= "No cuenta con una conexión a internet, por favor inténtelo más tarde.";
	public static final int 					timeoutConnection							= 100000;
	
}
