/*
 * Sends a POST with a fixed byte body through Apache HttpClient and, when asked, returns the
 * trimmed response body as text. Both methods take the same path: build a new client, send, check
 * the status, read the body, then shut the client down in finally, so no connection is kept
 * between calls. Any failure in the request reaches the caller as a plain Exception with a fixed
 * message and a code: 14001 for protocol errors, 14002 for other I/O errors including status 400
 * and above, and 14003 for anything else.
 */
package com.PelmeRa.UCat;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class modHTTP {
	public modHTTP() {
		
	}
	
	/**
	 * With bRead false the status is not checked and the body is not read, so the call returns an
	 * empty string whatever the server answers; with bRead true the body is decoded with the
	 * charset from the response's Content-Type, or ISO-8859-1 when none is given.
	 */
	public String getHTTP_VodStream(String url,boolean bRead) throws Exception {
		
		String strResult = "";
		
		byte[] data = null;
		data = ("BODY INFORMATION HERE TYPED STRING").getBytes();
		ByteArrayEntity arrbyte = new ByteArrayEntity(data); 
		
		// http Client 선언.
		HttpClient client = new DefaultHttpClient();
		HttpParams params = new BasicHttpParams();

		// The HttpPost is built before the try, so an error from a malformed URL reaches the
		// caller unwrapped, not as a coded Exception.
		HttpPost post = new HttpPost(url);
		post.setEntity(arrbyte);
		post.setParams(params);
		
		Log.i("casper","test URL : "+ url);
		
		try {
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			
			int statusCode = response.getStatusLine().getStatusCode();
			// Example: a 404 with bRead true throws here, and the IOException handler below turns
			// it into Code 14002.
			if (bRead && statusCode >= HttpStatus.SC_BAD_REQUEST) {
				throw new IOException("HTTP status " + statusCode);
			}
			
			if (entity != null) {
				if (bRead) {
					strResult = EntityUtils.toString(entity);
				}
			}			
		}
		catch( ClientProtocolException e) {
			// ClientProtocolException extends IOException, so this handler must come before the
			// IOException one to produce Code 14001.
			Log.e("modHTTP getHTTP_VodStream()", "test Client Protocol Exception occur");
			e.printStackTrace();
			
			throw new Exception("\u30c7\u30fc\u30bf\u306e\u51e6\u7406\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n" +  
					"Code : 14001");
		}
		catch( IOException e){
			Log.e("modHTTP getHTTP_VodStream()", "test IO Exception occur");
			e.printStackTrace();
			
			throw new Exception("\u30c7\u30fc\u30bf\u306e\u51e6\u7406\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n" +  
					"Code : 14002");
		}
		catch( Exception e) {
			Log.e("modHTTP getHTTP_VodStream()", "test Exception occur");
			e.printStackTrace();
			
			throw new Exception("\u30c7\u30fc\u30bf\u306e\u51e6\u7406\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n" +  
					"Code : 14003");
		}
		finally {
			// Runs after success and after every rethrow.
			client.getConnectionManager().shutdown();
		}
		
		// An unread body is still the empty string here.
		strResult = strResult.trim();
		
		return strResult;
	}
	
	
	public String getHTTP_StringData(String url,boolean bRead) throws Exception {
		return getHTTP_StringData(url,"utf-8",bRead);
	}
	
	/**
	 * Same flow as getHTTP_VodStream, except that cSet decodes the body when the response names no
	 * charset; a charset declared by the response takes precedence.
	 */
	public String getHTTP_StringData(String url,String cSet, boolean bRead) throws Exception {
		
		String strResult = "";
		
		byte[] data = null;
		data = ("BODY INFORMATION HERE TYPED STRING").getBytes();
		ByteArrayEntity arrbyte = new ByteArrayEntity(data); 
		
		// http Client 선언.
		HttpClient client = new DefaultHttpClient();
		HttpParams params = new BasicHttpParams();

		HttpPost post = new HttpPost(url);
		post.setEntity(arrbyte);
		post.setParams(params);
		
		Log.i("casper","test URL : "+ url);
		
		try {
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			
			int statusCode = response.getStatusLine().getStatusCode();
			if (bRead && statusCode >= HttpStatus.SC_BAD_REQUEST) {
				throw new IOException("HTTP status " + statusCode);
			}
			
			if (entity != null) {
				if (bRead) {
					strResult = EntityUtils.toString(entity,cSet);
				}
			}			
		}
		catch( ClientProtocolException e) {
			Log.e("modHTTP getHTTP_StringData()", "test Client Protocol Exception occur");
			e.printStackTrace();
			
			throw new Exception("\u30c7\u30fc\u30bf\u306e\u51e6\u7406\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n" +  
					"Code : 14001");
		}
		catch( IOException e){
			Log.e("modHTTP getHTTP_StringData()", "test IO Exception occur");
			e.printStackTrace();
			
			throw new Exception("\u30c7\u30fc\u30bf\u306e\u51e6\u7406\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n" +  
					"Code : 14002");
		}
		catch( Exception e) {
			Log.e("modHTTP getHTTP_StringData()", "test Exception occur");
			e.printStackTrace();
			
			throw new Exception("\u30c7\u30fc\u30bf\u306e\u51e6\u7406\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n" +  
					"Code : 14003");
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		
		strResult = strResult.trim();
		
		return strResult;
	}
	
}
