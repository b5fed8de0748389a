package com.fenreren.protocolomit.utilities;

import com.fenreren.protocolomit.Globals.MITCommunicationProtocolGlobals;

public class MITCommunicationProtocolUtilities {
	
	/**
	 * Se encarga de producir el Longitudinal Redundancy Check de una cadena
	 * @param cadena Cadena de caracteres para calcular
	 * @return LRC Byte de verificación. 
	 */
	public static int calculaLRC(String cadena) {
		int resultado = 0; //Inicializamos el valor del LRC
		for (int i = 0; i < cadena.length(); i++) {
			String caracter1 = cadena.substring(i, i+1); //Obtenemos caracter a caracter
			char[] caracter2 = convert(caracter1);
			int numero = caracter2[0];
			resultado = resultado ^ numero; //Se aplica un XOR con cada valor 
		}
		return resultado;
	}
	
	/**
	 * Vectorizacion de una cadena en caracteres
	 * @param palabra String de la cadena a vectorizar
	 * @return Vector con caracteres
	 */
	public static char[] convert(String palabra) {
		char[] arrayLetras = new char[palabra.length()];
		for (int i = 0; i < palabra.length(); i++) {
			arrayLetras[i] = palabra.charAt(i);
		}
		return arrayLetras;
	}
	
	/**
	 * Se encarga de convertir el valor del tamano de la cadena a String para su posterior empaquetado
	 * @param string Cadena
	 * @return String del valor
	 */
	public static String lengthToString(String string) {
		if (string.length() < 10) return "00" + string.length();
		else if (string.length() < 100) return "0" + string.length();
		else return string.length() + "";
	}
	
	/**
	 * Generacion de la trama de acuerdo al protocolo MIT 
	 * @param commandCode Codigo del comando al cual se va a ejecutar
	 * @param parameters Parametros del comando
	 * @return Comando generado listo para su envío
	 */
	public static String generateCommand(String commandCode, String... parameters) {
		String result = "C" + commandCode; 
		for (int i = 0; i < parameters.length; i++) {
			result += (MITCommunicationProtocolGlobals.PARAMETERS)[i] + parameters[i];
		}
		//STX + longitud + trama + ETX
		result = MITCommunicationProtocolGlobals.STX + lengthToString(result) + result + MITCommunicationProtocolGlobals.ETX;
		char LRC = (char)calculaLRC(result);
		result += LRC;
		return result;
	}
}
