/*
 * Turns a hex string into TLV objects whose tag, length and value fields keep their hex text, and
 * finds an item by tag, ignoring case.
 */
package com.bbpos.emvswipe;

import com.dornemex.integration.TLV;

import java.util.ArrayList;
import java.util.List;

public final class ResponseParser {

	// Splits a hex string of BER-TLV items into a flat list (the reader's own tags are not nested)
	public static List<TLV> parseTlvList(String hex) {
		List<TLV> list = new ArrayList<TLV>();
		int i = 0;
		// Each item needs at least four hex characters (a tag byte and a length byte), so a
		// shorter tail is ignored.
		while (i + 4 <= hex.length()) {
			int tagStart = i;
			int firstByte = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			// A first byte with its low five bits all set continues the tag, and each following
			// byte with bit 0x80 set means another follows. For example, 9F 02 gives the tag
			// "9F02".
			if ((firstByte & 0x1f) == 0x1f) {
				int nextByte;
				do {
					nextByte = Integer.parseInt(hex.substring(i, i + 2), 16);
					i += 2;
				} while ((nextByte & 0x80) != 0);
			}
			String tag = hex.substring(tagStart, i);

			int lengthStart = i;
			int length = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			// Long-form length: 81 1A means one length byte giving 26, so the value spans 52 hex
			// characters.
			if ((length & 0x80) != 0) {
				int numLengthBytes = length & 0x7f;
				length = Integer.parseInt(hex.substring(i, i + numLengthBytes * 2), 16);
				i += numLengthBytes * 2;
			}

			TLV tlv = new TLV();
			tlv.tag = tag;
			tlv.length = hex.substring(lengthStart, i);
			tlv.value = hex.substring(i, i + length * 2);
			list.add(tlv);
			i += length * 2;
		}
		return list;
	}

	// Returns null if the tag is absent
	public static TLV findTag(List<TLV> tlvList, String tag) {
		for (TLV tlv : tlvList) {
			if (tlv.tag.equalsIgnoreCase(tag)) {
				return tlv;
			}
		}
		return null;
	}
}
