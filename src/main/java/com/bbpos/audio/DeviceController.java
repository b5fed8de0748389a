/*
 * Groups six public nested enums for cipher and MAC methods, key sources, key types, padding,
 * start modes and transaction categories; the class declares no fields or methods of its own.
 */
package com.bbpos.audio;

// Holder of the controller-side enums that audio2.TransactionMapper converts to.
public class DeviceController {
	public enum CipherType { TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2 }

	public enum KeySourceType { BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH, BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY }

	public enum KeyType { TEK, TAK, TPK }

	public enum PaddingType { ZERO_PADDING, PKCS7 }

	public enum StartMode { START, START_WITH_FORCE_ONLINE }

	public enum TransactionCategory { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
}
