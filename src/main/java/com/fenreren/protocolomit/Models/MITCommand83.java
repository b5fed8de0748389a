/*
 * Keeps only a parsed response's error, null when none was detected.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand83  {
    MITProtocolError error;

    public MITCommand83(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }
}
