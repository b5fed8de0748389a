/*
 * Stand-in for the audio3 recording channel that AudioTuner polls while waiting for an
 * acknowledgement; it is never recording.
 */
package com.bbpos.audio3;

class ChannelMode {
	boolean isRecording() { return false; }
}
