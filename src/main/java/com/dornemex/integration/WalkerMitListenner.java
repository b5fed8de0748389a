/*
 * Defines the callbacks that the card-reader side uses to report card results, errors, device
 * info, text prompts, EMV confirmation, unplugging and application lists; InterfaceWalker
 * implements them.
 */
package com.dornemex.integration;

import android.content.Context;

import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;

import java.util.ArrayList;

public interface WalkerMitListenner {
    void setIsFinishedCardResult(String cardInfo, boolean isChipCard, InfoDevice infoDevice);

    void setWError(MitError error);

    void setDeviceInfo(InfoDevice infoDevice);

    void setRequestTextInfo(String msg);

    void setRequestTextInfo(String code, String msg);

    void setConfirmEMVProccess(String sValue);

    void cancel(Context cContext);

    void onDeviceUplugged(String message);

    void onReturnEmvApplication(ArrayList<String> listApp);
}
