package com.fenrino.p200demoen.pockdata;

import com.fenrino.p200demoen.util.ByteConvert;
import com.fenrino.p200demoen.util.NumberUtil;
import com.fenrino.p200demoen.util.UTF8Util;

/**
 * 命令类
 * 
 * 
 */
public class P200Commands {

	public static final int BARCODE_CODE128 = 0;// 标准
	public static final int BARCODE_EAN_8 = 1;// 标准
	public static final int BARCODE_EAN_13 = 2;// 标准
	public static final int BARCODE_UPC_A = 3;// 标准
	public static final int BARCODE_UPC_E = 4;// 标准

	public static final int PIN_ENCRYPTION_FIXED_KEY_3DES = 1;// 定磁主密钥3DES加密
	public static final int PIN_ENCRYPTION_MK_SK_3DES = 2;// 多组主密钥的3DES加密
	public static final int PIN_ENCRYPTION_DUKPT = 3;// DUKPT
	public static final int PIN_ENCRYPTION_DUKPT_3DES = 4;// DUKPT 3DES
	public static final int PIN_ENCRYPTION_MK_SK_DES = 5;// 多组主密钥的单DES加密

//	*******************************************************************
//  **************************    Picc  *******************************
//  *******************************************************************

	// PICC 子命令id
	/** 开卡读卡器 */
	public static final byte PICC_OPEN_READER = 0x01;
	/** 给PICC发送命令 */
	public static final byte PICC_SEND_CMD = 0x02;
	/** 关闭读卡器 */
	public static final byte PICC_CLOSE_READER = 0x03;
	
	// PICC 过程命令id
	/** apdu命令 */
	public static final byte PICC_APDU_CMD = 0x01;
	/** Mifare 1 块密码验证*/
	public static final byte PICC_M1_AUTH = 0x10;
	/** Mifare 1 读块*/
	public static final byte PICC_M1_READ = 0x11;
	/** Mifare 1 写块*/
	public static final byte PICC_M1_WRITE = 0x12;
	/** Mifare 1 块值运算初始化*/
	public static final byte PICC_M1_OPERATION_INIT = 0x14;
	/** Mifare 1 块值运算*/
	public static final byte PICC_M1_OPERATION = 0x13;
	
	

//	*******************************************************************
//  ************************** API 命令方法 *****************************
//  *******************************************************************


	/**
	 * 生成条码打印指令
	 * 
	 * @param barcodeType
	 *            Barcode 0 – 4
	 * 
	 *            0: BARCODE_CODE128
	 * 
	 *            1: EAN-8
	 * 
	 *            2: EAN-13
	 * 
	 *            3: UPC-A
	 * 
	 *            4: UPC-E
	 * 
	 * @param data
	 *            0 to 255 binary data
	 * 
	 * 
	 * @return
	 */
	public static byte[] getBarcodePrintingCmd(int barcodeType, String data) {
		if ((barcodeType > 4 || barcodeType < 0) || data == null) {
			return null;
		}
		byte[] printCommand=new byte[4+data.length()];
		printCommand[0] = 0x1d;
		printCommand[1] = 0x6b;

		byte[] temp = null;
		switch (barcodeType) {
		case BARCODE_CODE128:
			printCommand[2] = 0x49;
			printCommand[3] = (byte) data.length();
			break;
		case BARCODE_EAN_8:
			printCommand[2] = 3;
			printCommand[3] = 8;
			break;
		case BARCODE_EAN_13:
			printCommand[2] = 2;
			printCommand[3] = 13;
			break;
		case BARCODE_UPC_A:
			printCommand[2] = 0;
			printCommand[3] = 12;
			break;

		case BARCODE_UPC_E:
			printCommand[2] = 1;
			printCommand[3] = 8;
			break;
		}
		temp = stringToAsciiHex(data);
		System.arraycopy(temp, 0, printCommand, 4, temp.length);
		
		// 打印命令
		printCommand = PocketPos.FramePack((byte) 68, printCommand,
				0, printCommand.length);
		return printCommand;
	}

