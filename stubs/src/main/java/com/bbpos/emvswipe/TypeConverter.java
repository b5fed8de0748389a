// Stand-in for the SDK's converter from the audio3 listener's types to EmvSwipeController's; the mapping is not in the
// repository.
package com.bbpos.emvswipe;

import com.bbpos.audio3.ReaderCallback.CardEntryMode;
import com.bbpos.audio3.ReaderCallback.DataValue;
import com.bbpos.core.DeviceInfo;

class TypeConverter {
    static EmvSwipeController.CheckCardMode fromCardEntryMode(CardEntryMode cardEntryMode) {
        return null;
    }

    static String fromDeviceInfo(DeviceInfo deviceInfo) {
        return null;
    }

    static EmvSwipeController.TerminalSettingStatus fromDataValue(DataValue dataValue) {
        return null;
    }
}
