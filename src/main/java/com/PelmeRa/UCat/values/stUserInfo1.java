/*
 * Has the same eight string fields and the same methods as stUserInfo, but no toiecstate field;
 * the constructor sets every string to empty.
 */
package com.PelmeRa.UCat.values;

public class stUserInfo1
{
	public String membersn;
	public String curricode;
	public String coursecode;
	public String bookconfirm;
	public String usercorp;
	public String userUrl;
	public String payment;
	public String survay;
	
	public stUserInfo1() {
		membersn = "";
		curricode = "";
		coursecode = "";
		bookconfirm = "";
		usercorp = "";
		userUrl = "";
		payment = "";
		survay = "";
	}
	
	/**
	 * Leaves usercorp unchanged while blanking the other seven strings.
	 */
	public void userInfo() {
		membersn = "";
		curricode = "";
		coursecode = "";
		userUrl = "";
		bookconfirm = "";
		payment = "";
		survay = "";
	}
	
	/**
	 * The parameters take userUrl before bookcomfirm, unlike the field order, and usercorp is not
	 * set here.
	 */
	public void setData(String membersn, String curricode, String coursecode, String userUrl, String bookcomfirm, String payment, String survay) {
		this.membersn = membersn;
		this.curricode = curricode;
		this.coursecode = coursecode;
		this.userUrl = userUrl;
		this.bookconfirm = bookcomfirm;
		this.payment = payment;
		this.survay = survay;
	}
}
