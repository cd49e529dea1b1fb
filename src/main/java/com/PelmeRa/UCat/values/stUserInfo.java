/*
 * Member and course details for a user: eight string fields, all set to empty by the constructor,
 * and the int toiecstate, which starts at 0. userInfo() clears the strings again, and setData
 * fills seven of them in one call.
 */
package com.PelmeRa.UCat.values;

public class stUserInfo {
	public int toiecstate;
	public String membersn;
	public String curricode;
	public String coursecode;
	public String bookconfirm;
	public String usercorp;
	public String userUrl;
	public String payment;
	public String survay;
	
	public stUserInfo() {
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
	 * Clears the same fields as the constructor, except usercorp, which keeps its value;
	 * toiecstate is also left unchanged.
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
	 * The arguments take userUrl before bookcomfirm, unlike the field order, so passing them
	 * swapped puts each value into the other field without any error. usercorp and toiecstate are
	 * not touched.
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
