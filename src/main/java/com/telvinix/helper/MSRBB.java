/*
 * Reads magnetic-stripe track data from the host Activity's intent and shows it. When no track was
 * swiped, it asks the card terminal over Bluetooth to prompt for a swipe, and it reports the
 * outcome through the shared Global flags.
 */
package com.telvinix.helper;

import android.app.Activity;
import android.content.Context;

import com.fenrino.p200demoen.P200Demo;
import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.fenrino.p200demoen.global.Global;
import com.fenrino.p200demoen.pockdata.PocketPos;

public class MSRBB implements MessageBB {
	
	private Context context;
	
	public MSRBB(Context context){
		this.context = context;
	}
	
	public void getTrackCard(){
				String track1 = ((Activity) this.context).getIntent().getStringExtra("Track1");
				String track2 = ((Activity) this.context).getIntent().getStringExtra("Track2");
				String track3 = ((Activity) this.context).getIntent().getStringExtra("Track3");
				String cardInfo = ((Activity) this.context).getIntent().getStringExtra("cardinfo");
				
				P200Demo.setDisplayText(track1);
				P200Demo.setDisplayText(track2);
				P200Demo.setDisplayText(track3);

			// A swipe counts when any of the three tracks is non-null and non-empty; cardinfo is
			// shown only when none is.
			boolean swiped = (track1 != null && !track1.equals(""))
					|| (track2 != null && !track2.equals(""))
					|| (track3 != null && !track3.equals(""));
			if (swiped) {
				// success
			} else {
				P200Demo.setDisplayText(cardInfo);
			}

			if (!swiped) {
				// Need to display on P200
				Global.chooseState = 31;
				final int timeoutMSR = 30;
				final String displayMSR = "";
				// Builds display data with an empty message and timeout 30, wraps it in a frame
				// with command byte 79 and sends it; msrDisplay records that the prompt went out.
				byte[] displayData = PocketPos.convertDisplayData(displayMSR,
						timeoutMSR);
				byte[] btContent = PocketPos.FramePack((byte) 79,
						displayData, 0, displayData.length);
				BlueToothService.sendSocketMsg(btContent);
				Global.msrDisplay = true;
				P200Demo.setDisplayText("Please Swip Card On P200");
				P200Demo.setDisplayText("Please Swipe Card");
			} else {
				Global.swipedCard = true;
			}

	}

}
