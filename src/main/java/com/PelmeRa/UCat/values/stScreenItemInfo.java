/*
 * Text and state for one screen item, with a separate set of fields for the home progress display;
 * every field starts as an empty string, not null.
 */
package com.PelmeRa.UCat.values;

public class stScreenItemInfo {
	/**
	 * These are not final, so reassigning either one changes its value for all code that reads it.
	 */
	public static String SERVICE_CLOSE = "0";
	public static String SERVICE_OPEN = "1";
	
	public String state="";
	public String title="";
	public String msgItem1="";
	public String msgItem1New="";
	public String msgItem2="";
	public String msgItem2New="";
	public String msgItem3="";
	public String msgItem3New="";

	public String progress="";
	public String count= "";

	/**
	 * Home 화면의 문제풀이 진행현황 값
	 */
	public String msgItem4="";
	public String msgItem4New="";
	public String home_count="";
	public String home_progress="";
	
}
