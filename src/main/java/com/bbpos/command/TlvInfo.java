/*
 * Holds amount-other and currency-code strings. Both start null, and the class itself offers only
 * setters for them.
 */
package com.bbpos.command;

final class TlvInfo {
    private String amountOtherString;
    private String currencyCodeString;

    protected TlvInfo() {
    }

    protected final void setAmountOtherString(String amountOtherString) {
        this.amountOtherString = amountOtherString;
    }

    protected final void setCurrencyCodeString(String currencyCodeString) {
        this.currencyCodeString = currencyCodeString;
    }
}
