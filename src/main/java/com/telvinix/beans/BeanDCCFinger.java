package com.telvinix.beans;

/**
 * Singleton para comunicar el AmountDcc entre los componentes del proceso.
 */
public class BeanDCCFinger {
	private String amountDcc;
	private static BeanDCCFinger instance = null;
	
	protected BeanDCCFinger() {	}
	
	public static BeanDCCFinger getInstance() {
	      if(instance == null) 
	    	  instance = new BeanDCCFinger();
	      
	      return instance;
	}

	public String getAmountDcc() {
		return amountDcc;
	}

	public void setAmountDcc(String amountDcc) {
		this.amountDcc = amountDcc;
	} 
}
