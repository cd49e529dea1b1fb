/*
 * Collects a site, user ID, chosen security question and answer, and asks the server whether they
 * match an account before moving on to the email step. Clicks go through onClick, which checks
 * connectivity first; the OK path runs check, then findPW, which shows a wait dialog and queries
 * the server on a background thread. The XML reply decides the outcome: a confirmed match opens
 * FindPWEmailActivity with the same four values plus any email the server returned, and each
 * failure ends as a toast posted through toastHandler. myQues is shared by the question dialog,
 * validation and the request.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindPWActivity extends BaseActivity implements OnClickListener{
    private EditText site_edit;
	private EditText id_edit;
	private EditText answer_edit;
	private TextView question_text;
	InputMethodManager imm;
	/**
	 * Server question number picked in the dialog, 1 to 4; -1 means nothing has been picked yet,
	 * which check rejects.
	 */
	private int myQues = -1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pw_layout);
		init();
	}
	
    /**
     * Hides the soft keyboard if any of the three input fields still holds focus, so it does not
     * stay up after the screen is left.
     */
    @Override
	protected void onPause() {
    	super.onPause();
    	if(site_edit.isFocused()) imm.hideSoftInputFromWindow(site_edit.getWindowToken(), 0);
    	if(id_edit.isFocused()) imm.hideSoftInputFromWindow(id_edit.getWindowToken(), 0);
    	if(answer_edit.isFocused()) imm.hideSoftInputFromWindow(answer_edit.getWindowToken(), 0);
	}
	
	/**
	 * Must run after setContentView because every lookup needs the inflated layout; the references
	 * set here are used by onPause, check and findPW.
	 */
	private void init(){
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
		
		site_edit = (EditText)findViewById(R.id.site_edit);
		id_edit = (EditText)findViewById(R.id.id_edit);
		answer_edit = (EditText)findViewById(R.id.answer_edit);
		
		question_text = (TextView)findViewById(R.id.question_text);
		question_text.setOnClickListener(this);
		
		// Tapping the background areas dismisses the keyboard for whichever view has focus;
		// getCurrentFocus is null when nothing is focused, hence the check.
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
	 * Shows the four preset questions as a chooser; picking one copies its text into question_text
	 * and stores its server number.
	 */
	private void showQuestionDialog(){
		final CharSequence[] question = new CharSequence[4];
		question[0] = "卒業した小学校の名前は？";
		question[1] = "一番好きな映画のタイトルは？";
		question[2] = "電話番号の下四桁は？";
		question[3] = "生年月日(8桁数字)は?";
		for(int i = 0; i < question.length; i++){
	        SpannableStringBuilder sp = new SpannableStringBuilder(question[i]);
	  	    // Converts 16sp to pixels for the current display, e.g. a scaled density of 2.0 gives
	  	    // 32 px, so the absolute-size span follows the user's font scale.
	  	    int getSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
	        sp.setSpan(new AbsoluteSizeSpan(getSize), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        question[i] = sp;
		}
		
        SpannableStringBuilder sp = new SpannableStringBuilder((CharSequence)"質問選択");
        int getSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        sp.setSpan(new AbsoluteSizeSpan(getSize), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(sp);
		ad.setItems(question, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int id) {
				question_text.setText(question[id]);
				// List positions start at 0 but server numbers start at 1: choosing the third
				// question (id 2) stores, and later sends, question=3.
				myQues = (id + 1);
			}
		});
        ad.setPositiveButton("Close", null);
		ad.show();
	}
	
	/**
	 * Checks the inputs in screen order and stops at the first problem, showing its message; text
	 * fields count as empty when blank after trimming, so "   " fails. Only when all four pass
	 * does the request start.
	 */
	private void check(){
		Message msg = new Message();;
		if(site_edit.getText().toString().trim().length() < 1){
			msg.obj = getString(R.string.alert99);
            toastHandler.sendMessage(msg);
            return;
		}
		if(id_edit.getText().toString().trim().length() < 1){
			msg.obj = getString(R.string.alert36);
            toastHandler.sendMessage(msg);
            return;
		}
		if(myQues == -1){
			msg.obj = getString(R.string.alert28);
            toastHandler.sendMessage(msg);
            return;
		}		
		if(answer_edit.getText().toString().trim().length() < 1){
			msg.obj = getString(R.string.alert29);
            toastHandler.sendMessage(msg);
            return;
		}
		findPW();
	}
	
	private void findPW(){
		// The wait dialog stays up until the thread's finally block closes it, whatever the
		// outcome.
		eSLSUtil.loadWaitDlg(this, "", getString(R.string.alert49));
        Thread t = new Thread(new Runnable() {
        	// Filled in from the reply; they start null, so a missing element leaves its value
        	// unset.
        	String isOK = null;
        	String errmsg = null;
        	String email = null;
			@Override
			public void run() {
				InputStream in = null;
				try{
				    // The inputs are trimmed as in check, and each text value is URL-encoded as
				    // UTF-8 before going into the query string.
				    String site = site_edit.getText().toString().trim();
				    String id = id_edit.getText().toString().trim();
				    int question = myQues;
				    String answer = answer_edit.getText().toString().trim();

					in = new URL("https://www.exam-portal.example/toeic/mobile/member/find_email_pw.asp?siteurl="+URLEncoder.encode(site, "UTF-8")+"&userid="+URLEncoder.encode(id, "UTF-8")+"&question="+question+"&answer="+URLEncoder.encode(answer, "UTF-8")).openStream();
				    
				    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		            XmlPullParser xpp = factory.newPullParser();
		            xpp.setInput(in, "utf-8");

		            String tag = null;
		            
		            int eventType = xpp.getEventType();
		            // Pull loop: each event is handled, then xpp.next() advances until
		            // END_DOCUMENT; tag remembers the open element so TEXT events can be credited
		            // to it.
		            while (eventType != XmlPullParser.END_DOCUMENT) {
		                switch (eventType) {
		                case XmlPullParser.START_DOCUMENT:

		                    break;
		                case XmlPullParser.START_TAG:
		                    tag = xpp.getName();
		                    // The server element's first attribute is the status, and only "1"
		                    // counts as success below; this name match is case-sensitive while
		                    // email accepts any case. Whatever getText gives at the email start
		                    // tag is replaced by the element's text event when there is one.
		                    if    (  tag.equals("server")) 	isOK = xpp.getAttributeValue(0);
		                    else if (  "email".equalsIgnoreCase(tag)) 	email = xpp.getText();
		                    break;
		                case XmlPullParser.TEXT:
		                    // Text is credited to the currently open tag; text that follows a
		                    // closing tag is ignored.
		                    if(tag != null){
		                    	if  (  tag.equals("errmsg")) 	errmsg = xpp.getText();
		                    	else if (  "email".equalsIgnoreCase(tag)) 	email = xpp.getText();
		                    }
		                    break;
		                case XmlPullParser.END_TAG:
		                    // no tag is open after an end tag until the next start tag
		                    tag = null;
		                    break;
		                }
		                eventType = xpp.next();
		            }
		            in.close();        
				} catch (Exception e) {
				    e.printStackTrace();
				    errmsg = getString(R.string.alert109);
				} finally{
				    // The try body may already have closed the stream; a second close is wrapped
				    // so its exception is dropped.
				    if(in != null){
				        try{ in.close(); }catch(Exception ignore){}
				    }
				    eSLSUtil.closeWaitDlg();
	                // Success needs a status of "1" and no errmsg element; status "1" with an
	                // errmsg still counts as failure. The extras re-read the same trimmed inputs,
	                // and email is null when the reply had none.
	                if("1".equals(isOK) && errmsg == null){
	                	Intent intent = new Intent(FindPWActivity.this, FindPWEmailActivity.class);
	                    intent.putExtra("site", site_edit.getText().toString().trim());
	                    intent.putExtra("id", id_edit.getText().toString().trim());
	                    intent.putExtra("myQues", myQues);
	                    intent.putExtra("answer", answer_edit.getText().toString().trim());
	                    intent.putExtra("email", email);
	                    startActivity(intent);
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
            Toast.makeText(FindPWActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
        }
    };

	@Override
	public void onClick(View v) {
		// Both opening the question chooser and submitting require modGlobal.isAvailableNetwork to
		// pass; otherwise the same fixed connectivity message with code 10 is shown.
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		case R.id.question_text:
			if(modGlobal.isAvailableNetwork((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))){
			    showQuestionDialog();
			}else{
			    Message msg = new Message();
                msg.obj = "ネットワークにつながりにくい状態です。\nCode : 10";
                toastHandler.sendMessage(msg);
			}
			break;
		case R.id.ok_button:
			if(modGlobal.isAvailableNetwork((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)))	check();
            else{
	            Message msg = new Message();
	            msg.obj = "ネットワークにつながりにくい状態です。\nCode : 10";
	            toastHandler.sendMessage(msg);
            }
			break;
		}
	}

}
