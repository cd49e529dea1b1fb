/*
 * A progress record for one part: the sPos to ePos range, question count, exam time and used time,
 * solved count and state.
 */
package com.PelmeRa.UCat.values;

public class stExamProgressInfo {
	public String part;
	public int sPos;
	public int ePos;
	public int quesCnt;
	public int examTime;
	public int usedTime;
	public int solvedQuesCnt;
	public String state;
}
