/*
 * Runs a timed, audio-driven test screen: it plays a part's direction audio, then the question or
 * paragraph audio, and uploads answers to the server. Answer uploads are a chain of AsyncTasks,
 * one item each, and each task starts the next from onPostExecute, so requests run strictly in
 * order over the shared Variable.itemInfo list. ThreadUpload reports progress steps for a section
 * and part. All of this state is shared through the static Variable fields and the nItemIndex
 * field. Every error path ends in showInfoDialog, which stops timers and audio, clears pending
 * playback messages, and closes the activity once OK is pressed.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ActivityETSCbt extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Static, so it is shared by every instance. While it is false the playback methods return at
	 * once, and showInfoDialog builds its dialog without showing it.
	 */
	public static boolean IS_ALIVE = false;
	
	private CountDownTimer testTimer_lc;
	private CountDownTimer testTimer_rc;
	private CountDownTimer waitTimer;
	
	
	/**
	 * Set as a pair by showInfoDialog, so after that pause at most one of them is true and it
	 * records which player was stopped.
	 */
	private boolean bAudioPlay = false;
	private boolean bQuesAudioPlay = false;
	
	/**
	 * showInfoDialog cancels the test timers only while leftTime is above -1, and the wait timer
	 * only while waitLeftTime is above -1.
	 */
	private long leftTime = 0;
	private long waitLeftTime = 0;
	
	private AlertdialogStyle style;
	private AlertDialog alertDialog;
	
	private CheckBox checkConfuse;

	private RadioGroup exGroup;
	private RadioGroup exBgGroup;
	
	private MediaPlayer mPlayer;
	private MediaPlayer mQuesPlayer;
	
	/**
	 * Index into Variable.itemInfo of the current item. playQuestionFile sets it, the audio
	 * completion listener reads it, ThreadAnwerUpload uses it to find the paragraph end, and
	 * several dialogs pass it to ThreadUpload.
	 */
	private int nItemIndex;
	private int nTestIndex;
	private int nTestItemIndex;


	/**
	 * Attached to mQuesPlayer each time playQuestionData loads new audio.
	 */
	private MediaPlayer.OnCompletionListener quesCompleteListener;

	/**
	 * hShowInfoDialog expects a Message whose obj is the text to show. nextQuestion expects arg1
	 * to hold the item index. The catch blocks, including those in background tasks, report errors
	 * through these handlers.
	 */
	private Handler hDownloadCBTData;
	private Handler hPlayPartDirectionAudio;
	private Handler hPlayQuestion;
	private Handler hPlayParagraphNoAudio;
	private Handler hPlayQuestionNoAudio;
	private Handler nextQuestion;
	private Handler hShowInfoDialog;
	
	
	/**
	 * Releases any earlier player and picks the direction audio by part number: part "3" selects
	 * questionAudioId[2]. When it finishes, parts 1 and 2 continue with playQuestionData and parts
	 * 3 and 4 with playParagraphData; any other part stops here.
	 */
	private void playQuestionFile(int nIndex){
		if(!IS_ALIVE) return;
		if(mPlayer != null) mPlayer.release();
		nItemIndex = nIndex;
		
		mPlayer = MediaPlayer.create(this, Variable.questionAudioId[Integer.parseInt(Variable.itemInfo.get(nIndex).part) - 1]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				// Read when playback completes, so if nItemIndex changed during playback, the
				// newer item is the one continued.
				int nItemIndex = ActivityETSCbt.this.nItemIndex;
				
				int nPart = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
				
				if(nPart == 1 || nPart == 2) {
					playQuestionData(nItemIndex);	
				} else if(nPart == 3 || nPart == 4){
					playParagraphData(nItemIndex);
				}
			}
		});
		mPlayer.start();
	}
	
	/**
	 * Writes the item's audio bytes to a cache file and hands its file descriptor to mQuesPlayer,
	 * which must already exist. This method only prepares the player and does not start it. Any
	 * failure posts alert22 through hShowInfoDialog.
	 */
	private void playQuestionData(int nIndex){
		if(!IS_ALIVE) return;
		try {
			YBMLog.i(ActivityETSCbt.this, "casper", "mp3 I index = " + nIndex);
			
			// createTempFile adds its own unique part to the name, so repeated calls for the same
			// index do not overwrite each other.
			File temp = File.createTempFile("temp_i"+nIndex, ".mp3", ActivityETSCbt.this.getCacheDir()); 
			temp.deleteOnExit(); 
			  
			FileOutputStream fos = new FileOutputStream(temp); 
			fos.write(Variable.itemInfo.get(nIndex).stQuestion.audio);
			fos.close(); 
			  
			FileInputStream fis = new FileInputStream(temp); 
			// reset puts the player back to idle, which setDataSource requires before it can load
			// new audio.
			mQuesPlayer.reset();
			mQuesPlayer.setOnCompletionListener(quesCompleteListener);
			mQuesPlayer.setDataSource(fis.getFD());
			mQuesPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	
	/**
	 * In section "0001" the confusion checkbox and the answer groups are disabled so answers
	 * cannot change during the upload. The chain then starts at the paragraph's sPos and
	 * ThreadAnwerUpload walks it to ePos.
	 */
	private void uploadStart(int nIndex){
		
		if(Variable.itemInfo.get(nIndex).section.equals("0001")){
			checkConfuse.setEnabled(false);
			exGroup.setClickable(false);
			exBgGroup.setClickable(false);
		}
		
		ThreadAnwerUpload tPrePaperUpload = new ThreadAnwerUpload(Variable.itemInfo.get(nIndex).stParagraph.sPos);
		tPrePaperUpload.execute();
	}
	
	/**
	 * Starts a chain over every item from index 0. With no network it shows alert4 directly
	 * instead. An exception posts alert19 through the handler.
	 */
	private void uploadUnCheckAnswer() {
		
		try {
			String msg = "";

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (modGlobal.isAvailableNetwork(cm)) {
				ThreadUncheckAnwerUpload threadAnwerUpload = new ThreadUncheckAnwerUpload(0);
				threadAnwerUpload.execute();
			} else {
				msg = getString(R.string.alert4);
			}

			if (!"".equals(msg)) {
				showInfoDialog(msg);
			}

		} catch (Exception e) {

			Message msg = new Message();
			msg.obj = getString(R.string.alert19);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	
	/**
	 * Uploads one item's answer per task. On success it starts the task for iIndex + 1, or sends
	 * nextQuestion once the paragraph's ePos is reached. On failure the chain stops and the
	 * message is shown.
	 */
	public class ThreadAnwerUpload extends AsyncTask<Void, Void, Boolean> {

		int iIndex = 0;
		String sMeesage = "";
		
		public ThreadAnwerUpload(int nIndex) {
			iIndex = nIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMeesage = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Stays -1 when the section is not "0001" and progressInfo_cbt is null. Otherwise
				// part "6" reads progressInfo_cbt[5].usedTime.
				int useTime = -1;
				if(Variable.itemInfo.get(iIndex).section.equals("0001")){
					useTime = 0;
				} else if(Variable.progressInfo_cbt != null) {
					useTime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1).usedTime;
				}
				
				// A null, empty or "N" answer is stored back into the shared item as "N", so the
				// server always gets a value and later checks see "N".
				if(Variable.itemInfo.get(iIndex).userAnswer == null || Variable.itemInfo.get(iIndex).userAnswer.equals("") || Variable.itemInfo.get(iIndex).userAnswer.equals("N")){
					Variable.itemInfo.get(iIndex).userAnswer = "N";
				}
				WebUtil wu = new WebUtil();
				
				wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
				wu.setFactor("akey", Variable.examCommInfo.accessKey);
				wu.setFactor("part", Variable.itemInfo.get(iIndex).part);
				wu.setFactor("seqno", String.valueOf(Variable.itemInfo.get(iIndex).seqNo));
				wu.setFactor("itemid", Variable.itemInfo.get(iIndex).stQuestion.itemID);
				wu.setFactor("answer", Variable.itemInfo.get(iIndex).userAnswer);
				wu.setFactor("solvpos", String.valueOf(Variable.itemInfo.get(iIndex).partSeqNo));
				wu.setFactor("ischeck", Variable.itemInfo.get(iIndex).check);
				wu.setFactor_End("usedtime", String.valueOf(useTime));

				String sURL = "https://www.exam-host.example/toeic/mobile/study/answersave.asp";

				InputStream inputStream = wu.getStream(sURL);
				// An empty result from checkRecvXML means success; any other text is treated as an
				// error message to show.
				sMeesage = modXML.checkRecvXML(inputStream);

			} catch (Exception e) {
				sMeesage = getString(R.string.alert19);
			}

			if ("".equals(sMeesage))
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == false) {
				showInfoDialog(sMeesage);
			} else {
				if (Variable.itemInfo.get(iIndex).section.equals("0001")) {

					// When a section "0001" item is the last of its part, a step 2 progress upload
					// is sent. For example, a part "2" item whose partSeqNo equals
					// QUESTION_MAX[1].
					if (Variable.itemInfo.get(iIndex).partSeqNo == Variable.QUESTION_MAX[Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1]) {
						new ThreadUpload(iIndex, 2).execute();
					}
				}

				// Compares against the ePos of the paragraph that nItemIndex points to, read when
				// this task finishes rather than when the chain began.
				if (iIndex == Variable.itemInfo.get(nItemIndex).stParagraph.ePos) {
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					nextQuestion.sendMessage(msg);
				} else {
					ThreadAnwerUpload tPrePaperUpload = new ThreadAnwerUpload(iIndex + 1);
					tPrePaperUpload.execute();
				}
			}
		}
	}

	/**
	 * Walks from iIndex to the last item. Only blank or "N" answers are sent; answered items skip
	 * the network with an empty message, so the chain keeps going. After the last index it sends a
	 * step 2 progress upload for nItemIndex.
	 */
	public class ThreadUncheckAnwerUpload extends AsyncTask<Void, Void, Boolean> {

		int iIndex = 0;
		String sMeesage = "";

		public ThreadUncheckAnwerUpload(int nIndex) {
			iIndex = nIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMeesage = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Defaults to 0 here, where ThreadAnwerUpload uses -1, when progressInfo_cbt is
				// null.
				int useTime = 0;
				if(Variable.itemInfo.get(iIndex).section.equals("0001")){
					useTime = 0;
				} else if(Variable.progressInfo_cbt != null) { 
					useTime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1).usedTime;
				}
							
				if(Variable.itemInfo.get(iIndex).userAnswer == null || Variable.itemInfo.get(iIndex).userAnswer.equals("") || Variable.itemInfo.get(iIndex).userAnswer.equals("N")){
					
					Variable.itemInfo.get(iIndex).userAnswer = "N";
			
					WebUtil wu = new WebUtil();

					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					wu.setFactor("part", Variable.itemInfo.get(iIndex).part);
					wu.setFactor("seqno", String.valueOf(Variable.itemInfo.get(iIndex).seqNo));
					wu.setFactor("itemid", Variable.itemInfo.get(iIndex).stQuestion.itemID);
					wu.setFactor("answer", Variable.itemInfo.get(iIndex).userAnswer);
					wu.setFactor("solvpos", String.valueOf(Variable.itemInfo.get(iIndex).partSeqNo));
					wu.setFactor("ischeck", Variable.itemInfo.get(iIndex).check);
					wu.setFactor_End("usedtime", String.valueOf(useTime));

					String sURL = "https://www.exam-host.example/toeic/mobile/study/answersave.asp";

					InputStream inputStream = wu.getStream(sURL);
					sMeesage = modXML.checkRecvXML(inputStream);
				} else {
					sMeesage = "";
				}

			} catch (Exception e) {
				// The error goes through hShowInfoDialog and not sMeesage. sMeesage therefore
				// stays "", the task returns true, and the chain moves on to the next item.
				Message msg = new Message();
				msg.obj = getString(R.string.alert19);
				hShowInfoDialog.sendMessage(msg);
			}

			if ("".equals(sMeesage))
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == false) {
				showInfoDialog(sMeesage);
			} else {
				// The last valid index is size() - 1; reaching it ends the chain.
				if (iIndex == Variable.itemInfo.size() - 1) {
					new ThreadUpload(nItemIndex, 2).execute();
					
				} else {
					ThreadUncheckAnwerUpload tPrePaperUpload = new ThreadUncheckAnwerUpload(iIndex + 1);
					tPrePaperUpload.execute();
				}
			}
		}
	}

	/**
	 * Sends a progress step with the item's section, part and used time. The steps passed in this
	 * class are 2 after a finished part or answer sweep, 1 from Pause, and 5 from the confirmed
	 * close.
	 */
	public class ThreadUpload extends AsyncTask<Void, Void, Boolean> {

		int iIndex = 0;
		int iStep = 0;
		String sMeesage = "";

		public ThreadUpload(int nIndex, int nStep) {
			iIndex = nIndex;
			iStep = nStep;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMeesage = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// the server reply is kept locally; sMeesage stays as set in onPreExecute
			String sResult;
			try {

				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				if (modGlobal.isAvailableNetwork(cm)) {

					int useTime = 0;
					// Used time is 0 for section "0001" or when progressInfo_cbt is null.
					if(!Variable.itemInfo.get(iIndex).section.equals("0001") && Variable.progressInfo_cbt != null) {
						useTime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1).usedTime;
					}

					WebUtil wu = new WebUtil();
					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					wu.setFactor("step", String.valueOf(iStep));
					wu.setFactor("section", Variable.itemInfo.get(iIndex).section);
					wu.setFactor("part", Variable.itemInfo.get(iIndex).part);
					wu.setFactor_End("usedtime", String.valueOf(useTime));// setparam

					String sURL = "https://www.exam-host.example/toeic/mobile/study/progress_chg.asp";

					InputStream inputStream = wu.getStream(sURL);
					sResult = modXML.checkRecvXML(inputStream);

				} else {
					sResult = getString(R.string.alert4);
				}

				if (!"".equals(sResult)) {
					showInfoDialog(sResult);
				}

			} catch (Exception e) {
				// A null exception message still counts as failure, because "".equals(null) is
				// false.
				sResult = e.getMessage();
			}

			if ("".equals(sResult))
				return true;
			else
				return false;
		}

		/**
		 * Only failure does anything more: a message is posted to hShowInfoDialog.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == false) {
				Message msg = new Message();
				msg.obj = sMeesage;
				hShowInfoDialog.sendMessage(msg);
			}
		}
	}

	
	/**
	 * Sets result 3001 first so every exit through this dialog reports it. Of the else-if chain
	 * below, only the first matching branch runs: cancel the left-side timer, or pause whichever
	 * player is playing, or cancel the wait timer. The dialog cannot be cancelled; OK finishes the
	 * activity.
	 */
	private void showInfoDialog(String msg){

		setResult(3001);

		// Runs on its own, outside the else-if chain below, so this timer is cancelled whichever
		// branch follows.
		if (testTimer_rc != null && leftTime > -1)
			testTimer_rc.cancel();
	
		if (testTimer_lc != null && leftTime > -1) {
			testTimer_lc.cancel();
		} else if (mPlayer != null && mPlayer.isPlaying()) {
			bAudioPlay = true;
			bQuesAudioPlay = false;
			mPlayer.pause();
		} else if (mQuesPlayer != null && mQuesPlayer.isPlaying()) {
			bAudioPlay = false;
			bQuesAudioPlay = true;
			mQuesPlayer.pause();
		} else if (waitTimer != null && waitLeftTime > -1){
			waitTimer.cancel();
		}
		
		// Clears pending what = 0 messages from the four playback handlers so no audio starts
		// behind the dialog.
		hPlayParagraphNoAudio.removeMessages(0);
		hPlayPartDirectionAudio.removeMessages(0);
		hPlayQuestion.removeMessages(0);
		hPlayQuestionNoAudio.removeMessages(0);
		
		style = new AlertdialogStyle(this, msg, true, false, false);
	    style.setPositiveBtn("OK", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
				finishActivity();

				ActivityETSCbt.this.finish();
			}
		});
	    style.setCancelable(false);

	    if(IS_ALIVE) style.show();
	}

	/**
	 * OK sends empty message 0 to hDownloadCBTData; Cancel finishes the activity with result 3001.
	 */
	private void showAlertDialog_download(String msg){
		
		style = new AlertdialogStyle(this, msg, true, true, false);
	    style.setPositiveBtn("OK", new View.OnClickListener() {
			
			public void onClick(View v) {
				hDownloadCBTData.sendEmptyMessage(0);
				style.dismiss();
			}
		});
	    style.setNegativeBtn("Cancel", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
				finishActivity();
				setResult(3001);
				ActivityETSCbt.this.finish();
			}
		});
	    
	    style.setCancelable(false);
	    style.show();
	}
	
	/**
	 * OK closes the test with result 3001; Cancel only dismisses the dialog.
	 */
	private void showAlertDialog_closeTest(){
	
		style = new AlertdialogStyle(this, getString(R.string.alert58), true, true, false);
	    style.setPositiveBtn("OK", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
				finishActivity();
				setResult(3001);
				
				ActivityETSCbt.this.finish();
			}
		});
	    style.setNegativeBtn("Cancel", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
			}
		});
	    
	    style.setCancelable(false);
	    style.show();
	}
	
	/**
	 * Lists unanswered items in parts 5 to 7, one line per part, numbered by position in itemInfo
	 * plus 1. Indices 40 and 42 unanswered in part 6 give "Part 6 : 41, 43". Parts with no gaps
	 * are dropped.
	 */
	private void showAlertDialog_closeRC_notFinish() {

		String msg = getString(R.string.alert59);
		String[] incompletePart = { "Part 5 : ", "Part 6 : ", "Part 7 : " };
		int[] incompleteCnt = new int[3];

		for (int i = 0; i < 3; i++) {
			incompleteCnt[i] = 0;
		}

		for (int i = 0; i < Variable.itemInfo.size(); i++) {
			if (Variable.itemInfo.get(i).userAnswer.equals("") || Variable.itemInfo.get(i).userAnswer.equals("N")) {

				int nPart = Integer.parseInt(Variable.itemInfo.get(i).part);

				if (nPart >= 5 && nPart <= 7) {
					// The post-increment compares the old count, so counts 0 to 11 add a number:
					// at most 12 are listed, while the counter keeps counting.
					if (incompleteCnt[nPart - 5]++ < 12) {
						incompletePart[nPart - 5] += (i + 1) + ", ";
					}
				}
			}
		}

		for (int i = 0; i < 3; i++) {
			if (incompleteCnt[i] > 0) {
				// Cuts the trailing ", " left by the last appended number.
				incompletePart[i] = incompletePart[i].substring(0, incompletePart[i].length() - 2);
			} else {
				incompletePart[i] = "";
			}
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < 3; i++) {

			if (!incompletePart[i].equals("")) {
				TextView txt = new TextView(this);
				txt.setText(incompletePart[i]);
				txt.setTextSize(15);
				txt.setTextColor(Color.WHITE);
				txt.setBackgroundColor(Color.TRANSPARENT);
				txt.setEllipsize(TextUtils.TruncateAt.END);
				txt.setSingleLine();
				txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				txt.setPadding(10, 10, 10, 10);

				if (Variable.fontTypeface != null)
					txt.setTypeface(Variable.fontTypeface, Typeface.BOLD);

				layout.addView(txt);
			}
		}

		// A two-stage confirmation. OK here opens a second alert58 dialog, and confirming that one
		// sends a step 5 upload, then finishes with result 3001. Cancel at either stage only
		// closes that dialog.
		alertDialog = new AlertDialog.Builder(this)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						style = new AlertdialogStyle(ActivityETSCbt.this, getString(R.string.alert58), true, true, false);
						style.setPositiveBtn("OK", new View.OnClickListener() {

							public void onClick(View v) {
								style.dismiss();
								new ThreadUpload(nItemIndex, 5).execute();
								finishActivity();
								setResult(3001);

								ActivityETSCbt.this.finish();
							}
						});
						style.setNegativeBtn("Cancel", new View.OnClickListener() {

							public void onClick(View v) {
								style.dismiss();
							}
						});

						style.setCancelable(false);
						style.show();
					}
				}).setNegativeButton("Cancel", null).create();

		alertDialog.setMessage(msg);

		alertDialog.setCancelable(false);
		alertDialog.setView(layout);
		alertDialog.show();
	}
	
	/**
	 * OK calls display(6). Pause sends a step 1 upload, then finishes with result 3001. Cancel
	 * just dismisses.
	 */
	private void showAlertDialog_closeRC_finish(){

		String msg = getString(R.string.alert60);
		alertDialog = new AlertDialog.Builder(this)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					display(6);
				}
			})
			.setNeutralButton("Pause", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					new ThreadUpload(nItemIndex, 1).execute();
					finishActivity();
					setResult(3001);
					
					ActivityETSCbt.this.finish();
				}
			})
			.setNegativeButton("Cancel", null)
			.create();
		
		// Called before show(), because window features must be requested before the dialog
		// installs its content.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(msg);
		alertDialog.show();
	}
	
	

	/**
	 * Only the close button reacts, by calling showCloseDialog; clicks on other views are ignored.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.btnCloseTestMain_cbt) {
			showCloseDialog();
		}
	}
}
