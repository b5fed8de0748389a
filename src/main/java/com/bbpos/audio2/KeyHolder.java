package com.bbpos.audio2;

// A command frame for the reader: the command code and its payload (may be null).
final class KeyHolder {
	protected final byte code;
	protected final byte[] data;

	KeyHolder(byte code, byte[] data) {
		this.code = code;
		this.data = data;
	}
}
