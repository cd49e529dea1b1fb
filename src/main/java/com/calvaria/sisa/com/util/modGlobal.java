package com.calvaria.sisa.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.PelmeRa.UCat.values.Variable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <br>1. 파일   명 : modGlobal.java
 * <br>2. 파일 기능 : Global 모듈 정의
 *	- 정의 영역 : 디스플레이 크기, 네트웍 상태, 기타
 * 	- Method : getToday(), secondsToString(), getDisplayWidth(), getDisplayHeight(), checkWiFi
 */
public class modGlobal {
	
	public static final int NETWORK_STATE_WIFI = 1; 	//wi-fi 모드로 접속 중
	public static final int NETWORK_STATE_3G = 0;		//3g 모드로 접속 중
	public static final int NETWORK_STATE_NO = -1;		//현재 네트워크 접속이 안된 상태임.
	
	public static final int DISPLAY_WIDTH_GALAXY  = 480;
	public static final int DISPLAY_WIDTH_TAP  = 600;
	public static final int DISPLAY_WIDTH_NOTE = 800;
	            
	/**
	 * <br>1. 함 수  명 : checkWiFi()
	 * <br>2. 함수 기능 : WIFI 연결 체크
	 * <br>3. 입력 변수 : cm = ConnectivityManager 객체
	 * <br>4. 리 턴 값  : -1(연결 없음), 1(WIFI 연결), 0(3G 연결)
	 */
	public static int checkWiFi(ConnectivityManager cm) 
	{ 
		// Both flags default to false, so a missing network type or an exception counts as not
		// connected.
		boolean bWifiConnect = false;
		boolean b3gConnect = false;
		
		try{	 
			bWifiConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting(); 
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try{	 
			b3gConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting(); 
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Wi-Fi is checked first, so when both links are up the result is NETWORK_STATE_WIFI.
		if(bWifiConnect)
			return NETWORK_STATE_WIFI;
		
		if(b3gConnect)
			return NETWORK_STATE_3G;
		
		//wifi, 모바일 모두 연결되지 않은 상태
		return NETWORK_STATE_NO;
	}
	
	/**
	 * <br>1. 함 수  명 : isAvailableNetwork()
	 * <br>2. 함수 기능 : 네트워크 상태 확인
	 * <br>3. 입력 변수 : connMngr = ConnectivityManager 객체
	 * <br>4. 리 턴 값  : true = 사용가능, false = 사용 불가능
	 */
	public static boolean isAvailableNetwork(final ConnectivityManager connMngr)
	{	
		// getNetworkInfo can return null for a type the device lacks, hence the null checks below.
		final NetworkInfo netInfoWifi = connMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo netInfoMobile = connMngr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if(netInfoWifi != null && netInfoWifi.isConnectedOrConnecting()) {
			//WIFI 연결상태
			return true;
		}
		else if(netInfoMobile != null && netInfoMobile.isConnectedOrConnecting()) {
			//Mobile 연결상태
			return true;
		}
		else {
			// 한군데도 연결 안되있음
			return false;
		}
	}

	/**
	 * <br>1. 함 수  명 : getToday
	 * <br>2. 함수 기능 : getToday 날자 정보 String 반환
	 * <br>3. 입력 변수 : none
	 * <br>4. 리 턴 값  : yyyymmdd 포맷 오늘 날짜 String 반환
	 */
	public static String getToday ()
	{
		String strDatePatten = "yyyyMMdd";
		
		// Uses the device's default locale and time zone.
		SimpleDateFormat sdfNow = new SimpleDateFormat(strDatePatten);
		
		Date currentTime = new Date();
		String dTime = sdfNow.format(currentTime);
		
		return dTime;
	}

	/**
	 * <br>1. 함 수 명   : getToday
	 * <br>2. 함수 기능 : 입력한 포맷형태의 오늘 날짜 String 반환
	 * <br>3. 입력 변수 : aPattern = 포맷("yyyyMMdd", "yyyy.MM.dd", ... etc )
	 * <br>4. 리 턴 값  : 포맷 오늘 날짜 String 반환
	 */
	public static String getToday (String aPattern)
	{
		SimpleDateFormat sdfNow = new SimpleDateFormat(aPattern);
		
		Date currentTime = new Date();
		String dTime = sdfNow.format(currentTime);
		
		return dTime;
	}
	
	/**
	 * <br>1. 함 수  명 : secondsToString
	 * <br>2. 함수 기능 : 초 단위 데이터를 mm:ss 로 반환 (시간은 분으로 환산)
	 * <br>3. 입력 변수 : seconds = 초단위 데이터  
	 * <br>4. 리 턴 값  : mm:ss
	 */
	public static String secondsToString(long seconds)
	{
		// Hours are folded into minutes and whole days are dropped: 3725 gives "62:05", and 86400
		// gives "00:00".
		int sec = (int) (seconds % 60);
		int min = (int) (seconds / 60 % 60);
		int hour = (int) (seconds / 3600 % 24);
		
		min = hour * 60 + min;
		
		String result = new String(
				(min < 10 ? "0" : "") + min + ":" + 
						(sec < 10 ? "0" : "") + sec);
		
		return result;
	}	
	
	/**
	 * <br>1. 함 수  명 : secondsToString2
	 * <br>2. 함수 기능 : 초 단위 데이터를 mm:ss 로 반환 (시간은 버림)
	 * <br>3. 입력 변수 : seconds = 초단위 데이터  
	 * <br>4. 리 턴 값  : mm:ss
	 */
	public static String secondsToString2(long seconds)
	{
		// Hours are discarded, so 3725 gives "02:05".
		int sec = (int) (seconds % 60);
		int min = (int) (seconds / 60 % 60);
		
		String result = new String(
							(min < 10 ? "0" : "") + min + ":" + 
							(sec < 10 ? "0" : "") + sec);
		
		return result;
	}	

	//============================
	//Display 사이즈 가져오는 메서드!
	//============================
	public static int getDisplayWidth(final Activity activity) throws Exception {
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics );
		
		return metrics.widthPixels;
	}

	public static int getDisplayHeight(final Activity activity) {
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics );
		
		return metrics.heightPixels;
	}

	
	/**
	 * <br>1. 함 수  명 : deleteTempFile
	 * <br>2. 함수 기능 : 임시 파일 삭제
	 * <br>3. 입력 변수 : none
	 * <br>4. 리 턴 값  : 항상 false
	 */
	public static boolean deleteTempFile()
	{
		// Deletes files under the external storage path plus Variable.FILE_PATH, keeping the
		// directories, and always returns false.
		String strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + Variable.FILE_PATH;
		
		File file = new File(strFilePath);
		
		deleteTempFileData(file);
		
		return false;
	}
	
