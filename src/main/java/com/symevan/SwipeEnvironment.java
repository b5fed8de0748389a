/*
 * Loads the reader settings from the SwipeEnvironment preferences file on construction and writes
 * each setting back in save(). Changes to the fields are lost unless save() is called.
 */
package com.symevan;

import android.content.Context;
import android.content.SharedPreferences;

/** The reader's calibrated audio settings, kept in SharedPreferences between runs. */
final class SwipeEnvironment {
	SharedPreferences prefs;
	/**
	 * Volatile, so updates are seen across threads; the other fields carry no such guarantee.
	 */
	volatile boolean readable;
	volatile boolean writable;
	int powerFrequency;
	int powerChannel;
	int sampleRate;
	short defaultCommandSignal;
	short otherCommandSignal;
	short filterSignal;
	String readerVersion;

	SwipeEnvironment(Context context) {
		prefs = context.getSharedPreferences("SwipeEnvironment", Context.MODE_PRIVATE);
		readable = prefs.getBoolean("readable", false);
		writable = prefs.getBoolean("writable", false);
		powerFrequency = prefs.getInt("powerFrequency", 0);
		powerChannel = prefs.getInt("powerChannel", 0);
		sampleRate = prefs.getInt("sampleRate", 0);
		// Shorts are stored as ints and cast back, so any value saved from a short round-trips
		// unchanged.
		defaultCommandSignal = (short) prefs.getInt("defaultCommandSignal", 0);
		otherCommandSignal = (short) prefs.getInt("otherCommandSignal", 0);
		filterSignal = (short) prefs.getInt("filterSignal", 600);
		readerVersion = prefs.getString("readerVersion", null);
	}

	void save() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("readable", readable);
		editor.putBoolean("writable", writable);
		editor.putInt("powerFrequency", powerFrequency);
		editor.putInt("powerChannel", powerChannel);
		editor.putInt("sampleRate", sampleRate);
		editor.putInt("defaultCommandSignal", defaultCommandSignal);
		editor.putInt("otherCommandSignal", otherCommandSignal);
		editor.putInt("filterSignal", filterSignal);
		editor.putString("readerVersion", readerVersion);
		// commit writes to disk before returning, so save() blocks the calling thread.
		editor.commit();
	}
}
