/*
 * Data holders, grouped as static nested classes, for tests and exam items, exam questions and
 * paragraphs with their media as raw byte arrays, progress, main-screen entries, app version
 * checks, login and user records, and lecture video items. Apart from setData and reset methods,
 * behaviour sits in stMainScreenInfo.insertScreenItem and in stVodItem. stVodItem's methods read
 * arrCP from index 0 upward as a list of stCheckPoint entries, where the first unchecked entry
 * marks how far playback has reached. Fields declared without a modifier are package-private, so
 * only classes in com.PelmeRa.UCat can read or set them.
 */
package com.PelmeRa.UCat;

import java.util.ArrayList;

public class Struct {

    /**
     * The two flags start false, and no method here converts between the string codes and the
     * flags, so whoever fills this class sets both.
     */
    public static class stTestItemInfo {
        public static final String USE_REVIEW_SOS			= "0";		// 앱에서 SOS 기능 사용
        public static final String USE_NOT_REVIEW_SOS		= "1";		// 앱에서 SOS 기능 사용 안 함
        public static final String SHOW_REPORT				= "Y";		// MyPage에서 평가내역이 보임

        String applyExamId;
        String testName;
        String state;
        String score;
        String goodsCode;
        boolean restrict;
        boolean bShowSOS	= false;
        boolean bShowReport	= false;
    }

    /**
     * Dates and times stay strings with no parsing here, and items remains null until a caller
     * assigns a list.
     */
    public static class stTestInfo {
        public static final String TIME_CHECK_TRUE	= "1";
        public static final String TIME_CHECK_FALSE	= "0";
        public static final String EXTEND_TEST		= "1";

        public String 	frDate;			// Test 시작일
        public String 	frDate_D;		// Test 강좌 시작일
        public String 	frTime;			// Test 시작시간
        public String 	frTime_D;		// Test 강좌 시작시간
        public String 	toDate;			// Test 종료일
        public String 	toDate_D;		// Test 강좌 종료일
        public String 	toTime;			// Test 종료시간
        public String 	toTime_D;		// Test 강좌 종료시간
        public boolean 	bExtend;		// Test 연장 사용여부
        public String 	timeCheck;		// Test 사용 여부
        public ArrayList<stTestItemInfo> items;
    }

    public static class stExamCommInfo {
        public String accessKey;
        public String goodsCode;
        public String courseCode;
        public String goodsName;
        public String frDate;
        public String toDate;
        public String preAccessKey;
        public String name;
        public String guest;
    }

    /**
     * The question and the paragraph each have a download...Flag, a have...Data and a
     * downloaded... flag plus a holder object; the holders stay null until assigned.
     */
    public static class stExamItemInfo {
        public String part;
        public String section;
        public int seqNo;
        public int partSeqNo;
        public String check;
        public String modifyDate;

        public boolean downloadQuesFlag;
        public boolean downloadParaFlag;

        public boolean haveQuesData;
        public boolean haveParaData;

        public boolean downloadedQuestion;
        public boolean downloadedParagraph;

        public stExamQuestion stQuestion;
        public stExamParagraph stParagraph;

        public String correct;
        public String userAnswer;
        public boolean bUploaded 	= false;
    }

    public static class stExamParagraph{
        public String tag;
        public String paraID;						// 패러그래프 ID;
        public String content1;
        public byte[] imgParagraph1;
        public byte[] imgTran1;
        public String explContent1;

        public String content2;
        public byte[] audioParagraph;
        public byte[] imgParagraph2;
        public String explContent2;
        public byte[]  imgTran2;

        public byte[] audioDirection;

        public int ePos;
        public int sPos;

        public String direction;
        public String explVoca1;
        public String explVoca2;
        public String exaplainXML;			// 문제에 대한 해설 (저장용)

        public String paragraphXML;			// 문제에 대한 설명 (저장용)
    }

    public static class stExamQuestion {

        public String Tag;
        public String itemID;

