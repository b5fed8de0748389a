/*
 * Stand-in for the audio3 controller's playback side (the same role as audio.Controller): only the
 * members AudioDataSender uses, with no behaviour.
 */
package com.bbpos.audio3;

class AudioConfig {
	static boolean extendedMode;
	boolean useTunedSampleRate;

	void setPlaybackTime(int milliseconds) {}
}
