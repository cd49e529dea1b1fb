/*
 * Holds one paragraph: image, audio and XML data as raw byte arrays, the sPos to ePos range, and
 * three content, explanation and vocabulary slots, each with a matching type string.
 */
package com.PelmeRa.UCat.values;

public class stExamParagraph {
	String tag;
	public String paraID; //문제번호
    public String direction;
    public byte[] imgTran1;
	public byte[] imgParagraph1;
	public byte[] audioParagraph;
	public byte[] imgTran2;
	public byte[] imgParagraph2;
	public byte[] imgTran3;
	public byte[] imgParagraph3;
	public byte[] audioDirection;
	public byte[] paragraphXML;
	public byte[] exaplainXML;
	public int sPos;
	public int ePos;
	public String content1;
	public String content2;
	public String content3;

	public String TypeContent1 = "X"; //Audio(A), Image(I)
	public String TypeContent2 = "X";
	public String TypeContent3 = "X";

	public String explContent1;
	public String explContent2;
	public String explContent3;

	public String TypeexplContent1 = "X";
	public String TypeexplContent2 = "X";
	public String TypeexplContent3 = "X";

	public String explVoca1;
	public String explVoca2;
	public String explVoca3;

	public String TypeVoca1 = "X";
	public String TypeVoca2 = "X";
	public String TypeVoca3 = "X";
}
