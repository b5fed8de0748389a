/*
 * Drives a printer through commands of type 0x50/0xC0, each followed by a wait for one reply
 * before the next is sent. printText wraps text to 32 GBK bytes per line with splitToLines.
 * printLines then sends a start command, an optional line-spacing command, one 0x1D-prefixed
 * command per line and two closing commands, and returns NO_PAPER as soon as a reply's second byte
 * is 0x10. printBitmap sends a fixed run of text commands, raster data and closing commands
 * without checking replies. The private power helpers write to a file under /sys/power chosen by
 * powerTarget, and they can power the device through VPosUartK7.
 */
package com.gardazo.xpos;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

public class PrinterHelper {
	private static PrinterHelper instance;
	/**
	 * Read by close: when true, the whole device is also powered off after the printer power is
	 * disabled.
	 */
	private boolean powerOffPos = true;

	/**
	 * printLines returns only NO_PAPER or SUCCESS.
	 */
	public static final int NO_PAPER = -1;
	public static final int TOO_HOT = -2;
	public static final int SUCCESS = 0;

	/**
	 * Chooses the power file: 0 and 1 pick /sys/power/vbat_acc, while 2 and any other value pick
	 * /sys/power/printer, so the default 3 uses the printer file.
	 */
	private static int powerTarget = 3;

	public int printText(PosDevice posDevice, String text, Integer space) {
		return printLines(posDevice, splitToLines(text), space);
	}

	/**
	 * Any reply whose second byte is 0x10 ends the job at once with NO_PAPER, and later commands
	 * are not sent. A null reply passes the check, so a device that gives no reply still leads to
	 * SUCCESS.
	 */
	private int printLines(PosDevice posDevice, String text, Integer space) {
		PosCommand posCommand;
		PosResponse response;
		// Text from splitToLines ends with a newline, and String.split drops trailing empty
		// strings, so no empty command is sent for it; empty text gives no line commands, only the
		// framing ones.
		String[] lines = text.split("\\n");
		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B53"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		if (response != null && response.getByte(1) == 0x10) {
			return NO_PAPER;
		}
		if (space != null) {
			String s = "";
			// Spacing is sent as two hex digits, zero-padded below 16, e.g. 8 gives 08 and 32
			// gives 20, so the value is expected to fit in one byte.
			if (space < 16) {
				s = "0" + Integer.toHexString(space);
			} else {
				s = Integer.toHexString(space);
			}

			posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B1B33" + s));
			posDevice.send(posCommand);
			response = posDevice.receive(15);
			if (response != null && response.getByte(1) == 0x10) {
				return NO_PAPER;
			}
		}

