/*
 * Pairs a study mode with a question number; both ints start at 0.
 */
package com.PelmeRa.UCat.values;

public class stStudyProgressInfo {
	public int mode;  //학습모드
	public int seqNo; //문제번호
}
