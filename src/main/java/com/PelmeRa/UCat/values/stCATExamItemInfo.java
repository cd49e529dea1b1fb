package com.PelmeRa.UCat.values;

/**
 * CAT 문제 항목 정보
 */
public class stCATExamItemInfo {
	public String catexamno;	// 문제번호
	public int catSeqno;  		// 일련번호
	public String catpart;	// 파트번호
	/**
	 * Links this item to its paragraph and item rows.
	 */
	public String catpara;	// PAra 테이블에서 해당 문단번호
	public String catitem;	// Item 테이블에서 해당 문제번호
	public String catAnswer; // 선택한 답안번호
	/**
	 * May differ from catAnswer, which holds what the user picked on screen.
	 */
	public String catAnswerServer; // 서버로 보내는 답안번호
	public String catcorrect; //정답번호
	public String catsolvnum; // 풀었던 횟수
	public String catmodify; //수정날짜
	public String section; 
	public String check; //오답노트에서 정답유무
	public stExamQuestion stQuestion;
	public stExamParagraph stParagraph;
}
