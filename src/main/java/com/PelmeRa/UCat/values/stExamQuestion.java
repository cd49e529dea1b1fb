/*
 * Holds one question: its text, choices in ex with their explanations in explEx, the correct
 * answer, image and audio bytes, and the question and explanation XML.
 */
package com.PelmeRa.UCat.values;

public class stExamQuestion {
	String Tag;
	public int oldtoeic=0;
	public String part;
	public String itemID; //문제번호
	public String question;
	public String correct;
	public String voca;
	public String point;
	public byte[] image;
	public byte[] audio;
	public String[] ex;
	public String explQues;
	public String[] explEx;
	public String direction;
	public byte[] questionXML;
	public byte[] explainXML;
}
