package com.fenrino.p200demoen.util;

/**
 * Contenido de la trama de impresion de texto (0x44).
 */
public class Printer {

	/**
	 * Los 4 bytes de formato, en el orden recibido, seguidos del texto en UTF-8.
	 *
	 * @param text         texto a imprimir
	 * @param fontType     tipo de letra
	 * @param fontSize     tamano de letra ('0' normal)
	 * @param lineSpacing  espacio entre lineas
	 * @param alignment    alineacion ('0' izquierda)
	 */
	public static byte[] printfont(String text, byte fontType, byte fontSize,
			byte lineSpacing, byte alignment) {
		byte[] textBytes = UTF8Util.string2BytesUTF8(text);
		byte[] data = new byte[4 + textBytes.length];
		data[0] = fontType;
		data[1] = fontSize;
		data[2] = lineSpacing;
		data[3] = alignment;
		System.arraycopy(textBytes, 0, data, 4, textBytes.length);
		return data;
	}
}
