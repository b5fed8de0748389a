package com.bbpos.audio;

// Base of the audio link's sending side.
abstract class AudioOutput {
	protected abstract void stopPlayback();

	protected abstract void playData(byte[] data);
}
