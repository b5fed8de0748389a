/*
 * Stand-in for the audio reader SDK's exchange controller, the outer class of the lifted bodies
 * FinishExchangeTask and FinishEmptyExchangeTask and the owner of AudioPlayer and AudioRecorder. Only the members
 * they use, with no behaviour.
 */
package com.bbpos.audio;

class Controller {
	static boolean extendedPreamble;

	Sender sender;
	ResponseHandler responseHandler;
	final Object responseLock = new Object();
	boolean highFrequency;

	// Sends the pending command; cancelled when the exchange ends.
	interface Sender {
		void cancel();
	}

	// Receives the data of a finished exchange.
	interface ResponseHandler {
		void handleResponse(byte[] response);
	}

	void startTimer(int milliseconds) {}
	void onPacketDecoded() {}
	void onDataReceived(byte[] packet) {}
	void onSignalLost() {}
}
