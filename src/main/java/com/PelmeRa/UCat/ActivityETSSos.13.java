/*
 * Runs the ETS SOS study and review screen. One click handler moves between questions inside a
 * paragraph, between paragraphs, and submits answers. nItemIndex holds the first item of the
 * current paragraph in Variable.itemInfo, and CURRENT_DISPLAY decides whether the question flipper
 * (7) or the review flipper (11) is moved. Submitting first cancels pending handler messages, the
 * timer and audio, then posts the paragraph start index to hUploadAnswer. ThreadAnwerUpload sends
 * one item per task and chains to the next until the paragraph's ePos.
 */
package com.PelmeRa.UCat;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

/**
 * ETS SOS study and review screen: navigation clicks, answer upload and
 * review sync.
 */
public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener, 
																AdapterView.OnItemClickListener,
																View.OnClickListener{
	
	/**
	 * Static, so every instance shares it; the finish-review OK button clears it before the
	 * activity finishes.
	 */
	public static boolean IS_ALIVE = false;
	
	/**
	 * Chooses study mode: exit dialog 8 instead of 12, the unanswered-paragraph check when moving
	 * forward, and the finish-study dialog after the last paragraph.
	 */
	private boolean IS_STUDY;
	
	private AlertdialogStyle style;
	
	private ImageView btnMovePrevArrow	   	 			= null;
	private ImageView btnMoveNextArrow 	 	 			= null;
	private ImageButton btnMovePrevQuestion				= null;
	private ImageButton btnMoveNextQuestion				= null;
	
	
	/**
	 * -1 means no countdown is running; submission cancels testTimer_lc only when leftTime is
	 * above -1.
	 */
	private long leftTime = -1;
	private CountDownTimer testTimer_lc;	
	
	/**
	 * Screen state compared against 7 (question page) and 11 (review guide page) to pick which
	 * ViewFlipper navigation acts on.
	 */
	private int CURRENT_DISPLAY = 0;
	
	/**
	 * Set on entry to the next-paragraph branch and cleared at the end of every onClick call, so
	 * it only blocks a nested re-entry during one click.
	 */
	private boolean imgETSSosMoveNextQuesFlag = false;
	
	private MediaPlayer mPlayer;
	private MediaPlayer mQuesPlayer;
	
	private ViewFlipper layoutQuestion = null;
	private ViewFlipper layoutReview = null;
	
	private CheckBox checkConfuse = null;
	

	/**
	 * Index in Variable.itemInfo of the current paragraph's first item (always taken from an
	 * sPos); the flipper's child index is added to it to reach a question's item.
	 */
	private int nItemIndex = 0;
	/**
	 * Holds nItemIndex after a forward move, or ePos + 1 when no paragraph follows; the remote
	 * next button reads the item at nItemIndex2 - 1 to decide whether to hide the remote.
	 */
	private int nItemIndex2 = 0;
	String message;
	
	
	/**
	 * OK runs endReview and finishActivity before returning result code 3001, so review teardown
	 * happens while the activity is still alive.
	 */
	private void showAlertDialog_finishReview(String message) {
		style = new AlertdialogStyle(this, message, true, true, false);
		
		style.setPositiveBtn("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endReview();
	        	IS_ALIVE = false;
	        	
	        	finishActivity();
	        	
	        	setResult(3001);
	        	finish();
			}
		});
		style.setNegativeBtn("Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel puts the screen back into review-guide state so Prev/Next keep acting on
				// layoutReview.
				CURRENT_DISPLAY = 11;
				style.dismiss();
			}
		});
		// Back cannot dismiss the dialog; the user must pick OK or Cancel.
		style.setCancelable(false);
		style.show();
	}
	
	private Handler hPlayQuestion;
	private Handler hPlayParagraphNoAudio;
	private Handler hPlayQuestionNoAudio;
	private Handler hStartTimeLC;
	private Handler hUploadAnswer;	
	private Handler	hDrawAudioProgress;	
	
	@Override
	public void onClick(View v) {
		int rid = v.getId();

		if(rid == R.id.remote_explanation_button) {
			showReviewPage();
			hideBottomRemote();
			
		} else if(rid == R.id.remote_next_button) {
			// Re-dispatches the click through this method with btnMoveNextQuestion, then hides the
			// remote only if another paragraph follows. Example: previous paragraph ePos 7 with 8
			// items gives 8 < 8, which is false, so the remote stays.
			onClick(btnMoveNextQuestion);
			if((Variable.itemInfo.get(nItemIndex2-1).stParagraph.ePos + 1) < Variable.itemInfo.size()) {
				hideBottomRemote();
			}
			
		} else if(rid == R.id.remote_prev_button) {
			onClick(btnMovePrevQuestion);
			// Hides the remote only when a paragraph exists before the one holding item nItemIndex
			// + 1.
			if((Variable.itemInfo.get(nItemIndex+1).stParagraph.sPos - 1) > -1) {
				hideBottomRemote();
			}
			
		} else if(rid == R.id.btnCloseTestMain_sos) {
			// 나가기 버튼
			if(IS_STUDY) {
				// 나가기 다이얼로그
				display(8);
				
			} else {
				// 나가기 다이얼로그
				display(12);
				
			}
			
		} else if(rid == R.id.btnETSSosSend) {
			// 온라인 답안 제출 버튼
			
			// Handler - 풀었을 시 등록된 Event 제거
			hPlayQuestion.removeMessages(0);
			// Removing the queued what-0 messages stops scheduled playback, progress drawing and
			// timer start from firing after the answers are sent.
			hPlayParagraphNoAudio.removeMessages(0);
			hPlayQuestionNoAudio.removeMessages(0);
			hDrawAudioProgress.removeMessages(0);
			hStartTimeLC.removeMessages(0);
						
			// Timer - 풀었을 시 등록된 Event 제거
			if(testTimer_lc != null) { 
				// Cancels only a timer that was started.
				if(leftTime > -1) { 	
					testTimer_lc.cancel(); 
				} 
			}
			
			if(mPlayer != null) {
				if(mPlayer.isPlaying()) {
					// 현재 재생 중일 때
					mPlayer.stop();
					// The player is dropped only if it was playing; a stopped mPlayer reference is
					// kept.
					mPlayer = null;
				}
			}
			
			// Clearing the prepared listener keeps a question player that is still preparing from
			// getting its callback after submission.
			if(mQuesPlayer != null) {
				// 리스너 null로 설정
				mQuesPlayer.setOnPreparedListener(null);
			}
			
			if(mQuesPlayer != null) {
				if(mQuesPlayer.isPlaying()) {
					// 현재 재생 중일 때
					mQuesPlayer.stop();
				
				}
			}
			
			// Without a network, the upload is never posted; arg1 carries the paragraph start
			// index where uploading begins.
			if(modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				Message msg = new Message();
				msg.arg1 = nItemIndex;
				hUploadAnswer.sendMessage(msg);
				
			} else {
				showInfoDialog(getString(R.string.alert4));
			}
						
			
		} else if(rid == R.id.btnETSSosMoveNext) {
			
			// The displayed child is the question offset from nItemIndex. Example: nItemIndex 4,
			// child 1 → target 2, and the confusion checkbox loads item 6's check flag.
			if(CURRENT_DISPLAY == 7) {
				// 학습 or 리뷰 중 문제 보기 페이지일 때
				final int QUES_MAX_INDEX = layoutQuestion.getChildCount();
				int QUES_CUR_INDEX = (layoutQuestion.getDisplayedChild() + 1);
				
				if(QUES_CUR_INDEX < QUES_MAX_INDEX) {
					checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nItemIndex + QUES_CUR_INDEX).check) ? true : false);
					moveQuestion(QUES_CUR_INDEX);
					
					// 하단 네비게이션바에서 공급 정답 색깔 변경
					setQuestionMoveNumberColor(QUES_CUR_INDEX);
					
					// 하단 네비게이션바 이전 화살표 이미지 변경
					btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
					
					// Reaching the last child disables the next arrow.
					if(QUES_CUR_INDEX >= (QUES_MAX_INDEX - 1)) { 
						 // 다음 이미지 비활성화
						btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);						
					} 
				}
				
			} else if(CURRENT_DISPLAY == 11) {
				// 리뷰 가이드 페이지일 때
				final int QUES_INDEX = getCountViewByPart(nItemIndex);
				// The review flipper holds QUES_INDEX children per question, so child / QUES_INDEX
				// is the question number.
				final int QUES_CUR_INDEX = layoutReview.getDisplayedChild();
				final int QUES_MAX_INDEX = layoutReview.getChildCount();
								
				if(QUES_CUR_INDEX > -1) {
					
					// Example: QUES_INDEX 2, child 2, max 6: 4 < 6 moves to question 2, and 4 >= 6
					// - 2 disables the next arrow.
					if((QUES_CUR_INDEX + QUES_INDEX) < QUES_MAX_INDEX) {
						moveQuestion((QUES_CUR_INDEX / QUES_INDEX + 1));
						
						// 하단 네비게이션바에서 공급 정답 색깔 변경
						setQuestionMoveNumberColor((QUES_CUR_INDEX / QUES_INDEX + 1));
						
						// 하단 네비게이션바 이전 화살표 이미지 변경
						btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
						
						if((QUES_CUR_INDEX + QUES_INDEX) >= (QUES_MAX_INDEX - QUES_INDEX)) {
							 // 다음 이미지 비활성화
							btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);						
						}
					}
				}
			}
			
		} else if(rid == R.id.btnETSSosMovePrev) {
						
			// Computed for both branches but used only by the review branch.
			final int QUES_INDEX = getCountViewByPart(nItemIndex);			
			
			if(CURRENT_DISPLAY == 7) { 
				// 학습 or 리뷰 중 문제 보기 페이지일 때
				final int QUES_CUR_INDEX = (layoutQuestion.getDisplayedChild() - 1);
				
				if(QUES_CUR_INDEX > -1) {
					checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nItemIndex + QUES_CUR_INDEX).check) ? true : false);
					moveQuestion(QUES_CUR_INDEX);
					
					// 하단 네비게이션바에서 공급 정답 색깔 변경
					setQuestionMoveNumberColor(QUES_CUR_INDEX);
					
					// 하단 네비게이션바 다음 화살표 이미지 변경
					btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
					
					if(QUES_CUR_INDEX <= 0) { 
						 // 이전 이미지 비활성화
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);						
					} 
				}
				
			} else if(CURRENT_DISPLAY == 11) {
				final int QUES_CUR_INDEX = layoutReview.getDisplayedChild();
				
				if(QUES_CUR_INDEX > 0) {
					// Example: QUES_INDEX 2, child 4 moves to question 1, and 4 - 2 = 2 keeps prev
					// enabled; from child 2 it goes to question 0 and prev is disabled.
					moveQuestion((QUES_CUR_INDEX / QUES_INDEX - 1));
					
					// 하단 네비게이션바에서 공급 정답 색깔 변경
					setQuestionMoveNumberColor((QUES_CUR_INDEX / QUES_INDEX - 1));
					
					// 하단 네비게이션바 다음 화살표 이미지 변경
					btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
					
					if((QUES_CUR_INDEX - QUES_INDEX) <= 0) { 
						 // 이전 이미지 비활성화
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);						
					} 
				}
			}
			
		} else if(rid == R.id.imgETSSosMovePrevQues) {
						
			// sPos - 1 is the last item of the previous paragraph, and that item's sPos is the
			// previous start. Example: paragraph 4..7 gives item 3, whose sPos 0 becomes
			// nItemIndex. At the first paragraph the value is -1 and nothing happens.
			final int NEXT_PARAGRAPH_IDX = Variable.itemInfo.get(nItemIndex).stParagraph.sPos - 1;
			
			if(NEXT_PARAGRAPH_IDX > -1) {
				nItemIndex = Variable.itemInfo.get(NEXT_PARAGRAPH_IDX).stParagraph.sPos;
				
				// Backward moves slide in from the left on whichever flipper is active.
				if(CURRENT_DISPLAY == 7) {
					// ViewFlipper Animation 변경
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
				} else {
					// ViewFlipper Animation 변경
					layoutReview.setInAnimation(this, R.anim.push_left_in);
					layoutReview.setOutAnimation(this, R.anim.push_right_out);
				}				
				// 새 문단 화면 보여주기
				display(10);				
				
			}			
			
		} else if(rid == R.id.imgETSSosMoveNextQues) {
						
			if(!imgETSSosMoveNextQuesFlag) {
				imgETSSosMoveNextQuesFlag = true;
				
				// ePos + 1 is the first item of the next paragraph.
				final int NEXT_PARAGRAPH_IDX = Variable.itemInfo.get(nItemIndex).stParagraph.ePos + 1;
				
				if(NEXT_PARAGRAPH_IDX < Variable.itemInfo.size()) {
					nItemIndex = Variable.itemInfo.get(NEXT_PARAGRAPH_IDX).stParagraph.sPos;
					nItemIndex2 = nItemIndex;
					
					if(CURRENT_DISPLAY == 7) {						
						// ViewFlipper Animation 변경
						layoutQuestion.setInAnimation(this, R.anim.push_right_in);
						layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
					} else {
						// ViewFlipper Animation 변경
						layoutReview.setInAnimation(this, R.anim.push_right_in);
						layoutReview.setOutAnimation(this, R.anim.push_left_out);
					}
						
					if(IS_STUDY) {
						// A null or "N" answer on the new paragraph's first item counts as
						// unanswered and opens state 9 instead of 10.
						if(Variable.itemInfo.get(nItemIndex).userAnswer == null || Variable.itemInfo.get(nItemIndex).userAnswer.equals("N")) {
							// 답을 풀지 않은 지문으로 이동 시
							display(9);
							
						} else {
							// 새 문단 화면 보여주기
							display(10);														
						}						
						
					} else {
						// 새 문단 화면 보여주기
						display(10);			
						
					}
				} else {					
					// Storing the past-end index makes the remote next check fail, so the remote
					// stays visible.
					nItemIndex2 = NEXT_PARAGRAPH_IDX;
					if(IS_STUDY) {						
						// 나가기 다이얼로그
						showAlertDialog_finishStudy(getString(R.string.alert94));
						
					}
				}				
			}
		}
		imgETSSosMoveNextQuesFlag = false;
	}
	
	
	/**
	 * Uploads one item's answer; on success it either starts the next item's upload or, at the
	 * paragraph's ePos, checks for study end and shows the remote.
	 */
	public class ThreadAnwerUpload extends AsyncTask<Void, Void, Boolean> {
		
		String message = "";
		
		String recvXML = "";
		
		int index = 0;
		
		public ThreadAnwerUpload(int index) {
			this.index = index;		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			message = "";
			recvXML = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					int usedtime = -1;
					// Section "0001" sends 0. Otherwise it sends the used time of the part's entry
					// (part "3" reads index 2), or -1 without progress data.
					if (Variable.itemInfo.get(index).section.equals("0001")) {
						usedtime = 0;
					} else {
						if (Variable.progressInfo_cbt != null) {							
							usedtime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(index).part) - 1).usedTime;
						} else {
							usedtime = -1;
						}
					}
					
					// 아무 것도 설정하지 않은 것으로 간주함.
					if (Variable.itemInfo.get(index).userAnswer == null || Variable.itemInfo.get(index).userAnswer.equals("")) { 
						// The "N" is written back into the shared item, so later unanswered checks
						// see it.
						Variable.itemInfo.get(index).userAnswer = "N";
					} else if (Variable.itemInfo.get(index).userAnswer.equals("N")) {
						Variable.itemInfo.get(index).userAnswer = "N";		
					}

					WebUtil wu = new WebUtil();
					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					wu.setFactor("part", Variable.itemInfo.get(index).part);
					wu.setFactor("seqno", String.valueOf(Variable.itemInfo.get(index).seqNo));
					wu.setFactor("itemid", Variable.itemInfo.get(index).stQuestion.itemID);
					wu.setFactor("answer", Variable.itemInfo.get(index).userAnswer);
					wu.setFactor("solvpos", String.valueOf(Variable.itemInfo.get(index).partSeqNo));
					wu.setFactor("ischeck", Variable.itemInfo.get(index).check);	
					// setFactor_End is used for the last parameter.
					wu.setFactor_End("usedtime", String.valueOf(usedtime));
					
					recvXML = wu.getStream("https://exam-service.example/toeic/mobile/study/answersave.asp");
					// An empty message from the check counts as success in the return below; any
					// other text becomes the error shown.
					message = modXML.checkRecvXML(recvXML);
				} else {
					message = getString(R.string.alert2);
				}
			} catch (Exception e) {
				// Any exception, including a non-numeric part, becomes a failure with alert19.
				message = getString(R.string.alert19);			
			}
			
			return "".equals(message);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The wait dialog is closed after every upload, whether it succeeded or failed.
			eSLSUtil.closeWaitDlg();
			if (result) {
				
				// The chain stops at the current paragraph's ePos; a failure stops it early and
				// later items are not sent.
				if (index == Variable.itemInfo.get(nItemIndex).stParagraph.ePos) {
					if(checkEndStudy()) {
						endStudy();
					}						
					showBottomRemote();
					
				} else {
					// Each item gets a new task, because an AsyncTask instance runs only once.
					new ThreadAnwerUpload(index + 1).execute();
				}				
				
			} else {
				showInfoDialog(message);
			}
		}
	}	
	
	/* 
	 * 리뷰 번호를 서버에 전송
	 */
	public class SyncReviewThread extends AsyncTask<Void, Void, Boolean> {
		
		String recvXML = "";
		
		int index = 0;
		
		public SyncReviewThread(int index) { 
			this.index = index;		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					
					WebUtil wu = new WebUtil();
					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					// Sends a one-based review number: index 2 goes out as "3".
					wu.setFactor_End("reviewno", String.valueOf(index + 1));					
					
					recvXML = wu.getStream("https://exam-service.example/toeic/mobile/study/item_chg.asp");
			}
			
			// Returns true whatever happens; the response in recvXML is not checked.
			return true;
		}

		protected void onPostExecute() {
			super.onPostExecute(true);
			
		}
	}
	
}
