package com.fenrino.p200demoen.util;

import java.nio.ByteBuffer;

/**
 * Archivo BMP monocromo (1 bit por punto) de una imagen ARGB_8888.
 */
public class BmpFile {

	private static final int FILE_HEADER_LENGTH = 14;
	private static final int INFO_HEADER_LENGTH = 40;
	private static final int PALETTE_LENGTH = 8;

	private final int width;
	private final int height;

	public BmpFile(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @param pixels los puntos como los deja Bitmap.copyPixelsToBuffer: 4 bytes R, G, B, A
	 *               por punto, fila por fila desde arriba
	 * @return el archivo BMP: filas de abajo hacia arriba, cada una rellena a 4 bytes; bit 0 es
	 *         negro y bit 1 blanco (paleta); un punto transparente es blanco
	 */
	public byte[] getBmpFile(ByteBuffer pixels) {
		int rowLength = ((width + 31) / 32) * 4;
		int imageLength = rowLength * height;
		int offset = FILE_HEADER_LENGTH + INFO_HEADER_LENGTH + PALETTE_LENGTH;
		byte[] file = new byte[offset + imageLength];

		file[0] = 'B';
		file[1] = 'M';
		putInt(file, 2, file.length);
		putInt(file, 10, offset);
		putInt(file, 14, INFO_HEADER_LENGTH);
		putInt(file, 18, width);
		putInt(file, 22, height);
		file[26] = 1; // planos
		file[28] = 1; // bits por punto
		putInt(file, 34, imageLength);
		putInt(file, 46, 2); // colores de la paleta
		// paleta: 0 negro, 1 blanco
		file[58] = (byte) 0xFF;
		file[59] = (byte) 0xFF;
		file[60] = (byte) 0xFF;

		for (int y = 0; y < height; y++) {
			int row = offset + (height - 1 - y) * rowLength;
			for (int x = 0; x < width; x++) {
				int index = (y * width + x) * 4;
				int red = pixels.get(index) & 0xFF;
				int green = pixels.get(index + 1) & 0xFF;
				int blue = pixels.get(index + 2) & 0xFF;
				int alpha = pixels.get(index + 3) & 0xFF;
				boolean black = alpha >= 128
						&& (red * 299 + green * 587 + blue * 114) / 1000 < 128;
				if (!black) {
					file[row + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return file;
	}

	private static void putInt(byte[] buffer, int index, int value) {
		buffer[index] = (byte) value;
		buffer[index + 1] = (byte) (value >> 8);
		buffer[index + 2] = (byte) (value >> 16);
		buffer[index + 3] = (byte) (value >> 24);
	}
}
