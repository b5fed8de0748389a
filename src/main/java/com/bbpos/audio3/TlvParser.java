package com.bbpos.audio3;

import com.bbpos.emvswipe.ResponseParser;
import com.dornemex.integration.TLV;

import java.util.List;

// Splits a hex string of BER-TLV items into a flat list and looks tags up in it, with emvswipe's ResponseParser.
final class TlvParser {
	protected static List<TLV> parse(String hex) {
		return ResponseParser.parseTlvList(hex);
	}

	// Never null: for an absent tag, an item whose value is null, so callers can read .value directly.
	protected static TLV find(List<TLV> list, String tag) {
		TLV tlv = ResponseParser.findTag(list, tag);
		if (tlv == null) {
			tlv = new TLV();
			tlv.tag = tag;
		}
		return tlv;
	}
}
