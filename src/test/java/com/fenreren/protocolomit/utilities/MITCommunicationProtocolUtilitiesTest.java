package com.fenreren.protocolomit.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MITCommunicationProtocolUtilitiesTest {

	/** STX, body length in 3 digits, body, ETX, then the XOR of every char from STX through ETX. */
	@Test
	public void command56FrameHasLengthAndLrc() {
		String frame = MITCommunicationProtocolUtilities.generateCommand("56", "ABOUT");

		assertEquals("\u0002009C56AABOUT\u0003\u0074", frame);
	}
}