        public String question;				// 문제
        public byte[] image;				// 문제 이미지
        public byte[] audio;				// 문제 음원
        public String explQues;				// 문제에 대한 설명
        public String[] ex;					// 선지
        public String[] explEx;				// 선지에 대한 설명
        public String correct;				// 정답지
        public String voca;					// 단어
        public String part;					// Part
        public String point;

        public String direction;
        public String explainXML;			// 문제에 대한 해설 (저장용)
        public String questionXML;			// 문제에 대한 설명 (저장용)
    }

    public static class stExamProgressInfo {
        public String state;
        public String part;
        public int quesCnt;
        public int solvedQuesCnt;
        public int examTime;			// int 분 단위
        public int usedTime;			// int 분 단위
        public int sPos;				// 이전에 풀었던 포지션
        public int ePos;				// 이전에 풀었던 포지션
    }

    public static class stMainScreenInfo {
        public static int INDEX_VOD		= 1;
        public static int INDEX_NOTICE	= 2;
        public static int INDEX_QNA		= 3;
        public static int INDEX_TEST		= 0;

        String goodsName 	= "";
        String subjectName 	= "";
        public ArrayList<stScreenItemInfo> screenItems	= null;

        /**
         * Creates the list on first use, appends an empty stScreenItemInfo and returns its index,
         * e.g. 0 on the first call and 1 on the second; the caller then fills the entry through
         * screenItems.get(index).
         */
        public int insertScreenItem() {
            if(screenItems==null)
                screenItems = new ArrayList<>();
            screenItems.add(new stScreenItemInfo());
            return screenItems.size()-1;
        }
    }


    /**
     * All string fields start as "" rather than null, so they can be read before being filled.
     */
    public static class stScreenItemInfo {
        public static String SERVICE_OPEN 	= "1";
        public static String SERVICE_CLOSE	= "0";

        public String state			= "";
        public String title			= "";
        public String msgItem1		= "";
        public String msgItem2		= "";
        public String serverMsg		= "";
    }

    /**
     * The store constants run from 0 to 4 and UPDATE_VERSION has five slots, one per index; FREE,
     * -1, has no slot.
     */
    public static class stAppVersion {
        public static String IMPORTANCE_VERSION 	= "1";
        public static String IMPORTANCE_NON_VERSION = "0";

        public final static int FREE = -1;
        public final static int GOOGLE_PLAY = 0;
        public final static int TSTORE = 1;
        public final static int OZSTORE = 2;
        public final static int OLLEHMARKET = 3;
        public final static int NAVER_APPSTORE = 4;

        public String[] UPDATE_VERSION 			= new String[5];
        public String UPDATE_NOTICE_MESSAGE;
        public String CURRENT_VERSION;
        public boolean HAVE_UPDATE;
        public boolean IMPORTANCE;
        public String CHECK_MESSAGE;
        public String CHECK_SDATE;
        public String CHECK_EDATE;
        public String SERVER_TIME;
        public String REG_DATE;
    }

    public static class stStudyProgressInfo {
        int mode;
        int seqNo;

    }

    public static class stLoginInfo {
        public String ID;
        public String userCorp;
        public String encpytPW;
    }

    /**
     * sResult starts as "" while sSendedInfo stays null until set.
     */
    public static class FIND_ID_PW_RESULT {
        public String sResult = "";
        public String sSendedInfo;	// LMS를 거쳐 보내진 경우 보낸 메일주소
    }

    public static class CP_ACCESS_INFO {
        public String ACCESS_KEY 				= "";
    }

    public static class stURLData {
        String UNIV_CODE;
        String UNIV_NAME;
        String COURSE_NAME;
    }

    /**
     * Four boolean flags start false, next to the string constants "1" and "0" for on and off.
     */
    public static class TEST_PUSH {
        public static String STATE_PUSH_ON		= "1";
        public static String STATE_PUSH_OFF		= "0";

        public boolean bGetPush 		= false;
        public boolean bGetPush1 		= false;
        public boolean bGetPush2 		= false;
        public boolean bGetPush3		= false;
    }


