/*
 * Stand-in for the card reader terminals that speak the MIT serial protocol (VX820 and IPP320 over USB,
 * VX600 over Bluetooth): the device's side of the protocol. It takes the frames the SDK sends
 * (STX, 3-digit length, body "C<code>" with FS-separated fields, ETX, LRC) and answers them:
 * C56 identify -> R56, C50 display -> R50, C71 start -> unsolicited R81 text then the card read R71
 * (chip: 10 fields, swipe: 8 fields), C71 completion (11 fields) -> R71 with B "00" when A was "00".
 * The card, and an error to answer instead, are set by the example or test; every value it reports
 * (tags, tracks, ARQC, masked PAN ...) is computed from that card and the amount the SDK sent.
 * Host-side only: the USB and Bluetooth stand-ins carry its frames.
 */
package com.telvinix.standin.mit;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;

public class MitReaderDevice {

    public static final char STX = 2, ETX = 3, FS = 28;

    public final String manufacturer;
    public final String model;
    public final String serialNumber;
    public String version = "1.04";

    /** The card the customer presents: number, holder, expiry MMYY, chip (else swiped). */
    public volatile String pan = "4111111111111111";
    public volatile String holder = "PEREZ/JUAN";
    public volatile String expiry = "1228";
    public volatile boolean chip = true;
    /** When set, the card read (C71 start) is answered with an error frame E71 whose field A is this code ("10".."22"). */
    public volatile String errorCode;

    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    public MitReaderDevice(String manufacturer, String model, String serialNumber) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.serialNumber = serialNumber;
    }

    /** Bytes written by the host; every complete frame among them is answered. */
    public synchronized void receive(byte[] data, int offset, int length) {
        input.write(data, offset, length);
        byte[] bytes = input.toByteArray();
        int start = 0;
        while (true) {
            int stx = indexOf(bytes, STX, start);
            if (stx < 0 || bytes.length < stx + 4) {
                break;
            }
            int bodyLength = Integer.parseInt(new String(bytes, stx + 1, 3, StandardCharsets.ISO_8859_1));
            int etx = stx + 4 + bodyLength;
            if (bytes.length < etx + 2) {
                break;
            }
            // The host sends the LRC char as String.getBytes() (UTF-8): 2 bytes from 0x80 up. It is not checked.
            int end = etx + ((bytes[etx + 1] & 0xC0) == 0xC0 ? 3 : 2);
            if (bytes.length < end) {
                break;
            }
            answer(new String(bytes, stx + 4, bodyLength, StandardCharsets.ISO_8859_1));
            start = end;
        }
        input.reset();
        input.write(bytes, start, bytes.length - start);
    }

    /** The next frame the device has for the host, or null. */
    public byte[] nextReply() {
        return replies.poll();
    }

    /** Bodies of every command the host sent, in order ("C56AABOUT", ...). */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The last command body with that code ("50", "71"), or null. */
    public String lastCommand(String code) {
        List<String> all = commands();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith("C" + code)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Field of a frame body by its letter ('A', 'B' ...), or null. */
    public static String field(String body, char key) {
        for (String part : body.substring(3).split(String.valueOf(FS), -1)) {
            if (!part.isEmpty() && part.charAt(0) == key) {
                return part.substring(1);
            }
        }
        return null;
    }

    private void answer(String body) {
        commands.add(body);
        String code = body.substring(1, 3);
        if (code.equals("56")) {
            reply("R56", manufacturer, model, serialNumber, version, "1", "0");
        } else if (code.equals("50")) {
            reply("R50", "00");
        } else if (code.equals("71") && field(body, 'K') != null) {
            reply("R71", chip ? "05" : "90", "00".equals(field(body, 'A')) ? "00" : "01");
        } else if (code.equals("71")) {
            reply("R81", chip ? "INSERTE TARJETA" : "DESLICE TARJETA");
            if (errorCode != null) {
                reply("E71", errorCode);
            } else {
                cardRead(amountInCents(field(body, 'D')));
            }
        }
    }

    private void cardRead(long cents) {
        String mmyy = expiry;
        String yymm = mmyy.substring(2) + mmyy.substring(0, 2);
        String masked = pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
        if (!chip) {
            String tracks = "%B" + pan + "^" + holder + "^" + yymm + "1010000000000000000000?";
            reply("R71", "90", tracks, "0", "1", "0", masked, mmyy, holder);
            return;
        }
        String aid = pan.startsWith("3") ? "A00000002501" : pan.startsWith("5") ? "A0000000041010" : "A0000000031010";
        String label = pan.startsWith("3") ? "AMERICAN EXPRESS" : pan.startsWith("5") ? "MASTERCARD" : "VISA CREDITO";
        String arqc = String.format("%08X%08X", crc(pan + cents), crc(serialNumber + cents));
        String panBcd = pan.length() % 2 == 0 ? pan : pan + "F";
        String tags = tlv("5A", panBcd) + tlv("5F24", yymm + "31") + tlv("5F20", hex(holder)) + tlv("9F02", String.format("%012d", cents))
                + tlv("5F2A", "0484") + tlv("9F26", arqc) + tlv("84", aid) + tlv("9F36", "0001") + tlv("9C", "00");
        String track2 = ";" + pan + "=" + yymm + "1010000000000?";
        reply("R71", "05", tags, "0", track2, holder, arqc, aid, label, masked, mmyy);
    }

    private static long amountInCents(String amount) {
        try {
            return Math.round(Double.parseDouble(amount) * 100);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.ISO_8859_1));
        return crc.getValue();
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String tlv(String tag, String hexValue) {
        return tag + String.format("%02X", hexValue.length() / 2) + hexValue;
    }

    /** Queues a reply: "R71" or "E71" then the values of fields A, B, C ... */
    private void reply(String typeAndCode, String... values) {
        StringBuilder body = new StringBuilder(typeAndCode);
        for (int i = 0; i < values.length; i++) {
            body.append(i == 0 ? "" : String.valueOf(FS)).append((char) ('A' + i)).append(values[i]);
        }
        replies.add(frame(body.toString()));
    }

    /** STX, 3-digit body length, body, ETX, LRC (XOR of every byte from STX through ETX). */
    public static byte[] frame(String body) {
        String framed = STX + String.format("%03d", body.length()) + body + ETX;
        int lrc = 0;
        for (int i = 0; i < framed.length(); i++) {
            lrc ^= framed.charAt(i);
        }
        return (framed + (char) lrc).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static int indexOf(byte[] bytes, char value, int from) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
