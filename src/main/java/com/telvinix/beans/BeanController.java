package com.telvinix.beans;

/**
 * Esta clase es para utilizar las variables en todo el ciclo del proceso señalado. 
 * Sirve para mantener la informacion y los cambios producidos durante el proceso.
 */
public class BeanController {
	
	//Para regresar la tarjeta mascarada y mostrar los ultimos digitos 
	private String maskedPan;
	//Indica si ya hubo una recompensa previa
	private boolean isRewarded;
	private String rewardAmount;
	private String rewardSaldo;
	private String rewardReference;
	private boolean rewardService;
	//Registramos la ultima acción de recompensa
	private String rewardAction;
	//Indica si ya se hizo el reset de las variables
	private boolean isReseted;
	//Codigo para cambiar el protegido P o desprotegido D
	private String actionPD;
	//Tipo de operación que se esta realizando 
	private String tpOperation;
	//Se utiliza en caso de que haya problemas en la cancelacion
	private boolean isErrorCancelation;
	
	//Regresar los datos para tener la opcion de redireccionar
	private String redirect;
	
	//Codigo Postal
	private String cp;
	
	private static BeanController instance = null;
	
	protected BeanController() {	}
	
	public static BeanController getInstance() {
	      if(instance == null) 
	    	  instance = new BeanController();
	      
	      return instance;
	}

	public String getMaskedPan() {
		return maskedPan;
	}

	public void setMaskedPan(String maskedPan) {
		this.maskedPan = maskedPan;
	}

	public boolean isRewarded() {
		return isRewarded;
	}

	public void setRewarded(boolean isRewarded) {
		this.isRewarded = isRewarded;
	}

	public String getRewardAmount() {
		return rewardAmount;
	}

	public void setRewardAmount(String rewardAmount) {
		this.rewardAmount = rewardAmount;
	}

	public String getRewardSaldo() {
		return rewardSaldo;
	}

	public void setRewardSaldo(String rewardSaldo) {
		this.rewardSaldo = rewardSaldo;
	}

	public String getRewardReference() {
		return rewardReference;
	}

	public void setRewardReference(String rewardReference) {
		this.rewardReference = rewardReference;
	}

	public boolean isRewardService() {
		return rewardService;
	}

	public void setRewardService(boolean rewardService) {
		this.rewardService = rewardService;
	}

	public boolean isReseted() {
		return isReseted;
	}

	public void setReseted(boolean isRewarding) {
		this.isReseted = isRewarding;
	}

	public String getActionPD() {
		return actionPD;
	}

	public void setActionPD(String actionPD) {
		this.actionPD = actionPD;
	}

	public String getTpOperation() {
		return tpOperation;
	}

	public void setTpOperation(String tpOperation) {
		this.tpOperation = tpOperation;
	}

	public boolean isErrorCancelation() {
		return isErrorCancelation;
	}

	public void setErrorCancelation(boolean isErrorCancelation) {
		this.isErrorCancelation = isErrorCancelation;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public String getRewardAction() {
		return rewardAction;
	}

	public void setRewardAction(String rewardAction) {
		this.rewardAction = rewardAction;
	}

	public static void setInstance(BeanController instance) {
		BeanController.instance = instance;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	} 
}
