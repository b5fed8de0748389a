/*
 * Immutable holder of the host's status code and its arc, iad and script strings, each returned
 * exactly as passed in; the strings are null if the caller gives null.
 */
package com.symevan.emv;

/** The online host's answer to a chip transaction. */
public class EMVResponse {
    private int status;
    private String arc;
    private String iad;
    private String script;

    public EMVResponse(int status, String arc, String iad, String script) {
        this.status = status;
        this.arc = arc;
        this.iad = iad;
        this.script = script;
    }

    public int getStatus() {
        return status;
    }

    public String getARC() {
        return arc;
    }

    public String getIAD() {
        return iad;
    }

    public String getScript() {
        return script;
    }
}
