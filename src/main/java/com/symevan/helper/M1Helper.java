package com.symevan.helper;

/**
 * M1卡操作辅助工具类
 */
public final class M1Helper {
	
	public static String PWD_TYPE_0A = "0a";
	public static String PWD_TYPE_0B = "0b";
	private static String DEFAULT_PWD_TYPE = "0c";

	/**
	 * 获取设置为寻到卡自动读数据后返回的命令
	 * @return 寻到卡自动读数据后返回的指令
	 */
	public static String getSetAutoReadCommand(){
		return "03 04 0b 01";
	}
	
	/**
	 * 获取设置为寻到卡后需要手动读数据的命令
	 * @return 寻到卡后需要手动读数据的指令
	 */
	public static String getSetManualReadCommand(){
		return "03 04 0b 00";
	}
	
	/**
	 * 检测指定扇区被密码保护的密码
	 * @param sectorNum 扇区号(0~15)
	 * @param pwdType 密码类型(调用此类时可以变量)
	 * <br/>
	 * M1Helper.PWD_TYPE_0A / M1Helper.PWD_TYPE_0B
	 * @param key 要检测的密码(输入12长度的字符串,0~F),如果是想过检测指定扇区的密码,可以输入"000000000000"
	 * @return 检测密码的指令
	 */
	public static String getCheckPWDCommand(int sectorNum, String pwdType, String key){
		if(pwdType != null && (pwdType.equalsIgnoreCase(M1Helper.PWD_TYPE_0A) || pwdType.equalsIgnoreCase(M1Helper.PWD_TYPE_0B))){
			StringBuffer sb = new StringBuffer();
			sb.append("0a0401");
			sb.append(pwdType);
			sb.append(toHexByte(sectorNum));
			sb.append(key.replaceAll(" ", ""));
			return sb.toString().replaceAll("..", "$0 ").trim();
		}
		
		throw new IllegalArgumentException("PWDType must be M1Helper.PWD_TYPE_0A or M1Helper.PWD_TYPE_0B");
	}
	
	/**
	 * 读取扇区中指定块的数据：需要密码验证通过后才能进行,如果密码验证不通过,将无法读数据
	 * <br/>
	 * (读写卡器亮黄灯：密码验证失败)
	 * <br/>
	 * (读写卡器亮红灯：密码验证通过,但无法读取扇区数据,其可能原因不明)
	 * <br/>
	 * (读写卡器亮绿灯：密码验证通过, 并且能读取扇区数据)
	 * <br/>
	 * 
	 * @param blockNum 块号(0~3)
	 * @return 读指令
	 */
	public static String getReadBlockCommand(int blockNum){
		StringBuffer sb = new StringBuffer();
		sb.append("03040");
		sb.append("2");
		sb.append(toHexByte(blockNum));
		return sb.toString().replaceAll("..", "$0 ").trim();
	}
	
	/**
	 * 向扇区指定块写数据：需要扇区的写密钥验证通过后才能进行,如果密码验证不通过,将无法写数据
	 * <br/>
	 * (读写卡器亮黄灯：密码验证失败)
	 * <br/>
	 * (读写卡器亮红灯：密码验证通过,但无法写入扇区数据,其可能原因不明)
	 * <br/>
	 * (读写卡器亮绿灯：密码验证通过, 并且能写入扇区数据)
	 * @param blockNum 块号(0~3)
	 * @param data 块数据(输入一个32位长度的字符串,0~F)
	 * @return 写指令
	 */
	public static String getWriteBlockCommand(int blockNum, String data){
		StringBuffer sb = new StringBuffer();
		sb.append("13040");
		sb.append("3");
		sb.append(toHexByte(blockNum));
		sb.append(data.replaceAll(" ", ""));
		return sb.toString().replaceAll("..", "$0 ").trim();
	}
	
	/**
	 * 读取扇区指定块中的金额：需要密码验证通过后才能进行,如果密码验证不通过,将无法读取数据
	 * <br/>
	 * (读写卡器亮黄灯：密码验证失败)
	 * <br/>
	 * (读写卡器亮红灯：密码验证通过,但无法读取扇区数据,其可能原因不明)
	 * <br/>
	 * (读写卡器亮绿灯：密码验证通过, 并且能读取扇区数据)
	 * @param blockNum 块号(0~3)
	 * @return 读指令
	 */
	public static String getReadAmountCommand(int blockNum){
		StringBuffer sb = new StringBuffer();
		sb.append("030405");
		sb.append(toHexByte(blockNum));
		return sb.toString().replaceAll("..", "$0 ").trim();
	}
	
