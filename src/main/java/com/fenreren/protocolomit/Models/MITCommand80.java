/*
 * Keeps only a parsed response's error, null when none was detected.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand80 {
    MITProtocolError error;

    public MITCommand80(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }

}
