package com.telvinix.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utilities{

	public HashMap<String, String> findData(String cadena, ArrayList<String[]> tagsList ){
		HashMap<String, String> tagsValues = new HashMap<String, String>();
		cadena = cadena.toUpperCase();
		for( int i=0; i< tagsList.size(); i++ ){					// Recorre los tags a buscar.

			int v = 2;											// Los dos caracteres que representan la longitud de 1 byte.
			String valortag = "";								// Contendra el valor del tag.
			int tamHex = 0;										// El tamaño en Hex del tag.
			boolean ifHex=false;
			String[] tags = tagsList.get( i );
			String tag = tags [ 0 ];
			if(tags [ 1 ].equalsIgnoreCase("H")){
				ifHex=true;
			}else{
				ifHex=false;
			}

			if ( i == 0 || i == 1 ){							// Los dos primeros tags se buscan en toda la trama
				int inicia = cadena.indexOf(tag,0);
				if(inicia>0){
					cadena=cadena.substring(inicia, cadena.length());
				}
			}
			if ( cadena.startsWith( tag ) ) {
				cadena=cadena.substring(tag.length(), cadena.length());
				if ( !tag.equalsIgnoreCase ( "C2" ) ) {			// El tag C2 necesita un tratamiento exclusivo.

					tamHex=3;
					tamHex=Integer.parseInt( cadena.substring(0,tamHex-1), 16 )*2;
					cadena=cadena.substring( v, cadena.length() );
					valortag=cadena.substring( 0, tamHex);

				} else {										// El tag C2 no trae la longitud de la respuesta: se omite
																// la longitud y se toma todo el string para asignarselo a este tag.
					tamHex =0;
					v = 6;										// para C2 es 6.
					cadena=cadena.substring( v, cadena.length() );
					valortag=cadena.substring( 0, cadena.length());

				}
				cadena=cadena.substring( tamHex, cadena.length() );
				if(ifHex){
					tagsValues.put(tag, hexToString(valortag));
				}else{
					tagsValues.put(tag, valortag);
				}
			}
		}

		for (Iterator iter = tagsValues.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
		}
		return tagsValues;
	}

	public String hexToString(String hex){
		StringBuilder output = new StringBuilder();

		for (int i = 0; i < hex.length(); i+=2) {
			String str = hex.substring(i, i+2);
			output.append((char) Integer.parseInt(str, 16));
		}
		return output.toString();
	}
}
