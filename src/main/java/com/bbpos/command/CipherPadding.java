package com.bbpos.command;

final class CipherPadding {
    // hidden constant: placeholder contents of the size DesCipher's 21-byte buffer needs, not the real value
    protected static final byte[] paddingBytes = new byte[10];
}
