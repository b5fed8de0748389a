/*
 * Keeps only a parsed response's error, null when none was detected.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand59 {
    MITProtocolError error;

    public MITCommand59(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }
}
