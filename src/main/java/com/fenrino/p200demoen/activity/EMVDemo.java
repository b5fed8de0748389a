/*
 * Builds a multi-line sale result text from a fixed merchant ID and the terminal ID, card number
 * and amount read from Global, and keeps it in transactionResult.
 */
package com.fenrino.p200demoen.activity;

import com.fenrino.p200demoen.global.Global;
import com.telvinix.helper.MessageBB;

/**
 * 交易结果展示  Show the transaction result
 */
public class EMVDemo implements MessageBB{

    private String transactionResult; 

	public void getTags() {
    	// 组装交易结果文本  Build the transaction result text
    	this.transactionResult = "Transaction Success\n\n\n";
		this.transactionResult += "Merchant ID: 888999000000001" + "\n"; 		
		this.transactionResult += "Terminal ID: " + Global.terminalId + "\n"; 
		this.transactionResult += "Card Number: " + Global.PAN + "\n"; 
		this.transactionResult += "Transaction Type: SALE" + "\n"; 
		this.transactionResult += "Transaction Amount: " + Global.amount; 
		
	} 		  
}
