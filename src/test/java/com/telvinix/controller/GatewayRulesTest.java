/*
 * Checks how a DCC offer reply is split into a local option, with the merchant currency and the
 * amount passed in, and a foreign option, with the cardholder currency, amount, rate and markup
 * read from the tags.
 */
package com.telvinix.controller;

import static org.junit.Assert.assertEquals;

import com.telvinix.beans.DccOption;
import com.telvinix.dcc.LoadDCCObjects;

import org.junit.Test;

/** The rule the gateway jobs rest on: the DCC reply parsing. */
public class GatewayRulesTest {

    @Test
    public void dccOptionsAreReadFromTheOfferAndAReplyWithoutOneDoesNotThrow() {
        String offer = "<response>dcc</response><afil_nbCurrencyCode>MXN</afil_nbCurrencyCode><cc_nbCurrency>US Dollar</cc_nbCurrency>"
                + "<cc_nbCurrencyCode>USD</cc_nbCurrencyCode><cc_nbSimboloCurrency>$</cc_nbSimboloCurrency><amount>14.23</amount>"
                + "<rate>0.0550</rate><nu_markup>3.5</nu_markup>";
        // The local amount comes from the second argument and not from the amount tag, so 250.00
        // is expected rather than 14.23.
        DccOption local = LoadDCCObjects.returnLocalDccOption(offer, "250.00");
        DccOption foreign = LoadDCCObjects.returnForeignDccOption(offer);
        assertEquals("MXN/250.00/local", local.getNbCurrencyCode() + "/" + local.getAmount() + "/" + local.getType());
        assertEquals("USD/14.23/0.0550/3.5/foreign",
                foreign.getNbCurrencyCode() + "/" + foreign.getAmount() + "/" + foreign.getRate() + "/" + foreign.getMarkup() + "/" + foreign.getType());

        // A null reply and a reply with none of the DCC tags both give options whose fields are
        // empty strings, and nothing throws.
        assertEquals("", LoadDCCObjects.returnForeignDccOption(null).getAmount());
        assertEquals("", LoadDCCObjects.returnForeignDccOption("<merchants><TP/></merchants>").getNbCurrencyCode());
    }
}
