/*
 * Stand-in for the audio3 recorder (the receiving side of the audio link): only the flag
 * AudioDataSender reads.
 */
package com.bbpos.audio3;

class AudioRecorder {
	static boolean extendedMode;
}
