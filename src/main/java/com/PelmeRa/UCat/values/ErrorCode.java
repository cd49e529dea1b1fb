/*
 * Keeps the user-facing error messages as string constants, grouped by cause: network connection,
 * XML data handling, server connection, processing and data conversion. Most messages end with a
 * line break followed by a Code line, so the number shows on its own line when the text is
 * displayed.
 */
package com.PelmeRa.UCat.values;

public class ErrorCode {
    /**
     * 인터넷 연결 문제
     */
    public static final String SOCK_ERROR_1 = "ネットワークにつながりにくい状態です。\nCode : 10";
    /**
     * SOCK_ERROR_2 and SOCK_ERROR_3 have the same text and differ only in their code.
     */
    public static final String SOCK_ERROR_2 = "データ受信に失敗しました。\nCode : 1020";
    public static final String SOCK_ERROR_3 = "データ受信に失敗しました。\nCode : 1021";

    /**
     * xml문제
     */
    public static final String XML_ERROR_1 = "データ受信に失敗しました。\nCode : 13001";
    public static final String XML_ERROR_2 = "データを読み込めません。\nCode : 1000";
    /**
     * This is the only message without a Code line.
     */
    public static final String XML_ERROR_3 = "データの処理中にエラーが発生しました。";
    public static final String XML_ERROR_4 = "データの処理中にエラーが発生しました。\nCode : 13003";
    public static final String XML_ERROR_5 = "データの処理中にエラーが発生しました。\nCode : 13004";
    public static final String XML_ERROR_6 = "データの処理中にエラーが発生しました。\nCode : 13005";
	public static final String XML_ERROR_7 = "データの処理中にエラーが発生しました。\nCode : 13006";	
	public static final String XML_ERROR_8 = "データの処理中にエラーが発生しました。\nCode : 13007";	
    /**
     * Joins two messages in one string, each with its own Code line; the second message is written
     * in Korean.
     */
    public static final String XML_ERROR_9 = "ネットワークにつながりにくい状態です。\nCode : 10\n데이터를 읽어올 수 없습니다.\nCode : 1001";
    /**
     * 서버 문제
     */
    public static final String SERVER_ERROR_1 = "サーバーに接続できません。後ほど再接続してください。\nCode : 12001";
    public static final String SERVER_ERROR_2 = "サーバーに接続できません。後ほど再接続してください。\nCode : 12002";
    public static final String SERVER_ERROR_3 = "サーバーに接続できません。後ほど再接続してください。\nCode : 12003";
    /**
     * 처리중 에러 발생
     */
    public static final String HTTP_ERROR_1 = "データの処理中にエラーが発生しました。\nCode : 14001";
    public static final String HTTP_ERROR_2 = "データの処理中にエラーが発生しました。\nCode : 14002";
    public static final String HTTP_ERROR_3 = "データの処理中にエラーが発生しました。\nCode : 14003";

    /**
     * 데이터 변환 문제
     */
	public static final String DESC_ERROR_1 = "データ変換エラー\nCode : 1060";
	public static final String DESC_ERROR_2 = "データ変換エラー\nCode : 1061";
	
}
