/*
 * Pulls a fixed set of EMV tag values out of one input string and exposes each through its own
 * getter. The constructor first fills the shared tag list through init, then hands the input
 * string and that list to Utilities.findData. The map that findData returns becomes tagsValues.
 * Each getTag_ method looks up that map by the tag's text, so the getters depend only on what
 * findData stored.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class BeanWalkerTLV {
	
	String[] tag = new String[2];
	/**
	 * Static, so every instance shares one list; each constructor call refills it with the 41
	 * entries through init and holds its lock until findData has read it.
	 */
	static ArrayList <String[]> tagsList = new ArrayList<String[]>();
	/**
	 * Starts empty but is replaced by the map findData returns in the constructor; the getters
	 * read only this map, keyed by tag text such as "9F02".
	 */
	HashMap <String, String> tagsValues = new HashMap <String, String>();
	/**
	 * One private field per registered tag; only the matching setters assign them.
	 */
	private String tag_5F20;
	private String tag_9F12;
	private String tag_5F30;
	private String tag_9F4E;
	private String tag_57;
	private String tag_9F26;
	private String tag_9F27;
	private String tag_5A;
	private String tag_5F2A;
	private String tag_9A;
	private String tag_9F40;
	private String tag_9B;
	private String tag_9C;
	private String tag_9F41;
	private String tag_9F1E;
	private String tag_82;
	private String tag_84;
	private String tag_5F34;
	private String tag_95;
	private String tag_9F1A;
	private String tag_9F16;
	private String tag_9F02;
	private String tag_9F39;
	private String tag_9F36;
	private String tag_9F37;
	private String tag_9F35;
	private String tag_9F34;
	private String tag_9F33;
	private String tag_9F03;
	private String tag_8E;
	private String tag_9F09;
	private String tag_4F;
	private String tag_9F07;
	private String tag_9F10;
	private String tag_5F24;
	private String tag_9F0F;
	private String tag_9F53;
	private String tag_9F0E;
	private String tag_9F0D;
	private String tag_5F25;
	private String tag_50;
	
	/**
	 * Used only by the constructor, to run findData.
	 */
	Utilities utilerias = new Utilities();
	
	/**
	 * Takes the raw string to search; init must run first because findData receives tagsList and
	 * needs the entries already in it.
	 */
	public BeanWalkerTLV(String cadena){
		
		synchronized (tagsList) {
		init();
		// Whatever map findData returns replaces the empty one created at declaration, so a null
		// result would make every getter throw NullPointerException.
		tagsValues = utilerias.findData(cadena, tagsList);
		}
	}
	
	
	// Registers the EMV tags to look up in the input string, each with its format flag.
	public void init(){
		
		synchronized (tagsList) {
		tagsList.clear();
		// Each entry is {tag, flag} and the indexes run 0 to 40 in order. The list is cleared
		// first, so add(i, ...) behaves like an append.
		tagsList.add(0, new String[]{"9F02","X"});
		tagsList.add(1, new String[]{"5A","X"});
		// Tags 50, 9F4E, 9F1E, 5F20 and 9F12 carry the flag "H"; every other tag carries "X".
		tagsList.add(2, new String[]{"50","H"});
		tagsList.add(3, new String[]{"57","X"});
		tagsList.add(4, new String[]{"9F10","X"});
		tagsList.add(5, new String[]{"9F16","X"});
		tagsList.add(6, new String[]{"9F4E","H"});
		tagsList.add(7, new String[]{"82","X"});
		tagsList.add(8, new String[]{"8E","X"});
		tagsList.add(9, new String[]{"5F24","X"});
		tagsList.add(10, new String[]{"5F25","X"});
		tagsList.add(11, new String[]{"4F","X"});
		tagsList.add(12, new String[]{"9F07","X"});
		tagsList.add(13, new String[]{"9F0D","X"});
		tagsList.add(14, new String[]{"9F0E","X"});
		tagsList.add(15, new String[]{"9F0F","X"});
		tagsList.add(16, new String[]{"9F26","X"});
		tagsList.add(17, new String[]{"9F27","X"});
		tagsList.add(18, new String[]{"9F36","X"});
		tagsList.add(19, new String[]{"9C","X"});
		tagsList.add(20, new String[]{"9F33","X"});
		tagsList.add(21, new String[]{"9F34","X"});
		tagsList.add(22, new String[]{"9F37","X"});
		tagsList.add(23, new String[]{"9F39","X"});
		tagsList.add(24, new String[]{"9F40","X"});
		tagsList.add(25, new String[]{"95","X"});
		tagsList.add(26, new String[]{"9B","X"});
		tagsList.add(27, new String[]{"84","X"});
		tagsList.add(28, new String[]{"9A","X"});
		tagsList.add(29, new String[]{"5F2A","X"});
		tagsList.add(30, new String[]{"5F34","X"});
		tagsList.add(31, new String[]{"9F03","X"});
		tagsList.add(32, new String[]{"9F09","X"});
		tagsList.add(33, new String[]{"9F1A","X"});
		tagsList.add(34, new String[]{"9F1E","H"});
		tagsList.add(35, new String[]{"9F35","X"});
		tagsList.add(36, new String[]{"9F41","X"});
		tagsList.add(37, new String[]{"9F53","X"});
		tagsList.add(38, new String[]{"5F20","H"});
		tagsList.add(39, new String[]{"9F12","H"});
		// Forty-one tags in all; to add a tag, register it here and add a getter reading the same
		// key from tagsValues.
		tagsList.add(40, new String[]{"5F30","X"});
		}
		
	}
	
	
	
	/**
	 * Getters return tagsValues.get for the tag text; for example, getTag_5F20 returns the value
	 * stored under "5F20", or null when findData left no such key.
	 */
	public String getTag_5F20() {
		return tagsValues.get("5F20");
	}


	public String getTag_9F12() {
		return tagsValues.get("9F12");
	}


	public String getTag_5F30() {
		return tagsValues.get("5F30");
	}


	public String getTag_9F4E() {
		return tagsValues.get("9F4E");
	}


	public String getTag_57() {
		return tagsValues.get("57");
	}


	public String getTag_9F26() {
		return tagsValues.get("9F26");
	}


	public String getTag_9F27() {
		return tagsValues.get("9F27");
	}


	public String getTag_5A() {
		return tagsValues.get("5A");
	}


	public String getTag_5F2A() {
		return tagsValues.get("5F2A");
	}


	public String getTag_9A() {
		return tagsValues.get("9A");
	}


	public String getTag_9F40() {
		return tagsValues.get("9F40");
	}


	public String getTag_9B() {
		return tagsValues.get("9B");
	}


	public String getTag_9C() {
		return tagsValues.get("9C");
	}


	public String getTag_9F41() {
		return tagsValues.get("9F41");
	}


	/**
	 * Tag 9F1E was registered with the "H" flag, like 5F20, 9F12, 9F4E and 50, yet this getter
	 * reads the map exactly as the others do.
	 */
	public String getTag_9F1E() {
		return tagsValues.get("9F1E");
	}


	public String getTag_82() {
		return tagsValues.get("82");
	}


	public String getTag_84() {
		return tagsValues.get("84");
	}


	public String getTag_5F34() {
		return tagsValues.get("5F34");
	}


	public String getTag_95() {
		return tagsValues.get("95");
	}


	public String getTag_9F1A() {
		return tagsValues.get("9F1A");
	}


	public String getTag_9F16() {
		return tagsValues.get("9F16");
	}


	/**
	 * 9F02 is the first entry registered in init, at index 0 of tagsList when only one instance
	 * has been built.
	 */
	public String getTag_9F02() {
		return tagsValues.get("9F02");
	}


	public String getTag_9F39() {
		return tagsValues.get("9F39");
	}


	public String getTag_9F36() {
		return tagsValues.get("9F36");
	}


	public String getTag_9F37() {
		return tagsValues.get("9F37");
	}


	public String getTag_9F35() {
		return tagsValues.get("9F35");
	}


	public String getTag_9F34() {
		return tagsValues.get("9F34");
	}


	public String getTag_9F33() {
		return tagsValues.get("9F33");
	}


	public String getTag_9F03() {
		return tagsValues.get("9F03");
	}


	public String getTag_8E() {
		return tagsValues.get("8E");
	}


	public String getTag_9F09() {
		return tagsValues.get("9F09");
	}


	public String getTag_4F() {
		return tagsValues.get("4F");
	}


	public String getTag_9F07() {
		return tagsValues.get("9F07");
	}


	public String getTag_9F10() {
		return tagsValues.get("9F10");
	}


	public String getTag_5F24() {
		return tagsValues.get("5F24");
	}


	public String getTag_9F0F() {
		return tagsValues.get("9F0F");
	}


	public String getTag_9F53() {
		return tagsValues.get("9F53");
	}


	public String getTag_9F0E() {
		return tagsValues.get("9F0E");
	}


	public String getTag_9F0D() {
		return tagsValues.get("9F0D");
	}


	public String getTag_5F25() {
		return tagsValues.get("5F25");
	}


	/**
	 * Last getter; every tag registered in init has exactly one getter reading the same key.
	 */
	public String getTag_50() {
		return tagsValues.get("50");
	}


	/**
	 * Setters assign the private tag_ fields only and leave tagsValues unchanged.
	 */
	public void setTag_5F20(String tag_5F20) {
		this.tag_5F20 = tag_5F20;
	}


	public void setTag_9F12(String tag_9F12) {
		this.tag_9F12 = tag_9F12;
	}


	public void setTag_5F30(String tag_5F30) {
		this.tag_5F30 = tag_5F30;
	}


	public void setTag_9F4E(String tag_9F4E) {
		this.tag_9F4E = tag_9F4E;
	}


	public void setTag_57(String tag_57) {
		this.tag_57 = tag_57;
	}


	public void setTag_9F26(String tag_9F26) {
		this.tag_9F26 = tag_9F26;
	}


	public void setTag_9F27(String tag_9F27) {
		this.tag_9F27 = tag_9F27;
	}


	public void setTag_5A(String tag_5A) {
		this.tag_5A = tag_5A;
	}


	public void setTag_5F2A(String tag_5F2A) {
		this.tag_5F2A = tag_5F2A;
	}


	public void setTag_9A(String tag_9A) {
		this.tag_9A = tag_9A;
	}


	public void setTag_9F40(String tag_9F40) {
		this.tag_9F40 = tag_9F40;
	}


	public void setTag_9B(String tag_9B) {
		this.tag_9B = tag_9B;
	}


	public void setTag_9C(String tag_9C) {
		this.tag_9C = tag_9C;
	}


	public void setTag_9F41(String tag_9F41) {
		this.tag_9F41 = tag_9F41;
	}


	public void setTag_9F1E(String tag_9F1E) {
		this.tag_9F1E = tag_9F1E;
	}


	public void setTag_82(String tag_82) {
		this.tag_82 = tag_82;
	}


	public void setTag_84(String tag_84) {
		this.tag_84 = tag_84;
	}


	public void setTag_5F34(String tag_5F34) {
		this.tag_5F34 = tag_5F34;
	}


	public void setTag_95(String tag_95) {
		this.tag_95 = tag_95;
	}


	public void setTag_9F1A(String tag_9F1A) {
		this.tag_9F1A = tag_9F1A;
	}


	public void setTag_9F16(String tag_9F16) {
		this.tag_9F16 = tag_9F16;
	}


	public void setTag_9F02(String tag_9F02) {
		this.tag_9F02 = tag_9F02;
	}


	public void setTag_9F39(String tag_9F39) {
		this.tag_9F39 = tag_9F39;
	}


	public void setTag_9F36(String tag_9F36) {
		this.tag_9F36 = tag_9F36;
	}


	public void setTag_9F37(String tag_9F37) {
		this.tag_9F37 = tag_9F37;
	}


	public void setTag_9F35(String tag_9F35) {
		this.tag_9F35 = tag_9F35;
	}


	public void setTag_9F34(String tag_9F34) {
		this.tag_9F34 = tag_9F34;
	}


	public void setTag_9F33(String tag_9F33) {
		this.tag_9F33 = tag_9F33;
	}


	public void setTag_9F03(String tag_9F03) {
		this.tag_9F03 = tag_9F03;
	}


	public void setTag_8E(String tag_8E) {
		this.tag_8E = tag_8E;
	}


	public void setTag_9F09(String tag_9F09) {
		this.tag_9F09 = tag_9F09;
	}


	public void setTag_4F(String tag_4F) {
		this.tag_4F = tag_4F;
	}


	public void setTag_9F07(String tag_9F07) {
		this.tag_9F07 = tag_9F07;
	}


	public void setTag_9F10(String tag_9F10) {
		this.tag_9F10 = tag_9F10;
	}


	public void setTag_5F24(String tag_5F24) {
		this.tag_5F24 = tag_5F24;
	}


	public void setTag_9F0F(String tag_9F0F) {
		this.tag_9F0F = tag_9F0F;
	}


	public void setTag_9F53(String tag_9F53) {
		this.tag_9F53 = tag_9F53;
	}


	public void setTag_9F0E(String tag_9F0E) {
		this.tag_9F0E = tag_9F0E;
	}


	public void setTag_9F0D(String tag_9F0D) {
		this.tag_9F0D = tag_9F0D;
	}


	public void setTag_5F25(String tag_5F25) {
		this.tag_5F25 = tag_5F25;
	}


	public void setTag_50(String tag_50) {
		this.tag_50 = tag_50;
	}

}
