/*
 * Builds outgoing frames of category byte, op byte, optional length-prefixed payload and a
 * trailing checksum, and hands them back either as audio produced by AudioEncoder or as
 * 0xAA/0xBB-delimited byte-stuffed buffers for the Bluetooth path. The static initializer reads
 * Build.MODEL and Build.MANUFACTURER once, at class load, and fixes the sample rate, encoder
 * variant and the two levels that encodeAudio passes on for every audio frame. Each of the four
 * builders logs the unescaped frame with its checksum as hex and then calls
 * CipherMode.onFrameCreated before returning. The hex helpers convert between bytes, hex strings
 * and text for logging and callers.
 */
package com.bbpos.command;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Package-private and final with only static members; all configuration lives in static fields set
 * once per process by the initializer below.
 */
final class CommandFactory
{
	/**
	 * Indexed by a 4-bit nibble (0 to 15), so each entry yields one uppercase hex digit.
	 */
	private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	
	protected static final byte[] key = new byte[] {
		(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	};
	
	protected static CipherMode device;
	
	/**
	 * Left at 0 only until the static initializer runs; every branch there sets it to either 3000
	 * or 11025.
	 */
	private static double sampleRate = 0;
	/**
	 * Stays 0 unless the model is in the second sample-rate list; passed through to
	 * AudioEncoder.encode unchanged.
	 */
	private static int variant = 0;
	/**
	 * Defaults of 16 are overridden per model below and then multiplied by 4 when the sample rate
	 * ends up at 11025.
	 */
	private static int levelA = 16;
	private static int levelB = 16;

	static {
		
		// 3 kHz sample rate for these models
		if ( Build.MODEL.equalsIgnoreCase("TOOKY T1982")
			    || Build.MODEL.equalsIgnoreCase("Lenovo A65")
			    || Build.MODEL.equalsIgnoreCase("Lenovo A298t")
			    || Build.MODEL.equalsIgnoreCase("Lenovo A360")
			    || Build.MODEL.equalsIgnoreCase("Lenovo A520")
			    || Build.MODEL.equalsIgnoreCase("Lenovo A690")
			    || Build.MODEL.equalsIgnoreCase("Lenovo K800")
				|| Build.MODEL.equalsIgnoreCase("Lenovo S899T")
			    || Build.MODEL.equalsIgnoreCase("Lenovo S920")
			    || Build.MODEL.equalsIgnoreCase("Lenovo P70")
			    || Build.MODEL.equalsIgnoreCase("A500")
			    || Build.MODEL.equalsIgnoreCase("ADR6410LVW")
			    || Build.MODEL.equalsIgnoreCase("LT18i")
			    || Build.MODEL.equalsIgnoreCase("MB612")
			    || Build.MODEL.equalsIgnoreCase("MT865")
			    || Build.MODEL.equalsIgnoreCase("ZTE U788+")
			    || Build.MODEL.equalsIgnoreCase("ZTE U880s")
			    || Build.MODEL.equalsIgnoreCase("ZTE U970")
			    || Build.MODEL.equalsIgnoreCase("ZTE-T U812")
			    || Build.MODEL.equalsIgnoreCase("HTC T328w")
			    || Build.MODEL.equalsIgnoreCase("HTC Z560e")
			    || Build.MODEL.equalsIgnoreCase("HTC One")
			    || Build.MODEL.equalsIgnoreCase("HTC One S")
			    || Build.MODEL.equalsIgnoreCase("HTC One X")
			    || Build.MODEL.equalsIgnoreCase("HTC X920e")
			    || Build.MODEL.equalsIgnoreCase("R811")
			    || Build.MODEL.equalsIgnoreCase("C6603")
			    || Build.MODEL.equalsIgnoreCase("T9200")
			    || Build.MODEL.equalsIgnoreCase("U9500")
			    || Build.MODEL.equalsIgnoreCase("T-Mobile myTouch 3G Slide")
			    || Build.MODEL.equalsIgnoreCase("vivo Y1")
			    || Build.MODEL.equalsIgnoreCase("7260A")
			    || Build.MODEL.equalsIgnoreCase("TCLW989")
			    || Build.MODEL.equalsIgnoreCase("G17")
			    || Build.MODEL.equalsIgnoreCase("GT-I8250")
				|| Build.MODEL.equalsIgnoreCase("F-05E")
				|| Build.MODEL.equalsIgnoreCase("MT620")
	        	|| Build.MODEL.equalsIgnoreCase("Lenovo A710e")
	        	|| Build.MODEL.equalsIgnoreCase("C771")
	        	|| Build.MODEL.equalsIgnoreCase("5860E")
	        	|| Build.MODEL.equalsIgnoreCase("Prism")
	        	|| Build.MODEL.equalsIgnoreCase("Huawei-U8665")
	        	|| Build.MODEL.equalsIgnoreCase("Huawei-M835")
	        	|| Build.MODEL.equalsIgnoreCase("DROID3")
	        	|| Build.MODEL.equalsIgnoreCase("MOTWX435KT")
	        	|| Build.MODEL.equalsIgnoreCase("GT-S6102")
	        	|| Build.MODEL.equalsIgnoreCase("HUAWEI U8825D")
	        	|| Build.MODEL.equalsIgnoreCase("E5670")
	        	|| Build.MODEL.equalsIgnoreCase("Lenovo K860")
	        	|| Build.MODEL.equalsIgnoreCase("ZTE N881E")
	        	|| Build.MODEL.equalsIgnoreCase("HUAWEI G6-C00")
	        	|| Build.MODEL.equalsIgnoreCase("LT22i")
	        	|| Build.MODEL.equalsIgnoreCase("ZTE N9120")
	        	|| Build.MODEL.equalsIgnoreCase("HTC 603e")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9500")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9505")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9506")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E300")
			    || Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I337")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I537")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-M919")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I545")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L720")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R970")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9502")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9508")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I959")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N045")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-04E")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-01D")
				)
	    {
			// Branches are else-if, so a model that appears in both this list and the next (for
			// example "GT-I8250") takes this branch, gets 3000 and keeps variant 0. The contains()
			// checks match any model string that includes the code, so a name with a prefix or
			// suffix around it also qualifies.
			sampleRate = 3000;
	    }
	    
		// 11,025 Hz sample rate; these models also use encoder variant 1
		else if ( Build.MODEL.equalsIgnoreCase("Lenovo A288t")
		        || Build.MODEL.equalsIgnoreCase("Lenovo S720")
			    || Build.MODEL.equalsIgnoreCase("M030")
			    || Build.MODEL.equalsIgnoreCase("M031")
	        	|| Build.MODEL.equalsIgnoreCase("A500")
	        	|| Build.MODEL.equalsIgnoreCase("ADR6410LVW")
	        	|| Build.MODEL.equalsIgnoreCase("Milestone 2")
	        	|| Build.MODEL.equalsIgnoreCase("DROID2")
	        	|| Build.MODEL.equalsIgnoreCase("ZTE N881E")
	        	|| Build.MODEL.equalsIgnoreCase("Hyundai H6")
				|| Build.MODEL.equalsIgnoreCase("MT680")
				|| Build.MODEL.equalsIgnoreCase("LG-P970")
				|| Build.MODEL.equalsIgnoreCase("R801")
				|| Build.MODEL.equalsIgnoreCase("TOOKY T1982")
				|| Build.MODEL.equalsIgnoreCase("GT-I8250")
				|| Build.MODEL.equalsIgnoreCase("HTC One X+")
				|| Build.MODEL.equalsIgnoreCase("HUAWEI T8950")
				|| Build.MODEL.equalsIgnoreCase("Lenovo K900")
				|| Build.MODEL.equalsIgnoreCase("HUAWEI U8815")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7100")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7102")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7105")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7105")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-N7108")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I605")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R950")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I317")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-T889")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L900")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-N719")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N025")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-02E")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E250")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7500") || Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P7510")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I905")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P5100") || Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P5110") || Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-P5113")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I915")
		        )
			{
				// Only models reaching this branch get variant 1, while sharing the default sample
				// rate.
				sampleRate = 11025;
			    variant = 1;
		    }
		else {
			// Every model not named in either list lands here, with variant left at 0.
			sampleRate = 11025;
		}
		
		// Level overrides are independent of the sample-rate choice above and again first match
		// wins, so a model named in more than one list gets the earlier list's values.
		if (Build.MODEL.equalsIgnoreCase("Q10")
	        	|| Build.MODEL.equalsIgnoreCase("GT-I8250")
	        	|| Build.MODEL.equalsIgnoreCase("Lenovo P700i")
	        	|| Build.MODEL.equalsIgnoreCase("5860E")
	        	|| Build.MODEL.equalsIgnoreCase("HYUNDAI H6")
	        	|| Build.MODEL.equalsIgnoreCase("Lenovo A798t")
			    || Build.MODEL.equalsIgnoreCase("Lenovo A690")
			    || Build.MODEL.equalsIgnoreCase("TOOKY T85")
				|| Build.MODEL.equalsIgnoreCase("L39H")
				|| Build.MODEL.equalsIgnoreCase("C6902")
				|| Build.MODEL.equalsIgnoreCase("C6903")
				|| Build.MODEL.equalsIgnoreCase("C6906")
				|| Build.MODEL.equalsIgnoreCase("T-Mobile G2")
				|| Build.MODEL.equalsIgnoreCase("GHONG W100")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A65")
				|| Build.MODEL.equalsIgnoreCase("GT-S7508")
				|| Build.MODEL.equalsIgnoreCase("vivo S3")
				|| Build.MODEL.equalsIgnoreCase("HUAWEI T8950")
				|| Build.MODEL.equalsIgnoreCase("YUSUN--W 800")
				|| Build.MODEL.equalsIgnoreCase("ZTE-T U830")
				|| Build.MODEL.equalsIgnoreCase("HUAWEI G6-C00")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A390t")
				|| Build.MODEL.equalsIgnoreCase("SCH-I739")
				)
				{
		    		// Only levelB changes here; levelA keeps its default of 16.
		    		levelB = 50;
				}
		else if (Build.MODEL.equalsIgnoreCase("8150")
				|| Build.MODEL.equalsIgnoreCase("Lenovo K860")
	        	|| Build.MODEL.equalsIgnoreCase("R801")
				|| Build.MODEL.equalsIgnoreCase("P-07C")
				|| Build.MODEL.equalsIgnoreCase("SCH-I400")
				|| Build.MODEL.equalsIgnoreCase("SPH-M910")
				)
				{
		    		levelB = 100;
				}
		else if (Build.MODEL.equalsIgnoreCase("GT-N7005")
	        	|| Build.MODEL.equalsIgnoreCase("LG-P769")
	        	|| Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717")
	        	|| Build.MODEL.equalsIgnoreCase("SPH-M830")
	        	|| Build.MODEL.equalsIgnoreCase("SPH-M950")
	        	|| Build.MODEL.equalsIgnoreCase("Lenovo A366t")
	        	|| Build.MODEL.equalsIgnoreCase("Lenovo A520")
	        	|| Build.MODEL.equalsIgnoreCase("Lenovo A500")
	        	|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N750")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9000")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9002")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9005")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SM-N9009")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9500")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9502")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9505")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9506")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("GT-I9508")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SHV-E300")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I337")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-I537")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-M919")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SGH-N045")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-R970")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I545")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SCH-I959")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-04E")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SC-01D")
				|| Build.MODEL.toUpperCase(Locale.ENGLISH).contains("SPH-L720")
				|| Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).contains("SAMSUNG")
				)
				{
		    		// The manufacturer test makes this branch a catch-all for that maker's models
		    		// not already matched by the two branches above; such a model named earlier
		    		// keeps 50 or 100.
		    		levelB = 25;
				}	
		else if (Build.MODEL.equalsIgnoreCase("M9")
			    || Build.MODEL.equalsIgnoreCase("R821T")
	        	|| Build.MODEL.equalsIgnoreCase("HTC One")
	        	|| Build.MODEL.equalsIgnoreCase("HTC 802d")
	        	|| Build.MODEL.equalsIgnoreCase("MT620")
	        	|| Build.MODEL.equalsIgnoreCase("C771")
				|| Build.MODEL.equalsIgnoreCase("Huawei-M835")
				|| Build.MODEL.equalsIgnoreCase("E5670")
				)
				{
					// Both levels raised together, unlike the neighbouring branches that change
					// only one.
					levelA = 50;
					levelB = 50;
				}
		else if (Build.MODEL.equalsIgnoreCase("SGH-T769")
				)
				{
			    	// Only levelA moves; levelB stays at 16.
			    	levelA = 25;
				}
		else if (Build.MODEL.equalsIgnoreCase("Lenovo K900")
	        	|| Build.MODEL.equalsIgnoreCase("DROID3")
	        	|| Build.MODEL.equalsIgnoreCase("HTC 603e")
				)
				{
			    	levelA = 50;
				}
		
		// levels scale with the higher sample rate
		if (sampleRate == 11025) {
	    	// Multiplying an int by 4.0 is exact, so ceil changes nothing and each level simply
	    	// quadruples: the default 16 becomes 64 and an override of 50 becomes 200. Models on
	    	// the 3000 list keep their unscaled values.
	    	levelA = (int)Math.ceil(levelA * 4.0);
	    	levelB = (int)Math.ceil(levelB * 4.0);
	    }
	}
	
	/**
	 * Feeds a finished frame through AudioEncoder using the process-wide settings chosen at class
	 * load.
	 */
	private static byte[] encodeAudio(byte[] buffer) {
		return AudioEncoder.encode(buffer, sampleRate, false, levelA, levelB, variant);
	}
	
	/**
	 * Frame layout is category, op, length high byte, length low byte, payload, then the checksum
	 * of everything before it. A null data array produces the same bytes as an empty one: length
	 * 0x00 0x00 and no payload. Example: category 0x01, op 0x02, data {0x10} gives 01 02 00 01 10
	 * followed by the checksum.
	 */
	protected static byte[] createCommand(byte category, byte op, byte[] data) {
		ByteArrayOutputStream cmdOut = new ByteArrayOutputStream( );
	    cmdOut.write(category);
	    cmdOut.write(op);
	    // Big-endian 16-bit length; only the low 16 bits survive the byte casts, so a 300-byte
	    // payload is written as 0x01 0x2C and a 65536-byte payload as 0x00 0x00.
	    cmdOut.write((data==null)?0:(int)(byte)(data.length>>8));
	    cmdOut.write((data==null)?0:(int)(byte)(data.length));
	    if (data != null) {
	    	cmdOut.write(data, 0, data.length);
	    }
		
	    // Holds the same header and payload as cmdOut so the checksum can be computed from a
	    // buffer that does not yet contain the checksum.
	    ByteArrayOutputStream cmdOut2 = new ByteArrayOutputStream( );
	    cmdOut2.write(category);
	    cmdOut2.write(op);
	    cmdOut2.write((data==null)?0:(int)(byte)(data.length>>8));
	    cmdOut2.write((data==null)?0:(int)(byte)(data.length));
	    if (data != null) {
	    	cmdOut2.write(data, 0, data.length);
	    }

	    cmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));


	    // Copy used only for the log line, so the log shows the plain frame with checksum rather
	    // than the audio samples.
	    ByteArrayOutputStream checkSumCmdOut = new ByteArrayOutputStream();
	    checkSumCmdOut.write(cmdOut2.toByteArray(), 0, cmdOut2.size());
	    checkSumCmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));

	    Logger.log("[CommandFactory] [createCommand] out: " + CommandFactory.toHex(checkSumCmdOut.toByteArray()));
		// Called after the frame bytes are final and before encoding, once per frame built.
		CipherMode.onFrameCreated();

		
		return encodeAudio(cmdOut.toByteArray());
	}
	
	/**
	 * Responses carry no length field or payload: the frame is 0xF1, category, op and the checksum
	 * of those three bytes, which is then audio-encoded like a command.
	 */
	protected static byte[] createResponse(byte category, byte op) {
		ByteArrayOutputStream cmdOut = new ByteArrayOutputStream( );
	    cmdOut.write(0xf1);
	    cmdOut.write(category);
	    cmdOut.write(op);
	
	    ByteArrayOutputStream cmdOut2 = new ByteArrayOutputStream( );
	    cmdOut2.write(0xf1);
	    cmdOut2.write(category);
	    cmdOut2.write(op);

	    cmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));

	    ByteArrayOutputStream checkSumCmdOut = new ByteArrayOutputStream();
	    checkSumCmdOut.write(cmdOut2.toByteArray(), 0, cmdOut2.size());
	    checkSumCmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));

	    Logger.log("[CommandFactory] [createResponse] out: " + CommandFactory.toHex(checkSumCmdOut.toByteArray()));
		CipherMode.onFrameCreated();
	    
		return encodeAudio(cmdOut.toByteArray());
	}

	/**
	 * Same category/op/length/payload/checksum layout as createCommand, but the result is returned
	 * as raw framed bytes instead of audio. The checksum is computed over the unescaped bytes, and
	 * escaping applies to the checksum too.
	 */
	protected static byte[] createBluetoothCommand(byte category, byte op, byte[] data) {
		ByteArrayOutputStream cmdOut = new ByteArrayOutputStream( );
	    cmdOut.write(category);
	    cmdOut.write(op);
	    cmdOut.write((data==null)?0:(int)(byte)(data.length>>8));
	    cmdOut.write((data==null)?0:(int)(byte)(data.length));
	    if (data != null) {
	    	cmdOut.write(data, 0, data.length);
	    }
		
	    ByteArrayOutputStream cmdOut2 = new ByteArrayOutputStream( );
	    cmdOut2.write(category);
	    cmdOut2.write(op);
	    cmdOut2.write((data==null)?0:(int)(byte)(data.length>>8));
	    cmdOut2.write((data==null)?0:(int)(byte)(data.length));
	    if (data != null) {
	    	cmdOut2.write(data, 0, data.length);
	    }

	    cmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));


	    ByteArrayOutputStream checkSumCmdOut = new ByteArrayOutputStream();
	    checkSumCmdOut.write(cmdOut2.toByteArray(), 0, cmdOut2.size());
	    checkSumCmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));

	    // frame as 0xAA ... 0xBB, escaping 0xAA, 0xBB and 0xCC with a 0xCC prefix
	    byte[] buffer = cmdOut.toByteArray();
	    // The unescaped frame was copied out first, so the same stream can be reused for the
	    // escaped output.
	    cmdOut.reset();
	    cmdOut.write(0xAA);
		// Example: the unescaped bytes 01 CC 00 00 followed by a checksum of 0xBB become AA 01 CC
		// CC 00 00 CC BB BB, so 0xAA and 0xBB appear unescaped only as the first and last bytes.
		for (int i = 0; i < buffer.length; i++) {
	    	if (buffer[i] == (byte)0xAA || buffer[i] == (byte)0xBB || buffer[i] == (byte)0xCC) {
	    		cmdOut.write(0xCC);
	    	}
	    	cmdOut.write(buffer[i]);
	    }
	    cmdOut.write(0xBB);

	    Logger.log("[CommandFactory] [createBluetoothCommand] out: " + CommandFactory.toHex(checkSumCmdOut.toByteArray()));
		CipherMode.onFrameCreated();

		
		// Returned without audio encoding; encodeAudio and the model-based settings play no part
		// on this path.
		return cmdOut.toByteArray();
	}
	
	/**
	 * Builds the 0xF1 response frame of createResponse, then applies the same 0xAA/0xBB delimiting
	 * and 0xCC escaping as createBluetoothCommand.
	 */
	protected static byte[] createBluetoothResponse(byte category, byte op) {
		ByteArrayOutputStream cmdOut = new ByteArrayOutputStream( );
	    cmdOut.write(0xf1);
	    cmdOut.write(category);
	    cmdOut.write(op);
	
	    ByteArrayOutputStream cmdOut2 = new ByteArrayOutputStream( );
	    cmdOut2.write(0xf1);
	    cmdOut2.write(category);
	    cmdOut2.write(op);

	    cmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));

	    ByteArrayOutputStream checkSumCmdOut = new ByteArrayOutputStream();
	    checkSumCmdOut.write(cmdOut2.toByteArray(), 0, cmdOut2.size());
	    checkSumCmdOut.write(Checksum.calculate(cmdOut2.toByteArray()));

	    // frame as 0xAA ... 0xBB, escaping 0xAA, 0xBB and 0xCC with a 0xCC prefix
	    byte[] buffer = cmdOut.toByteArray();
	    cmdOut.reset();
	    cmdOut.write(0xAA);
		for (int i = 0; i < buffer.length; i++) {
	    	if (buffer[i] == (byte)0xAA || buffer[i] == (byte)0xBB || buffer[i] == (byte)0xCC) {
	    		cmdOut.write(0xCC);
	    	}
	    	cmdOut.write(buffer[i]);
	    }
	    cmdOut.write(0xBB);

	    Logger.log("[CommandFactory] [createBluetoothResponse] out: " + CommandFactory.toHex(checkSumCmdOut.toByteArray()));
		CipherMode.onFrameCreated();
		
		return cmdOut.toByteArray();
	}

	/**
	 * Expects an even number of hex digits and no separators; "1A" gives 0x1A, since (1 << 4) + 10
	 * = 26. With an odd length the last pass reads one past the end and charAt throws. A non-hex
	 * character makes Character.digit return -1, which the arithmetic folds in without any error.
	 * A null string throws on s.length().
	 */
	protected static byte[] hexStringToBytes(String s) {
		int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
	                              .digit(s.charAt(i+1), 16));
	    }
	    
	    return data;
	}
	
	/**
	 * Produces two uppercase digits per byte with no separators, for example {0x0F, (byte) 0xA0}
	 * gives "0FA0"; an empty array gives "".
	 */
	protected static String toHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF turns a negative byte such as (byte) 0xA0 (-96) into 160, so v >>>
	        // 4 is 10 and indexes 'A' rather than a negative position.
	        v = bytes[j] & 0xFF;
	        hexChars[j * 2] = HEX_DIGITS[v >>> 4];
	        hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	/**
	 * Single-byte form of the array version, always exactly two characters, for example (byte)
	 * 0x05 gives "05".
	 */
	protected static String toHex(byte b) {
	    char[] hexChars = new char[2];
	    int v;
	    v = b & 0xFF;
	    hexChars[0] = HEX_DIGITS[v >>> 4];
	    hexChars[1] = HEX_DIGITS[v & 0x0F];
	    return new String(hexChars);
	}
	
	/**
	 * Interprets each pair of hex digits as one character code from 0 to 255, for example "48 69"
	 * gives "Hi". A null input or an odd digit count after removing spaces yields "" rather than
	 * an exception.
	 */
	protected static String hexToText(String hex) {
		if (hex == null) {
			return "";
		}
		
		// Only plain spaces are stripped; tabs or other separators stay in the string and reach
		// parseInt.
		hex = hex.replaceAll(" ", "");
		if (hex.length()%2 != 0) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i+=2) {
			String str = hex.substring(i, i + 2);
			// parseInt throws NumberFormatException on any pair that is not valid hex, so
			// malformed input fails here instead of returning "".
			sb.append((char)Integer.parseInt(str, 16));
		}
		return sb.toString();
	}
}
