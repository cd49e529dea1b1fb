/*
 * Holds application-wide state as static fields: fixed codes for sections, steps, item types and
 * activity results; mutable slots for login, user, exam and progress data and for running download
 * threads; and arrays of raw audio resource ids. Any class reads and writes these fields directly,
 * so a value set in one place is seen everywhere in the process. The getPrefs and setPrefs
 * overloads wrap SharedPreferences reads and committed writes.
 */
package com.PelmeRa.UCat.values;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;

import com.PelmeRa.UCat.R;
import com.PelmeRa.UCat.Struct;

import java.util.ArrayList;

public class Variable { 
	public static boolean IS_PHONE = true;

	/**
	 * Null until some code assigns a task to it.
	 */
	public static AsyncTask<Void, Void, Void> downThread;
	/**
	 * Section codes are four-digit strings compared as text, so "0001" and "1" do not match.
	 */
	public static final String SECTION_FULL = "0000";
	public static final String SECTION_LISTENING = "0001";
	public static final String SECTION_READING = "0002";
	public static final String SECTION_SPEAKING = "0003";
	public static final String SECTION_WRITING = "0004";
	public static final String SECTION_LR = "0005";
	public static final String SECTION_SW = "0006";
	/**
	 * Step codes are the ints 1 to 5, in this order.
	 */
	public static final int STEP_PART_START = 1;
	public static final int STEP_PART_END = 2;
	public static final int STEP_TEST_END = 3;
	public static final int STEP_4 = 4;
	public static final int STEP_SEND_USEDTIME = 5;
	/**
	 * TYPE_ETS_PARA, TYPE_ETS_CAT, TYPE_ETS_CBT and TYPE_ETS_SOS all hold "0002", so a check
	 * against any one of them also matches the others; only TYPE_ETS_QUES has a different value.
	 */
	public static final String TYPE_ETS_QUES = "0001";
	public static final String TYPE_ETS_PARA = "0002";
	public static final String TYPE_ETS_CAT = "0002";
	public static final String TYPE_ETS_CBT = "0002";
	public static final String TYPE_ETS_SOS = "0002";
	public static final String TABLE_SOURCE_ITEM = "source_item";
	public static final String TABLE_SOURCE_PARAGRAPH = "source_paragraph";
	public static final String FONT_PATH = "/ybm/";
	/**
	 * The confused flag is stored as text: "1" for checked and "0" for unchecked.
	 */
	public static final String CONFUSED_UNCHECK = "0";
	public static final String CONFUSED_CHECK = "1";
	
	/**
	 * loginInfo and userInfo exist from class load, while examCommInfo and mainScreenInfo stay
	 * null until assigned.
	 */
	public static stLoginInfo loginInfo = new stLoginInfo();
	public static stUserInfo userInfo = new stUserInfo();
	public static stExamCommInfo examCommInfo;

	public static stMainScreenInfo mainScreenInfo;

	public static ArrayList<stTestInfo> testInfoItems;
    public static Thread downloadTestInfoThread = null;

    /**
     * Both indexes start at 0.
     */
    public static int nTestIndex;
    public static int nItemIndex;
    
    public static ArrayList<stExamItemInfo> itemInfo;

    /**
     * Computed once at class load from the external storage root; later storage changes are not
     * reflected unless the field is reassigned.
     */
    public static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ybm/ucat";
    public static Thread downloadSOSDataThread = null;
    public static stStudyProgressInfo progressInfo_sos;
    
    public static String PROJECT_ID = "YOUR_PROJECT_ID";
    public static String CLIENT_PUSH_DEVICE_ID;
    /**
     * The push setting is stored as text and is "Y" by default.
     */
    public static String CLIENT_PUSH_DEVICE_ON = "Y";

    public static Typeface fontTypeface;
    
