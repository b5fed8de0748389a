/*
 * Carries one card read as a serializable bean: chip flag, holder name, expiry month and year,
 * masked number and brand. Each field has a plain getter and setter with no checks, so the strings
 * stay null and the flag false until set.
 */
package com.fenreren.creditCardValidator;

import java.io.Serializable;

/**
 * Datos de la tarjeta leída que recibe la aplicación en isFinishedCardReader.
 */
public class MITCardInformation implements Serializable {

	/**
	 * Fixed version ID for Java serialization. A stream written with a different value fails to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private boolean cardChip;
	private String cardHolderName;
	private String cardExpiredMonth;
	private String cardExpiredYear;
	private String cardMask;
	private String cardTradeMark;

	public boolean isCardChip() {
		return cardChip;
	}

	public void setCardChip(boolean cardChip) {
		this.cardChip = cardChip;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getCardExpiredMonth() {
		return cardExpiredMonth;
	}

	public void setCardExpiredMonth(String cardExpiredMonth) {
		this.cardExpiredMonth = cardExpiredMonth;
	}

	public String getCardExpiredYear() {
		return cardExpiredYear;
	}

	public void setCardExpiredYear(String cardExpiredYear) {
		this.cardExpiredYear = cardExpiredYear;
	}

	public String getCardMask() {
		return cardMask;
	}

	public void setCardMask(String cardMask) {
		this.cardMask = cardMask;
	}

	public String getCardTradeMark() {
		return cardTradeMark;
	}

	public void setCardTradeMark(String cardTradeMark) {
		this.cardTradeMark = cardTradeMark;
	}
}
