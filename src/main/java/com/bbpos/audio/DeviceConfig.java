package com.bbpos.audio;

// Tuning values of the audio link, read by AudioPlayer and AudioRecorder and set by the missing tuner.
final class DeviceConfig {
	protected static int gainLevel;
	protected static int preAmp;
	protected static int volume;
	protected static int audioSource;
	protected static int threshold;
	protected static int sensitivity;
	protected static double sampleRate;
	protected static int offset;
	protected static int inputGain;
	protected static int profile;
}
