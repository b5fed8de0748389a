/*
 * Stand-in for the audio reader SDK's command link, the outer class of the lifted body SendHexCommandTask.
 * Only the static members that SendHexCommandTask and AudioPlayer use, with no behaviour.
 */
package com.bbpos.audio;

class Comm {
	static AudioEngine engine;
	static AudioEngine eventSink;
	static Command currentCommand;
	static boolean extendedPreamble;

	static void setState(int state) {}
}
