package com.fenreren.protocolomit.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Reader -> host frames: type at char 4, code at 5-6, FS-separated fields keyed by one letter up to ETX. */
public class MITProtocolResponseTest {

    private static final String FS = "\u001c";

    @Test
    public void identifyReplyBecomesTheDevice() {
        MITDevice device = new MITDevice(new MITProtocolResponse(
                "\u0002037R56AVERIFONE00" + FS + "BVX820" + FS + "C820123456" + FS + "D1.04\u0003x"));

        assertNull(device.error);
        assertEquals("VERIFONE", device.manufacturer);
        assertEquals("VX820", device.model);
        assertEquals("820123456", device.serialNumber);
        assertEquals("1.04", device.version);
    }

    @Test
    public void errorFrameCarriesItsCodeAndFieldA() {
        MITProtocolResponse response = new MITProtocolResponse("\u0002006E71A10\u0003x");

        assertEquals(71, response.commandCode);
        assertEquals("71", response.error.errorCode);
        assertEquals("10", response.error.errorDescription);
    }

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
