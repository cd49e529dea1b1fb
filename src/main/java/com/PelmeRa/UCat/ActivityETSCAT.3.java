package com.PelmeRa.UCat;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.SocketCmd;
import com.calvaria.sisa.com.util.eSLSUtil;

public class ActivityETSCAT extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private int CURRENT_DISPLAY;

	private RelativeLayout layoutMain, layoutTestInfoBg;
	private LinearLayout layoutTitle;
	private ViewFlipper layoutQuestion;
	private ImageButton btnClose;
	private FrameLayout layoutQuesDisplay;
	private TextView textTitle;
	private LinearLayout layoutQuesNo;
	private ScrollView layoutParagraph;
	private ImageView imgTestInfoBg;
	private CheckBox checkConfuse;
	public Boolean[] arrSawDirection;

	private int nProgressIndex = 0;

	private MediaPlayer mPlayer;
	private ProgressDialog downloadDialog;
	private int nItemIndex = 0;
	private int currnttView;

	int LCInfo = 0;
	int RCInfo = 0;
	int LCTime = 0;
	int RCTime = 0;
	int TotalRCTime = 0;

	private Handler hShowInfoDialog;

	/**
	 * Switches between the screens of this activity. 1 is the main page, 2 is the test
	 * composition, 3 is how to take the test, 4 starts or resumes the test, 5 shows the next
	 * question group or part direction, 6 ends the test, and 7 handles time up. Other values only
	 * record pos and enable the close button.
	 */
	private void display(int pos) {
		try {
			CURRENT_DISPLAY = pos;
			btnClose.setEnabled(true);
			switch (CURRENT_DISPLAY) {
				// main page
				case 1:
					layoutMain.setVisibility(View.VISIBLE);
					((NestedScrollView)findViewById(R.id.ETSInfoLayout)).setVisibility(View.GONE);
					layoutTitle.setVisibility(View.GONE);
					imgTestInfoBg.setVisibility(View.GONE);
					layoutTestInfoBg.setVisibility(View.GONE);
					layoutQuesNo.setVisibility(View.GONE);
					layoutQuesDisplay.setVisibility(View.GONE);
					layoutQuestion.setVisibility(View.GONE);
					layoutParagraph.setVisibility(View.GONE);
					showMainPage();
					break;
				// test composition
				case 2:
					layoutMain.setVisibility(View.GONE);
					layoutTitle.setVisibility(View.VISIBLE);
					((NestedScrollView)findViewById(R.id.ETSInfoLayout)).setVisibility(View.GONE);
					layoutQuesDisplay.setVisibility(View.VISIBLE);
					layoutTestInfoBg.setVisibility(View.VISIBLE);
					imgTestInfoBg.setVisibility(View.GONE);
					layoutQuestion.setVisibility(View.GONE);
					layoutParagraph.setVisibility(View.GONE);
					checkConfuse.setVisibility(View.GONE);

					if (Variable.fontTypeface != null) {
						((TextView)findViewById(R.id.txtETSCbtTestInfoLCInfo)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoLCTime)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoRCInfo)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoRCTime)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Time)).setTypeface(Variable.fontTypeface);
					}

					// The totals are reset on each visit so that opening this page more than once
					// doesn't add the counts twice.
					LCInfo = 0;
					RCInfo = 0;
					LCTime = 0;
					RCTime = 0;
					TotalRCTime = 0;
					for (int i = 0; i < Variable.progressInfo_cat.size(); i++) {
						// part is parsed as an integer, so a value that isn't numeric throws and
						// sends the flow to the catch block at the end. Part numbers outside 1 to
						// 7 are ignored.
						switch (Integer.parseInt(Variable.progressInfo_cat.get(i).part)) {
							case 1:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 2:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 3:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 4:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 5:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問 - 約"
												+ Variable.progressInfo_cat.get(i).examTime / 60 + "分");
								RCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								// For parts 5 to 7, RCTime keeps only the last part's time, while
								// TotalRCTime adds them all up. TotalRCTime is shown as minutes
								// after dividing by 60. For example, 600+1200+3300 seconds comes
								// to 85 minutes.
								RCTime = Variable.progressInfo_cat.get(i).examTime;
								TotalRCTime += RCTime;
								break;
							case 6:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問 - 約"
												+ Variable.progressInfo_cat.get(i).examTime / 60 + "分");
								RCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								RCTime = Variable.progressInfo_cat.get(i).examTime;
								TotalRCTime += RCTime;
								break;
							case 7:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問 - 約"
												+ Variable.progressInfo_cat.get(i).examTime / 60 + "分");
								RCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								RCTime = Variable.progressInfo_cat.get(i).examTime;
								TotalRCTime += RCTime;
								break;
							default:
								break;
						}
					}

					// listening time shown in minutes by question count
					if (LCInfo >= 100) {
						LCTime = 45;
					} else if (LCInfo >= 50) {
						LCTime = 23;
					} else if (LCInfo >= 25) {
						LCTime = 12;
					}
					((TextView)findViewById(R.id.txtETSCbtTestInfoLCTime))
							.setText("L/C(" + LCInfo + "問, 約" + LCTime + "分)");
					((TextView)findViewById(R.id.txtETSCbtTestInfoRCTime))
							.setText("R/C(" + RCInfo + "問, 約" + TotalRCTime / 60 + "分)");

					textTitle.setText("テストの構成");
					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityETSCAT.this.display(1);
						}
					});
					break;
				// how to take the test
				case 3:
					layoutMain.setVisibility(View.GONE);
					layoutTitle.setVisibility(View.VISIBLE);
					layoutQuesDisplay.setVisibility(View.VISIBLE);
					layoutTestInfoBg.setVisibility(View.GONE);
					layoutQuestion.setVisibility(View.GONE);
					layoutParagraph.setVisibility(View.GONE);
					checkConfuse.setVisibility(View.GONE);
					((NestedScrollView)findViewById(R.id.ETSInfoLayout)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.ETSInfotv)).setText(R.string.cat_info);

					textTitle.setText("テストの受け方");
					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityETSCAT.this.display(1);
						}
					});
					break;
				// start or resume the test
				case 4:
					layoutTitle.setVisibility(View.VISIBLE);
					layoutQuesDisplay.setVisibility(View.VISIBLE);
					layoutMain.setVisibility(View.GONE);
					nProgressIndex = getStepPart();
					// A return of -1 from getStepPart shows the alert65 message, and the flow
					// still goes on to the checks below.
					if (nProgressIndex == -1) {
						showInfoDialog(getString(R.string.alert65));
					} else if (nProgressIndex >= 100) {
						// This runs on a background thread, so display(5) below can read
						// nProgressIndex and nItemIndex before this thread changes them.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try{
									String result = modXML.checkRecvXML(
											eSLSUtil.getStringData((short)0x0021, SocketCmd.commandXML0033(nProgressIndex -100, "2")));

									// When the reply is empty, this part's state is set to "0003"
									// locally.
									if(result.equals("")) {
										Variable.progressInfo_cat.get(nProgressIndex -100).state = "0003";
									}

									// Turns an index that has 100 added back into a 1-based
									// position. For example, 103 becomes 4 after sending the
									// request for part index 3.
									nProgressIndex -= 99;
									nItemIndex = 0;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}).start();
					} else {
						nItemIndex = 0;
					}
					// If the index runs past the last part while items remain, the test ends
					// instead of showing another question.
					if (nProgressIndex >= Variable.progressInfo_cat.size()) {
						if (Variable.catItemInfo.size() > 0) {
							Log.d("jaeun", "End Test check2");
							display(6);
							break;
						}
					}
					display(5);
					break;
				// next question group or part direction
				case 5:
					Log.d("jaeun", "nItemIndex : " + nItemIndex);
					Log.d("jaeun", "catItemInfo size : " + Variable.catItemInfo.size());
					if (Variable.catItemInfo.size() > 0) {
						// catpart is 1-based, so subtracting 1 gives the index into
						// arrSawDirection. A catpart outside the array's range throws, which is
						// caught below.
						nProgressIndex = Integer.parseInt(Variable.catItemInfo.get(0).catpart) - 1;

						// The part direction is shown only once for each part. After it is marked
						// as seen, the next display(5) shows the question itself.
						if (!arrSawDirection[nProgressIndex]) {
							layoutQuesDisplay.setBackgroundColor(Color.BLACK);
							layoutQuestion.setBackgroundColor(Color.BLACK);
							nItemIndex = 0;
							displayPartDirection(nProgressIndex + 1);
							arrSawDirection[nProgressIndex] = true;
							currnttView = 4;
							break;
						}
						layoutQuesDisplay.setBackgroundColor(Color.WHITE);
						layoutQuestion.setBackgroundColor(Color.WHITE);
						if (mPlayer != null && mPlayer.isPlaying()) {
							mPlayer.stop();
						}

						getViewItem();
						// nViewItemInfo has already been filled by getViewItem, and it is never
						// empty here because catItemInfo had at least one item.
						displayQuestion(Variable.nViewItemInfo.get(0).stParagraph.sPos);
						currnttView = 3;
						break;
					} else {
						Log.d("jaeun", "End Test check");
						display(6);
					}
					break;

				// end of test dialog
				case 6:
					showInfoDialog(getString(R.string.alert112));
					break;

				// time up
				case 7:
					showProgressDialog(getString(R.string.alert111));
					Handler handler = new Handler();
					// The progress dialog stays up for 2 seconds before the test ends.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(downloadDialog != null && downloadDialog.isShowing()) {
								downloadDialog.dismiss();
							}
							endTest();
						}
					}, 2000);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception in a page change is reported through the hShowInfoDialog handler
			// rather than shown directly.
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	/**
	 * Moves the next question group from catItemInfo into nViewItemInfo, which is cleared first.
	 * Items sharing a catpara value are taken together, stopping at the first item whose catpara
	 * differs. An item whose catpara is "000000" is taken alone, and only when it comes first. If
	 * catItemInfo is empty, nViewItemInfo ends up empty.
	 */
	private void getViewItem() {
		if (Variable.nViewItemInfo != null) {
			Variable.nViewItemInfo.clear();
		}
		String catPara = "";
		for (int i = 0; i < Variable.catItemInfo.size(); i++) {
			// A "000000" item is added and ends the loop before catPara is compared, so it never
			// joins a group that is already in progress.
			if(Variable.catItemInfo.get(i).catpara.equals("000000")) //문단없는 문제인 경우 한건씩
			{
				Variable.nViewItemInfo.add(Variable.catItemInfo.get(i));
				break;
			}
			// catPara starts empty, so the first item is never compared and always starts the
			// group.
			if (!catPara.equals("")) {
				if (!catPara.equals(Variable.catItemInfo.get(i).catpara)) {
					break;
				}
			}

			catPara = Variable.catItemInfo.get(i).catpara;
			Variable.nViewItemInfo.add(Variable.catItemInfo.get(i));
		}
		// Removal goes by object through List.remove, so each taken item leaves catItemInfo
		// exactly once.
		if (Variable.catItemInfo.size() > 0) {
			for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
				Variable.catItemInfo.remove(Variable.nViewItemInfo.get(i));
			}
		}
		Log.d("jaeun", "delete catItemInfo");
	}

}
