// Stand-in for the SDK's converter from the audio layer's records to WisePadController's; WisePadController.CardInfo's
// fields and the data-type target are not in the repository, so it has no behaviour.
package com.bbpos.wisepad;

import com.bbpos.audio.CardInfo;
import com.bbpos.audio.ReaderEventSink;

import java.util.Hashtable;

class ObjectConverter {
    static WisePadController.CardInfo convertCardInfo(CardInfo cardInfo) {
        return null;
    }

    static WisePadController.TerminalSettingStatus convertResultStatus(ReaderEventSink.ResultStatus resultStatus) {
        return null;
    }

    static Hashtable<String, WisePadController.TerminalSettingStatus> convertResultStatusTable(Hashtable<String, ReaderEventSink.ResultStatus> resultStatusTable) {
        return null;
    }

    static Object convertDataType(ReaderEventSink.DataType dataType) {
        return null;
    }
}