	/**
	 * 扇区指定块金额加减值:块数据以小序模式递增,此命令需要密码验证后才能进行,如果密码验证不通过,将无法带金额加减值
	 * <br/>
	 * (读写卡器亮黄灯：密码验证失败)
	 * <br/>
	 * (读写卡器亮红灯：密码验证通过,但无法写入扇区数据,其可能原因不明)
	 * <br/>
	 * (读写卡器亮绿灯：密码验证通过, 并且能写入扇区数据)
	 * @param blockNum 块号(0~3)
	 * @param amount 要加减的值0x00 ~ 0x7fffffff为加0x80000001 ~ 0xffffffff为减
	 * @return 写指令
	 */
	public static String getWriteAmountCommand(int blockNum, int amount){
		// 0x00 ~ 0xffffffff 覆盖了 int 的全部取值，无需范围检查
		StringBuffer sb = new StringBuffer();
		sb.append("070404");
		sb.append(toHexByte(blockNum));
		String temp = String.format("%08x", Integer.reverseBytes(amount));
		int len = temp.length();
		if(len % 2 != 0){
			temp = "0" + temp;
			len += 1;
		}
		
		for (int i = 0; i < len; i += 2) {
			sb.append(temp.substring(i, i + 2));
		}
		if(len < 8){
			for (int i = 0; i < (8 - len); i++) {
				sb.append("0");
			}
		}
		return sb.toString().replaceAll("..", "$0 ").trim();
	}
	
	/**
	 * 扇区指定块金额加减值:块数据以小序模式递增,此命令需要密码验证后才能进行,如果密码验证不通过,将无法带金额加减值
	 * <br/>
	 * (读写卡器亮黄灯：密码验证失败)
	 * <br/>
	 * (读写卡器亮红灯：密码验证通过,但无法写入扇区数据,其可能原因不明)
	 * <br/>
	 * (读写卡器亮绿灯：密码验证通过, 并且能写入扇区数据)
	 * @param blockNum 块号(0~3)
	 * @param isKeyB true 为带B密码校验金额加减值, false 为带A密码校验金额加减值
	 * @param amount 要加减的值0x00 ~ 0x7fffffff为加0x80000001 ~ 0xffffffff为减
	 * @return 写指令
	 */
	public static String getWriteAmountCommand(int blockNum, boolean isKeyB, int amount){
		// 0x00 ~ 0xffffffff 覆盖了 int 的全部取值，无需范围检查
		StringBuffer sb = new StringBuffer();
		sb.append("080406");
		if(isKeyB){
			sb.append("01");
		}else{
			sb.append("00");
		}
		sb.append(toHexByte(blockNum));
		String temp = String.format("%08x", Integer.reverseBytes(amount));
		int len = temp.length();
		if(len % 2 != 0){
			temp = "0" + temp;
			len += 1;
		}
		
		for (int i = 0; i < len; i += 2) {
			sb.append(temp.substring(i, i + 2));
		}
		if(len < 8){
			for (int i = 0; i < (8 - len); i++) {
				sb.append("0");
			}
		}
		return sb.toString().replaceAll("..", "$0 ").trim();
	}
	
	/**
	 * 读取指定扇区：需要扇区的读密钥验证通过后才能读出扇区，这里密码类型默认为 0c
	 * @param sectorNum 扇区号(0~15)
	 * @return 读取指定扇区的命令
	 */
	public static String getReadSectorCommand(int sectorNum){
		return getReadSectorCommand(sectorNum, M1Helper.DEFAULT_PWD_TYPE, "000000000000");
	}
	
	/**
	 * 读取指定扇区：需要扇区的读密钥验证通过后才能读出扇区
	 * @param sectorNum 扇区号(0~15)
	 * @param pwdType 密码类型(调用此类时可以变量)
	 * <br/>
	 * M1Helper.PWD_TYPE_0A / M1Helper.PWD_TYPE_0B
	 * @param key 要检测的密码(输入12长度的字符串,0~F),如果是想过检测指定扇区的密码,可以输入"000000000000",此类默认为"000000000000"
	 * @return 读取指定扇区的命令
	 */
	public static String getReadSectorCommand(int sectorNum, String pwdType, String key){
		if(pwdType != null && (pwdType.equalsIgnoreCase(M1Helper.PWD_TYPE_0A) || pwdType.equalsIgnoreCase(M1Helper.PWD_TYPE_0B) || pwdType.equalsIgnoreCase(M1Helper.DEFAULT_PWD_TYPE))){
			StringBuffer sb = new StringBuffer();
			sb.append("0a0407");
			sb.append(toHexByte(sectorNum));
			sb.append(pwdType);
			sb.append(key.replaceAll(" ", ""));
			return sb.toString().replaceAll("..", "$0 ").trim();
		}
		
		throw new IllegalArgumentException("PWDType must be M1Helper.PWD_TYPE_0A or M1Helper.PWD_TYPE_0B");
	}
	
