package com.fenreren.creditCardValidator;

/**
 * Las pistas leídas de la banda no tienen el formato esperado.
 */
public class MagstripeParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public MagstripeParseException(String message) {
		super(message);
	}
}
