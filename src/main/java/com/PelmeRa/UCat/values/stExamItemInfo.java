/*
 * Ties one question and its paragraph to a part, sequence numbers, the correct answer and the
 * user's answers.
 */
package com.PelmeRa.UCat.values;

public class stExamItemInfo {
	public String part;
	public int seqNo;
	public int partSeqNo;
	public String correct;
	public String userAnswer;
	public String userSendAnswer = ""; /**채점서버에 데이터 전송용 : CBT */
	public String section;
	public String check;
	public String modifyDate;
	public stExamQuestion stQuestion;
	public stExamParagraph stParagraph;
}
