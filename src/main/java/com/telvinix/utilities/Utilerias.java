/*
 * Helpers for tag extraction and replacement in text, decimal rounding, a simple alert dialog and
 * an API-level check. The tag helpers find the first opening and closing tag by plain text search,
 * with no parsing. When that search throws, they fall back to an empty string or the unchanged
 * input.
 */
package com.telvinix.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

public class Utilerias {
	
	public String getDataXML (String Tag, String XML ){
		String taginicio = "";
		String tagfin = "";
		String xml = "";
		try{
			taginicio = "<" + Tag + ">";
			tagfin = "</" + Tag + ">";
			// E.g. getDataXML("a", "<r><a>ooo</a></r>") takes "ooo" between the tags and the
			// replacements below turn it into "ó"; a missing closing tag makes the end index -1,
			// and the catch returns "".
			xml = XML.substring(XML.indexOf(taginicio) + taginicio.length(), XML.indexOf(tagfin) );
			
			xml = xml.replace("aaa", "á"); 
			xml = xml.replace("eee", "é"); 
			xml = xml.replace("iii", "í"); 
			xml = xml.replace("ooo", "ó"); 
			xml = xml.replace("uuu", "ú");
			
		}catch(Exception ex){
			xml = "";
		}
		return xml;
	}
	
	public String setDataXML (String Tag, String XML, String oldValue, String newValue){
		String taginicio = "";
		String tagfin = "";
		String xml = "";
		try{
			taginicio = "<" + Tag + ">";
			tagfin = "</" + Tag + ">";
			xml = XML.substring(XML.indexOf(taginicio) + taginicio.length(), XML.indexOf(tagfin) );
			
			xml = xml.replace("aaa", "á"); 
			xml = xml.replace("eee", "é"); 
			xml = xml.replace("iii", "í"); 
			xml = xml.replace("ooo", "ó"); 
			xml = xml.replace("uuu", "ú");
			xml = xml.replace(oldValue, newValue);
			// Rebuilds the whole text from the prefix up to the opening tag, the edited inner
			// value, and everything from the closing tag on; the inner value keeps the accent
			// replacements as well as the requested one.
			xml = XML.substring(0, XML.indexOf(taginicio) + taginicio.length()) + xml + XML.substring(XML.indexOf(tagfin));
		}catch(Exception ex){
			xml = XML;
		}
		return xml;
	}

	public static double Redondear ( double numero, int digitos) {
		int cifras = (int) Math.pow ( 10 , digitos );
		// Math.rint sends ties to the even neighbour: 0.125 at 2 digits scales to 12.5, becomes
		// 12, and returns 0.12; digitos must stay 0 to 9 so that 10^digitos fits in an int.
		return Math.rint( numero * cifras ) / cifras;
	}
	
	public void  MessageBox(String titulo, String mensaje, String msj_boton, Activity activity){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

		alertDialog.setTitle(titulo);
		alertDialog.setMessage(mensaje);
		alertDialog.setPositiveButton(msj_boton, null);
		alertDialog.show();
	}

	public static boolean isAndroid6orUp(){
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)return false;
		return true;
	}
	
	public static void print(String cadena){
	}
	
	public static void println(String cadena){
	}
	
}
