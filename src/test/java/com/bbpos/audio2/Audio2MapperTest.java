/*
 * Pins TransactionMapper's SHA-1 checksum for one CAPK record and checks that
 * DeviceControllerListener forwards card-detect results to its controller in order.
 */
package com.bbpos.audio2;

import static org.junit.Assert.assertEquals;

import com.bbpos.audio.ReaderEventSink;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.Test;

public class Audio2MapperTest {

	@Test
	public void capkChecksumCoversRidIndexModulusAndExponent() {
		DeviceCardData capk = new DeviceCardData();
		capk.rid = "A000000999";
		capk.index = "E1";
		capk.modulus = "C3A1B2C3A1B2C3A1B2C3A1B2C3A1B2C3A1B2C3A1B2C3A1B2";
		capk.exponent = "03";
		capk.location = "01";
		assertEquals("f8d0a7d2ebae161a5949bf14d958debe17b8bb87", TransactionMapper.sha1Checksum(capk));
	}

	@Test
	public void cardDetectedForwardsNoCardAndUseIccCard() {
		final List<ReaderStates.SwipeStatus> shown = new ArrayList<ReaderStates.SwipeStatus>();
		// An anonymous controller records each status it is shown; overriding the package-private
		// method works because the test shares the package.
		DeviceControllerListener listener = new DeviceControllerListener(new DeviceController() {
			@Override
			void showCardDetected(ReaderStates.SwipeStatus status, Hashtable<String, String> data) {
				shown.add(status);
			}
		});
		listener.onCardDetected(ReaderEventSink.CardDetectResult.NO_CARD, null);
		listener.onCardDetected(ReaderEventSink.CardDetectResult.USE_ICC_CARD, null);
		// List.toString prints the enum names, so this also checks that each result maps to the
		// same-named status.
		assertEquals("[NO_CARD, USE_ICC_CARD]", shown.toString());
	}
}
