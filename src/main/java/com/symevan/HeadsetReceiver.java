/*
 * Maps headset broadcasts onto the SwipeHandler: a plug event connects it, and an unplug or
 * audio-becoming-noisy event disconnects it.
 */
package com.symevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/** Follows the headset jack: a plugged reader connects the SwipeHandler, an unplugged one disconnects it. */
final class HeadsetReceiver extends BroadcastReceiver {
	private SwipeHandler handler;

	/**
	 * The byte argument is not used.
	 */
	HeadsetReceiver(SwipeHandler handler, byte reserved) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			// A missing state extra defaults to 0 and counts as unplugged.
			if (intent.getIntExtra("state", 0) == 1) {
				SwipeHandler.handleConnect(handler);
			} else {
				SwipeHandler.handleDisconnect(handler);
			}
		} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
			SwipeHandler.handleDisconnect(handler);
		}
	}
}
