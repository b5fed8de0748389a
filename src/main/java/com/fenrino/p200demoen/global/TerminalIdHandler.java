/*
 * Reads the answer to GetTerminalID, <Response status="success"><Result>TID</Result></Response>,
 * with ResultHandler's string constructor.
 */
package com.fenrino.p200demoen.global;

/**
 * Respuesta de GetTerminalID: estado y número de terminal
 *
 */
public class TerminalIdHandler extends ResultHandler {

	/**
	 * Status is "success" if the XML contains it, else "fail"; result is the Result element,
	 * which holds the terminal ID.
	 */
	public TerminalIdHandler(String emvXml) {
		super(emvXml);
	}
}
