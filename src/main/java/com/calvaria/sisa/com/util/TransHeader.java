package com.calvaria.sisa.com.util;

/**
 * Mirror of a fixed binary header read field by field from a byte buffer; the array sizes 8, 5 and
 * 5 match the loop counts in analysis and must change together.
 */
public class TransHeader {


	public short	wIdentify;							// 버전 유지를 위한 값
	public short	wSignature;							// CRC16비트 암호의 값
	public short	wCommand;							// 커맨드 인자 값
	public short	wStatus;							// 커맨드 상태 값

	public SystemTime	cSystemTime = new SystemTime();	// 설정값을 받는 시간

	private final short LEN_MODULENAME = 16;				// 화일 이름 길이

	public char[] szModuleName = new char[LEN_MODULENAME];	// 화일 이름

	public short	wDataCnt;							// 현재 구조체의 데이터 값
	public DataInfo[] cDataInfo = new DataInfo[8];		// 데이터 값

	public short	wDataUnitSize;						// 데이터 유닛 사이즈

	public short	wOptWCnt;					// 명령어 옵션의 수
	public CmdOptW[] cCmdOptW = new CmdOptW[5];	

	//옵션값을 문자열로 구성하였을 경우
	public  short	wOptStrCnt;					// 명령어 옵션의 수
	public CmdOptStr[] cCmdOptStr = new CmdOptStr[5];

	// 생성자
	public TransHeader() {
		super();
	}

