/*
 * Main screen data: goods and subject names plus a list of screen items, which the constructor
 * creates empty so items can be added without a null check.
 */
package com.PelmeRa.UCat.values;

import java.util.ArrayList;

public class stMainScreenInfo {
	public String goodsName = "";
	public String subjectName = "";
	public ArrayList<stScreenItemInfo> screenItems;
	
	public stMainScreenInfo() {
		screenItems = new ArrayList<stScreenItemInfo>();
	}
}
