/*
 * Callbacks for the reader's connection, start and stop, and its raw and parsed data, each taking
 * a SwipeEvent.
 */
package com.symevan;

import java.util.EventListener;

public interface SwipeListener extends EventListener {
	void onConnected(SwipeEvent e);

	void onDisconnected(SwipeEvent e);

	void onStarted(SwipeEvent e);

	void onStopped(SwipeEvent e);

	void onReadData(SwipeEvent e);

	void onParseData(SwipeEvent e);
}