	/**
	 * 데이터를 해석하여 구조체에 넣기
	 * @param buf 해더 데이터부분의 문자열 값
	 * @return 성공 시에 true에 해당하는 값 반환
	 */
	public boolean analysis(byte[] buf) {
		// Scratch buffers sized 2, 4, 16 and 32 for short, 4-byte value, 16-char name and 32-char
		// option string.
		byte[] buftmp1 = new byte[2];
		byte[] buftmp2 = new byte[4];
		byte[] buftmp3 = new byte[16];
		byte[] buftmp4 = new byte[32];
		int i = 0, nIndex = 0;
		
		
		// wIdentify(2)
		// wSignature(2)
		// wCommand(2)
		// wStatus(2)
		System.arraycopy(buf, 0, buftmp1, 0, 2);
		// Each 2-byte value is little-endian: the byte at the lower offset is the low byte.
		this.wIdentify = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 2, buftmp1, 0, 2);
		this.wSignature = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 4, buftmp1, 0, 2);
		this.wCommand = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 6, buftmp1, 0, 2);
		this.wStatus = this.convertBytesToShort(buftmp1);

		
		// cSystemTime(16)
		// 등록된 일자 (년/월/요일/일/시/분/초/밀리초)
		System.arraycopy(buf, 8, buftmp1, 0, 2);
		this.cSystemTime.wYear = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 10, buftmp1, 0, 2);
		this.cSystemTime.wMonth = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 12, buftmp1, 0, 2);
		this.cSystemTime.wDayOfWeek = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 14, buftmp1, 0, 2);
		this.cSystemTime.wDay = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 16, buftmp1, 0, 2);
		this.cSystemTime.wHour = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 18, buftmp1, 0, 2);
		this.cSystemTime.wMinute = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 20, buftmp1, 0, 2);
		this.cSystemTime.wSecond = this.convertBytesToShort(buftmp1);
		System.arraycopy(buf, 22, buftmp1, 0, 2);
		this.cSystemTime.wMillisecond = this.convertBytesToShort(buftmp1);

		
		// szModuleName(16)
		System.arraycopy(buf, 24, buftmp3, 0, 16);
		// Replaces the preallocated array with a new 16-char array, one char per byte.
		this.szModuleName = this.convertBytesToChar(buftmp3);

		
		// wDataCnt(2)
		System.arraycopy(buf, 40, buftmp1, 0, 2);
		// Offsets 42 and 43 are skipped; cDataInfo starts at 44.
		this.wDataCnt = this.convertBytesToShort(buftmp1);

		
		// cDataInfo(24)
		// 구조체 배열 정보
		nIndex = 44;
		// Each of the 8 entries takes 24 bytes: flag at +0, bytes +2 and +3 skipped, size at +4,
		// name at +8; the loop ends with nIndex at 44 + 8*24 = 236.
		for(i = 0;i < 8;i++) {
			this.cDataInfo[i] = new DataInfo();
			System.arraycopy(buf, nIndex, buftmp1, 0, 2);
			this.cDataInfo[i].wFlag = this.convertBytesToShort(buftmp1);

			System.arraycopy(buf, nIndex + 4, buftmp2, 0, 4);
			this.cDataInfo[i].dwDataSize = this.convertBytesToLong(buftmp2);

			System.arraycopy(buf, nIndex + 8, buftmp3, 0, 16);
			this.cDataInfo[i].szModuleName = this.convertBytesToChar(buftmp3);

			nIndex += 24;
		}

		
		// wDataUnitSize(2)
		System.arraycopy(buf, nIndex, buftmp1, 0, 2);
		// Read at 236, wOptWCnt at 238, then the option words start at 240.
		this.wDataUnitSize = this.convertBytesToShort(buftmp1);

		
		// wOptWCnt(2)
		// optionword 값의 개수
		System.arraycopy(buf, nIndex + 2, buftmp1, 0, 2);
		this.wOptWCnt = this.convertBytesToShort(buftmp1);
		
		// cCmdOptW(4)
		// optionword 값
		nIndex += 4;
		// Always reads all 5 slots of 4 bytes whatever wOptWCnt says; ends at 260.
		for(i = 0;i < 5;i++) {
			this.cCmdOptW[i] = new CmdOptW();
			System.arraycopy(buf, nIndex, buftmp1, 0, 2);
			this.cCmdOptW[i].wOptCode = this.convertBytesToShort(buftmp1);

			System.arraycopy(buf, nIndex + 2, buftmp1, 0, 2);
			this.cCmdOptW[i].wOptValue = this.convertBytesToShort(buftmp1);

			nIndex += 4;
		}
		
		// wOptStrCnt(2)
		// optionstring 값의 개수
		System.arraycopy(buf, nIndex, buftmp1, 0, 2);
		this.wOptStrCnt = this.convertBytesToShort(buftmp1);

		
		// cCmdOptStr(34)
		// optionstring 값
		nIndex += 2;
		// Always reads all 5 slots of 34 bytes (2 code + 32 text) from 262, ending at 432, so buf
		// must hold at least 432 bytes or arraycopy throws.
		for(i = 0;i < 5;i++) {
			this.cCmdOptStr[i] = new CmdOptStr();
			System.arraycopy(buf, nIndex, buftmp1, 0, 2);
			this.cCmdOptStr[i].wOptCode = this.convertBytesToShort(buftmp1);

			System.arraycopy(buf, nIndex + 2, buftmp4, 0, 32);
			this.cCmdOptStr[i].szOptValue = this.convertBytesToChar(buftmp4);

			nIndex += 34;
		}


		// Always returns true; a short buffer throws instead of returning false.
		return true;
	}

	
	// 2Byte 데이터 변환 - SHORT
	public short convertBytesToShort(byte[] value) {
		// byte[] 자료형에서 1 인덱스는 상위 바이트이므로 비트 시프트 연산을위해 8비트 왼쪽으로 자리 이동을 시킨다.
	    // 비트 시프트 이동시키면서 다른 비트가 묻어오지 않도록 비트 연산 '&' 을 수행한다.
		short b1 = (short) ((value[1] << 8) & 0xff00);
	    // 하위 바이트와 '|' 비트연산으로 합친다.
		return (short) ((value[0] & 0xff) | b1);
	}
	
	// 4Byte 데이터 변환 - LONG
	public long  convertBytesToLong(byte[] value) {
		// Little-endian 4 bytes as an unsigned value; the top byte is widened to long first so a
		// high bit of 1 stays positive, e.g. FF 00 00 00 gives 255.
		return ((long) (value[3] & 0xff) << 24) | ((value[2] << 16) & 0xff0000) | ((value[1] << 8) & 0xff00) | (value[0] & 0xff);
	}
	
	// 바이트를 캐릭터로 변환
	public char[] convertBytesToChar(byte[] value) {
		
		char[] Chars = new char[value.length];
		for(int i = 0;i<value.length;i++) {
		// Each byte becomes one char with sign extension, so bytes 0x80 and above map to chars
		// 0xFF80 and up, and multibyte text is not decoded.
		Chars[i] =(char) value[i];
		}
		return Chars;
	}

	
}