		for (String line : lines) {
			byte[] b = null;
			try {
				// GBK is the encoding splitToLines2 measures with, so each command carries at most
				// 32 text bytes after the 0x1D prefix; a blank line sends just the prefix.
				byte[] bs = line.getBytes("gbk");

				b = new byte[bs.length + 1];
				b[0] = 0x1D;
				System.arraycopy(bs, 0, b, 1, bs.length);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Rethrown unchecked, so a platform without GBK stops the print partway rather
				// than returning a code.
				throw new RuntimeException(e);
			}

			posCommand = new PosCommand(0x50, 0xC0, 10, b);
			posDevice.send(posCommand);
			response = posDevice.receive(15);
			if (response != null && response.getByte(1) == 0x10) {
				return NO_PAPER;
			}
		}
		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B1B6410"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		if (response != null && response.getByte(1) == 0x10) {
			return NO_PAPER;
		}
		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B54"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		if (response != null && response.getByte(1) == 0x10) {
			return NO_PAPER;
		}
		return SUCCESS;
	}

	public void printBitmap(PosDevice posDevice, byte[] bitmapData) {
		printPicture(posDevice, bitmapData);
	}

	/**
	 * Replies are received but never checked, so paper-out is not reported and every command is
	 * sent. The 0x1D-prefixed commands carry fixed pre-encoded bytes and sit between other fixed
	 * commands; the image itself goes out through sendRasterRows.
	 */
	private void printPicture(PosDevice posDevice, byte[] bitmapData) {
		PosCommand posCommand;
		PosResponse response;
		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B53"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B1B4D01"));// Dot matrix
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		PosLog.logDebug("打印机16点阵：：1B1B4D01");

		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1B6100"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BFAACABC2A2A2A2A2A0A0D"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1D6162636465663A213F0D0A"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1D41424344454647484D0D0A"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1D313233343536373839300D0A"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);

		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1B2D01"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);

		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1DCEC4D7D6BCD3CFC2BBADCFDF0A0D"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1B2D00"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1B2108"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1DBCD3B4D6D7D6CCE50A0D"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1B2100"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1D2101"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1DB1B6B8DFD7D6CCE50A0D"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1D2100"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1D2111"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1DB1B6B8DFB1B6BFEDD7D6CCE50A0D"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1D2100"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1D4201"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1DB7B4C9ABD0A7B9FBD7D6CCE50A0D"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1D4200"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);

		// posCommand and response are passed by value, so sendRasterRows' reassignments do not
		// change these locals.
		sendRasterRows(posDevice, posCommand, response, bitmapData);

		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1B4000"));
		posDevice.send(posCommand);

		response = posDevice.receive(15);

		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1B1B6100"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		// The same fixed 0x1D command is sent 15 times in a row.
		for (int i = 0; i < 15; i++) {
			posCommand = new PosCommand(0x50, 0xC0, 10,
					ByteUtil.hexToBytes("1DD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BB"));
			posDevice.send(posCommand);
			response = posDevice.receive(15);
		}
		posCommand = new PosCommand(0x50, 0xC0, 10,
				ByteUtil.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BDE1CAF82A2A2A2A2A0A0D"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);

		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B1B6410"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);
		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B54"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);

	}

	// Sends the picture in ten 416-byte chunks followed by a final 130-byte chunk
	private void sendRasterRows(PosDevice posDevice, PosCommand posCommand, PosResponse response,
								byte[] bitmapData) {
		posCommand = new PosCommand(0x50, 0xC0, 10, ByteUtil.hexToBytes("1B1D2F1AA500"));
		posDevice.send(posCommand);
		response = posDevice.receive(15);

		// bitmapData needs at least 416 × 10 + 130 = 4290 bytes, or arraycopy throws; bytes past
		// that are ignored. Each chunk gets the same 0x1D prefix as text lines.
		for (int i = 0; i < 11; i++) {
			// The last pass copies from 4160 and returns, so the loop never ends through its own
			// condition.
			if (i == 10) {
				byte[] bs1 = new byte[131];
				bs1[0] = 0x1D;
				System.arraycopy(bitmapData, 416 * 10, bs1, 1, 130);
				posCommand = new PosCommand(0x50, 0xC0, 10, bs1);
				posDevice.send(posCommand);
				response = posDevice.receive(15);
				return;
			}
			byte[] bs1 = new byte[417];
			bs1[0] = 0x1D;
			System.arraycopy(bitmapData, 416 * i, bs1, 1, 416);
			posCommand = new PosCommand(0x50, 0xC0, 10, bs1);
			posDevice.send(posCommand);
			response = posDevice.receive(15);
		}

	}

	// Powers the device on and cycles the printer power rail
	private boolean resetPrinterPower() {
		// Disable sleeps 500 ms and enable 300 ms, so with the extra 200 ms a reset takes at least
		// a second, and it always returns true.
		VPosUartK7.getInstance().powerOn();
		writePowerDisable();
		writePowerEnable();
		try
		{
			Thread.sleep(200);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Turns off printer power first, then the whole device only when isPowerOffPos is true.
	 */
	private void close() {
		writePowerDisable();
		if (isPowerOffPos())
			VPosUartK7.getInstance().powerOff();
	}

	private void releaseInstance() {
		instance = null;
	}

	/**
	 * Writes "disable" to the file chosen by powerTarget. An IOException is caught and ignored,
	 * the 500 ms wait still follows, and 0 is returned whether or not the write worked.
	 */
	private int writePowerDisable() {
		String filename = "/sys/power/vbat_acc";

		if (1 == powerTarget)
			filename = "/sys/power/vbat_acc";
		else if (0 == powerTarget)
			filename = "/sys/power/vbat_acc";
		else if (2 == powerTarget)
			filename = "/sys/power/printer";
		else
			filename = "/sys/power/printer";
		try {
			// FileWriter实例使用指定的文件名构造
			FileWriter fw = new FileWriter(filename);
			// 将缓冲对文件的输出
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write("disable");
			bw.close();
		} catch (IOException e) {
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Picks the same file as writePowerDisable, writes "enable", then waits 300 ms; it returns 0
	 * either way.
	 */
	private int writePowerEnable() {
		String filename = "/sys/power/vbat_acc";

		if (1 == powerTarget)
			filename = "/sys/power/vbat_acc";
		else if (0 == powerTarget)
			filename = "/sys/power/vbat_acc";
		else if (2 == powerTarget)
			filename = "/sys/power/printer";
		else
			filename = "/sys/power/printer";
		try {
			// FileWriter实例使用指定的文件名构造
			FileWriter fw = new FileWriter(filename);
			// 将缓冲对文件的输出
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write("enable");
			bw.close();
		} catch (IOException e) {
		}

		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Copies the named asset one byte at a time into a growing buffer. Any exception is printed,
	 * and the bytes read so far, possibly none, are returned.
	 */
	private byte[] readAsset(String name) {
		String str = "";
		ByteArrayBuffer baf = new ByteArrayBuffer(0);
		try {
			ContextWrapper contextWrapper = new ContextWrapper(null);
			AssetManager am = contextWrapper.getAssets();
			InputStream is = null;
			is = am.open(name);
			int tmp = 0;
			tmp = is.read();

			while (tmp != -1) {
				baf.append((byte) tmp);
				tmp = is.read();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return baf.toByteArray();
	}

	/**
	 * Wraps one line so no segment goes over 32 GBK bytes; ASCII characters count 1 and Chinese
	 * characters 2. For example, 20 Chinese characters put 16 (32 bytes) on the first line and 4
	 * on the next. A character that would overflow starts the new line and its size seeds the
	 * count. If GBK is unavailable, every character counts 0 and nothing wraps.
	 */
	public static String splitToLines2(String oneLine) {
		String newLine = "";
		int count = 0;
		int lineDrawLimit = 32;

		for (int i = 0; i < oneLine.length(); i++) {
			String temp = oneLine.substring(i, i + 1);
			byte[] gbks = new byte[0];
			try {
				gbks = temp.getBytes("gbk");
			} catch (UnsupportedEncodingException e) {

			}
			if (count + gbks.length <= lineDrawLimit) {
				count += gbks.length;
				newLine += temp;
			} else {
				newLine += "\n";
				newLine += temp;
				count = gbks.length;
			}
		}
		return newLine;
	}


	public boolean isPowerOffPos() {
		return powerOffPos;
	}

	public void setPowerOffPos(boolean powerOffPos) {
		this.powerOffPos = powerOffPos;
	}

	/**
	 * Wraps each input line on its own and ends each with a newline, so existing breaks are kept
	 * and the output always ends in one, e.g. "ab\ncd" becomes "ab\ncd\n"; trailing newlines in
	 * the input are dropped by split.
	 */
	public static String splitToLines(String oneLine) {
		String newLine = "";
		String[] lines = oneLine.split("\\n");
		for (String line : lines) {
			String temp = splitToLines2(line);
			newLine += temp + "\n";
		}
		return newLine;
	}
}
