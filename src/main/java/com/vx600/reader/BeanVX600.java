/*
 * Holds the data of a VX600 payment as one shared, mutable record: payment mode and status,
 * tokens, EMV and ICC values, amounts, mitTransaction, the sale response bean and an error flag.
 * getInstance creates the object on its first call and returns that same object afterward, so
 * every caller of it reads and writes one set of fields. Nothing here clears the fields between
 * uses, so a value stays until a setter replaces it.
 */
package com.vx600.reader;

import com.telvinix.beans.BeanResponseSell;

public class BeanVX600 {
    private String paymentMode;
    private String paymentStatus;
    private String tokenB5;
    private String tokenB6;
    private String tokenBJ;
    private String emvDate;
    private String iccCsn;
    private String iccAtc;
    private String iccArpc;
    private String iccScript;
    private String authorizedAmount;
    private String acountBalance;
    private String mitTransaction;
    private BeanResponseSell beanResponseSell;
    /**
     * Starts false, as every Java boolean field does, until setError changes it. The other fields
     * start null.
     */
    private boolean isError;

    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static BeanVX600 instance = null;
    /**
     * Protected rather than private, so code in this package or in a subclass can still create
     * instances apart from the shared one.
     */
    protected BeanVX600() {
    }

    /**
     * Example: two calls in a row return the same reference, so a value set through the first is
     * seen through the second.
     */
    public static BeanVX600 getInstance() {
        if(instance == null) {
            instance = new BeanVX600();
        }
        return instance;
    }


    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getTokenB5() {
        return tokenB5;
    }

    public void setTokenB5(String tokenB5) {
        this.tokenB5 = tokenB5;
    }

    public String getTokenB6() {
        return tokenB6;
    }

    public void setTokenB6(String tokenB6) {
        this.tokenB6 = tokenB6;
    }

    public String getTokenBJ() {
        return tokenBJ;
    }

    public void setTokenBJ(String tokenBJ) {
        this.tokenBJ = tokenBJ;
    }

    public String getIccCsn() {
        return iccCsn;
    }

    public void setIccCsn(String iccCsn) {
        this.iccCsn = iccCsn;
    }

    public String getIccAtc() {
        return iccAtc;
    }

    public void setIccAtc(String iccAtc) {
        this.iccAtc = iccAtc;
    }

    public String getIccArpc() {
        return iccArpc;
    }

    public void setIccArpc(String iccArpc) {
        this.iccArpc = iccArpc;
    }

    public String getIccScript() {
        return iccScript;
    }

    public void setIccScript(String iccScript) {
        this.iccScript = iccScript;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public String getEmvDate() {
        return emvDate;
    }

    public void setEmvDate(String emvDate) {
        this.emvDate = emvDate;
    }

    public String getAcountBalance() {
        return acountBalance;
    }

    public void setAcountBalance(String acountBalance) {
        this.acountBalance = acountBalance;
    }

    public String getMitTransaction() {
        return mitTransaction;
    }

    public void setMitTransaction(String mitTransaction) {
        this.mitTransaction = mitTransaction;
    }

    public BeanResponseSell getBeanResponseSell() {
        return beanResponseSell;
    }

    public void setBeanResponseSell(BeanResponseSell beanResponseSell) {
        this.beanResponseSell = beanResponseSell;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }
}
