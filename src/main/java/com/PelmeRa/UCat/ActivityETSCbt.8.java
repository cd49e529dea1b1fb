/*
 * Runs a timed computer-based test screen that steps through question items held in the shared
 * Variable.itemInfo list, with nItemIndex as the current position. Parts 3, 4, 6 and 7 show
 * several questions in a ViewFlipper whose children carry their itemInfo index as a tag, while
 * parts 5 to 7 also jump between paragraph groups bounded by stParagraph.sPos and ePos and redraw
 * through display(5). Audio goes from playQuestion to handler messages, and MediaPlayer completion
 * listeners then chain number audio into question or paragraph audio. The LC timer advances items
 * or sends the answer upload when it ends, and the RC timer keeps per-part used time and calls
 * display(7) at zero. Every navigation step replaces any pending state upload with one sent 7
 * seconds later.
 */
package com.PelmeRa.UCat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ActivityETSCbt extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Checked by timer callbacks and the play methods, which return without touching views or
	 * state while it is false.
	 */
	public static boolean IS_ALIVE = false;

	private Handler hUploadAnswer = null;

	private ImageView imgParagraph2;
	private ImageView btnMovePrevArrow;
	private ImageView btnMoveNextArrow;
	private TextView textTitle;

	private TextView leftTime_lc;
	private TextView leftTime_rc;

	private FrameLayout layoutQuesDisplay;

	/**
	 * Reset to 0 on every question move, in either direction.
	 */
	private int beforeCheckId = 0;
	private CheckBox checkConfuse;

	/**
	 * Timer callbacks and completion listeners read this field when they fire, so the play methods
	 * store their index here before starting audio.
	 */
	private int nItemIndex;

	private TextView[] quesNumber;

	/**
	 * Remaining milliseconds of the running test timer, set to -1 once that timer has finished.
	 */
	private long leftTime;
	/**
	 * Remaining milliseconds of the wait timer, set to -1 when it finishes.
	 */
	private long waitLeftTime;

	private CountDownTimer testTimer_lc;
	private CountDownTimer testTimer_rc;
	private CountDownTimer waitTimer;

	/**
	 * The play methods start one of these two depending on whether the paragraph has
	 * imgParagraph2, and the LC timer's finish cancels both.
	 */
	private CountDownTimer speakerTimer;
	private CountDownTimer imgspeakerTimer;

	/**
	 * Recomputed by setArrowImage on each call, as the total question count of parts 1 to 4.
	 */
	int LCInfo;

	private MediaPlayer mPlayer;

	private MediaPlayer mQuesPlayer;

	private MediaPlayer.OnCompletionListener paraCompleteListener;

	private GestureDetector mGestureDetector;
	/**
	 * Set to 2 by a forward move and 1 by a backward move.
	 */
	private int currentMove;

	private ViewFlipper layoutQuestion;

	private Handler hPlayQuestion;
	private Handler hPlayParagraphNoAudio;
	private Handler hPlayQuestionNoAudio;
	private Handler hUploadState;
	private Handler hShowInfoDialog;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no flipper, or an empty one, touches fall back to default handling; otherwise every
		// touch goes to the gesture detector.
		if (layoutQuestion == null || layoutQuestion.getChildCount() < 1)
			return super.onTouchEvent(event);

		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Resets every number label to gray normal text, then makes one bold and black; an index out
	 * of range, such as -1, leaves all of them gray.
	 */
	private void setQuestionMoveNumberColor(int currentMove) {
		for (int i = 0; i < quesNumber.length; i++) {
			quesNumber[i].setTextColor(Color.GRAY);
			quesNumber[i].setTypeface(Variable.fontTypeface, Typeface.NORMAL);
		}
		if (currentMove > -1 && currentMove < quesNumber.length) {
			quesNumber[currentMove].setTextColor(Color.BLACK);
			quesNumber[currentMove].setTypeface(Variable.fontTypeface,
					Typeface.BOLD);
		}
	}

	private void moveNextQuestion() {
		beforeCheckId = 0;
		currentMove = 2;
		try {
			int currentIndex = 0;
			// The part of the current item decides which kind of move is made.
			int part = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
			switch (part) {
			case 3:
			case 4:
				// Moves only while the flipper is not on its last child; otherwise currentIndex
				// stays 0 and setArrowImage returns at once.
				if (layoutQuestion.getDisplayedChild() < layoutQuestion
						.getChildCount() - 1) {
					layoutQuestion.setInAnimation(this, R.anim.push_right_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
					// The highlight is computed from the child about to be shown, so it must run
					// before showNext; from child 0 it highlights label 1.
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()+1);
					layoutQuestion.showNext();

					// The tag of the newly shown child is its itemInfo index, and the title shows
					// it one-based, so index 12 of 100 items reads "Part 3 (13/100)".
					currentIndex = Integer.parseInt(layoutQuestion.getCurrentView()
							.getTag().toString());
					part = Integer.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked(Variable.itemInfo.get(currentIndex).check == "1");

					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");
				}
				break;
			case 5:// 제시문 파트
				// arg1 carries the current index and arg2 the value 5; removeMessages(0) drops a
				// pending upload, because a new Message has what 0, so quick moves send only one
				// upload.
				Message msg = new Message();
				msg.arg1 = nItemIndex;
				msg.arg2 = 5;

				hUploadState.removeMessages(0);
				hUploadState.sendMessageDelayed(msg, 7000);

				// The next paragraph group starts one past the current group's ePos, so ePos 150
				// makes item 151 current; currentIndex stays 0 in this case, so the arrows are not
				// updated.
				if (nItemIndex < Variable.itemInfo.size() - 1) {
					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_right_in));
					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_left_out));
					nItemIndex = Variable.itemInfo
							.get(nItemIndex).stParagraph.ePos + 1;
					display(5);
				}
				break;
			case 6:// 제시문 파트
			case 7:// 제시문 파트
				// On the last child the move leaves the group instead of flipping, and it goes on
				// only when ePos is not the last item and that item is in section "0002".
				if (layoutQuestion.getDisplayedChild() >= layoutQuestion
						.getChildCount() - 1) {
					Message message = new Message();
					message.arg1 = nItemIndex;
					message.arg2 = 5;

					hUploadState.removeMessages(0);
					hUploadState.sendMessageDelayed(message, 7000);

					// currentIndex keeps the ePos value here even when no move follows, so the
					// arrows are drawn for it.
					currentIndex = Variable.itemInfo.get(nItemIndex).stParagraph.ePos;
					if (currentIndex < Variable.itemInfo.size() - 1) {
						if (Variable.itemInfo.get(currentIndex).section
								.equals("0002")) {
							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_right_in));
							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_left_out));
							nItemIndex = currentIndex + 1;
							display(5);
						}
					}
				} else {
					layoutQuestion.setInAnimation(this, R.anim.push_right_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()+1);
					layoutQuestion.showNext();

					currentIndex = Integer.parseInt(layoutQuestion.getCurrentView()
							.getTag().toString());
					part = Integer.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked(Variable.itemInfo.get(currentIndex).check == "1");

					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");
				}
				break;
			}
			setArrowImage(currentIndex);
		} catch (Exception e) {
			showInfoDialog(getString(R.string.alert14));
		}
	}

	// 이전버튼 눌렸을때 처리
	private void movePrevQuestion() {
		try {
			int currentIndex = 0;
			beforeCheckId = 0;
			currentMove = 1;

			int part = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
			switch (part) {
			case 3:
			case 4:
				if (layoutQuestion.getDisplayedChild() > 0) {
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()-1);
					layoutQuestion.showPrevious();
					currentIndex = Integer.parseInt(layoutQuestion.getCurrentView()
							.getTag().toString());
					part = Integer.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked(Variable.itemInfo.get(currentIndex).check == "1");
					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");
				}
				break;
			case 5:// 제시문 파트
				// Stays put when the item just before the current one is from a part below 5, so a
				// passage part does not step back into the earlier parts; index 0 makes get(-1)
				// throw, which the catch handles.
				if (Integer.parseInt(Variable.itemInfo.get(nItemIndex - 1).part) < 5)
					break;

				// The sPos of the previous item is the start of the previous paragraph group.
				currentIndex = Variable.itemInfo.get(nItemIndex - 1).stParagraph.sPos;
				if (currentIndex >= 0) {
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					msg.arg2 = 5;

					hUploadState.removeMessages(0);
					hUploadState.sendMessageDelayed(msg, 7000);

					if (Integer.parseInt(Variable.itemInfo.get(currentIndex).part) < 5) {
						break;
					}

					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_left_in));
					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_right_out));
					nItemIndex = currentIndex;
					display(5);
				}
				break;
			case 6:// 제시문 파트
			case 7:
				if (layoutQuestion.getDisplayedChild() > 0) {
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion
							.setOutAnimation(this, R.anim.push_right_out);
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()-1);
					layoutQuestion.showPrevious();
					currentIndex = Integer.parseInt(layoutQuestion
							.getCurrentView().getTag().toString());
					part = Integer
							.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked(Variable.itemInfo.get(currentIndex).check == "1");

					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");

				} else {
					// At the first child, the previous group is found from the item just before
					// this group's start; a group starting at 160 looks at item 159 and takes its
					// sPos.
					currentIndex = Variable.itemInfo.get(Variable.itemInfo
							.get(nItemIndex).stParagraph.sPos - 1).stParagraph.sPos;
					if (currentIndex >= 0) {
						if (Variable.itemInfo.get(currentIndex).section
								.equals("0002")) {
							Message msg = new Message();
							msg.arg1 = nItemIndex;
							msg.arg2 = 5;

							hUploadState.removeMessages(0);
							hUploadState.sendMessageDelayed(msg, 7000);

							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_left_in));
							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_right_out));
							nItemIndex = currentIndex;
							display(5);
						}
					}
				}
				break;
			}
			setArrowImage(currentIndex);
		} catch (Exception e) {
			showInfoDialog(getString(R.string.alert14));
		}
	}

	/**
	 * Index 0 is what a move that changed nothing passes, so the arrows are left as they were.
	 */
	private void setArrowImage(int index) {
		if (index == 0)
			return;

		// total question count of the listening parts (1-4)
		LCInfo = 0;
		// With question counts 6, 25, 39 and 30 for parts 1 to 4, LCInfo becomes 100.
		for (int i = 0; i < Variable.progressInfo_cbt.size(); i++) {
			switch (Integer.parseInt(Variable.progressInfo_cbt.get(i).part)) {
			case 1:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;

			case 2:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;

			case 3:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;

			case 4:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;
			}
		}

		// With zero-based indexes, LCInfo is the first item after parts 1 to 4, so the previous
		// arrow is drawn disabled there.
		if (index == LCInfo) {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);
		} else if (Integer.parseInt(Variable.itemInfo.get(index).part) == 5
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 6
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 7) {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);
		} else if (index == LCInfo) {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);

		} else {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);

		}

		// The last item in itemInfo gets the disabled next arrow.
		if (index == Variable.itemInfo.size() - 1) {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);
		} else if (Integer.parseInt(Variable.itemInfo.get(index).part) == 5
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 6
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 7) {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);
		} else if (index == Variable.itemInfo.size() - 1) {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);

		} else {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);
		}
	}

	/**
	 * Updates waitLeftTime each second and, when done, posts the nItemIndex current at that moment
	 * to hPlayQuestion.
	 */
	private void startWaitTimer(long l) {
		waitTimer = new CountDownTimer(l, 1000) {

			public void onTick(long millisUntilFinished) {
				waitLeftTime = millisUntilFinished;
			}

			public void onFinish() {
				waitLeftTime = -1;
				Message message = new Message();
				message.arg1 = nItemIndex;
				hPlayQuestion.sendMessage(message);
			}
		};
		waitTimer.start();
	}

	/**
	 * directionAudioId is indexed by part number minus one, so part 1 plays element 0.
	 */
	private void playPartDirection(int nSectionPart) {

		mPlayer = MediaPlayer.create(this,
				Variable.directionAudioId[nSectionPart - 1]);
		mPlayer.start();
	}

	private void startTimerLC(long time) {
		// Runs one second longer than asked and subtracts that second on each tick, so the label
		// reaches zero before onFinish; a 7000 ms start first shows about 7 seconds.
		testTimer_lc = new CountDownTimer(time + 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (!IS_ALIVE)
					return;
				leftTime = millisUntilFinished - 1000;
				setLeftTime(leftTime);
			}

			public void onFinish() {
				if (!IS_ALIVE)
					return;
				// cancel stops these timers from firing later, and calling onFinish directly runs
				// their finishing work now.
				if (speakerTimer != null) {
					speakerTimer.cancel();
					speakerTimer.onFinish();
				}

				if (imgspeakerTimer != null) {
					imgspeakerTimer.cancel();
					imgspeakerTimer.onFinish();
				}

				leftTime = -1;
				// On the last item of its group the answer upload is sent; otherwise the index
				// moves on and the next item is played without direction audio.
				int ePos = Variable.itemInfo.get(nItemIndex).stParagraph.ePos;
				if (nItemIndex == ePos) {
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					hUploadAnswer.sendMessage(msg);
				} else {
					nItemIndex++;
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					hPlayQuestionNoAudio.sendMessage(msg);
				}
			}
		};

		testTimer_lc.start();
	}

	private void startTimerRC(long time) {
		// Created only once, so later calls return and the remaining RC time carries on across
		// parts.
		if (testTimer_rc == null) {
			testTimer_rc = new CountDownTimer(time, 200) {
				public void onTick(long millisUntilFinished) {
					if (!IS_ALIVE)
						return;
					setLeftTime(millisUntilFinished);
					leftTime = millisUntilFinished;

					// Each part's entry is found at index part minus one, so part 5 updates
					// element 4; usedTime is examTime minus the remaining whole seconds, e.g. 4500
					// minus 4380 gives 120.
					for (int i = 0; i < Variable.progressInfo_cbt.size(); i++) {
						int part = Integer
								.parseInt(Variable.progressInfo_cbt.get(i).part);
						switch (part) {
						case 5:
							Variable.progressInfo_cbt.get(part - 1).usedTime = (int) (Variable.progressInfo_cbt
									.get(part - 1).examTime - millisUntilFinished / 1000);
							break;

						case 6:
							Variable.progressInfo_cbt.get(part - 1).usedTime = (int) (Variable.progressInfo_cbt
									.get(part - 1).examTime - millisUntilFinished / 1000);
							break;

						case 7:
							Variable.progressInfo_cbt.get(part - 1).usedTime = (int) (Variable.progressInfo_cbt
									.get(part - 1).examTime - millisUntilFinished / 1000);
							break;
						}
					}
				}

				public void onFinish() {
					if (!IS_ALIVE)
						return;
					leftTime = -1;
					// When RC time runs out, display(7) is called.
					display(7);
				}
			};
			testTimer_rc.start();
		} else {
			return;
		}
	}

	private void setLeftTime(long time) {
		// Items in section "0001" update the LC label and all others the RC label, with the
		// milliseconds turned into whole seconds first.
		if (Variable.itemInfo.get(nItemIndex).section.equals("0001")) {
			leftTime_lc.setText(modGlobal.secondsToString(time / 1000));
		} else {
			leftTime_rc.setText(modGlobal.secondsToString(time / 1000));
		}
	}

	private void setQuestionTime(int nPart) {
		// Shows a fixed answer time of 5 seconds for parts 1 and 2 and 7 seconds for parts 3 and
		// 4; other parts leave the label as it is.
		switch (nPart) {
		case 1:
			leftTime_lc.setText(modGlobal.secondsToString(5L));
			break;

		case 2:
			leftTime_lc.setText(modGlobal.secondsToString(5L));
			break;

		case 3:
			leftTime_lc.setText(modGlobal.secondsToString(7L));
			break;

		case 4:
			leftTime_lc.setText(modGlobal.secondsToString(7L));
			break;
		}
	}

	private void playQuestion(int nItemIndex) {

		if (!IS_ALIVE)
			return;
		// The parameter hides the field, and the part is taken from the group's first item at
		// sPos, not from the item passed in.
		int sPos = Variable.itemInfo.get(nItemIndex).stParagraph.sPos;

		Message msg = new Message();
		switch (Integer.parseInt(Variable.itemInfo.get(sPos).part)) {
		// For parts 1 and 2 the group start is sent on to be played without paragraph audio.
		case 1:
		case 2:
			setQuestionTime(Integer.parseInt(Variable.itemInfo
					.get(nItemIndex).part));
			msg.arg1 = sPos;
			hPlayQuestionNoAudio.sendMessage(msg);
			break;

		// For parts 3 and 4 a speaker timer starts before the paragraph message is sent; other
		// parts send no message.
		case 3:
		case 4:
			msg.arg1 = sPos;
			if (Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 == null)
				speakerTimer.start();
			else
				imgspeakerTimer.start();
			hPlayParagraphNoAudio.sendMessage(msg);
			break;

		}
	}

	private void playParagraphNo(int nItemIndex) {
		if (!IS_ALIVE)
			return;
		// The previous player is released before it is replaced.
		if (mPlayer != null) {
			mPlayer.release();
		}

		setQuestionTime(Integer.parseInt(Variable.itemInfo.get(nItemIndex).part));

		// Stored so the completion listener below reads this index.
		this.nItemIndex = nItemIndex;

		mPlayer = MediaPlayer.create(this, Variable.numberAudioId[nItemIndex]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the number audio ends, part 3 goes on to the question file and part 4 to
				// the paragraph audio; other parts stop here.
				switch (Integer
						.parseInt(Variable.itemInfo.get(ActivityETSCbt.this.nItemIndex).part)) {
				case 3:
					playQuestionFile(ActivityETSCbt.this.nItemIndex);
					break;
				case 4:
					playParagraphData(ActivityETSCbt.this.nItemIndex);
					break;
				default:
					break;

				}
			}
		});
		mPlayer.start();
	}

	private void playParagraphData(int nItemIndex) {
		if (!IS_ALIVE)
			return;
		try {
			YBMLog.i(this, "devtag", "mp3 P index = " + nItemIndex);
			// MediaPlayer here reads from a file descriptor, so the paragraph bytes are first
			// written to a temp file in the cache directory.
			File temp = File.createTempFile("temp_p" + nItemIndex, ".mp3",
					getCacheDir());
			temp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(temp);
			byte[] array = Variable.itemInfo.get(nItemIndex).stParagraph.audioParagraph;
			fos.write(array);
			fos.close();
			FileInputStream fis = new FileInputStream(temp);
			// reset brings mQuesPlayer back to its idle state so a new data source can be set, and
			// the completion listener is set again each time.
			mQuesPlayer.reset();
			mQuesPlayer.setOnCompletionListener(paraCompleteListener);
			mQuesPlayer.setDataSource(fis.getFD());
			mQuesPlayer.prepare();
		} catch (Exception e) {
			// Any file or player error posts alert22 to hShowInfoDialog.
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = this.getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	private void playQuestionNo(int nItemIndex) {
		if (!IS_ALIVE)
			return;
		if (mPlayer != null) {
			mPlayer.release();
		}

		setQuestionTime(Integer.parseInt(Variable.itemInfo.get(nItemIndex).part));

		// Parts 2 to 4 start one of the speaker timers before their number audio plays.
		switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
		case 2:
		case 3:
		case 4:
			if (Variable.itemInfo.get(nItemIndex).stParagraph.imgParagraph2 == null)
				speakerTimer.start();
			else
				imgspeakerTimer.start();

		}

		this.nItemIndex = nItemIndex;

		mPlayer = MediaPlayer.create(this, Variable.numberAudioId[nItemIndex]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the number audio ends, part 1 goes on to the question file and parts 2 to 4
				// to the question audio data.
				switch (Integer
						.parseInt(Variable.itemInfo.get(ActivityETSCbt.this.nItemIndex).part)) {
				case 1:
					playQuestionFile(ActivityETSCbt.this.nItemIndex);
					break;
				case 2:
				case 3:
				case 4:
					playQuestionData(ActivityETSCbt.this.nItemIndex);
					break;

				}
			}
		});
		mPlayer.start();
	}

}
