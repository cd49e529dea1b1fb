/*
 * Fetches a time string from a server on a background thread, reparses it and keeps it in the
 * static field data. doInBackground runs the whole fetch, parse and format sequence and returns
 * whether it succeeded. Because data is static, every instance and every caller sees the value
 * from the last run.
 */
package com.PelmeRa.UCat.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.PelmeRa.UCat.WebUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 서버 시간을 Network 로 가져와 날짜 형식으로 변환하는 Class
 */
public class Thread_TimeCheck extends AsyncTask<Void, Void, Boolean>{

    /**
     * Holds the formatted time after a successful run and an empty string after any failure.
     */
    public static String data;
    Context context;

    WebUtil util;

    public Thread_TimeCheck(Context context) {
        this.context = context;

        util = new WebUtil();
    }


    public interface iTimeCheckResult {
        public void TimeCheckResult(String data);
    }

    public iTimeCheckResult delegate = null;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            util = new WebUtil();
            data = util.getStreamServerTiem("https://www.time-server.example/mobile/server_time.asp");

            // Parsing and then formatting with one pattern rewrites data into yyyy-MM-dd HH:mm:ss
            // form; a reply that cannot be parsed throws ParseException and ends in the catch
            // block.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREAN);
            Date d = fmt.parse(data);

            fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
            data = fmt.format(d);

            result = true;
            // disconnect runs in the finally block, on success and on failure.

        } catch(Exception ex) {
            ex.printStackTrace();
            data = "";
        } finally {
            util.disconnect();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