	/**
	 * 写指定扇区：写扇区前需要先获取扇区的写密钥，如果扇区的写密钥不存在或写密钥验证不通过，将无法写入扇区，这里密码类型默认为 0c<BR/>
	 * 同时对扇区的0、1、2块写入数据，3块的最后6个字节必须保证为0ffffffffffff
	 * @param sectorNum 扇区号(0~15) 
	 * @param data  写入的数据：必须是有 0x31 * 16(要写入的块数 * 32)个字符
	 * @return 写入指定扇区的命令 
	 */
	public static String getWriteSectorCommand(int sectorNum, String data){
		return getWriteSectorCommand(sectorNum, M1Helper.DEFAULT_PWD_TYPE, "000000000000", data);
	}
	
	/**
	 * 写指定扇区：写扇区前需要先获取扇区的写密钥，如果扇区的写密钥不存在或写密钥验证不通过，将无法写入扇区<BR/>
	 * 同时对扇区的0、1、2块写入数据，3块的最后6个字节必须保证为0ffffffffffff
	 * 
	 * @param sectorNum 扇区号(0~15)
	 * @param pwdType 密码类型(调用此类时可以变量)
	 * <br/>
	 * M1Helper.PWD_TYPE_0A / M1Helper.PWD_TYPE_0B
	 * @param key 要检测的密码(输入12长度的字符串,0~F),如果是想过检测指定扇区的密码,可以输入"000000000000",此类默认为"000000000000"
	 * @param data 写入的数据：必须是有 0x31 * 16(要写入的块数 * 32)个字符
	 * @return 写入指定扇区的命令
	 */
	public static String getWriteSectorCommand(int sectorNum, String pwdType, String key, String data){
		StringBuffer sb = new StringBuffer();
		sb.append("3a0408");
		sb.append(toHexByte(sectorNum));
		sb.append(pwdType);
		sb.append(key.replaceAll(" ", ""));
		sb.append(data.replaceAll(" ", ""));
		return sb.toString().replaceAll("..", "$0 ").trim();
	}
	
	/**
	 * 修改指定扇区写密钥:写密码，需要原密码验证通过之后才能修改密码,公共扇区密码是不能修改的,即当扇区号为0x00时不能修改
	 * @param sectorNum 扇区号(1~15)
	 * @param pwdType 密码类型0a/0b
	 * @param key 原密码(A密码)
	 * @param accessBits 写扇区控制字(4个字节) 例如 FF 07 80 69<BR/>
	 * 三块扇区密码控制字C1C2C3控制表:<BR/>
	 * ************** C1C2C3 表示块0的状态
	 * ************** C1C2C3 表示块1的状态
	 * ************** C1C2C3 表示块2的状态
	 *				表AC1<ACK2/C3> 读/写	读/写	读/写	读/写   个人扇区密码控制C1C2C3 :
	 *				0      = AB 	 AB		AB		AB		验证A密码读写,验证B密码读写
	 *				1      = AB 	 B		B		AB		验证A密码读, 验证B密码读写
	 *				2      = AB 	 --		--		AB		验证A密码读, 验证AB密码无权写
	 *				3      = AB 	 B		B		B		验证BA密码读写
	 *				4      = AB 	 AB		--		AB		验证A密码读写 验证AB密码可增减
	 *				5      = AB 	 B		--		B		验证B密码读写
	 *				6      = AB 	 --		--		--		验证AB密码读
	 *				7      = AB 	 --		--		--		验证AB密码读
	 *				命令注释:   
	 *				A: 验证A密码成功       必须A密码对应的8个字节等于F则代表不能改A密码读、写块  
	 *				AB: 验证A密码或B密码成功  必须A密码对应的8个字节等于F则代表不能改A密码读、写块  
	 *				B: 验证B密码成功  	   必须B密码对应的8个字节等于F则代表不能改B密码读、写块  
	 *				  			   			必须保持 %1 = !%0,   %3 = !%2,   9 = !%8,   11 = !%10,
	 *                 其例出现示例中状态向高状态改变 C1C2C3 状态 0->1->6->7 为非法操作！ 如果硬要改就把退到原始状态0
	 * @param newKey 新密码(12个字节)  12个字节密码 不得等于 FFFFFFFFFFFF 或 24个0  等于 FFFFFFFFFFFF 并且C1C2C3设置FF值授权不能再改变扇区操作权限
	 * @return 修改指定扇区写密钥的命令
	 */
	public static String getWritePWDCommand(int sectorNum, String pwdType, String key, String accessBits, String newKey){
		StringBuffer sb = new StringBuffer();
		sb.append("110409");
		sb.append(toHexByte(sectorNum));
		sb.append(pwdType);
		sb.append(key.replaceAll(" ", ""));
		sb.append(accessBits);
		sb.append(newKey.replaceAll(" ", ""));
		return sb.toString().replaceAll("..", "$0 ").trim();
	}
	
	private static String toHexByte(int num){
		String result = Integer.toHexString(num);
		if(result.length() == 1){
			result = "0" + result;
		}
		return result;
	}
	
}
