/*
 * Declares the callbacks through which a QPos reader service reports card data, errors, device
 * info, prompt text, unplugging, approval, EMV application lists and the EMV result.
 * QPosBTInterface implements each one.
 */
package com.selrenia.reader;

import com.fenreren.error.MitError;
import com.telvinix.beans.InfoDevice;

import java.util.ArrayList;

public interface QPosListener {
    void setCardResult(String result, boolean isChip, InfoDevice infoDevice, boolean isContactLess);

    void setError(MitError error);

    void setDeviceInfo(InfoDevice infoDevice);

    void setRequestTextInfo(String textInfo);

    void onDeviceUplugged(String result);

    void onReturnTransactionApproved();

    void onReturnEmvApplication(ArrayList<String> applicationList);

    void onReturnEMVFinished(String result);
}
