package com.fenrino.p200demoen.global;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ResultHandlerTest {

	/** The reader's answer is parsed as BlueToothService does, with a parser that is not namespace aware. */
	@Test
	public void saxPathReadsStatusAndResult() throws Exception {
		ResultHandler resultHandler = new ResultHandler();
		XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xmlReader.setContentHandler(resultHandler);
		xmlReader.parse(new InputSource(new StringReader(
				"<Response status=\"fail\"><Result>7</Result></Response>")));

		assertEquals("fail", resultHandler.getStatus());
		assertEquals("7", resultHandler.getResult());
	}

	/** A failed answer is a failure even when its text holds the word success. */
	@Test
	public void statusComesFromTheStatusAttributeOnly() {
		String failed = "<Response status=\"fail\"><Result>unsuccessful</Result></Response>";
		assertEquals("fail", new AuthorizeHandler(failed).getStatus());
		assertEquals("fail", new ResultHandler(failed).getStatus());
		assertEquals("success", new AuthorizeHandler("<Response status=\"success\"><Result>Online</Result></Response>").getStatus());
	}
}
