/*
 * Keeps only a parsed response's error, null when none was detected.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand50 {
    public MITProtocolError error;

    public MITCommand50(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }
}
