/*
 * Stand-in for the audio3 tone player and recorder that AudioTuner calibrates with: it plays no
 * tone and records no samples.
 */
package com.bbpos.audio3;

class AudioPlayer {
	boolean running;

	void prepare() {}
	void startTone() {}
	void stopTone() {}
	void startRecording() {}
	short[] stopRecording() { return new short[0]; }
}
