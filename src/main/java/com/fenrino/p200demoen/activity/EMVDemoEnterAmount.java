package com.fenrino.p200demoen.activity;

import com.fenrino.p200demoen.P200Demo;
import com.fenrino.p200demoen.bluetooth.BlueToothService;
import com.fenrino.p200demoen.global.AuthorizeHandler;
import com.fenrino.p200demoen.global.Global;
import com.fenrino.p200demoen.pockdata.PocketPos;
import com.telvinix.helper.MessageBB;

import java.util.Date;

/**
 * 请输入交易金额EMV交易  Please enter amount EMV transaction
 */
public class EMVDemoEnterAmount implements MessageBB {
	private String user_amount;
	
	public EMVDemoEnterAmount(String amount){
		this.user_amount = amount;
	}
	public void proccesEMV(){//EMV 流程，从开始到完整交易
		 if(this.user_amount == null || this.user_amount.equals("")){
			 P200Demo.setDisplayText("Please enter amount");
			 return;
		 }
		//金额以分为单位   The amount in cents
		String amount = String.valueOf(Math.round(Double.parseDouble(this.user_amount)*100));
         //EMV 请示
         //发送EMV
         Date thisTime = new Date();//参考当前时间
         //对应的交易   For the corresponding transaction
         String transtime = String.valueOf(thisTime.getYear()+1900) + String.format("%02d" ,thisTime.getMonth() + 1) // getMonth return (0-11)
        		 + String.format("%02d" ,thisTime.getDate()); // getDate return (1-31)
         String transDateTime = String.format("%02d" ,thisTime.getHours())  // getHours return (0-23)
		    		+String.format("%02d" ,thisTime.getMinutes()) //getMinutes return (0-59)
		    		+String.format("%02d" ,thisTime.getSeconds()); //getSeconds return (0-59)
            		
         String emvParam = "Command=Authorize&Amount="+amount+"&AmountOther=0&TransactionType=Sale&ProcessingCode=000000&TransactionDate="+transtime+"&TransactionTime="+transDateTime;
           
         //将emv 信息加入到命令体中  Add the EMV information to the instruction set
         Global.emvState = 62;
         byte[] emv = emvParam.getBytes();
 
         //获得要发送的信息
         byte[] commandcancel = PocketPos.FramePack((byte)0x45, emv, 0, emv.length);
         
         BlueToothService.sendSocketMsg(commandcancel);

		
	}
	public void CloseProcessEmv(AuthorizeHandler authorizeHandler, String amount){
		
        //最终的EMV 交易 处理
        //Final EMV transaction deal with
        //您可以采集您想使用的数据项  You can extract the data items which you want.	

		Global.transType = authorizeHandler.getTransType();
     	String emvParam = "Command=AuthorizeOnline&AuthorizedAmount="+amount+"&AuthorizationCode=300009&ResponseCode=00&TerminalID="+ Global.terminalId;

        //将emv信息加入到命令体中 
       //Add the EMV information to the instruction set 
        Global.emvState = 63;
        byte[] emv = emvParam.getBytes();

       //获得要发送的信息
      //Get the information to send 
        byte[] commandcancel = PocketPos.FramePack((byte)0x45, emv, 0, emv.length);
        
        BlueToothService.sendSocketMsg(commandcancel);
                
		
	
	}

}