    /**
     * userInfo() is an ordinary void method, not a constructor, so all seven fields stay null
     * until userInfo() resets them to "" or setData overwrites them.
     */
    public static class stUserInfo {
        public String memberSn;
        public String currCode;
        public String courseCode;
        public String userCorp;
        String certification;
        String payment;
        String survay;
        public void userInfo() {
            memberSn = "";
            currCode = "";
            courseCode = "";
            userCorp = "";
            certification = "";
            payment = "";
            survay = "";
        }

        /**
         * Overwrites all seven fields, null values included; the last three are package-private
         * and have no getters here.
         */
        public void setData(String memberSn, String currCode, String courseCode, String userCorp,
                            String certification, String payment, String survay) {
            this.memberSn = memberSn;
            this.currCode = currCode;
            this.courseCode = courseCode;
            this.userCorp = userCorp;

            this.certification = certification;
            this.payment = payment;
            this.survay = survay;
        }
    }

    /**
     * Same fields and methods as stUserInfo but a separate type, so an instance of one cannot be
     * passed where the other is expected.
     */
    public static class stUserInfo1 {
        public String memberSn;
        public String currCode;
        public String courseCode;
        public String userCorp;
        String certification;
        String payment;
        String survay;
        public void userInfo() {
            memberSn = "";
            currCode = "";
            courseCode = "";
            userCorp = "";
            certification = "";
            payment = "";
            survay = "";
        }

        public void setData(String memberSn, String currCode, String courseCode, String userCorp,
                            String certification, String payment, String survay) {
            this.memberSn = memberSn;
            this.currCode = currCode;
            this.courseCode = courseCode;
            this.userCorp = userCorp;
            this.certification = certification;
            this.payment = payment;
            this.survay = survay;
        }
    }

    /**
     * Fields start as "" and setData replaces all five; they have no getters, so only code in this
     * package reads them.
     */
    public static class VodInfo {
        String univCode = "";
        String curriCode = "";
        String courseCnt = "";
        String student = "";
        String eslsCode = "";
        public void setData(String univCode, String curriCode, String courseCnt, String student,
                            String eslsCode) {
            this.univCode = univCode;
            this.curriCode = curriCode;
            this.courseCnt = courseCnt;
            this.student = student;
            this.eslsCode = eslsCode;
        }
    }

    /**
     * Same shape as VodInfo, declared as a separate type.
     */
    public static class stVodInfo {
        String univCode = "";
        String curriCode = "";
        String courseCnt = "";
        String student = "";
        String eslsCode = "";
        public void setData(String univCode, String curriCode, String courseCnt, String student,
                            String eslsCode) {
            this.univCode = univCode;
            this.curriCode = curriCode;
            this.courseCnt = courseCnt;
            this.student = student;
            this.eslsCode = eslsCode;
        }
    }

    public static class VOD_CID_INFO {
        public String CID;
        public String LectureName;
        public String LessonName;
    }

    /**
     * Adds a deletion flag starting false and a file path to the inherited CID, lecture and lesson
     * names, so a file entry can be used where a VOD_CID_INFO is expected.
     */
    public static class VOD_FILE_INFO extends VOD_CID_INFO {
        public boolean bCheckDelete = false;
        public String sPathFile;
    }

    public static class stVodItemInfo {
        public static final String STATE_FLASH = "0";
        public static final String STATE_VOD = "1";

        int nStep;        // 강의 회차
        String sCode;        // 강의 코드
        String sTitle;        // 강의명
        String sState;                // 플래시 또는 VOD
        ArrayList<stVodItem>    items = new ArrayList<stVodItem>();


    }

    /**
     * sState starts at STATE_START and changes only through setState or direct field access.
     */
    public static class stVodItem {
        public static final String STATE_START = "0001";
        public static final String STATE_PROCEED = "0002";
        public static final String STATE_FINISH = "0003";

        public static final String IP_CHECK_BLOCKED = "1";

        int nSeq;            // 동일한 코드에 대한 VOD index ID
        int nCPTotalCnt;        // Check Point 총 개수

