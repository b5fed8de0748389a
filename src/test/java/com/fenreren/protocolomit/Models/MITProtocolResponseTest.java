package com.fenreren.protocolomit.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Reader -> host frames: type at char 4, code at 5-6, FS-separated fields keyed by one letter up to ETX. */
public class MITProtocolResponseTest {

    private static final String FS = "\u001c";

    @Test
    public void fieldWithoutValueIsEmptyAndTheNextFieldsStillParse() {
        MITCommand71 swipe = new MITCommand71(new MITProtocolResponse("\u0002050R71A90" + FS + "BB4111^X^2812" + FS + "C"
                + FS + "D1" + FS + "E0" + FS + "F411111******1111" + FS + "G1228" + FS + "H\u0003x"));

        assertNull(swipe.error);
        assertEquals("B4111^X^2812", swipe.encriptedTracks);
        assertEquals("411111******1111", swipe.maskedPAN);
        assertEquals("", swipe.cardHolderName);
    }
}
