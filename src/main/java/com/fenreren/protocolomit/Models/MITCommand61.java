/*
 * Keeps only a parsed response's error, null when none was detected.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand61 {
    MITProtocolError error;

    public MITCommand61(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }
}
