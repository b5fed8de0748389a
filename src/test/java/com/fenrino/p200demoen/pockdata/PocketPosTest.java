/*
 * Round-trips PocketPos.FramePack and FrameUnpack: a packed frame starts with 0xC0 and ends with
 * 0xC1, and unpacking gives back the type byte followed by the payload. Frames missing the closing
 * byte, too short, or with a non-digit length unpack to null.
 */
package com.fenrino.p200demoen.pockdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PocketPosTest {

	@Test
	public void packedFrameUnpacksToTypeAndPayload() {
		byte[] payload = "Command=GetTerminalID".getBytes();
		byte[] frame = PocketPos.FramePack((byte) 0x45, payload, 0, payload.length);

		assertEquals((byte) 0xC0, frame[0]);
		assertEquals((byte) 0xC1, frame[frame.length - 1]);
		// Bytes 3 to 6 hold the payload length as four ASCII digits: Command=GetTerminalID is 21
		// bytes, so 0021.
		assertEquals("0021", new String(frame, 3, 4));

		byte[] unpacked = PocketPos.FrameUnpack(frame, 0, frame.length);
		byte[] expected = new byte[payload.length + 1];
		expected[0] = 0x45;
		System.arraycopy(payload, 0, expected, 1, payload.length);
		assertArrayEquals(expected, unpacked);
	}

	@Test
	public void badFramesAreRejected() {
		byte[] payload = { 0x04 };
		byte[] frame = PocketPos.FramePack((byte) 0x04, payload, 0, payload.length);

		assertNull(PocketPos.FrameUnpack(frame, 0, frame.length - 1)); // no closing C1
		assertNull(PocketPos.FrameUnpack(new byte[] { (byte) 0xC0, (byte) 0xC1 }, 0, 2));
		frame[4] = 'x'; // length is not 4 digits
		assertNull(PocketPos.FrameUnpack(frame, 0, frame.length));
	}
}
