/*
 * Stand-in for the reader SDK's FSK frame decoder used by the audio auto-tuning (AudioTuner); it
 * never completes a frame. Its enums carry the constants AudioTuner uses; FrameMode's names are
 * also written into and read from the tuning settings string.
 */
package com.bbpos.audio3;

class ToneFrame {
	enum ToneKind { SILENCE }

	enum FrameMode { NORMAL, DiffNew2K, DiffNew4K }

	ToneFrame(ToneKind toneKind, int blockSize, int sampleRate, FrameMode frameMode, Object templates, int frameOffset) {}

	boolean feed(short sample) { return false; }
	byte[] getFrame() { return null; }
}
