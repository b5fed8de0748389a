/*
 * Pulls the account number, holder name and two-digit expiry year and month out of raw track text
 * with two regular expressions. It fills final fields once in the constructor, and the getters
 * just return them.
 */
package com.fenreren.creditCardValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Separa las pistas de la banda: "%B<cuenta>^<NOMBRE>^<AAMM>...?;<cuenta>=<AAMM>...?".
 * Toma la pista 1 si está; si no, la pista 2 (que no lleva nombre).
 */
public class MagStripeCard {

	/**
	 * Track 1 pattern: an optional '%', then 'B', 1 to 19 digits, '^', the name up to the next
	 * '^', then year and month digits. find() matches anywhere, so leading text is skipped.
	 */
	private static final Pattern TRACK1 = Pattern.compile("%?B(\\d{1,19})\\^([^\\^]*)\\^(\\d{2})(\\d{2})");
	/**
	 * Track 2 example: ";1234=2512" gives account 1234, year 25 and month 12.
	 */
	private static final Pattern TRACK2 = Pattern.compile(";?(\\d{1,19})=(\\d{2})(\\d{2})");

	private final String accountNumber;
	private final String accountName;
	private final String expirationYear;
	private final String expirationMonth;

	/**
	 * Null input throws. Track 1 wins whenever it matches anywhere in the text, and only then is
	 * track 2 tried, whose name is always empty.
	 */
	public MagStripeCard(String tracks) throws MagstripeParseException {
		if (tracks == null)
			throw new MagstripeParseException("Sin pistas");
		Matcher m1 = TRACK1.matcher(tracks);
		if (m1.find()) {
			accountNumber = m1.group(1);
			// Track 1's name field is trimmed of surrounding spaces before storing.
			accountName = m1.group(2).trim();
			expirationYear = m1.group(3);
			expirationMonth = m1.group(4);
		} else {
			Matcher m2 = TRACK2.matcher(tracks);
			if (!m2.find())
				throw new MagstripeParseException("Pistas no válidas");
			accountNumber = m2.group(1);
			accountName = "";
			expirationYear = m2.group(2);
			expirationMonth = m2.group(3);
		}
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getExpirationMonth() {
		return expirationMonth;
	}

	public String getExpirationYear() {
		return expirationYear;
	}
}
