/*
 * Sends HTTP requests and returns the response either as one string or as the open response
 * stream, retrying each failed request. Form fields are added with setFactor, and the last one
 * with setFactor_End. getStream posts these fields as a UTF-8 body and collects the reply,
 * getStreamI writes them and returns the stream, and getStreamServerTiem does a GET without
 * fields. The field buffer, response buffer, connection and retry counter are instance fields that
 * all these methods share.
 */
package com.PelmeRa.UCat;

import android.net.Uri;

import com.calvaria.sisa.com.util.YBMLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtil {
	/**
	 * A request is tried at most three times: the counter goes to 1, 2 and 3 over three failures,
	 * and retrying stops at 3.
	 */
	final int MAX_ATEMPT = 3;
	private StringBuffer sb = null;
	private HttpURLConnection urlConn = null;
	private int atempt = 0;
	BufferedReader br=null;
	StringBuffer sBuffer = new StringBuffer();		
	public WebUtil(){
	}
	public void setFactor(String strKey, String strValue){
		if(sb == null)sb = new StringBuffer();
		// Only the value is encoded, not the key; for example setFactor("id","a b") followed by
		// setFactor_End("n","1") builds id=a%20b&n=1.
		String strFactor = strKey + "=" + Uri.encode(strValue) + "&";
		sb.append(strFactor);
	}
	public void setFactor_End(String strKey, String strValue){
		if(sb == null)sb = new StringBuffer();
		String strFactor = strKey + "=" + Uri.encode(strValue);
		sb.append(strFactor);
	}
	

	public String getFactor(String strURL){
		return strURL + "?" + sb.toString();
	}
	public String getStream(String strURL){
		sBuffer.setLength(0);
		try {
			URL url = new URL(strURL);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDefaultUseCaches(false);
			urlConn.setReadTimeout(10000);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
		    PrintWriter out = new PrintWriter(new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8"));			
			if(sb != null){
				out.write(sb.toString());
				
			}		
			out.flush();
			out.close();
			YBMLog.i("casper", strURL + "?" + sb);


			String inputLine="";
			// The response is read with the platform default charset, and its lines are trimmed
			// and joined with no separator.
			br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while((inputLine = br.readLine())!=null) {
				sBuffer.append("" + inputLine.trim());
			}
			br.close();
			// Resetting the counter after a success gives the next request its own three tries.
			atempt = 0;
		
			
		} catch (Throwable e) {
			// Any failure drops the connection and the buffer and retries by recursion; the third
			// failure resets the counter and returns an empty string.
			e.printStackTrace();
			if(urlConn != null)urlConn.disconnect();
			sBuffer.setLength(0);
			urlConn = null;
			
			try{
				if(br != null)br.close();
			} catch(IOException ie){
				ie.printStackTrace();
			}	
	
			atempt++;
			if(atempt < MAX_ATEMPT){
				return getStream(strURL);				
			}			
			atempt = 0;
			YBMLog.i("u-cat", sBuffer.toString());
			return sBuffer.toString();
		}finally{
			if(urlConn != null)urlConn.disconnect();
			
		}
		YBMLog.i("u-cat", sBuffer.toString());
		return sBuffer.toString();
	}
	/**
	 * Returns the open response stream without reading it. The connection stays in urlConn for
	 * disconnect() to close, and null comes back after three failed tries.
	 */
	public InputStream getStreamI(String strURL){
		PrintWriter out = null;
		try {
			URL url = new URL(strURL);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDefaultUseCaches(false);
			urlConn.setReadTimeout(10000);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("GET");
		    out = new PrintWriter(new OutputStreamWriter(urlConn.getOutputStream(), "EUC-KR"));			
			if(sb != null){
				YBMLog.i("casper", url + "?" + sb.toString());
				out.write(sb.toString());
				
			}		
			out.flush();
			InputStream is = urlConn.getInputStream();
			atempt = 0;
			return is;
		} catch (Throwable e) {
			e.printStackTrace();
			if(out != null)out.close();
			if(urlConn != null)urlConn.disconnect();
			urlConn = null;
			atempt++;
			if(atempt < MAX_ATEMPT){
				return getStreamI(strURL);				
			}			
			atempt = 0;
			return null;
		}
	}	

	/**
	 * Unlike getStream, this sends no fields and reads the body as UTF-8.
	 */
	public String getStreamServerTiem(String strURL){
		sBuffer.setLength(0);
		try {
			URL url = new URL(strURL);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDefaultUseCaches(false);
			urlConn.setReadTimeout(10000);
			
			urlConn.setRequestMethod("GET");	
			String inputLine="";
			br = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"UTF-8"));
			while((inputLine = br.readLine())!=null) {				
				sBuffer.append("" + inputLine.trim());
			}
			br.close();
			
			urlConn.disconnect();			
		} catch (Throwable ex) {
			ex.printStackTrace();
			try{
				if(br != null)br.close();
			} catch(IOException ie){
				ie.printStackTrace();
			}
			if(urlConn != null)urlConn.disconnect();
			urlConn = null;
	
			atempt++;
			if(atempt < MAX_ATEMPT){
				return getStreamServerTiem(strURL);				
			}			
		}	
		atempt = 0;
		return sBuffer.toString();
	}
	
	
	public void disconnect(){
		if(urlConn != null)urlConn.disconnect();
	}	
}
