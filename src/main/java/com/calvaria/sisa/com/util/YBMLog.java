/*
 * Routes log messages either to Android logcat, with YBM_TAG placed before the message, or to a
 * text file. The Context overloads of i, w, e and v ignore their tag and pass only the message to
 * writeLog. The two d methods, with or without a Context, always go to logcat.
 */
package com.calvaria.sisa.com.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <br>1. 함 수	  명 : YBMLog
 * <br>2. 함수  기능 : YBMLog 객체 선언
 */
public class YBMLog {
	private static final String YBM_TAG = "_ybm_ ";
	
	/**
	 * WRITE_LOG is a compile-time constant set to true, so every guarded file write runs.
	 */
	public final static boolean WRITE_LOG = true;
	
	public static void d(Context context, String tag, String message) {
		Log.d(tag, YBM_TAG + message);
	}
	public static void i(Context context, String tag, String message) {
		if(WRITE_LOG) writeLog(context, message);
	}
	public static void w(Context context, String tag, String message) {
		if(WRITE_LOG) writeLog(context, message);
	}	
	
	public static void e(Context context, String tag, String message) {
		if(WRITE_LOG) writeLog(context, message);
	}	

	public static void v(Context context, String tag, String message) {
		if(WRITE_LOG) writeLog(context, message);
	}
	
	public static void d(String tag, String message) {
		Log.d(tag, YBM_TAG + message);
	}
	public static void i(String tag, String message) {
		Log.i(tag, YBM_TAG + message);
	}
	public static void w(String tag, String message) {
		Log.w(tag, YBM_TAG + message);
	}	
	
	public static void e(String tag, String message) {
		Log.e(tag, YBM_TAG + message);
	}	

	public static void v(String tag, String message) {
		Log.v(tag, YBM_TAG + message);
	}	
	
	
	/**
	 * Builds log.txt in the first directory returned by getExternalFilesDirs and creates the file
	 * if needed. FileWriter opened with append set to true keeps earlier content, so each call
	 * adds one line ending in "\n". An IOException is printed and swallowed, so the caller never
	 * learns that a write failed.
	 */
	public static void writeLog(Context context, String data) {
        final File logDir    = new File(context.getExternalFilesDirs("")[0].toString());
        final File logFile   = new File(logDir, "/log.txt");
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            //BufferedWriter for performance, true to set append to file flag
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.write(data);
                buf.write("\n");
                buf.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
}
