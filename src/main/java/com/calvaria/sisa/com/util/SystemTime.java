package com.calvaria.sisa.com.util;

/**
 * A 16-byte record of eight 2-byte fields, filled by TransHeader.analysis from offsets 8 to 23.
 */
class SystemTime {
	
	public short wYear;						// 년
	public short wMonth;					// 월
	public short wDayOfWeek;				// 요일(0:일, 1:월, 2:화, 3:수, 4:목, 5:금, 6:토)
	public short wDay;						// 일
	public short wHour;						// 시
	public short wMinute;					// 분
	public short wSecond;					// 초
	public short wMillisecond;				// 밀리세컨
}
