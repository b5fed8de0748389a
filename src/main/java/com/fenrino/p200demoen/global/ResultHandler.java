/*
 * Reads the status and result of a reader response such as
 * <Response status="success"><Result>0</Result></Response>. Built with no arguments it is a SAX
 * handler; built with the XML string it takes the values at once, like AuthorizeHandler.
 */
package com.fenrino.p200demoen.global;

import com.telvinix.utilities.Utilerias;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementación de SAX para la respuesta de un comando EMV
 *
 */
public class ResultHandler extends DefaultHandler {
	private String status;
	private String result;
	/**
	 * Text of the Result element while it is open, else null.
	 */
	private StringBuilder resultText;

	/**
	 * Constructor for use as a SAX handler. The parser is not namespace aware, so elements are
	 * matched on qName (localName is empty).
	 */
	public ResultHandler() {
	}

	/**
	 * Status is "success" if the response's status attribute says so, else "fail"; result is the
	 * Result element.
	 */
	public ResultHandler(String emvXml) {
		if (emvXml.contains("status=\"success\"")) {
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

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		if (qName.equals("Response")) {
			status = attributes.getValue("status");
		} else if (qName.equals("Result")) {
			resultText = new StringBuilder();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (resultText != null) {
			resultText.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("Result") && resultText != null) {
			result = resultText.toString();
			resultText = null;
		}
		super.endElement(uri, localName, qName);
	}
}
