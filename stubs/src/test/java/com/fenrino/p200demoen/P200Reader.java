/*
 * Stand-in for the P200 card reader and printer at the far end of the RFCOMM socket that BlueToothService opens.
 * It runs as a device thread on the streams of Robolectric's ShadowBluetoothSocket: it reads the SDK's frames from
 * the output sink (split by their 4-digit length field, as payloads may hold C0/C1) and answers through the input
 * feeder as a reader would, for the card that the example or the test gives it.
 */
package com.fenrino.p200demoen;

import android.bluetooth.BluetoothSocket;

import com.fenrino.p200demoen.pockdata.PocketPos;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class P200Reader {

	/** The card presented to the reader. */
	public static class Card {
		public final String pan, name, expiry; // expiry YYMM
		public final boolean chip, pin;

		public Card(String pan, String name, String expiry, boolean chip, boolean pin) {
			this.pan = pan;
			this.name = name;
			this.expiry = expiry;
			this.chip = chip;
			this.pin = pin;
		}
	}

	public static final String TERMINAL_ID = "P2000001";

	/** Every frame received from the SDK: its type followed by its payload. */
	public final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
	/** Error codes for the next InitializeTransaction answers (e.g. "7" asks for UpdateEmvParam, "13" for SetPinEntryMode). */
	public final Deque<String> initializeFailures = new ArrayDeque<>();
	private volatile Card card;
	private volatile boolean running;
	private int atc;

	public P200Reader(Card card) {
		this.card = card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	/** Starts the device thread on the socket that the SDK has connected. */
	public void attach(final BluetoothSocket socket) {
		final ShadowBluetoothSocket shadow = Shadow.extract(socket);
		running = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve(socket, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
			}
		}, "P200Reader");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
	}

	private void serve(BluetoothSocket socket, InputStream sink, OutputStream feeder) {
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		try {
			while (running && socket.isConnected()) {
				int available = sink.available();
				if (available == 0) {
					synchronized (sink) {
						sink.notifyAll(); // a writer waiting for room in the 1 KB pipe goes on at once
					}
					Thread.sleep(2);
					continue;
				}
				byte[] chunk = new byte[available];
				pending.write(chunk, 0, sink.read(chunk));
				byte[] data = pending.toByteArray();
				int start = 0;
				while (data.length - start >= 10 && data[start] == (byte) 0xC0) {
					int end = start + 10 + Integer.parseInt(new String(data, start + 3, 4, "US-ASCII"));
					if (end > data.length)
						break;
					byte[] frame = PocketPos.FrameUnpack(data, start, end - start);
					if (frame == null) {
						send(feeder, 0x15, ""); // bad frame
					} else {
						received.add(frame);
						answer(frame, feeder);
					}
					start = end;
				}
				while (start < data.length && data[start] != (byte) 0xC0)
					start++; // bytes outside a frame
				pending.reset();
				pending.write(data, start, data.length - start);
			}
			feeder.close(); // the SDK's reads now end: the reader has hung up
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void answer(byte[] frame, OutputStream out) throws Exception {
		byte type = frame[0];
		String text = new String(frame, 1, frame.length - 1, "ISO-8859-1");
		if (type == 0x4F) { // display
			send(out, 0x04, "");
		} else if (type == 0x44) { // print: done
			send(out, 0x03, "");
		} else if (type == 0x48) { // swipe: the tracks
			String track1 = "%B" + card.pan + "^" + card.name + "^" + card.expiry + "1010000000000000000";
			String track2 = ";" + card.pan + "=" + card.expiry + "1010000000000000";
			send(out, 0x48, "1" + String.format("%04d", track1.length()) + track1 + "2"
					+ String.format("%04d", track2.length()) + track2);
		} else if (type == 0x45) {
			Map<String, String> command = new HashMap<>();
			for (String pair : text.split("&"))
				command.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			String name = command.get("Command");
			if ("GetTerminalID".equals(name)) {
				send(out, 0x45, response("success", TERMINAL_ID, ""));
			} else if ("InitializeTransaction".equals(name) && !initializeFailures.isEmpty()) {
				send(out, 0x45, response("fail", initializeFailures.poll(), ""));
			} else if ("Authorize".equals(name)) {
				if (!card.chip) {
					send(out, 0x45, response("fail", "12", "")); // no chip
					return;
				}
				if (card.pin)
					send(out, 0x45, "Command=Notify&Status=01");
				send(out, 0x45, response("success", "Online", emvData(command.get("Amount"), command.get("TransactionDate"))));
			} else if (name != null) { // InitializeTransaction, UpdateEmvParam, SetPinEntryMode, AuthorizeOnline, Confirmation
				send(out, 0x45, response("success", "0", ""));
			}
		} else {
			send(out, 0x15, "");
		}
	}

	private static String response(String status, String result, String fields) {
		return "<Response status=\"" + status + "\"><Result>" + result + "</Result>" + fields + "</Response>";
	}

	/** The card's EMV data for this sale, computed from the card and the amount (in cents) that the SDK sent. */
	private String emvData(String amount, String date) {
		atc++;
		String amount12 = String.format("%012d", Long.parseLong(amount));
		String brand = card.pan.startsWith("3") ? "A00000002501" : card.pan.startsWith("5") ? "A0000000041010" : "A0000000031010";
		String label = card.pan.startsWith("3") ? "AMERICAN EXPRESS" : card.pan.startsWith("5") ? "MASTERCARD" : "VISA CREDITO";
		String unpredictable = String.format("%08X", (card.pan + amount12 + atc).hashCode());
		String cryptogram = unpredictable + String.format("%08X", (unpredictable + card.pan + amount12).hashCode());
		String track2 = card.pan + "D" + card.expiry + "2010000000000";
		if (track2.length() % 2 == 1)
			track2 += "F";
		String[][] tags = { { "PAN", card.pan }, { "Amount", amount12 }, { "AmountOther", "000000000000" },
				{ "TransType", "00" }, { "TCC", "0484" }, { "AIP", "5800" }, { "DFName", brand },
				{ "TVR", card.pin ? "0000000000" : "0000008000" }, { "TransDate", date.substring(2) },
				{ "TermAppVersion", "0096" }, { "IAD", "06010A03A00000" }, { "TermCountryCode", "0484" },
				{ "IDSN", "3530303031303031" }, { "AC", cryptogram }, { "CID", "80" }, { "TermCap", "E0B0C8" },
				{ "CVR", card.pin ? "420300" : "1E0300" }, { "TermType", "22" }, { "ATC", String.format("%04X", atc) },
				{ "UniNumber", unpredictable }, { "TransCurrencyCode", "0484" }, { "TrackII", track2 },
				{ "ExpiredDate", card.expiry }, { "CardholderName", card.name }, { "ApplicationLabel", label } };
		StringBuilder xml = new StringBuilder();
		for (String[] tag : tags)
			xml.append('<').append(tag[0]).append('>').append(tag[1]).append("</").append(tag[0]).append('>');
		return xml.toString();
	}

	private static void send(OutputStream out, int type, String payload) throws Exception {
		byte[] data = payload.getBytes("ISO-8859-1");
		out.write(PocketPos.FramePack((byte) type, data, 0, data.length));
		out.flush();
	}
}
