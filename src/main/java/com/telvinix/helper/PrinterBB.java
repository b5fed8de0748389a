/*
 * Prints a line of text on the Bluetooth terminal's printer: Printer.printfont formats the text,
 * PocketPos.FramePack frames it with command byte 68, and the frame goes out over the Bluetooth
 * socket.
 */
package com.telvinix.helper;

import android.content.Context;

import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.fenrino.p200demoen.global.Global;
import com.fenrino.p200demoen.pockdata.PocketPos;
import com.fenrino.p200demoen.util.Printer;

public class PrinterBB {

	private Context context;

	public PrinterBB(Context context) {
		this.context = context;
	}

	public void printText(String value) {

		// Global.chooseState becomes 20 before the checks, so it changes even when null or empty
		// text sends nothing.
		Global.chooseState = 20;

		if (value != null) {
			if (value.length() > 0) {
				byte[] btValue = Printer.printfont(value, (byte) 0x00,
						(byte) 0x30, (byte) 0x00, (byte) 0x30);
				byte[] senddata = PocketPos.FramePack((byte) 68,
						btValue, 0, btValue.length);
				BlueToothService.sendSocketMsg(senddata);
			}
		}
	}
}
