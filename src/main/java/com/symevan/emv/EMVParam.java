package com.symevan.emv;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于进行EMV交易的参数设置
 */
public class EMVParam {
	
	/** EMV卡槽编号 */
	private byte slot = 0x00;
	/** 要读写的EMV配置参数是否只读 */
	private boolean readOnly = false;
	/** 要读取的EMV的应用信息 */
	private List apps = new ArrayList();
	/** 要读取的EMV的CA公钥信息 */
	private List capks = new ArrayList();
	/** 要读写的EMV的证书撤消列表信息 */
	private List revocs = new ArrayList();
	
	private EMV_Param param = new EMV_Param();
	private EMV_TransData transData = new EMV_TransData();
	
	protected final EMV_Param getParam(){
		return param;
	}
	
	protected final EMV_TransData getTransData(){
		return transData;
	}
	
	/**
	 * 获取商户名
	 * @return
	 */
	public String getMerchName(){
		return param.getMerchName();
	}
	/**
	 * 设置商户名
	 * @param merchName 商户名
	 */
	public void setMerchName(String merchName){
		param.setMerchName(merchName);
	}
	
	/**
	 * 获取商户类型码：4个字节
	 * @return
	 */
	public String getMerchCateCode(){
		return param.getMerchCateCode();
	}
	/**
	 * 设置商户类型码：4个字节
	 * @param merchCateCode 商户类型码
	 */
	public void setMerchCateCode(String merchCateCode){
		param.setMerchCateCode(merchCateCode);
	}

	
	/**
	 * 获取商户标识：15个字节
	 * @return
	 */
	public String getMerchId(){
		return param.getMerchId();
	}
	/**
	 * 设置商户标识：15个字节
	 * @param merchId 商户标识
	 */
	public void setMerchId(String merchId){
		param.setMerchId(merchId);
	}

	
	/**
	 * 获取终端标识 : 8个字节
	 * @return
	 */
	public String getTermId(){
		return param.getTermId();
	}
	/**
	 * 设置终端标识 : 8个字节
	 * @param termId 终端标识
	 */
	public void setTermId(String termId){
		param.setTermId(termId);
	}

	
	/**
	 * 获取终端类型：1个字节
	 * @return
	 */
	public byte getTerminalType(){
		return param.getTerminalType();
	}
	/**
	 * 设置终端类型：1个字节
	 * @param terminalType 终端类型
	 */
	public void setTerminalType(byte terminalType){
		param.setTerminalType(terminalType);
	}

	
	/**
	 * 获取交易货币指数：1个字节
	 * @return
	 */
	public byte getTransCurrExp(){
		return param.getTransCurrExp();
	}
	/**
	 * 设置交易货币指数：1个字节
	 * @param transCurrExp 交易货币指数
	 */
	public void setTransCurrExp(byte transCurrExp){
		param.setTransCurrExp(transCurrExp);
	}

	
	/**
	 * 获取终端国家代码：2个字节<BR/>
	 * 中国: 0156
	 * @return
	 */
	public String getCountryCode(){
		return param.getCountryCode();
	}
	/**
	 * 设置终端国家代码：2个字节<BR/>
	 * 中国: 0156
	 * @param countryCode
	 */
	public void setCountryCode(String countryCode){
		param.setCountryCode(countryCode);
	}

	
	/**
	 * 获取交易货币代码：2个字节<BR/>
	 * 人民币: 0156
	 * @return
	 */
	public String getTransCurrCode(){
		return param.getTransCurrCode();
	}
	/**
	 * 设置交易货币代码：2个字节<BR/>
	 * 人民币: 0156
	 * @param transCurrCode 交易货币代码：2个字节
	 */
	public void setTransCurrCode(String transCurrCode){
		param.setTransCurrCode(transCurrCode);
	}
	
	
	/**
	 * 获取交易类型：1个字节
	 * 
	 * <BR/>
	 *       0x00 消费<BR/>
     *       0x01 现金(保留)<BR/>
     *       0x09 圈存：联机<BR/>
     *       0x0E 未知<BR/>
     *       0x0F 圈提：脱机(IC卡电子钱包圈提)<BR/>
     *       0x10 预授权<BR/>
     *       0x11 预授权完成请求<BR/>
     *       0x12 查余额<BR/>
     *       0x1C 外部认证<BR/>
     *       0x1E 内部认证<BR/>
     *       0x20 退货<BR/>
     *       0x22 预授权取消<BR/>
     *       0x24 指定账户圈存(本指令不可用)<BR/>
     *       0x28 脱机消费(非接交易)<BR/>
     *       0x30 修改PIN<BR/>
     *       0x31 圈存：脱机<BR/>
	 * @return
	 */
	public byte getTransType(){
		return param.getTransType();
	}
	