	/**
	 * CBT의 내용
	 */
	public static ArrayList<stExamProgressInfo> progressInfo_cbt;
	public static ArrayList<stCatExamProgInfo> progressInfo_cat;
	public static Thread downloadCBTDataThread = null;
	public static Thread downloadCATDataThread = null;
	
	/**
	 * CAT의 내용
	 */
	public static int part1;
	public static int part2;
	public static int part3;
	public static int part4;
	public static ArrayList<stCATExamItemInfo> catItemInfo;
	public static ArrayList<stCATExamItemInfo> nViewItemInfo;
	public static int nTestItemIndex;
	public static Struct.TEST_PUSH testPushInfo;
	/**
	 * Null until some code allocates the array.
	 */
	public static int QUESTION_MAX[];
	
	/**
	 * These request and result codes run from 3000 to 3003, not the platform's Activity.RESULT_OK
	 * of -1, so results must be compared against Variable.RESULT_OK.
	 */
	public static final int REQUEST_RESULT = 3000;
	public static final int RESULT_OK = 3001;
	public static final int RESULT_FAIL = 3002;
	public static final int RESULT_MOVE = 3003;
	
	//for Audio
	public static final int[] directionAudioId = {R.raw.dir1001,R.raw.dir1002,R.raw.dir1003,R.raw.dir1004};
	public static final int[] questionAudioId = {R.raw.dir2001,R.raw.dir2002,R.raw.dir2003,R.raw.dir2004};
	/**
	 * Holds dir3001 through dir3200 in order, 200 entries, so index k plays dir(3001+k): index 0
	 * is dir3001 and index 199 is dir3200.
	 */
	public static final int[] numberAudioId = {R.raw.dir3001,R.raw.dir3002,R.raw.dir3003,R.raw.dir3004,R.raw.dir3005,R.raw.dir3006,R.raw.dir3007,R.raw.dir3008,R.raw.dir3009,R.raw.dir3010,R.raw.dir3011,R.raw.dir3012,R.raw.dir3013,R.raw.dir3014,R.raw.dir3015,R.raw.dir3016,R.raw.dir3017,R.raw.dir3018,R.raw.dir3019,R.raw.dir3020,R.raw.dir3021,R.raw.dir3022,R.raw.dir3023,R.raw.dir3024,R.raw.dir3025,R.raw.dir3026,R.raw.dir3027,R.raw.dir3028,R.raw.dir3029,R.raw.dir3030,R.raw.dir3031,R.raw.dir3032,R.raw.dir3033,R.raw.dir3034,R.raw.dir3035,R.raw.dir3036,R.raw.dir3037,R.raw.dir3038,R.raw.dir3039,R.raw.dir3040,R.raw.dir3041,R.raw.dir3042,R.raw.dir3043,R.raw.dir3044,R.raw.dir3045,R.raw.dir3046,R.raw.dir3047,R.raw.dir3048,R.raw.dir3049,R.raw.dir3050,R.raw.dir3051,R.raw.dir3052,R.raw.dir3053,R.raw.dir3054,R.raw.dir3055,R.raw.dir3056,R.raw.dir3057,R.raw.dir3058,R.raw.dir3059,R.raw.dir3060,R.raw.dir3061,R.raw.dir3062,R.raw.dir3063,R.raw.dir3064,R.raw.dir3065,R.raw.dir3066,R.raw.dir3067,R.raw.dir3068,R.raw.dir3069,R.raw.dir3070,R.raw.dir3071,R.raw.dir3072,R.raw.dir3073,R.raw.dir3074,R.raw.dir3075,R.raw.dir3076,R.raw.dir3077,R.raw.dir3078,R.raw.dir3079,R.raw.dir3080,R.raw.dir3081,R.raw.dir3082,R.raw.dir3083,R.raw.dir3084,R.raw.dir3085,R.raw.dir3086,R.raw.dir3087,R.raw.dir3088,R.raw.dir3089,R.raw.dir3090,R.raw.dir3091,R.raw.dir3092,R.raw.dir3093,R.raw.dir3094,R.raw.dir3095,R.raw.dir3096,R.raw.dir3097,R.raw.dir3098,R.raw.dir3099,R.raw.dir3100,R.raw.dir3101,R.raw.dir3102,R.raw.dir3103,R.raw.dir3104,R.raw.dir3105,R.raw.dir3106,R.raw.dir3107,R.raw.dir3108,R.raw.dir3109,R.raw.dir3110,R.raw.dir3111,R.raw.dir3112,R.raw.dir3113,R.raw.dir3114,R.raw.dir3115,R.raw.dir3116,R.raw.dir3117,R.raw.dir3118,R.raw.dir3119,R.raw.dir3120,R.raw.dir3121,R.raw.dir3122,R.raw.dir3123,R.raw.dir3124,R.raw.dir3125,R.raw.dir3126,R.raw.dir3127,R.raw.dir3128,R.raw.dir3129,R.raw.dir3130,R.raw.dir3131,R.raw.dir3132,R.raw.dir3133,R.raw.dir3134,R.raw.dir3135,R.raw.dir3136,R.raw.dir3137,R.raw.dir3138,R.raw.dir3139,R.raw.dir3140,R.raw.dir3141,R.raw.dir3142,R.raw.dir3143,R.raw.dir3144,R.raw.dir3145,R.raw.dir3146,R.raw.dir3147,R.raw.dir3148,R.raw.dir3149,
		R.raw.dir3150,R.raw.dir3151,R.raw.dir3152,R.raw.dir3153,R.raw.dir3154,R.raw.dir3155,R.raw.dir3156,R.raw.dir3157,R.raw.dir3158,R.raw.dir3159,
		R.raw.dir3160,R.raw.dir3161,R.raw.dir3162,R.raw.dir3163,R.raw.dir3164,R.raw.dir3165,R.raw.dir3166,R.raw.dir3167,R.raw.dir3168,R.raw.dir3169,
		R.raw.dir3170,R.raw.dir3171,R.raw.dir3172,R.raw.dir3173,R.raw.dir3174,R.raw.dir3175,R.raw.dir3176,R.raw.dir3177,R.raw.dir3178,R.raw.dir3179,
		R.raw.dir3180,R.raw.dir3181,R.raw.dir3182,R.raw.dir3183,R.raw.dir3184,R.raw.dir3185,R.raw.dir3186,R.raw.dir3187,R.raw.dir3188,R.raw.dir3189,
		R.raw.dir3190,R.raw.dir3191,R.raw.dir3192,R.raw.dir3193,R.raw.dir3194,R.raw.dir3195,R.raw.dir3196,R.raw.dir3197,R.raw.dir3198,R.raw.dir3199,
		R.raw.dir3200
		};

    public static boolean IS_RUNNING = false; //false(stop), true(start)
	
	/**
	 * Typed as the nested Struct.stUserInfo1, not the stUserInfo1 class in this package, and
	 * created at class load.
	 */
	public static Struct.stUserInfo1 userInfo1 = new Struct.stUserInfo1();

	/**
	 * The type of def chooses the overload: "" reads a string, 0 an int and false a boolean. The
	 * default is returned when the key is absent; a key stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static String getPrefs(SharedPreferences pref, String key, String def) {
		return pref.getString(key, def);
	}

	public static int getPrefs(SharedPreferences pref, String key, int def) {
		return pref.getInt(key, def);
	}

	public static boolean getPrefs(SharedPreferences pref, String key,
			boolean def) {
		return pref.getBoolean(key, def);
	}

	/**
	 * commit writes synchronously and returns true only when the value reached storage, blocking
	 * the calling thread until then. Each overload opens its own editor, so several calls mean
	 * several separate writes.
	 */
	public static boolean setPrefs(SharedPreferences pref, String key,
			String value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean setPrefs(SharedPreferences pref, String key, int value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean setPrefs(SharedPreferences pref, String key,
			boolean value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

}
