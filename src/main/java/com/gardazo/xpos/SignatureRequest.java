package com.gardazo.xpos;

/** The command that asks the terminal for the cardholder's signature (no parameters). */
public class SignatureRequest extends PosCommand {
    public SignatureRequest(int code, int subCode, int timeout) {
        super(code, subCode, timeout, null);
    }
}
