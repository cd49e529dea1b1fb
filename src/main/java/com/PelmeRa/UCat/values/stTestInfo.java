/*
 * One test's schedule as date and time strings, its time-check flag and extend value, and an item
 * list that the constructor creates empty.
 */
package com.PelmeRa.UCat.values;

import java.util.ArrayList;

public class stTestInfo {
	/**
	 * These flags are strings, so compare them with equals; == on strings built at runtime can
	 * fail even when the text matches.
	 */
	public static final String TIME_CHECK_FALSE = "0";
	public static final String TIME_CHECK_TRUE = "1";
	public String frDate;
	public String frTime;
	public String toDate;
	public String toTime;
	public String timeCheck;
	public String extend;
	public ArrayList<stTestItemInfo> items;
	
	public stTestInfo() {
		items = new ArrayList<stTestItemInfo>();
	}
}
