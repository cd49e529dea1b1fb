package com.PelmeRa.UCat;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.storage.DbController;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.SocketCmd;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSCAT extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private TextView[] quesNumber;
	private ImageView btnMoveNextArrow, btnMovePrevArrow;
    private FrameLayout layoutQuesDisplay;
    // part display
    private ScrollView layoutParagraph;
    private ImageView imgParagraph1, imgParagraph2, imgParagraph3;
    private TextView textParagraph1, textParagraph2, textParagraph3;
    // question
    private ViewFlipper layoutQuestion;
	private RadioGroup exGroup, exBgGroup;

	private boolean AnswerThreadAlive;
	private DbController dbController;
	private ProgressDialog downloadDialog;
	private AlertdialogStyle style;

	private MediaPlayer mPlayer, mQuesPlayer;
	private CountDownTimer speakerTimer, imgspeakerTimer;
    
    private RelativeLayout layoutMain,layoutTimerRC,layoutTimerLC,layoutTestInfoBg;
    private TextView leftTime_rc, leftTime_lc;
	private LinearLayout layoutTitle,layoutQuesNo;
	private TextView textName, textId, textTestDate, textTestName, textTitle;
	private ImageButton btnCloseTestMain, btnStart, btnClose;
	private ImageView btnNext, btnPart, btnSend, imgTestInfoBg;
	private CheckBox checkConfuse;

    private CountDownTimer waitTimer, testTimer_lc, testTimer_rc;
	private int beforeCheckId;
	public static boolean IS_ALIVE;

	private Handler hStartTimeLC;
	private Handler hShowMainPage;
	private Handler hDownloadCATData;
	private Handler hCloseAlertDialog;
	private Handler hShowInfoDialog;
	private Handler hShowDownloadProgress;
	private Handler hCloseDownloadProgress;
	private Handler hMoveNextQuestion;
	private Handler hMovePrevQuestion;
	private Handler hPlayPartDirectionAudio;
	private Handler hPlayQuestion;
	private Handler hPlayParagraphNoAudio;
	private Handler hPlayQuestionNoAudio;
	private Handler hUploadState;
	private Handler hUploadAnswer;
	private Handler nextQuestion;

	// display current items
	private void setQuestionMoveNumber(int donecnt, boolean changeNum) {
		int i = 0;
		for (i = 0; i < Variable.nViewItemInfo.size(); i++) {
			if (changeNum) {
				quesNumber[i].setText(Integer.toString(Variable.nViewItemInfo.get(i).catSeqno));
			} else {
				quesNumber[i].setText(" ");
			}
			quesNumber[i].setVisibility(View.VISIBLE);
			quesNumber[i].setTag(Integer.valueOf(i));
			quesNumber[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing beforeCheckId lets onCheckedChanged act again on the new question
					// even when it gets the same radio id as the last answer.
					beforeCheckId = 0;
					int move = layoutQuestion.getDisplayedChild();
					// The tag set above is the slot index, so a click jumps the flipper to the
					// child at the same position.
					int nextNum = Integer.parseInt(v.getTag().toString());
					if (nextNum != move) {
						// Moving forward slides the new question in from the right, moving back
						// from the left, so the animation follows the order of the slots.
						if (nextNum > move) {
							layoutQuestion.setInAnimation(ActivityETSCAT.this,R.anim.push_right_in);
							layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_left_out);
						} else {
							layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_left_in);
							layoutQuestion.setOutAnimation(ActivityETSCAT.this,R.anim.push_right_out);
						}

						layoutQuestion.setDisplayedChild(nextNum);
						setQuestionMoveNumberColor(nextNum);
						// The title and confuse check read the item index from the shown view's
						// own tag, not from nextNum.
						int j = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
						int newPart = Integer.parseInt(Variable.nViewItemInfo.get(j).catpart);
						checkConfuse.setChecked(("1".equals(Variable.nViewItemInfo.get(j).check)) ? true : false);
						textTitle.setText("Part " 
								+ newPart
								+ " (" + Variable.nViewItemInfo.get(j).catSeqno
								+ "/" + Variable.examCommInfo.probcnt + ")");
					}
				}
			});
		}

		// Any of the five number slots beyond the shown items is hidden; this assumes quesNumber
		// holds at least five views and nViewItemInfo never holds more than five.
		for (; i < 5; i++) {
			quesNumber[i].setVisibility(View.GONE);
		}
	}

	// move question number display formatting
	private void setQuestionMoveNumberColor(int index) {
		for (int i = 0; i < quesNumber.length; i++) {
			quesNumber[i].setTextColor(Color.GRAY);
			quesNumber[i].setTypeface(Variable.fontTypeface, Typeface.NORMAL);
		}
		if (index > -1 && index < quesNumber.length) {
			quesNumber[index].setTextColor(Color.BLACK);
			quesNumber[index].setTypeface(Variable.fontTypeface, Typeface.BOLD);
		}
	}

	// send command 0032 and load the returned items into the DB
	private void uploadStart(final int index) {
		// Items in section "0001" lock the answer controls and the confuse check while the upload
		// runs.
		if(Variable.nViewItemInfo.get(index).section.equals("0001")){
			checkConfuse.setEnabled(false);
			exGroup.setClickable(false);
			exBgGroup.setClickable(false);
		}
		Thread UploadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.d("devtag", "upload here");
					String sendxml = SocketCmd.commandXML0032();
					String recvXML = eSLSUtil.getStringData((short) 32, sendxml);
					Log.d("devtag", recvXML);
        			String errorMsg = modXML.checkRecvXML(recvXML);
            		// A non-empty error text from checkRecvXML ends the thread here; the finally
            		// block still clears AnswerThreadAlive and posts nextQuestion.
            		if(!errorMsg.equals("")){
            			Message message = new Message();
            			message.obj = errorMsg;
            			hShowInfoDialog.sendMessage(message);
            			return;
            		}

					// Nothing is stored once the activity is closing, since finishActivity sets
					// IS_ALIVE to false.
					if(IS_ALIVE && modXML.parsingCAT_itemData(recvXML)){
						dbController.open();
						for(int i=0; i<Variable.catItemInfo.size(); i++){
							// Items with no row in the DB are loaded through checkItem_N_loadDB;
							// items already present are read back with get_Ques_Para instead of
							// being fetched again.
							if(dbController.getItemIdCount(i)<1){
								checkItem_N_loadDB("0002", i);
							}else{
								Log.d("devtag", "data pass");
								dbController.get_Ques_Para(i);
							}
						}
						dbController.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (IS_ALIVE) {
						Message message = new Message();
						message.obj = getString(R.string.alert65)
								+ "\n" + e.getMessage();
						hShowInfoDialog.sendMessage(message);
					}
				} finally {
					// Once IS_ALIVE is false the flag stays true and no next-question message is
					// sent, so a closed screen gets no further updates.
					if (IS_ALIVE) {
						AnswerThreadAlive = false; // Thread termination status setting
						Message msg = new Message(); // send message
						msg.arg1 = 0;
						nextQuestion.sendMessage(msg);
					}
				}
			}
			
		});

		// start only when the network is available and no upload is running
		if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)) && !AnswerThreadAlive) // check network
		{
			btnSend.setClickable(false);
			AnswerThreadAlive = true; // Thread initiation status setting
			UploadThread.start();
		} else {
			Message message = new Message();
			message.obj = getString(R.string.alert4);
			hShowInfoDialog.sendMessage(message);
		}

	}

	// true when the last shown item is in part 7 and before the final three questions
	private boolean requestQuestionNeed() {
		boolean isLastQues = false;
		final int REQUEST_STEP = 3;
		int examCount = Integer.parseInt(Variable.examCommInfo.probcnt);
		// This reads the last shown item, so nViewItemInfo must not be empty.
		int qSeqno = Variable.nViewItemInfo.size()-1;
		int qPart = Integer.parseInt(Variable.nViewItemInfo.get(qSeqno).catpart);
		// With 3 as the step and probcnt of 50, this is true for a part 7 item with catSeqno up to
		// 46 and false from 47 on.
		if(qPart==7 && (Variable.nViewItemInfo.get(qSeqno).catSeqno < examCount-REQUEST_STEP)){
			isLastQues = true;
		}
		return isLastQues;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnCloseTestMain_cbt){
			showCloseDialog();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		int moveto = layoutQuestion.getDisplayedChild();
		// The local exBgGroup hides the field of the same name; it is the background group on the
		// shown question, found by the id stored in the answer group's tag.
		RadioGroup exBgGroup = (RadioGroup) layoutQuestion.getChildAt(moveto)
				.findViewById(Integer.parseInt(group.getTag().toString()));
		int i = Integer.parseInt(layoutQuestion.getCurrentView().getTag()
				.toString());// row index of now
		// Repeated callbacks with the same id are ignored, so the drawables and stored answer
		// change only on a real change of choice.
		if (beforeCheckId != checkedId) {

			beforeCheckId = checkedId;

			if (checkedId == R.id.radioETSCbtExA) { // A

				// Each branch assumes both groups hold four children in A to D order; the chosen
				// index gets the "click" drawables and the other three are reset.
				exBgGroup.getChildAt(0).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);
				exBgGroup.getChildAt(1)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(2)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(3)
						.setBackgroundResource(R.drawable.cbt_ex_bg);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a_click); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d); // radio d

				Variable.nViewItemInfo.get(i).catAnswer = "A";

			} else if (checkedId == R.id.radioETSCbtExB) { // B
				exBgGroup.getChildAt(0)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(1).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);
				exBgGroup.getChildAt(2)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(3)
						.setBackgroundResource(R.drawable.cbt_ex_bg);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b_click); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d); // radio d

				Variable.nViewItemInfo.get(i).catAnswer = "B";

			} else if (checkedId == R.id.radioETSCbtExC) { // C

				exBgGroup.getChildAt(0)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(1)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(2).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);
				exBgGroup.getChildAt(3)
						.setBackgroundResource(R.drawable.cbt_ex_bg);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c_click); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d); // radio d

				Variable.nViewItemInfo.get(i).catAnswer = "C";

			} else if (checkedId == R.id.radioETSCbtExD) { // D

				exBgGroup.getChildAt(0)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(1)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(2)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(3).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d_click); // radio d

				Variable.nViewItemInfo.get(i).catAnswer = "D";
			}
			
			// For section "0002" items, sending is enabled only when no shown item still holds "N"
			// as its answer.
			if(Variable.nViewItemInfo.get(i).section.equals("0002")){
				boolean isUpload = true;
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					if (Variable.nViewItemInfo.get(k).catAnswer.equals("N")) {
						isUpload = false;
					}
				}
				if (isUpload) {
					btnSend.setBackground(getResources().getDrawable(R.drawable.selector_btn_cat_send));
				} else {
					btnSend.setBackground(getResources().getDrawable(R.drawable.btn_cat_send_disable));
				}
				btnSend.setClickable(isUpload);
			}
		}
	}
	
	/**
	 * Returns -1 when progressInfo_cat is null, the index of the first part in state "0001" or
	 * "0002", or that index plus 100 when its solved count has reached its paragraph count. With
	 * no such part it returns the last index, the finish part.
	 */
	public int getStepPart(){
		//Variable.progressInfo_cat.size()-1 : finish part
		int part = -1;
		
		if(Variable.progressInfo_cat!=null){
			for(int i =0; i<Variable.progressInfo_cat.size(); i++){
				if(Variable.progressInfo_cat.get(i).state.equals("0001") || Variable.progressInfo_cat.get(i).state.equals("0002")){
					// For example, part 2 with 5 of 5 paragraphs solved gives 102, while 3 of 5
					// gives 2.
					if(Variable.progressInfo_cat.get(i).solvedQuesCnt<Variable.progressInfo_cat.get(i).paraCnt){
						part = i;
					}else{
						part = i+100;
					}
					break;
				}
			}
			// An empty list gives -1 here as well, since size minus one is -1.
			if(part==-1)part = Variable.progressInfo_cat.size()-1;
		}
		return part;
		
	}
	
	private void finishActivity(){
		try {
			// This is cleared first so running threads stop posting to the handlers removed below.
			IS_ALIVE = false;
			if(Variable.downloadCATDataThread!=null){
				if(Variable.downloadCATDataThread.isAlive()){
					Variable.downloadCATDataThread.interrupt();
				}
			}
			
			// Only messages with what 0 are removed; the handlers post new Message objects, whose
			// what is 0.
			hCloseAlertDialog.removeMessages(0);
			hCloseDownloadProgress.removeMessages(0);
			hDownloadCATData.removeMessages(0);
			hShowDownloadProgress.removeMessages(0);
			hShowMainPage.removeMessages(0);
			hMoveNextQuestion.removeMessages(0);
			hMovePrevQuestion.removeMessages(0);
			hPlayParagraphNoAudio.removeMessages(0);
			hPlayPartDirectionAudio.removeMessages(0);
			hPlayQuestion.removeMessages(0);
			hPlayQuestionNoAudio.removeMessages(0);
			hUploadAnswer.removeMessages(0);
			hUploadState.removeMessages(0);
			hStartTimeLC.removeMessages(0);
			
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			downloadDialog = null;
	
			if (style != null && style.isShowing()) {
				style.dismiss();
			}
			style = null;
			
			btnCloseTestMain = null;
			btnStart = null;
			layoutMain = null;
	        layoutTitle = null;
	        textTitle = null;    
	        btnClose = null;
	        btnNext = null;
	        btnPart = null;
	        btnSend = null;
	        layoutTimerRC = null;
	        leftTime_rc = null;
	        layoutTimerLC = null;
	        leftTime_lc = null;    
	        layoutQuesNo = null;    
	        btnMoveNextArrow = null;
	        btnMovePrevArrow = null;    
	        quesNumber = null;
	        layoutQuesDisplay = null;
	        layoutParagraph = null;
	        textParagraph1 = null;
	        textParagraph2 = null;
	        textParagraph3 = null;
	        imgParagraph1 = null;
	        imgParagraph2 = null;
	        imgParagraph3 = null;
	        layoutQuestion = null;
	        imgTestInfoBg = null;
	        layoutTestInfoBg = null;
	        checkConfuse = null;
	        textTestName = null;
	        textTestDate = null;
	        textId = null;
	        textName = null;
	        
	        if(waitTimer!=null){
	        	waitTimer.cancel();
	        }
	        waitTimer = null;
	        
	        if(testTimer_lc!=null){
	        	testTimer_lc.cancel();
	        }
	        testTimer_lc = null;
	        
	        if(testTimer_rc!=null){
	        	testTimer_rc.cancel();
	        }
	        testTimer_rc = null;
	        
	        // A player that is not playing is kept and not stopped.
	        if (mPlayer != null && mPlayer.isPlaying()) {
	        	mPlayer.stop();
	        	mPlayer = null;
			}
	        
	        if(mQuesPlayer !=null && mQuesPlayer.isPlaying()){
	        	mQuesPlayer.stop();
	        	mQuesPlayer = null;
	        }
			
			if(speakerTimer!=null){
				speakerTimer.cancel();
				speakerTimer = null;
			}
			
			if(imgspeakerTimer!=null){
				imgspeakerTimer.cancel();
				imgspeakerTimer = null;
			}
			
			// These blocks never run, since both test timers were already cancelled and set to
			// null above.
			if(testTimer_lc!=null){
				testTimer_lc.cancel();
				testTimer_lc = null;
			}
			
			if(testTimer_rc!=null){
				testTimer_rc.cancel();
				testTimer_rc = null;
			}

            modGlobal.clearCacheData(this);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
