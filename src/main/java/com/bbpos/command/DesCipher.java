/*
 * Enciphers and deciphers byte blocks with a block cipher whose transformation name is assembled
 * from byte arrays held by OtaTask, CipherMode and CipherPadding. Keys of 8, 16 or 24 bytes are
 * widened to 24 bytes before use. Encryption XORs each 8-byte block with the previous ciphertext
 * block and enciphers it alone. Decryption deciphers everything in one call and then XORs with the
 * preceding ciphertext. The hex wrappers convert in and out, and return null when the cipher step
 * fails.
 */
package com.bbpos.command;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class DesCipher {
    protected static final byte[] DEFAULT_KEY = {0x00, 0x00, 0x00, 0x00};

    /**
     * An 8-byte key becomes 16 bytes: the key followed by the bitwise complement of each of its
     * bytes, so 0x01 pairs with 0xFE. Other lengths are not expanded.
     */
    protected static String expandKeyToHex(String key) {
        byte[] keyBytes = TlvUtil.hexToBytes(key);
        byte[] des16KeyBytes = new byte[16];
        if (keyBytes.length == 8) {
            for (int i = 0; i < 8; i++) {
                des16KeyBytes[i] = keyBytes[i];
                des16KeyBytes[i + 8] = (byte) ~keyBytes[i];
            }
        }
        return TlvUtil.bytesToHex(des16KeyBytes);
    }

    /**
     * An 8-byte key K becomes K K K, and a 16-byte key K1 K2 becomes K1 K2 K1. A 24-byte key is
     * copied as is, and other lengths are not copied.
     */
    private static byte[] expandTo24ByteKey(byte[] key) {
        byte[] des24Key = new byte[24];
        if (key.length == 8) {
            for (int i = 0; i < 8; i++) {
                des24Key[i] = key[i];
                des24Key[i + 8] = key[i];
                des24Key[i + 16] = key[i];
            }
        } else if (key.length == 16) {
            for (int i = 0; i < 8; i++) {
                des24Key[i] = key[i];
                des24Key[i + 8] = key[i + 8];
                des24Key[i + 16] = key[i];
            }
        } else if (key.length == 24) {
            for (int i = 0; i < 24; i++) {
                des24Key[i] = key[i];
            }
        }
        return des24Key;
    }

    private static String bytesToHex(byte[] data) {
        String buf = "";
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that >> carries in. For 0xA5, >> 4 gives 0xFA, the mask
            // leaves 0xA, and the output is lowercase "a5".
            buf = buf + Integer.toString((data[i] >> 4) & 0xF, 16);
            buf = buf + Integer.toString(data[i] & 0xF, 16);
        }
        return buf;
    }

    private static byte[] hexToBytes(String hexString) {
        // Expects an even-length string of hex digits. An odd length makes the last substring run
        // past the end and throw. A non-hex pair makes parseInt throw NumberFormatException.
        byte[] data = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2) {
            data[i / 2] = (byte) ((Integer.parseInt(hexString.substring(i, i + 2), 16)));
        }
        return data;
    }

    protected static byte[] encryptWithPadding(byte[] data, byte[] key) {
        // Always adds 1 to 8 bytes, each holding the pad count. For example, 13 bytes get three
        // 0x03 bytes to make 16, while 16 bytes get eight 0x08 bytes to make 24.
        int paddingLength = 8 - data.length % 8;
        byte[] paddingData = new byte[data.length + paddingLength];
        System.arraycopy(data, 0, paddingData, 0, data.length);
        for (int i = 0; i < paddingLength; i++) {
            paddingData[paddingData.length - 1 - i] = (byte) paddingLength;
        }
        return desCbcEncrypt(paddingData, key);
    }

    protected static String encryptHex(String dataHex, String keyHex) {
        // hexToBytes runs before the cipher's try block, so malformed hex throws to the caller
        // instead of producing null.
        byte[] encrypted = desCbcEncrypt(hexToBytes(dataHex), hexToBytes(keyHex));
        return encrypted == null ? null : bytesToHex(encrypted);
    }

    protected static String decryptHex(String dataHex, String keyHex) {
        byte[] decrypted = decryptWithIv(hexToBytes(dataHex), hexToBytes(keyHex));
        return decrypted == null ? null : bytesToHex(decrypted);
    }

    private static byte[] desCbcEncrypt(byte[] testBytes, byte[] des16KeyBytes) {
        // The three arrays together must fit in 21 bytes; otherwise arraycopy throws outside the
        // try block.
        byte[] cipherTransformationBytes = new byte[21];
        System.arraycopy(OtaTask.algorithmBytes, 0, cipherTransformationBytes, 0, OtaTask.algorithmBytes.length);
        System.arraycopy(CipherMode.modeBytes, 0, cipherTransformationBytes, OtaTask.algorithmBytes.length,
                CipherMode.modeBytes.length);
        System.arraycopy(CipherPadding.paddingBytes, 0, cipherTransformationBytes,
                OtaTask.algorithmBytes.length + CipherMode.modeBytes.length, CipherPadding.paddingBytes.length);

        // Only the first six bytes of algorithmBytes are copied into this seven-byte buffer, which
        // names the key algorithm.
        byte[] algorithmWithoutPaddingBytes = new byte[7];
        System.arraycopy(OtaTask.algorithmBytes, 0, algorithmWithoutPaddingBytes, 0, algorithmWithoutPaddingBytes.length - 1);
        SecretKeySpec skeySpec = new SecretKeySpec(expandTo24ByteKey(des16KeyBytes),
                new String(algorithmWithoutPaddingBytes));

        try {
            Cipher cipher = Cipher.getInstance(new String(cipherTransformationBytes));
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            // The output has the input's length, so the input must be a multiple of 8 bytes. A
            // shorter tail makes testBytes[i + j] throw, and the catch below then returns null.
            byte[] encryptedData = new byte[testBytes.length];
            byte[] inputBlock = new byte[8];
            byte[] outputBlock = new byte[8];

            // CBC chaining done by hand, starting from an all-zero block
            for (int i = 0; i < testBytes.length; i += 8) {
                for (int j = 0; j < 8; j++) {
                    inputBlock[j] = (byte) (testBytes[i + j] ^ outputBlock[j]);
                }

                // Each doFinal call enciphers one block on its own, and the result is kept to be
                // XORed into the next plaintext block. For example, block 2 is XORed with
                // ciphertext bytes 8 to 15.
                outputBlock = cipher.doFinal(inputBlock);
                for (int j = 0; j < 8; j++) {
                    encryptedData[i + j] = outputBlock[j];
                }
            }
            return encryptedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decryptWithIv(byte[] data, byte[] key) {
        byte[] transformationBytes = new byte[21];
        System.arraycopy(OtaTask.algorithmBytes, 0, transformationBytes, 0, OtaTask.algorithmBytes.length);
        System.arraycopy(CipherMode.modeBytes, 0, transformationBytes, OtaTask.algorithmBytes.length,
                CipherMode.modeBytes.length);
        System.arraycopy(CipherPadding.paddingBytes, 0, transformationBytes,
            OtaTask.algorithmBytes.length + CipherMode.modeBytes.length, CipherPadding.paddingBytes.length);

        byte[] algorithmWithoutPaddingBytes = new byte[7];
        System.arraycopy(OtaTask.algorithmBytes, 0, algorithmWithoutPaddingBytes, 0, algorithmWithoutPaddingBytes.length - 1);
        SecretKeySpec skeySpec = new SecretKeySpec(expandTo24ByteKey(key), new String(algorithmWithoutPaddingBytes));

        try {
            Cipher cipher = Cipher.getInstance(new String(transformationBytes));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Any of the listed exceptions is printed, and the method then returns null.
            byte[] decryptedData = cipher.doFinal(data);

            // undo the CBC chaining: each block after the first is XORed with the previous ciphertext block
            for (int i = 8; i < decryptedData.length; i++) {
                // Output byte 8 is XORed with ciphertext byte 0, and byte 15 with byte 7. The
                // first block is left as is, matching the all-zero start that desCbcEncrypt uses.
                decryptedData[i] ^= data[i - 8];
            }
            return decryptedData;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
