package com.calvaria.sisa.com.util;

import java.util.ArrayList;

public class XMLServerData {
	
	public String serverTime = null;			// 서버 시간
	/**
	 * Static copy shared by every instance, unlike serverTime.
	 */
	public static String ServerTime = null;		// static(전역 개념) 서버 시간
	public String appVer = null;				// app 버전정보
	public String minappVer = null;				// 필수 최소 app 버전정보	
	public String dbVerString = null;			// db 버전 정보
	public String dbUrlString = null;			// db url 정보
	public ArrayList<NoticeData>		noticeArrayList = null;			// 공지사항 데이터 어레이 리스트
	public ArrayList<BannerData>		bannerArrayList = null;			// 배너 어레이 리스트

}
