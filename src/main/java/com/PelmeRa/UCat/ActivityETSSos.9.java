/*
 * Builds and drives a review screen over the items in Variable.itemInfo, using the ViewFlipper
 * layoutReview to hold question, script and explanation pages for the current item or its whole
 * paragraph range (sPos..ePos). displayReview is the entry point: it records nItemIndex, empties
 * the flipper, calls the builder for the item's numeric part, then shows the child for the item's
 * offset in its paragraph and sets the arrow backgrounds. Each builder inflates pages, gives their
 * scroll views the shared questionTouchListener and rebinds the three tab buttons, whose handlers
 * call setAnimation, then setMoveType, then setDisplayedChild. showBottomRemote and
 * hideBottomRemote toggle a bottom panel, moving the send button's listener off and back on, with
 * bSend tracking which state is current. Exceptions in the builders and in displayReview become an
 * alert14 message posted to hShowAlertDialog.
 */
package com.PelmeRa.UCat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSSos extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * When true, displayReview hides the answer button; otherwise it shows it.
	 */
	private boolean IS_STUDY;
	private ImageView btnMoveNextArrow, btnMovePrevArrow, btnMoveQuestion,
			btnMoveScript, btnMoveExplanation;
	private TextView textTitle;
	private FrameLayout layoutTitle;
	private ImageButton btnSend, btnReturn, btnAnswer;
	private FrameLayout layoutQuesNo;
	private CountDownTimer speakerTimer, imgspeakerTimer;
	private MediaPlayer mPlayer, mQuesPlayer;
	/**
	 * Index into Variable.itemInfo of the item on screen; displayReview sets it, and the tab
	 * handlers and showBottomRemote read it.
	 */
	private int nItemIndex;
	private ViewFlipper layoutReview, layoutQuestion;
	/**
	 * Both flags are reset to false on every displayReview call.
	 */
	private boolean bReviewAudioPause = false, bReviewAudioPlay = false;
	private Handler hDrawAudioProgress;
	private ProgressBar progressQuestion;
	/**
	 * setAnimation checks this; the value 7 selects layoutQuestion, and any other value selects
	 * layoutReview.
	 */
	private int CURRENT_DISPLAY;
	String message;
	private View.OnTouchListener questionTouchListener;
	private Handler hShowAlertDialog;

	/**
	 * True while the bottom panel is visible and false after hideBottomRemote.
	 */
	public boolean bSend = false;

	/**
	 * The wait dialog is shown before the network check, and the upload task gets the first index
	 * of the item's paragraph, not itemIndex itself; without a network the task is not started.
	 */
	private void startUploadAnswer(int itemIndex){
		String stMsg = getString(R.string.alert95);
		eSLSUtil.loadWaitDlg(this, "", stMsg);
		//----------------------------------------
		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		
		if(modGlobal.isAvailableNetwork(conMgr)){
			new ThreadAnwerUpload(Variable.itemInfo.get(itemIndex).stParagraph.sPos).execute();
		}
	}
	
	/**
	 * endStudy runs only when checkEndStudy returns true, but display(10) is called in both cases.
	 */
	private void showReviewPage() {
		boolean bEnd = checkEndStudy();
		if (bEnd) {
			endStudy();
		}
		display(10);
	}

	/**
	 * The send button's listener is cleared so it does nothing while the panel is open;
	 * hideBottomRemote puts it back.
	 */
	private void showBottomRemote() {
		btnSend.setOnClickListener(null);

		if (speakerTimer != null) {
			// cancel alone does not run a CountDownTimer's onFinish, so it is called directly to
			// run the finish step at once.
			speakerTimer.cancel();
			speakerTimer.onFinish();
		}
		if (imgspeakerTimer != null) {
			imgspeakerTimer.cancel();
			imgspeakerTimer.onFinish();
		}

		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
		}

		if (mQuesPlayer != null) {
			if (mQuesPlayer.isPlaying())
				mQuesPlayer.stop();
		}

		// The prev button looks enabled only when sPos is at least 1: sPos 1 gives 0 > -1, so it
		// is enabled, and sPos 0 gives -1, so it is disabled.
		if (Variable.itemInfo.get(nItemIndex).stParagraph.sPos - 1 > -1) {
			findViewById(R.id.remote_prev_button).setBackgroundResource(
					R.drawable.selector_btn_ets_sos_bottom_prev);
		} else {
			findViewById(R.id.remote_prev_button).setBackgroundResource(
					R.drawable.btn_bottom_prev_disable);
		}

		findViewById(R.id.block1).setVisibility(View.VISIBLE);
		findViewById(R.id.block2).setVisibility(View.VISIBLE);
		findViewById(R.id.sos_bottom_remote_layout).setVisibility(View.VISIBLE);
		bSend = true;

		findViewById(R.id.sos_bottom_remote_scroll).setVisibility(View.VISIBLE);
		findViewById(R.id.sos_bottom_remote_scroll).setOnTouchListener(
				questionTouchListener);
	}

	private void hideBottomRemote() {
		findViewById(R.id.block1).setVisibility(View.GONE);
		findViewById(R.id.block2).setVisibility(View.GONE);
		findViewById(R.id.sos_bottom_remote_layout).setVisibility(View.GONE);
		bSend = false;

		findViewById(R.id.sos_bottom_remote_scroll).setVisibility(View.GONE);
		findViewById(R.id.sos_bottom_remote_scroll).setOnTouchListener(null);

		// The listener is restored last, after the panel and its touch handling are removed.
		btnSend.setOnClickListener(this);
	}

	// review 페이지 설정
	private void displayReview(int itemIndex) {
		try {
			
			// The sync task takes the paragraph's first index and is started before the pages are
			// rebuilt.
			new SyncReviewThread(Variable.itemInfo.get(itemIndex).stParagraph.sPos).execute();
			
			nItemIndex = itemIndex;

			// part is a string; a non-numeric value throws here and ends in the catch branch's
			// alert.
			int nPart = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);

			bReviewAudioPause = false;
			bReviewAudioPlay = false;

			layoutTitle.setVisibility(View.VISIBLE);
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText("Part " + nPart + " (" + (itemIndex + 1) + "/"
					+ Variable.itemInfo.size() + ")");

			
			btnSend.setVisibility(View.GONE);
			if (IS_STUDY) {
				btnAnswer.setVisibility(View.GONE);
			} else {
				btnAnswer.setVisibility(View.VISIBLE);
			}
			btnReturn.setVisibility(View.GONE);

			// Pending message 0 is dropped so the audio progress handler does not keep updating
			// pages that are about to be removed.
			hDrawAudioProgress.removeMessages(0);

			if (mQuesPlayer.isPlaying())
				mQuesPlayer.stop();

			// Old pages are removed before a builder adds new ones, because child indices for the
			// new set are counted from zero.
			if (layoutReview != null) {
				if (layoutReview.getChildCount() > 0)
					layoutReview.removeAllViews();
			}
			System.gc();

			// For a section other than "0001", or for part "0002", the script button gets the
			// "none" background; the question and explanation backgrounds are the same in both
			// branches.
			if (!Variable.itemInfo.get(nItemIndex).section.equals("0001")
					|| Variable.itemInfo.get(nItemIndex).part.trim().equals("0002")) {
				btnMoveQuestion
						.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
				btnMoveScript
						.setBackgroundResource(R.drawable.btn_ets_sos_script_none);
				btnMoveExplanation
						.setBackgroundResource(R.drawable.btn_ets_sos_expl);
			} else {
				btnMoveQuestion
						.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
				btnMoveScript
						.setBackgroundResource(R.drawable.btn_ets_sos_script);
				btnMoveExplanation
						.setBackgroundResource(R.drawable.btn_ets_sos_expl);
			}

			// Parts 3, 4, 6 and 7 show the question-number strip. A part outside 1 to 7 adds no
			// pages, so the offset step below is skipped.
			switch (nPart) {
			case 1:
				layoutQuesNo.setVisibility(View.GONE);
				setReviewLayout_part1(nItemIndex);
				break;
			case 2:
				layoutQuesNo.setVisibility(View.GONE);
				setReviewLayout_part2(nItemIndex);
				break;
			case 3:
			case 4:
				layoutQuesNo.setVisibility(View.VISIBLE);
				setReviewLayout_part3_4(nItemIndex);
				break;
			case 5:
				layoutQuesNo.setVisibility(View.GONE);
				setReviewLayout_part5(nItemIndex);
				break;
			case 6:
			case 7:
				layoutQuesNo.setVisibility(View.VISIBLE);
				setReviewLayout_part6_7(nItemIndex);
				break;
			}

			if (layoutReview != null) {
				if (layoutReview.getChildCount() > 0) {
					int offset = 0;

					// offset is the item's position inside its paragraph. For example, itemIndex
					// 12 with sPos 10 gives 2, and with 3 views per question the flipper shows
					// child 6, the first page of that question's block.
					offset = itemIndex - Variable.itemInfo.get(itemIndex).stParagraph.sPos;
					setQuestionMoveNumberColor(offset);

					layoutReview.setDisplayedChild(offset * getCountViewByPart(itemIndex));
				}
			}

			// ePos - nItemIndex < 1 means the item is at or past the paragraph's end; for example,
			// ePos 12 at index 12 gives 0, and both arrows are shown as disabled.
			if (Variable.itemInfo.get(itemIndex).stParagraph.ePos
					- nItemIndex < 1) {
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
			} else if (itemIndex == nItemIndex) {
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
			} else if (itemIndex == Variable.itemInfo.get(itemIndex).stParagraph.ePos) {
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
			} else {
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
			}
		} catch (Exception e) {
			// Errors are sent through the handler instead of being shown directly from this
			// method.
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * A move to a higher child slides the new page in from the right; a move to a lower child
	 * slides it in from the left. Callers run this before setDisplayedChild so that the change
	 * uses these animations.
	 */
	private void setAnimation(int cIdx, int toIdx) {
		if (cIdx < toIdx) {
			if (CURRENT_DISPLAY == 7) {
				layoutQuestion.setInAnimation(this, R.anim.push_right_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
			} else {
				layoutReview.setInAnimation(this, R.anim.push_right_in);
				layoutReview.setOutAnimation(this, R.anim.push_left_out);
			}
		} else {
			if (CURRENT_DISPLAY == 7) {
				layoutQuestion.setInAnimation(this, R.anim.push_left_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
			} else {
				layoutReview.setInAnimation(this, R.anim.push_left_in);
				layoutReview.setOutAnimation(this, R.anim.push_right_out);
			}
		}
	}
	

	/**
	 * This lays out three pages at children 0, 1 and 2, tagged 1, 2 and 3, and each tab handler
	 * jumps to its fixed child unless that child is already shown.
	 */
	private void setReviewLayout_part1(int itemIndex) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v, v1, v2;
			v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v.setTag(1);
			setLayoutReviewQues(v, itemIndex, false, false);
			// progressQuestion refers to the first page's progress bar, not the second question
			// page's.
			progressQuestion = (ProgressBar) v
					.findViewById(R.id.progressETSSosReiewSound);

			layoutReview.addView(v);

			v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v1.setTag(2);
			// Only the flags passed to setLayoutReviewQues tell this page apart from the first
			// one.
			setLayoutReviewQues(v1, itemIndex, false, true);

			layoutReview.addView(v1);

			v2 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
					null);
			v2.setTag(3);
			setLayoutReviewExpl(v2, itemIndex, false);

			layoutReview.addView(v2);

			((ScrollView) v
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v1
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v2
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);

			// Each tab handler rebinds on every rebuild, which replaces the handlers that an
			// earlier part's layout set.
			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 0) {
						setAnimation(cIdx, 0);
						setMoveType(0);
						layoutReview.setDisplayedChild(0);
					}
				}
			});

			btnMoveScript.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 1) {
						setAnimation(cIdx, 1);
						setMoveType(1);
						layoutReview.setDisplayedChild(1);
					}
				}
			});

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 2) {
						setAnimation(cIdx, 2);
						setMoveType(2);
						layoutReview.setDisplayedChild(2);
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * There are two pages, the question at child 0 and the explanation at child 1, so the
	 * explanation tab targets child 1 instead of 2.
	 */
	private void setReviewLayout_part2(int itemIndex) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v, v1;
			v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v.setTag(1);
			setLayoutReviewQues(v, itemIndex, false, true);
			progressQuestion = (ProgressBar) v
					.findViewById(R.id.progressETSSosReiewSound);

			layoutReview.addView(v);

			v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
					null);
			v1.setTag(3);
			setLayoutReviewExpl(v1, itemIndex, false);

			layoutReview.addView(v1);

			((ScrollView) v
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v1
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);

			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 0) {
						setAnimation(cIdx, 0);
						setMoveType(0);
						layoutReview.setDisplayedChild(0);
					}
				}
			});

			// Part 2 has no script page, so its tab is given no action.
			btnMoveScript.setOnClickListener(null);

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 1) {
						setAnimation(cIdx, 1);
						setMoveType(1);
						layoutReview.setDisplayedChild(1);
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * This adds three pages for every question from sPos to ePos, so each question's pages form
	 * one consecutive block in the flipper.
	 */
	private void setReviewLayout_part3_4(int itemIndex) {
		try {
			LayoutInflater layoutInflater;
			View v, v1, v2;

			int sPos = Variable.itemInfo.get(itemIndex).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(itemIndex).stParagraph.ePos;

			// The local sPos copy is advanced here; the paragraph's own sPos and ePos are only
			// read.
			for (; sPos <= ePos; sPos++) {
				layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
						null);
				v.setTag(1);
				setLayoutReviewQues(v, sPos, false, true);
				// This is reassigned on every pass, so it ends up pointing at the last question's
				// progress bar.
				progressQuestion = (ProgressBar) v
						.findViewById(R.id.progressETSSosReiewSound);

				layoutReview.addView(v);

				v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
						null);
				v1.setTag(2);
				setLayoutReviewQues(v1, sPos, true, false);

				layoutReview.addView(v1);

				v2 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
						null);
				v2.setTag(3);
				setLayoutReviewExpl(v2, sPos, true);

				layoutReview.addView(v2);

				((ScrollView) v.findViewById(R.id.scrollETSSosReviewQues))
						.setOnTouchListener(questionTouchListener);

				((ScrollView) v1.findViewById(R.id.scrollETSSosReviewQues))
						.setOnTouchListener(questionTouchListener);

				((ScrollView) v2.findViewById(R.id.scrollETSSosReviewQues))
						.setOnTouchListener(questionTouchListener);
			}

			// The number strip starts highlighted at 0; displayReview later recolours it with the
			// real offset.
			setQuestionMoveNumber(itemIndex, true);
			setQuestionMoveNumberColor(0);

			// each question owns a block of views; jump within the current block
			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();
					int cntPerOnePage = getCountViewByPart(nItemIndex);

					if (cIdx != 0) {
						// Integer division rounds down to the start of the current block. For
						// example, cIdx 7 with 3 per block gives 7 / 3 * 3 = 6.
						int calIdx = cIdx / cntPerOnePage * cntPerOnePage;
						if (cIdx != calIdx) {
							setAnimation(cIdx, calIdx);
							setMoveType(calIdx);
							layoutReview.setDisplayedChild(calIdx);
						}
					}
				}
			});

			btnMoveScript.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();
					int cntPerOnePage = getCountViewByPart(nItemIndex);

					if (cIdx != 1) {
						// For example, cIdx 6 gives 6 / 3 * 3 + 1 = 7, the script page of the same
						// question.
						int calIdx = cIdx / cntPerOnePage * cntPerOnePage + 1;
						if (cIdx != calIdx) {
							setAnimation(cIdx, calIdx);
							setMoveType(calIdx);
							layoutReview.setDisplayedChild(calIdx);
						}
					}
				}
			});

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();
					int cntPerOnePage = getCountViewByPart(nItemIndex);

					if (cIdx != 2) {
						// For example, cIdx 4 gives 3 + 2 = 5, the explanation page of the second
						// block.
						int calIdx = cIdx / cntPerOnePage * cntPerOnePage + 2;
						if (cIdx != calIdx) {
							setAnimation(cIdx, calIdx);
							setMoveType(calIdx);
							layoutReview.setDisplayedChild(calIdx);
						}
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * This has the same two-page layout as part 2, but progressQuestion is cleared, so it does not
	 * keep a progress bar from a previous item's pages.
	 */
	private void setReviewLayout_part5(int itemIndex) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v, v1;
			v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v.setTag(1);
			setLayoutReviewQues(v, itemIndex, false, true);
			progressQuestion = null;

			layoutReview.addView(v);

			v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
					null);
			v1.setTag(3);
			setLayoutReviewExpl(v1, itemIndex, false);

			layoutReview.addView(v1);

			((ScrollView) v
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v1
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);

			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 0) {
						setAnimation(cIdx, 0);
						setMoveType(0);
						layoutReview.setDisplayedChild(0);
					}
				}
			});

			// Part 5 has no script page either, so its tab listener is removed.
			btnMoveScript.setOnClickListener(null);

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 1) {
						setAnimation(cIdx, 1);
						setMoveType(1);
						layoutReview.setDisplayedChild(1);
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}
}
