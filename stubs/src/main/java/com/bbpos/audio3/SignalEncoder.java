/*
 * Stand-in for the reader SDK's FSK tone modulator, which turns a command frame into a wave of
 * 8-bit stereo samples at 44.1 kHz. Used by audio3.AudioDataSender and audio.AudioPlayer; it
 * produces no samples here.
 */
package com.bbpos.audio3;

public class SignalEncoder {
	public static byte[] encode(byte[] data, double sampleRate, boolean inverted, int preambleLength, int postambleLength, int level) {
		return new byte[0];
	}
}
