/*
 * Relays APDUs between EMVHandler and the reader. While the handler's loop flag holds, it takes
 * the pending command, sends it through the handler's settings object, checks the reply and passes
 * it back. A cancel request or an invalid reply terminates the handler's process and ends the
 * loop.
 */
package com.symevan;

import com.symevan.emv.Apdu_Resp;
import com.symevan.emv.Apdu_Send;
import com.symevan.emv.EMVConstants;
import com.symevan.emv.EMVHandler;

/** Carries the native EMV kernel's APDUs to the card through the reader while EMVHandler.process() runs. */
public final class StatusPoller implements Runnable {
    private final EMVHandler handler;

    public StatusPoller(EMVHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        while (EMVHandler.getWhileFlag(handler)) {
            if (EMVHandler.getCancelFlag(handler)) {
                EMVHandler.terminateProcess(handler);
                return;
            }
            Apdu_Send send = EMVHandler.apduCommandOf(handler);
            // With no pending command it polls again at once, without sleeping.
            if (send == null || send.getCommand() == null) {
                continue;
            }
            EMVHandler.setSendFlag(handler, true);
            String response = EMVHandler.getSettings(handler).getDataWithAPDU(send.getCommand());
            // Whitespace is stripped only for the check; Apdu_Resp gets the reply as received.
            if (!EMVHandler.isValidResponse(handler, response == null ? null : response.replaceAll("\\s+", ""))) {
                EMVHandler.setStatus(handler, EMVConstants.EMV_RSP_ERR);
                EMVHandler.terminateProcess(handler);
                EMVHandler.setSendFlag(handler, false);
                return;
            }
            EMVHandler.applyApduResult(handler, new Apdu_Resp(response));
            EMVHandler.setSendFlag(handler, false);
        }
    }
}
