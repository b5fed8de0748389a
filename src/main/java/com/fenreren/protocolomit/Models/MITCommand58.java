/*
 * Keeps only a parsed response's error, null when none was detected.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand58 {
    MITProtocolError error;

    public MITCommand58(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }
}
