/*
 * Builds the two currency choices for a dynamic currency conversion: a local option from the
 * merchant configuration XML plus the caller's amount, and a foreign option read entirely from the
 * conversion response XML. Both read tags through the shared Utilerias instance and return a new
 * DccOption typed "local" or "foreign".
 */
package com.telvinix.dcc;

import com.telvinix.beans.DccOption;
import com.telvinix.utilities.Utilerias;

public class LoadDCCObjects {

    /**
     * Shared by both static builders; only its getDataXML tag lookup is used here.
     */
    private static Utilerias util = new Utilerias();

    public static DccOption returnLocalDccOption(String XMLResponseDccConfig,String amount){
        DccOption dccOptionLocal = new DccOption();

        dccOptionLocal.setAmount(amount);
        dccOptionLocal.setNbCurrencyCode(util.getDataXML("afil_nbCurrencyCode",XMLResponseDccConfig));

        dccOptionLocal.setNbSimboloCurrency("$");


        if(dccOptionLocal.getNbCurrencyCode().equals("")){
            dccOptionLocal.setNbCurrency("Mexican Peso");
        }else if(dccOptionLocal.getNbCurrencyCode().equals("")){
            dccOptionLocal.setNbCurrency("US Dollar");
        }

        dccOptionLocal.setRate("");
        dccOptionLocal.setMarkup("0");
        dccOptionLocal.setType("local");

        return dccOptionLocal;
    }

    public static DccOption returnForeignDccOption(String XMLResponseDccOption){

        DccOption dccOptionForeign = new DccOption();

        dccOptionForeign.setNbCurrency(util.getDataXML("cc_nbCurrency",XMLResponseDccOption));
        dccOptionForeign.setNbCurrencyCode(util.getDataXML("cc_nbCurrencyCode",XMLResponseDccOption));
        dccOptionForeign.setNbSimboloCurrency(util.getDataXML("cc_nbSimboloCurrency",XMLResponseDccOption));


        if(dccOptionForeign.getNbCurrencyCode().equals("") && !util.getDataXML("amount",XMLResponseDccOption).equals("")){
            // this currency's amount is rounded up
            double dbAmount = Double.valueOf(util.getDataXML("amount",XMLResponseDccOption));
            dbAmount = Math.ceil(dbAmount);
            dccOptionForeign.setAmount(String.valueOf(dbAmount));
        }else {
            dccOptionForeign.setAmount(util.getDataXML("amount",XMLResponseDccOption));
        }

        dccOptionForeign.setRate(util.getDataXML("rate",XMLResponseDccOption));
        dccOptionForeign.setMarkup(util.getDataXML("nu_markup",XMLResponseDccOption));
        dccOptionForeign.setType("foreign");

        return dccOptionForeign;

    }

}
