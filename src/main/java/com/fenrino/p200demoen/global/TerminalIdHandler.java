/*
 * Reads the answer to GetTerminalID, <Response status="success"><Result>TID</Result></Response>,
 * the same way as AuthorizeHandler's string constructor.
 */
package com.fenrino.p200demoen.global;

import com.telvinix.utilities.Utilerias;

/**
 * Respuesta de GetTerminalID: estado y número de terminal
 *
 */
public class TerminalIdHandler {
	private String status;
	private String result;

	/**
	 * Status is "success" if the XML contains it, else "fail"; result is the Result element,
	 * which holds the terminal ID.
	 */
	public TerminalIdHandler(String emvXml) {
		if (emvXml.contains("success")) {
			this.status = "success";
		} else {
			this.status = "fail";
		}
		this.result = new Utilerias().getDataXML("Result", emvXml);
	}

	public String getStatus() {
		return status;
	}

	public String getResult() {
		return result;
	}
}
