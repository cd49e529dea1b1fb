/*
 * A plain progress record for one part: paragraph and question counts, exam time and used time,
 * solved count and state.
 */
package com.PelmeRa.UCat.values;

public class stCatExamProgInfo {
	public String part;
	public String stype;
	public int paraCnt; // 문단숫자
	public int quesCnt;
	public int examTime;
	public int usedTime;
	public int solvedQuesCnt;
	public String state;
}
