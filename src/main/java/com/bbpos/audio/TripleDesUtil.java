package com.bbpos.audio;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class TripleDesUtil
{
	static {
		// unused key bytes (placeholder values)
		byte[] unusedKey = {0, 0, 0, 0, 0, 0, 0, 0};
	}

	/*
	 * Builds a 16-byte key from an 8-byte key: the key followed by its bitwise complement.
	 * Keys of any other length give an all-zero result.
	 */
	protected static String deriveKeyVariant(String sessionKey) {
		byte[] input = fromHexString(sessionKey);
		byte[] output = new byte[16];

		if (input.length==8) {
			for (int i=0; i<8; i++) {
				output[i] = input[i];
				output[i+8] = (byte) ~input[i];
			}
		}

		return toHexString(output);
	}

	/**
	 * Converts <code>inputKey</code> to a 192-bit DESede key.
	 * An 8-byte key is repeated three times, a 16-byte key K1K2 becomes K1K2K1 and a 24-byte key is copied.
	 * Any other length gives an all-zero key.
	 * @param inputKey
	 * @return 192-bit DESede key
	 */
	private static byte[] toTripleDesKey(byte[] inputKey) {
		byte[] input192Key = new byte[24];

		if (inputKey.length==8) {
			for (int i=0; i<8; i++) {
				input192Key[i] = inputKey[i];
				input192Key[i+8] = inputKey[i];
				input192Key[i+16] = inputKey[i];
			}
		}
		else if (inputKey.length==16) {
			for (int i=0; i<8; i++) {
				input192Key[i] = inputKey[i];
				input192Key[i+8] = inputKey[i+8];
				input192Key[i+16] = inputKey[i];
			}
		}
		else if (inputKey.length==24) {
			for (int i=0; i<24; i++) {
				input192Key[i] = inputKey[i];
			}
		}

		return input192Key;
	}

	private static String toHexString(byte[] b) {
		String result = "";
		for (int i=0; i < b.length; i++) {
			result += Integer.toString((b[i] >> 4) & 0x0f, 16);
			result += Integer.toString(b[i] & 0x0f, 16);
		}
		return result;
	}

	private static byte[] fromHexString(String hexString) {
		byte[] data = new byte[hexString.length()/2];
		for(int i = 0; i < hexString.length(); i = i+2) {
			String hexByte = hexString.substring(i, i+2);
			int value = Integer.parseInt(hexByte, 16);
			data[i/2] = (byte) value;
		}

		return data;
	}

	/**
	 * Pads the data block and encrypts it with {@link #retailMac(byte[], byte[])}.
	 * Each padding byte holds the number of padding bytes; a full block of padding is added when the data is already a multiple of 8 bytes.
	 * @param dataBlock
	 * @param masterKey
	 * @return the encrypted padded data
	 */
	protected static byte[] computeMacPadded(byte[] dataBlock, byte[] masterKey) {
		// Create padded data block, rounded up to the next multiple of 8 bytes
		int numOfZeroes = 8 - (dataBlock.length % 8);
		byte[] paddedData = new byte[dataBlock.length + numOfZeroes];

		System.arraycopy(dataBlock, 0, paddedData, 0, dataBlock.length);

		// Paddings
		for (int i = 0; i < numOfZeroes; i++) {
			paddedData[paddedData.length - i - 1] = (byte) numOfZeroes;
		}

		return retailMac(paddedData, masterKey);
	}

	/**
	 * Encrypts the given hex data with {@link #retailMac(byte[], byte[])}.
	 * Note: Exceptions are handled and the stack trace is printed
	 *
	 * @param mbDataBlockHexString Hex String containing only valid hex characters. Data must be a multiple of 8 bytes. Paddings are not added.
	 * @param encryptionKey        Hex string of the key, expanded by {@link #toTripleDesKey(byte[])}
	 * @return Hex String of the result
	 */
	protected static String computeMacHex(String mbDataBlockHexString, String encryptionKey) {
		byte[] macOut = retailMac(fromHexString(mbDataBlockHexString),
				fromHexString(encryptionKey));

		return toHexString(macOut);
	}

	/**
	 * Decrypts the given hex data with {@link #unwrapMac(byte[], byte[])}.
	 *
	 * @param encMacPadBlockHexString Hex string of the encrypted data
	 * @param unwrappingKey           Hex string of the key to use for unwrapping
	 * @return Hex String of the decrypted data
	 */
	protected static String unwrapMacHex(String encMacPadBlockHexString, String unwrappingKey) {
		byte[] unwrappedMACPadBlock = unwrapMac(fromHexString(encMacPadBlockHexString),
				fromHexString(unwrappingKey));

		return toHexString(unwrappedMACPadBlock);
	}

	/**
	 * Encrypts the data with triple DES in CBC mode with a zero IV and returns every cipher block.
	 * Note: Exceptions are handled and the stack trace is printed.
	 *
	 * @param mbDataBlock data to encrypt. This is expected to be a multiple of 8 bytes in size.
	 * @param masterKey key of 8, 16 or 24 bytes
	 * @return the encrypted data, or null on failure
	 */
	private static byte[] retailMac(byte[] mbDataBlock, byte[] masterKey) {
		SecretKeySpec ky = new SecretKeySpec(toTripleDesKey(masterKey), "DESede");
		byte[] result = null;

		try {

			// The CBC chaining is done by hand on top of a single-block ECB cipher without padding.
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding"); // ECB mode with triple des algorithm with no padding
			cipher.init(Cipher.ENCRYPT_MODE, ky);

			result = new byte[mbDataBlock.length];

			byte[] desBlock = new byte[8];
			byte[] prevBlock = new byte[8];

			for (int i = 0; i < mbDataBlock.length; i += 8) {
				for (int j = 0; j < 8; j++) {
					// XOR with the previous cipher block
					desBlock[j] = (byte) (mbDataBlock[i + j] ^ prevBlock[j]);
				}

				// The encrypted block is chained into the next one
				prevBlock = cipher.doFinal(desBlock);

				for (int j = 0; j < 8; j++) {
					// save each block in the result array
					result[i + j] = prevBlock[j];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	/**
	 * Decrypts the data with triple DES in CBC mode with a zero IV.
	 *
	 * @param macPadBlock contains data to be decrypted, a multiple of 8 bytes in length
	 * @param unwrappingKey key of 8, 16 or 24 bytes
	 * @return the decrypted data, or null on failure
	 */
	protected static byte[] unwrapMac(byte[] macPadBlock, byte[] unwrappingKey) {
		SecretKeySpec ky = new SecretKeySpec(toTripleDesKey(unwrappingKey), "DESede");
		byte[] result = null;

		try {

			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding"); // ECB mode with triple des algorithm with no padding
			cipher.init(Cipher.DECRYPT_MODE, ky);

			result = cipher.doFinal(macPadBlock);

			// Undo the chaining by XORing each block after the first with the previous encrypted block
			for (int i = 8; i < result.length; i++) {
				result[i] = (byte) (result[i] ^ macPadBlock[i - 8]);
			}

		} catch (NoSuchPaddingException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (InvalidKeyException e) {
			return null;
		} catch (BadPaddingException e) {
			return null;
		} catch (IllegalBlockSizeException e) {
			return null;
		}

		return result;
	}

}
