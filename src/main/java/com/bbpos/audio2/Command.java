package com.bbpos.audio2;

// A command frame for the reader: the command code and its payload (may be null).
final class Command {
	protected final byte code;
	protected final byte[] data;

	Command(byte code, byte[] data) {
		this.code = code;
		this.data = data;
	}
}
