/*
 * Second step of password recovery: takes the site, ID, question number and answer confirmed by
 * FindPWActivity, lets the user confirm or edit an email address, and asks the server to send a
 * new password to it. OK checks connectivity, asks for confirmation, then emailSend queries the
 * server on a background thread behind a wait dialog. A confirmed reply shows a notice whose OK
 * returns to LoginActivity; any other outcome shows a toast through toastHandler.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindPWEmailActivity extends BaseActivity implements OnClickListener{
	private EditText email_edit;
    InputMethodManager imm;
    /**
     * These defaults stay only when the activity starts with no extras at all; if a bundle exists
     * but a key is missing, getStringExtra leaves the field null and myQues becomes -1.
     */
    private int myQues = -1;
    private String site = "";
    private String id_2 = "";
    private String email = "";
    private String answer = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pw_email_layout);
		if (getIntent().getExtras() != null) {
			site = getIntent().getStringExtra("site");
			id_2 = getIntent().getStringExtra("id");
			email = getIntent().getStringExtra("email");
			answer = getIntent().getStringExtra("answer");
			myQues = getIntent().getIntExtra("myQues", -1);
		}
		init();
	}
	
	@Override
	protected  void onPause() {
		super.onPause();
		if(email_edit.isFocused()) imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
	}
	
	private void init(){
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
		
		email_edit = (EditText)findViewById( R.id.email_edit);
		
		// Prefills the field with the address returned by the previous step, leaving it blank when
		// that was null or empty.
		if (!TextUtils.isEmpty(email)) email_edit.setText(email);
		
		findViewById(R.id.layoutFindPWTop).setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if(getCurrentFocus() != null)imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    }
		});
		
		findViewById(R.id.layoutFindPWMain).setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if(getCurrentFocus() != null)imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		    }
		});
	}
	
	/**
	 * Sends the stored recovery values plus the current email field; the reply is read only for
	 * the server status attribute and the errmsg text.
	 */
	private void emailSend() {
		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));
        Thread t = new Thread(new Runnable() {
        	String isOK = null;
        	String errmsg = null;
			@Override
			public void run() {
				InputStream in = null;
				try {
				    // Copies the fields into locals when the thread starts; String.valueOf below
				    // turns a null field into the text "null" so URLEncoder.encode always gets a
				    // string.
				    String site_ = site;
				    String id = id_2;
				    int question = myQues;
				    String answer_ = answer;
				    String email = email_edit.getText().toString().trim();

					in = new URL("https://www.exam-portal.example/toeic/mobile/member/find_newpasswd.asp?siteurl="+URLEncoder.encode(String.valueOf(site_), "UTF-8")+"&userid="+URLEncoder.encode(String.valueOf(id), "UTF-8")+"&question="+question+"&answer="+URLEncoder.encode(String.valueOf(answer_), "UTF-8")+"&email="+URLEncoder.encode(email, "UTF-8")).openStream();
				    
				    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		            XmlPullParser xpp = factory.newPullParser();
		            xpp.setInput(in, "utf-8");

		            String tag = null;
		            
		            int eventType = xpp.getEventType();
		            // Same pull loop as the first step: tag tracks the open element so only text
		            // directly inside errmsg is captured.
		            while (eventType != XmlPullParser.END_DOCUMENT) {
		                switch (eventType) {
		                case XmlPullParser.START_DOCUMENT:

		                    break;
		                case XmlPullParser.START_TAG:
		                    tag = xpp.getName();
		                    if    (  tag.equals("server")) 	isOK = xpp.getAttributeValue(0);
		                    break;
		                case XmlPullParser.TEXT:
		                    if(tag != null){
		                    	if  (  tag.equals("errmsg")) 	errmsg = xpp.getText();
		                    }
		                    break;
		                case XmlPullParser.END_TAG:
		                    // text after an end tag belongs to no element
		                    tag = null;
		                    break;
		                }
		                eventType = xpp.next();
		            }
		            in.close();
			    } catch (Exception e) {
			        e.printStackTrace();
			        // Any connection or parse failure sets errmsg to the generic alert109 text, so
			        // the failure toast has a message.
			        errmsg = getString(R.string.alert109);
			    } finally{
			        if (in != null) try { in.close(); } catch (Exception ignored) { }
			        eSLSUtil.closeWaitDlg();
	                // Success needs status "1" and no errmsg. The dialog is built inside
	                // runOnUiThread because this block runs on the worker thread.
	                if("1".equals(isOK) && errmsg == null){
	                	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder ad = new AlertDialog.Builder(FindPWEmailActivity.this);
					    		ad.setMessage(getString(R.string.alert113));
					    	    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    			@Override
					    			public void onClick(DialogInterface dialog, int which) {
					    				Intent intent = new Intent(FindPWEmailActivity.this, LoginActivity.class);
					    				// CLEAR_TOP brings an existing LoginActivity in the task
					    				// to the front and removes the activities above it; finish
					    				// drops this screen as well.
					    				intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					    				startActivity(intent);
					    				FindPWEmailActivity.this.finish();
					    				
					    			}
					    		});
					    	    ad.show();
							}
						});
	                }else{
					    Message msg = new Message();
					    msg.obj = errmsg;
					    toastHandler.sendMessage(msg);	                                
					}				
				}
			}
		});
        t.start(); //스레드 시작
	}
	
	private Handler toastHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(FindPWEmailActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
        }
    };
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
			
		case R.id.ok_button:
			// The request is sent only after connectivity passes and the user accepts the alert114
			// prompt; the negative button just dismisses.
			if(modGlobal.isAvailableNetwork((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))){
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
	    		ad.setMessage(getString(R.string.alert114));
	    	    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				emailSend();
	    			}
	    		});
	    	    ad.setNegativeButton("Cancle", null);
	    	    ad.show();
			}else{
	            Message msg = new Message();
	            msg.obj = "ネットワークにつながりにくい状態です。\nCode : 10";
	            toastHandler.sendMessage(msg);
	        }
			break;
		}
	}
}