	/**
	 * 转码方法
	 * 
	 * @param s  要转换的字符串
	 * @return 返回转换byte[]
	 */
	public static byte[] stringToAsciiHex(String s) {
		byte[] retsult = new byte[s.length()];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int b = c;
			retsult[i] = (byte) b;
		}
		return retsult;
	}
	
	/**
	 * 生成二维码打印指令
	 * 
	 * @param Version
	 *            Module size．1 を指定すると，細かすぎてほとんどの携帯電話では読めなくな る．Default 値は4 である．
	 *            1 - 16(Even if you specify a value larger than 16, final module
	 *            size (pixel count per square) is 16).
	 * 
	 * @param Align
	 *            0：Left ,1：Centered ,2：Right
	 * @param EcLevel
	 *            一般は，M を指定すればよい．L ではあまり修復機能が働かないし，Q 及びH を付け ると2 次元コードが大きくなりすぎるので，今回は特にM に固定して使用した．
	 *            '0'(0x30)：L (low) 7%，'1' (0x31)：M (medium) 15%，(default) '2' (0x32)：Q (quartile)
	 *            25%， '3' (0x33)：H (high) 30%．Default 値は'1'(0x31)である．
	 * @param MaskingNum
	 *            0～7 までの値を指定する．Default 値は0x30(0)である．このパラメー 亍はファイン
	 *            ダが認識しやすくするための工夫であるが，変更しても 2次元コード 自体の機能には影響しない．基本的には変更しないでよい．
	 * @param data
	 *            0 to 255 binary
	 * @return
	 * 
	 */
	public static byte[] getQRCodePrintingCmd(int Version, int Align,
			int EcLevel, int MaskingNum, String data) {
		byte[] size = null;
		byte[] databyte = null;

		byte[] temp = UTF8Util.string2BytesUTF8(data);
		size = ByteConvert.int2byte2(temp.length);
		databyte=new byte[9+temp.length];
		databyte[0] = 0x1d;
		databyte[1] = 0x6b;
		// 二维码
		databyte[2] = 80;
		databyte[3] = (byte) Version;// Module size．1 を指定すると，細かすぎてほとんどの携帯電話では読めなくなる．(数据段长度)
		databyte[4] = (byte) Align;// 0x30：Left |0x31：Centered |0x32：Right
		databyte[5] = (byte) EcLevel;// 0x30：L (low) 7% |0x31：M (medium) 15% |0x32：Q (quartile) 25% |0x33：H (high) 30%
		databyte[6] = (byte) MaskingNum;// 0x30(0)～0x37(7)のパターン選択
		System.arraycopy(size, 0, databyte, 7, 2);

		System.arraycopy(temp, 0, databyte, 9, temp.length);

		// 打印命令
		databyte = PocketPos.FramePack((byte) 68, databyte, 0,
				databyte.length);
		return databyte;
	}

	/**
	 * 输入密码指令
	 * 
	 * @param cardNo
	 *            卡号
	 * @param description
	 *            要显示的文字
	 */
	public static byte[] getPinCmd(String cardNo, String description) {
		if (description == null || description.equals("")) {
			return null;
		}
		byte[] databyte = null;
		if (cardNo == null || cardNo.equals("")) {
			databyte = new byte[description.getBytes().length + 4];

			databyte[0] = 3;
			databyte[1] = 0x00;// 卡号长度
			//没有卡号的话 数据只发描述长度和描述
			databyte[2] = (byte) description.getBytes().length;//描述长度
			System.arraycopy(description.getBytes(), 0, databyte, 3,
					description.getBytes().length);
			databyte[databyte.length - 1] = 0x01;
		} else {
			byte[] temp = cardNo.getBytes();
			databyte = new byte[description.getBytes().length + 4 + temp.length];

			databyte[0] = 3;
			databyte[1] = (byte) temp.length;//卡号长度
			System.arraycopy(temp, 0, databyte, 2, temp.length);//卡号
			databyte[2 + temp.length] = (byte) description.getBytes().length;//描述长度
			System.arraycopy(description.getBytes(), 0, databyte,
					3 + temp.length, description.getBytes().length);//描述
			databyte[databyte.length - 1] = 0x01;
		}

		// 密码输入命令
		byte[] printCommand = PocketPos.FramePack((byte) 77,
				databyte, 0, databyte.length);
		return printCommand;
	}




	/**
	 * 启动刷卡
	 * 
	 * @param secondsCnt
	 *            等待卡片的超时时间（整数值，单位：s）有效范围（1 - 30s），超出范围时返回null。
	 * @return
	 */
	public static byte[] getPiccOpenReaderCmd(int secondsCnt) {
		// 参数检查
		if (secondsCnt < 1 || secondsCnt > 30) {
			return null;
		}
		byte[] databyte = null;
		String dataString = "";

		if (secondsCnt < 10) {
			dataString = "0" + secondsCnt;
		} else {
			dataString = secondsCnt + "";
		}

		databyte = new byte[3];
		databyte[0] = PICC_OPEN_READER;

		databyte[1] = (byte) dataString.charAt(0);
		databyte[2] = (byte) dataString.charAt(1);
		// PICC 命令
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,databyte.length);
		return databyte;
	}

	/**
	 * Mifare 1 块密钥验证
	 * @param cardSerialNumber 卡序列号
	 * @param secretBlockIndex 扇区密钥块号（0-63）
	 * @param secretKey
	 * @return
	 */
	public static byte[] getPiccM1AuthCmd(byte[] cardSerialNumber,int secretBlockIndex,byte[] secretKey) {
		// *******************命令参数检查 ****************************
		if (secretBlockIndex < 0 || secretBlockIndex > 63) {
			return null;
		}
		if (cardSerialNumber == null) {
			return null;
		}
		
		byte[] databyte = new byte[4 + cardSerialNumber.length+secretKey.length];
		// *******************构造命令内容数据 ****************************
		databyte[0] = PICC_SEND_CMD;
		databyte[1] = PICC_M1_AUTH;
		databyte[2] = 0x0a;// 卡序列号的固定长度
		databyte[3] = (byte) secretBlockIndex;
		System.arraycopy(secretKey, 0, databyte, 4, secretKey.length);
		System.arraycopy(cardSerialNumber, 0, databyte, 4+secretKey.length, cardSerialNumber.length);
		// *******************构造完整命令帧 ****************************
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,
				databyte.length);
		return databyte;
	}

	/**
	 * Mifare 1 块读取数据的APDU指令
	 * @param dataBlockIndex 数据块号（0-63）
	 * @return
	 */
	public static byte[] getPiccM1ReadCmd(int dataBlockIndex) {
		// *******************命令参数检查 ****************************
		if (dataBlockIndex < 0 || dataBlockIndex > 63) {
			return null;
		}

		byte[] databyte = new byte[3];
		// *******************构造命令内容数据 ****************************
		databyte[0] = PICC_SEND_CMD;
		databyte[1] = PICC_M1_READ;
		databyte[2] = (byte) dataBlockIndex;
		// *******************构造完整命令帧 ****************************
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,
				databyte.length);
		return databyte;
	}

	/**
	 *  Mifare 1 块写入数据的APDU指令
	 * @param dataBlockIndex 数据块号（0-63）
	 * @param writedContent 写入数据（最多16字节）
	 * @return
	 */
	public static byte[] getPiccM1WriteCmd(int dataBlockIndex,String writedContent) {
		
		// *******************命令参数检查 ****************************
		if (dataBlockIndex < 0 || dataBlockIndex > 63) {
			return null;
		}
		if (writedContent == null || writedContent.length()==0 || writedContent.getBytes().length>16) {
			return null;
		}
		byte[] databyte = new byte[4+writedContent.getBytes().length];
		// *******************构造命令内容数据 ****************************
		databyte[0] = PICC_SEND_CMD;
		databyte[1] = PICC_M1_WRITE;
		databyte[2] = (byte) dataBlockIndex;
		databyte[3] = (byte) writedContent.getBytes().length;
		System.arraycopy(writedContent.getBytes(), 0, databyte, 4, writedContent.getBytes().length);
		// *******************构造完整命令帧 ****************************
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,
				databyte.length);
		return databyte;
	}
	

	/**
	 * 关闭刷卡
	 * 
	 */
	public static byte[] getPiccCloseReaderCmd() {
		byte[] databyte = null;
		databyte = new byte[1];
		databyte[0] = PICC_CLOSE_READER;
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,
				databyte.length);
		return databyte;
	}

	/**
	 * 窗口4显示，注意，Font显示不支持中文
	 * 
	 * @param data
	 *            显示内容
	 * @param tSecond
	 *            显示时间(秒为单位，0：始终显示，最多显示255秒)
	 * @return
	 */
	public static byte[] getDisplayCmd(String data, int tSecond) {
		byte[] contentByte = PocketPos.convertDisplayData(data, tSecond);

		// 显示命令
		contentByte = PocketPos.FramePack((byte) 79, contentByte,
				0, contentByte.length);
		return contentByte;
	}

	/**
	 * Mifare 1 块值操作初始化
	 * @param dataBlockIndex 数据块号（0-63）
	 * @param backupDataIndex 块值备份块号(0-63)。--注意，0，1，2，用户卡扇区的默认值，
	 * 							{0 ,1 2, 0xFF,0x00,.....0x00,0xFF },0xFF随机值
	 * @return
	 */
	public static byte[] getPiccM1OperationInitCmd(int dataBlockIndex,int backupDataIndex) {
		// *******************命令参数检查 ****************************
		if (dataBlockIndex < 0 || dataBlockIndex > 63) {
			return null;
		}
		if (backupDataIndex < 0 || backupDataIndex > 63) {
			return null;
		}
		
		byte[] databyte = new byte[4];
		// *******************构造命令内容数据 ****************************
		databyte[0] = PICC_SEND_CMD;
		databyte[1] = PICC_M1_OPERATION_INIT;
		databyte[2] = (byte) dataBlockIndex;
		databyte[3] = (byte) backupDataIndex;
		// *******************构造完整命令帧 ****************************
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,
				databyte.length);
		return databyte;
	}
	
	/**
	 * Mifare 1 块值操作
	 * @param operationType M1操作类型ADD（增值） /DECREASE（减值）/COPY（转正）
	 * @param dataBlockIndex 数据块号（0-63）
	 * @param operationValue 操作值（有符号数）
	 * @param backupDataIndex 块值备份块号(0-63)。--注意，0，1，2，用户卡扇区的默认值-
	 * 							{0,0 ,1, 0xFF,0x00,.....0x00,0xFF },0xFF随机值
	 * @return
	 */
	public static byte[] getPiccM1OperationCmd(M1OperationType operationType, int dataBlockIndex,
			int operationValue, int backupDataIndex) {
		// *******************命令参数检查 ****************************
		if (dataBlockIndex < 0 || dataBlockIndex > 63) {
			return null;
		}
		if (backupDataIndex < 0 || backupDataIndex > 63) {
			return null;
		}
		
		byte[] databyte = new byte[9];
		// *******************构造命令内容数据 ****************************
		databyte[0] = PICC_SEND_CMD;
		databyte[1] = PICC_M1_OPERATION;
		switch (operationType) {
		case ADD:// 增值
			databyte[2] = '+';
			break;
		case DECREASE:// 减值
			databyte[2] = '-';
			break;
		case COPY:// 转正
			databyte[2] = '=';
			break;
		default:
			break;
		}
		databyte[3] = (byte) dataBlockIndex;

		byte[] valueBytes = NumberUtil.intToByte4(operationValue);
		System.arraycopy(valueBytes, 0, databyte, 4, 4);
		databyte[8] = (byte) backupDataIndex;
		// *******************构造完整命令帧 ****************************
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,
				databyte.length);
		return databyte;
	}


	/**
	 * M1 操作类枚举 ADD（增值），DECREASE（减值），COPY（转正）
	 * 
	 */
	public enum M1OperationType {
		ADD, DECREASE, COPY;
	}

	/**
	 * 发送APDU命令帧
	 * 
	 * @param cardSerialNumber Mifare卡的卡号
	 *            卡号
	 * @param apduCmdData
	 *            apdu指令帧
	 * @return
	 */
	public static byte[] getPiccApduCmd(byte[] cardSerialNumber,
			byte[] apduCmdData) {
		// *******************命令参数检查 ****************************
		if (cardSerialNumber == null) {
			return null;
		}
		if (apduCmdData == null) {
			return null;
		}
		
		byte[] databyte = new byte[4 + cardSerialNumber.length
				+ apduCmdData.length];
		// *******************构造命令内容数据 ****************************
		databyte[0] = PICC_SEND_CMD;
		databyte[1] = PICC_APDU_CMD;
		databyte[2] = (byte) 0xFF;
		System.arraycopy(cardSerialNumber, 0, databyte, 3,
				cardSerialNumber.length);
		databyte[3 + cardSerialNumber.length] = (byte) apduCmdData.length;
		System.arraycopy(apduCmdData, 0, databyte, 4 + cardSerialNumber.length,
				apduCmdData.length);

		// *******************构造完整命令帧 ****************************
		databyte = PocketPos.FramePack((byte) 64, databyte, 0,
				databyte.length);
		return databyte;
	}

}