        String sTitle;             // SEQ, COURSE_NAME 와 동일
        String sVodUrl;            // 확장자까지 포함됨

        String sFrDate;            // VOD서비스 시작일
        String sToDate;            // VOD서비스 종료일

        String sFrDate_D;        // 강좌시작일
        String sToDate_D;        // 강좌종료일

        int nExtend;        // 연장횟수

        boolean bIpChecked = false;
        boolean bCheating = false;

        String sState = STATE_START;                // 진행상태 0001:시작전, 0002:진행중, 0003:종료

        ArrayList<stCheckPoint> arrCP = new ArrayList<stCheckPoint>();        // CheckPoint


        /**
         * Recreates the list if it was set to null, then appends an unchecked point with the given
         * time; ArrayList.add returns true, so the result is the new index, e.g. 0 for the first
         * point and 2 for the third.
         */
        public int addCheckPoint(String strCP) {
            if (arrCP == null) {
                arrCP = new ArrayList<stCheckPoint>();
            }

            stCheckPoint cp = new stCheckPoint();
            cp.checkTime = strCP;

            if (arrCP.add(cp)) {
                return arrCP.size() - 1;
            } else {
                return -1;
            }
        }

        /**
         * A null list or an index at or past the end is ignored, but a negative index reaches
         * ArrayList.get, which throws IndexOutOfBoundsException.
         */
        public void checkCP(int nindex) {
            if (arrCP == null || nindex >= arrCP.size())
                return;

            stCheckPoint ch = arrCP.get(nindex);

            ch.Checked();
        }

        /**
         * Returns the first unchecked index, e.g. 2 for checked states [true, true, false, false];
         * -1 when every point is checked, the list is empty or it is null.
         */
        public int getCheckTimeIndex() {
            int nRet;
            if (arrCP != null) {
                for (int i = 0; i < arrCP.size(); i++) {
                    if (arrCP.get(i).bChecked == false) {
                        nRet = i;
                        return nRet;
                    }
                }
            }
            nRet = -1;
            return nRet;
        }

        /**
         * STATE_FINISH returns true without looking at the points; otherwise the result is true
         * only if no point is unchecked, which includes an empty or null list; sState must be
         * non-null, since equals is called on it.
         */
        public boolean IsAllChecked() {
            if (sState.equals(STATE_FINISH))
                return true;

            boolean bRet = true;

            if (arrCP != null) {
                for (int i = 0; i < arrCP.size(); i++) {
                    if (arrCP.get(i).bChecked == false) {
                        bRet = false;
                        break;
                    }
                }
            }

            return bRet;
        }

        /**
         * Returns null for a null list or an index outside 0 to size-1, so the -1 from
         * getCheckTimeIndex can be passed straight in.
         */
        public String getCheckTime(int nIndex) {
            String strRet = null;
            if (arrCP != null) {
                if (nIndex <= -1 || nIndex >= arrCP.size())
                    return strRet;

                strRet = arrCP.get(nIndex).checkTime;
            }

            return strRet;
        }

        /**
         * Returns the time of the last point in the unbroken run of checked points from the start,
         * or "0" when the first point is unchecked or there are none. For times 10, 20, 30, 40
         * checked as true, true, false, true, the result is "20", because the loop stops at the
         * first unchecked point.
         */
        public String getLastVODTime() {
            String strRet = "0";

            if (arrCP != null) {
                for (int i = 0; i < arrCP.size(); i++) {
                    if (arrCP.get(i).bChecked) {
                        strRet = arrCP.get(i).checkTime;
                    } else {
                        break;
                    }
                }
            }

            return strRet;
        }

        public void setState(String strState) {
            sState = strState;
        }
    }

    public static class stCheckPoint    {
        public static String CHECKED        = "1";

        String checkTime = "";
        boolean bChecked = false;

        /**
         * Only sets bChecked to true; no method here clears it.
         */
        public void Checked() {
            bChecked = true;
        }

        public String getCheckTime() {
            return checkTime;
        }
    }

}
