/*
 * Stand-in for the audio reader SDK's tone demodulator, which turns recorded samples into packets.
 * Only the members AudioRecorder calls; it never completes a packet.
 */
package com.bbpos.audio;

class ToneDecoder {
	enum Mode { SILENCE }

	ToneDecoder(Mode mode, int threshold, int sampleRate, int profile, Object templates, int sensitivity) {}

	boolean feedSample(short sample) { return false; }
	byte[] getPacket() { return null; }
	boolean isSignalLost() { return false; }
}