	/**
	 * 设置交易类型：1个字节
	 * @param transType 交易类型
	 * <BR/>
	 *       0x00 消费<BR/>
     *       0x01 现金(保留)<BR/>
     *       0x09 圈存：联机<BR/>
     *       0x0E 未知<BR/>
     *       0x0F 圈提：脱机(IC卡电子钱包圈提)<BR/>
     *       0x10 预授权<BR/>
     *       0x11 预授权完成请求<BR/>
     *       0x12 查余额<BR/>
     *       0x1C 外部认证<BR/>
     *       0x1E 内部认证<BR/>
     *       0x20 退货<BR/>
     *       0x22 预授权取消<BR/>
     *       0x24 指定账户圈存(本指令不可用)<BR/>
     *       0x28 脱机消费(非接交易)<BR/>
     *       0x30 修改PIN<BR/>
     *       0x31 圈存：脱机<BR/>
	 */
	public void setTransType(byte transType){
		param.setTransType(transType);
	}
	
	/**
	 * 获取授权金额：以分为单位的数字信息
	 * @return
	 */
	public int getAuthAmnt(){
		return transData.getAuthAmnt();
	}
	
	/**
	 * 设置授权金额：以分为单位的数字信息
	 * @param authAmnt 分为单位的数字信息，如：10000将设置100.00
	 */
	public void setAuthAmnt(int authAmnt){
		transData.setAuthAmnt(authAmnt);
	}
	
	/**
	 * 获取其它金额：以分为单位的数字信息
	 * @return
	 */
	public int getOtherAmnt(){
		return transData.getOtherAmnt();
	}
	
	/**
	 * 设置其它金额：以分为单位的数字信息
	 * @param otherAmnt 分为单位的数字信息，如：10000将设置100.00
	 */
	public void setOtherAmnt(int otherAmnt){
		transData.setOtherAmnt(otherAmnt);
	}
	
	/**
	 * 获取交易日期代码：3个字节
	 * @return
	 */
	public String getTransDate(){
		return transData.getTransDate();
	}
	/**
	 * 设置交易日期代码：3个字节
	 * @param transDate 交易日期代码
	 */
	public void setTransDate(String transDate){
		transData.setTransDate(transDate);
	}

	
	/**
	 * 获取交易时间代码：3个字节
	 * @return
	 */
	public String getTransTime(){
		return transData.getTransTime();
	}
	/**
	 * 设置交易时间代码：3个字节
	 * @param transTime 交易时间代码
	 */
	public void setTransTime(String transTime){
		transData.setTransTime(transTime);
	}
	
	/**
	 * 添加一个应用
	 * @param app
	 */
	public void addApp(EMVApp app){
		apps.add(app);
	}
	
	/**
	 * 删除一个应用
	 * @param app
	 */
	public void delApp(EMVApp app){
		apps.remove(app);
	}
	
	/**
	 * 获取所有应用
	 * @return
	 */
	public List getApps(){
		return apps;
	}
	
	/**
	 * 添加一个CA公钥
	 * @param capk 要添加的CA公钥
	 */
	public void addCapk(EMVCapk capk){
		capks.add(capk);
	}
	
	/**
	 * 删除一个CA公钥
	 * @param capk 要删除的CA公钥
	 */
	public void delCapk(EMVCapk capk){
		capks.remove(capk);
	}
	
	/**
	 * 获取所有CA公钥
	 * @return
	 */
	public List getCapks(){
		return capks;
	}
	
	/**
	 * 添加一个证书撤消列表
	 * @param revoc 要添加的证书撤消列表
	 */
	public void addRecov(EMVRevoc revoc){
		revocs.add(revoc);
	}
	
	/**
	 * 删除一个证书撤消列表
	 * @param revoc 要删除的证书撤消列表
	 */
	public void delRecov(EMVRevoc revoc){
		revocs.remove(revoc);
	}
	
	/**
	 * 获取所有证书撤消列表
	 * @return
	 */
	public List getRevocs(){
		return revocs;
	}

	/**
	 * 获取EMV卡槽编号：0x00~0x05
	 * @return
	 */
	public byte getSlot() {
		return slot;
	}
	
	/**
	 * 设置EMV卡槽编号：0x00~0x05
	 * @param slot EMV交易的卡槽
	 */
	public void setSlot(byte slot) {
		this.slot = slot;
	}
	
	/**
	 * 设置要读写的EMV配置参数是否只读
	 * @param readOnly true 为只读， false 为可读写
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	/**
	 * 获取要读写的EMV配置参数是否只读
	 * @return true 为只读， false 为可读写
	 */
	public boolean isReadOnly() {
		return readOnly;
	}
	
}
