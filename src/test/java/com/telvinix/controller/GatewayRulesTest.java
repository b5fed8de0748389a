package com.telvinix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenreren.crypto.AES;
import com.fenreren.crypto.Rc4;
import com.telvinix.beans.DccOption;
import com.telvinix.dcc.LoadDCCObjects;

import org.junit.Test;

/** The rules the gateway jobs rest on: the envelope's crypto and the DCC reply parsing. */
public class GatewayRulesTest {

    @Test
    public void aesEnvelopeIsHexSoTheRawFormBodyCarriesItUnchanged() throws Exception {
        String inner = "<data1>xml=<VMCAMEXM><reference>a+b c&d=ñ</reference></VMCAMEXM></data1>";
        String hex = AES.encrypt_AES(inner);
        assertTrue(hex.matches("[0-9A-F]+"));
        assertEquals(inner, AES.decrypt_AES(hex));
    }

    @Test
    public void rc4FieldsRoundTripAndEmptyOrPlainRepliesStayAsTheyAre() {
        Rc4 rc4 = new Rc4();
        String card = rc4.encriptaDato("4111111111111111", "CARD_DATA_KEY_PLACEHOLDER");
        assertTrue(card.matches("[0-9A-F]{32}"));
        assertEquals("4111111111111111", rc4.desencriptaDato(card, "CARD_DATA_KEY_PLACEHOLDER"));
        assertEquals("", rc4.desencriptaDato("", "KEY CREDIT CARD KEY"));
        assertEquals("Usuario no encontrado", rc4.desencriptaDato("Usuario no encontrado", "KEY CREDIT CARD KEY"));
    }

    @Test
    public void dccOptionsAreReadFromTheOfferAndAReplyWithoutOneDoesNotThrow() {
        String offer = "<response>dcc</response><afil_nbCurrencyCode>MXN</afil_nbCurrencyCode><cc_nbCurrency>US Dollar</cc_nbCurrency>"
                + "<cc_nbCurrencyCode>USD</cc_nbCurrencyCode><cc_nbSimboloCurrency>$</cc_nbSimboloCurrency><amount>14.23</amount>"
                + "<rate>0.0550</rate><nu_markup>3.5</nu_markup>";
        DccOption local = LoadDCCObjects.returnLocalDccOption(offer, "250.00");
        DccOption foreign = LoadDCCObjects.returnForeignDccOption(offer);
        assertEquals("MXN/250.00/local", local.getNbCurrencyCode() + "/" + local.getAmount() + "/" + local.getType());
        assertEquals("USD/14.23/0.0550/3.5/foreign",
                foreign.getNbCurrencyCode() + "/" + foreign.getAmount() + "/" + foreign.getRate() + "/" + foreign.getMarkup() + "/" + foreign.getType());

        assertEquals("", LoadDCCObjects.returnForeignDccOption(null).getAmount());
        assertEquals("", LoadDCCObjects.returnForeignDccOption("<merchants><TP/></merchants>").getNbCurrencyCode());
    }
}
