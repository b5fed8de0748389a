package com.bbpos.audio3;

// A record the reader reports (ReaderCallback.ReaderListener a(EmvData)); the fields are the ones command.TlvUtil reads.
public class EmvData {
	public String amountOther;
	public String currencyCode;
}
