package com.bbpos.audio2;

// Audio link setting written as the first payload byte of most commands.
final class DeviceAudioConfig {
	protected static byte gain;
}
