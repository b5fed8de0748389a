package com.bbpos.audio;

// A command frame for the audio link: a two-byte code from CommandCodes, two parameter bytes and the data.
final class Command {
	protected final byte[] code;
	protected final byte parameter1;
	protected final byte parameter2;
	protected final byte[] data;

	Command(byte[] code, byte parameter1, byte parameter2, byte[] data) {
		this.code = code;
		this.parameter1 = parameter1;
		this.parameter2 = parameter2;
		this.data = data;
	}
}
