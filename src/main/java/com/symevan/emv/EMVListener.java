package com.symevan.emv;

import java.util.List;

/** What EMVHandler asks of the app while a chip transaction runs. */
public interface EMVListener {
    /** @return the index of the chosen application, or a negative value to cancel */
    int onSelectApp(List<EMVApp> apps);

    /** @return true to go on after the card data was read */
    boolean onReadData();

    /** @return the PIN entered, or null */
    String onReadPin(int type, int tryCount);

    /** Sends the transaction online. @return the host's answer, or null when offline */
    EMVResponse onSubmitData();

    void onConfirmData();

    void onReversalData();
}
