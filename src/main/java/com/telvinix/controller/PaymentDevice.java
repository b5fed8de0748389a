package com.telvinix.controller;

public enum PaymentDevice {
	/**
	 * Enum para indicar que tipo de dispositivo se utilizara
	 */
	BB_P200,WALKER,IMAG_PAY,DATECS_DRD_50 ,VX600,VX820,IPP320,ZALBEBEX,WALKER_BT,QPOS_BT
}