	/**
	 * <br>1. 함 수  명 : deleteTempFileData
	 * <br>2. 함수 기능 : deleteTempFile 에 대한 서브 메서드
	 * <br>3. 입력 변수 : file = 삭제할 디렉토리
	 * <br>4. 리 턴 값  : none
	 */
	private static void deleteTempFileData(File file)
	{
		// listFiles returns null when the path is missing or not a directory, and nothing is
		// deleted then.
		File[] flist = file.listFiles();
		if(flist == null)
		{
			return;
		}
		
		for(int i = 0; i < flist.length; i++)
		{
			if(flist[i].exists())
			{
				if(flist[i].isDirectory())
				{
					deleteTempFileData(flist[i]);
				}
				else
				{
					flist[i].delete();
				}
			}
		}
	}

	/**
	 * <br>1. 함 수  명 : fontSet
	 * <br>2. 함수 기능 : 폰트 save
	 * <br>3. 입력 변수 : path, name, num
	 * <br>4. 리 턴 값  : true, false
	 */
	public static boolean  fontSet(final Context context, final String path, final String name, final int num		)  throws Exception
	{
		// Joins the asset parts font/<name>1.ttf through font/<name><num>.ttf in order into one
		// <name>.ttf file under path.
		FileOutputStream fos = null;
		BufferedOutputStream bufferout = null;
		
		final InputStream[] is = new InputStream[num];
		final BufferedInputStream[] buffer = new BufferedInputStream[num];
		
		int cnt;
		
		try {
			//조합형
			//폰트 디렉토리 생성
			File Dir = new File(path);
			if (!Dir.exists()) {
				Dir.mkdirs();
			}
			
			//폰트 파일 쓰기
			final File file = new File(Dir.getPath() + "/" + name + ".ttf");
			// An existing file is kept as it is, so a partial file left by an earlier failed write
			// is never rebuilt.
			if (!file.exists()) {
				//assets로부터 읽기
				final AssetManager assetManager  = context.getResources().getAssets();
				
				for (cnt = 0; cnt < num; cnt++) {
					is[cnt] = assetManager.open("font/" + name + (cnt + 1) + ".ttf");
					buffer[cnt] = new BufferedInputStream(is[cnt]);
				}

				//쓰기
				fos = new FileOutputStream(file);
				// Copies in 1024-byte blocks; read returns -1 at the end of each part.
				byte buf[] = new byte[1024];
				
				bufferout = new BufferedOutputStream(fos);
				
				for (cnt = 0; cnt < num; cnt++)
				{
					while(true){
						int read=buffer[cnt].read(buf, 0, 1024);
						if (read==-1) {
							break;
						}
						bufferout.write(buf, 0, read);
					}
					bufferout.flush();
				}
				
			}
			return true;
		}
		catch (IOException ex) {
			// IOException is thrown again to the caller after the finally block closes the
			// streams.
			throw ex;
		}
		finally {
			try {
				for (cnt = 0; cnt < num; cnt++) {
					try {
						if (is[cnt] != null) {
							is[cnt].close();
						}
					}
					catch (Exception e) {
					}
					
					try {
						if (buffer[cnt] != null) {
							buffer[cnt].close();
						}	
					}
					catch (Exception e) {
					}
						
				}
			}
			catch (Exception e) {
				
			}
			
			// fos is closed before bufferout, so any bytes bufferout still holds are not written
			// to the file.
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (bufferout != null) {
					bufferout.close();
				}
			}
			catch (Exception e) {
				
			}
			
		}
	}
	
	
	/**
	 * <br>1. 함 수  명 : clearCacheData
	 * <br>2. 함수 기능 : 캐쉬데이터 정리
	 * <br>3. 입력 변수 : none
	 * <br>4. 리 턴 값  : none
	 */
    public static void clearCacheData(final Context context) 
    {
    	clearCacheData( context, null );
    }

    /**
     * A null target means the app cache directory; files are deleted recursively but directories
     * are kept.
     */
    private static void clearCacheData(final Context context, File target) 
    {
		try 
		{
			if ( target == null ) 
			{
			    target = context.getCacheDir();
			}

		    if ( target != null )
			{
				final File[] files = target.listFiles();
				
				// A null listFiles result is caught below and only printed.
				for (int i=0; i < files.length; i++) 
				{
					if ( files[i].isDirectory() ) 
					{
						clearCacheData( context, files[i] );
					}
					else 
					{
						files[i].delete();
					}
				}
		    }
		} 
		catch ( Exception ex ) 
		{
			ex.printStackTrace();
		}
    }	
    
    /**
     * Null, empty and whitespace-only strings are all invalid.
     */
    public static boolean IsValidStringData(final String msg) 
	{
		if (msg == null) {
			return false;

		} else if (msg.trim().equals("")) {
			return false;

		}
		return true;
	}	    
    
    /**
     * true escapes for XML and false unescapes. The & is replaced first when escaping so the new
     * entities are not escaped twice. CDATA markers are stripped in both modes.
     */
    public static String changeCharacter(String message, boolean flag){
		//true : & --> &amp;    flase : &amp; --> &
		if(flag){
			message = message.replace("&", "&amp;");
			message = message.replace("<", "&lt;");
			message = message.replace(">", "&gt;");
			message = message.replace("\"", "&quot;"); 
		}else{
			message = message.replace("&lt;", "<");
			message = message.replace("&gt;", ">");
			message = message.replace("&quot;", "\""); 
			message = message.replace("&amp;", "&");
		}
		
		//CDATA 제거....
		message = message.replace("<![CDATA[", "");
		message = message.replace("]]>", "");
		
		return message;
	}
    
}
