package com.gardazo.xpos;

/** A command to the terminal: code, sub code, the terminal's timeout in seconds, parameters. */
public class PosCommand {
    private final int code;
    private final int subCode;
    private final int timeout;
    private final byte[] params;

    public PosCommand(int code, int subCode, int timeout, byte[] params) {
        this.code = code;
        this.subCode = subCode;
        this.timeout = timeout;
        this.params = params == null ? new byte[0] : params;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public int getTimeout() {
        return timeout;
    }

    public byte[] getParams() {
        return params;
    }
}
