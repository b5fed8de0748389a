package com.fenrino.p200demoen.pockdata;

/**
 * Tramas del lector P200.
 *
 * Una trama es: C0 | tipo | 01 | longitud del contenido en 4 digitos ASCII decimales | contenido |
 * 2 bytes de verificacion (CC CC) | C1. Es la forma de las tramas fijas de BlueToothService.
 */
public class PocketPos {

	private static final byte FRAME_START = (byte) 0xC0;
	private static final byte FRAME_END = (byte) 0xC1;
	private static final byte FRAME_VERSION = 0x01;
	private static final byte FRAME_CHECK = (byte) 0xCC;
	/** inicio, tipo, version y 4 digitos de longitud */
	private static final int HEADER_LENGTH = 7;
	/** 2 bytes de verificacion y fin */
	private static final int TRAILER_LENGTH = 3;

	/**
	 * Arma la trama de tipo type con len bytes de data a partir de off.
	 */
	public static byte[] FramePack(byte type, byte[] data, int off, int len) {
		byte[] frame = new byte[HEADER_LENGTH + len + TRAILER_LENGTH];
		frame[0] = FRAME_START;
		frame[1] = type;
		frame[2] = FRAME_VERSION;
		int length = len;
		for (int i = 6; i >= 3; i--) {
			frame[i] = (byte) ('0' + length % 10);
			length = length / 10;
		}
		System.arraycopy(data, off, frame, HEADER_LENGTH, len);
		frame[frame.length - 3] = FRAME_CHECK;
		frame[frame.length - 2] = FRAME_CHECK;
		frame[frame.length - 1] = FRAME_END;
		return frame;
	}

	/**
	 * Desarma la trama que ocupa len bytes de frame a partir de off.
	 *
	 * @return el tipo seguido del contenido, o null si la trama no es valida (muy corta, sin C0 al
	 *         inicio o C1 al final, o con una longitud que no son 4 digitos). El valor de la
	 *         longitud no se compara con el contenido.
	 */
	public static byte[] FrameUnpack(byte[] frame, int off, int len) {
		if (frame == null || off < 0 || len < HEADER_LENGTH + TRAILER_LENGTH
				|| len > frame.length - off) {
			return null;
		}
		if (frame[off] != FRAME_START || frame[off + len - 1] != FRAME_END) {
			return null;
		}
		for (int i = 3; i < HEADER_LENGTH; i++) {
			if (frame[off + i] < '0' || frame[off + i] > '9') {
				return null;
			}
		}
		int contentLength = len - HEADER_LENGTH - TRAILER_LENGTH;
		byte[] result = new byte[1 + contentLength];
		result[0] = frame[off + 1];
		System.arraycopy(frame, off + HEADER_LENGTH, result, 1, contentLength);
		return result;
	}

	/**
	 * Contenido de la trama de pantalla (0x4F): la ventana 4, los segundos que se muestra el texto
	 * (0: siempre, 255 como maximo) y el texto.
	 */
	public static byte[] convertDisplayData(String text, int seconds) {
		byte[] textBytes = text.getBytes();
		byte[] data = new byte[2 + textBytes.length];
		data[0] = 4;
		data[1] = (byte) Math.min(Math.max(seconds, 0), 255);
		System.arraycopy(textBytes, 0, data, 2, textBytes.length);
		return data;
	}
}
