/*
 * Login input and the last error text; userCorp defaults to "cbt" and errmsg stays null until set.
 */
package com.PelmeRa.UCat.values;

public class stLoginInfo {
	public String ID;
	public String encpytPW;
	public String userCorp = "cbt";
	public String errmsg = null; //에러메시지
}
