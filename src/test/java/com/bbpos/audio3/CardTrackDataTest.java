/*
 * Checks that a CardTrackData built from a 108-byte frame whose first byte is 0x16 reports its
 * formatID as the two hex digits 16.
 */
package com.bbpos.audio3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTrackDataTest {

	@Test
	public void format16ReportsItsFormatIdInHex() {
		byte[] frame = new byte[108];
		frame[0] = 0x16;
		assertEquals("16", new CardTrackData(frame).toHashtable().get("formatID"));
	}
}
