/*
 * Describes one test entry: goods code, name, score, state, apply id, and a restrict flag that
 * starts as false.
 */
package com.PelmeRa.UCat.values;

//시험정보 
public class stTestItemInfo {
	public String goodsCode;
	public String testName;
	public String score; 
	public String state; 
	public String applyExamId;
	public boolean restrict = false;
}
