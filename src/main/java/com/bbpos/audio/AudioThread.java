package com.bbpos.audio;

// Base of the audio link's receiving side.
abstract class AudioThread {
	protected abstract void start();

	protected abstract void stop();
}
