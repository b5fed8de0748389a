/*
 * Stand-in for the Datecs DRD-50 audio-jack reader's vendor interface (device + SDK), which is not
 * in this repository. It has exactly the members that MitControllerHelper uses.
 */
package com.datecs.audioreader;

import android.content.Context;

public class DatecsReaderInterface {

    public void initDatecs(Context context, String amount) {
    }

    public void cancel() {
    }
}
