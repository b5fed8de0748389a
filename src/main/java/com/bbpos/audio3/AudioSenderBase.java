package com.bbpos.audio3;

// Base of the audio link's sending side.
abstract class AudioSenderBase {
	protected abstract void sendData(byte[] data);

	protected abstract void stopPlayback();
}
