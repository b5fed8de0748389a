/*
 * Starts, stops and drives VX820Service: initVX820 stores the amount, context and sale flag in the
 * service's static fields before starting it. cancelVX820 needs a prior initVX820 for its context,
 * and the other two methods call the service on a new instance.
 */
package com.vx820.reader;

import android.content.Context;
import android.content.Intent;

import com.telvinix.utilities.Utilerias;

public class VX820Inferface {

	private Context activity;		

	public void initVX820(Context context, String iAmount, boolean isSell){	
		activity = context;
		VX820Service.amount = iAmount;
		VX820Service.context = context;
		VX820Service.isSellProcess = isSell;
		Utilerias.println("Se inicializa VX820 service");
		context.startService(new Intent(activity, VX820Service.class));
	}
	
	public void cancelVX820(){
		Utilerias.println("Se detiene VX820 service");
		activity.stopService(new Intent(activity, VX820Service.class));
	}
	
	public void initEmvFull(){
		VX820Service vx820Service = new VX820Service();
		vx820Service.emvFull();
	}
	
	public void clearDisplay(){
		VX820Service vx820Service = new VX820Service();
		vx820Service.clearDisplay();
	}
	
}
