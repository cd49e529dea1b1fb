/*
 * A plain holder for an exam's shared details, such as dates, access keys and course code; every
 * field starts as null.
 */
package com.PelmeRa.UCat.values;

public class stExamCommInfo {
	public String regno;
	public String name;
	public String goodsCode;
	public String goodsName;
	public String state;
	public String frDate;
	public String toDate;
	public String accessKey;
	public String preAccessKey;
	public String probcnt;
	public String courseCode;
	public String sql_url = null;
}
