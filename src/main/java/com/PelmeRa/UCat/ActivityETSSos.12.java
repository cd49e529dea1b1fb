/*
 * Runs a paged review screen with two ViewFlippers. layoutQuestion shows one question per child.
 * layoutReview shows a run of child views for each item, and each child is tagged as question,
 * script or explanation. Swipes, arrow buttons and direct jumps keep the flipper, the "Part p
 * (n/total)" title, the arrow images and the tab images in step. All of them read
 * Variable.itemInfo, and CURRENT_DISPLAY picks which flipper moves. Question audio runs through
 * mQuesPlayer with pause/play flags, while dialogs report network or server messages and close the
 * screen with a result code; the static IS_ALIVE flag switches off audio and info dialogs once
 * closing has begun.
 */
package com.PelmeRa.UCat;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.modGlobal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private ViewFlipper layoutQuestion;
	private Handler hDownloadSosData;
	private CheckBox checkConfuse;
	private ProgressDialog downloadDialog;
	
	private AlertdialogStyle style;

	private ImageView btnMovePrevArrow;
	private ImageView btnMoveNextArrow;
	private ImageView btnMoveQuestion;		// Question Button
	private ImageView btnMoveScript;		// Script Button
    private ImageView btnMoveExplanation;	// Explanation Button
	
	/**
	 * Children are grouped per item, getCountViewByPart(nItemIndex) views at a time, and each
	 * child's tag is 1, 2 or 3 as read by setMoveType.
	 */
	private ViewFlipper layoutReview;
	private TextView textTitle;
	private GestureDetector mGestureDetector;

	private int nItemIndex;                                 // 전체 문제 현재 셋팅값

    /**
     * Plays script audio; playQuesitonAudio stops it and drops the reference before question audio
     * starts.
     */
    private MediaPlayer mPlayer;
    private MediaPlayer mQuesPlayer;						// Question Play Object
    /**
     * When true, the next play call resumes mQuesPlayer where it stopped instead of loading the
     * item's audio again.
     */
    private boolean bReviewAudioPause = false;
    private boolean bReviewAudioPlay = false;

    /**
     * Selects the paging target: 7 moves layoutQuestion and 11 moves layoutReview. The study-end
     * dialogs set it to 8 on OK and back to 7 on Cancel.
     */
    private int CURRENT_DISPLAY;

	/**
	 * Static, so it is visible across instances; audio playback and info dialogs do nothing while
	 * it is false.
	 */
	public static boolean IS_ALIVE = false;
	
	private Handler hDrawAudioProgress;
	private Handler hShowAlertDialog;

    /**
     * Starts or resumes question audio for the item at nItemIndex. The script player is stopped
     * first so the two players never sound together.
     */
    private void playQuesitonAudio()
    {
        if(ActivityETSSos.IS_ALIVE)
        {
            if(mPlayer != null)																	// Script Stop
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                    // Dropping the reference makes later null checks skip this player until
                    // something assigns a new one.
                    mPlayer = null;
                }
            }
            if (bReviewAudioPause == false)             //최초 실행
            {
                // A fresh start first clears any earlier question audio, its pending progress
                // messages and the drawn bar.
                stopQuestionAudio();
                bReviewAudioPlay = true;
                bReviewAudioPause = false;

                int nCurrentPart = -1;
                // The part string is parsed as an integer, so a value such as "0003" yields 3.
                // Parts 1–2 go to playQuestionData and parts 3–4 to playParagraphData. Any other
                // part plays nothing, yet the flags are still set.
                nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);

                if( nCurrentPart == 1 || nCurrentPart == 2 )
                {
                    playQuestionData(nItemIndex, 11);
                }
                else if( nCurrentPart == 3 || nCurrentPart == 4 )
                {
                    playParagraphData(nItemIndex, 11);
                }
            }
            else
            {
                bReviewAudioPlay = true;
                bReviewAudioPause = false;
                // The resume branch assumes mQuesPlayer was paused earlier by pauseQuestionAudio,
                // which is the only place that sets the pause flag.
                mQuesPlayer.start();									//시작
            }
        }
    }

	/**
	 * Sets the same progress value on the sound bar of every review child, so whichever page is
	 * showing displays it. Children without that bar are skipped.
	 */
	private void drawProgress(int progress)
	{
		if(layoutReview != null)
		{
			for(int i=0; i<layoutReview.getChildCount(); i++)
            {
                View viewReview = layoutReview.getChildAt(i);
                ProgressBar pBar = (ProgressBar)viewReview.findViewById(R.id.progressETSSosReiewSound);
				if(pBar != null)
					pBar.setProgress(progress);
			}
		}
	}
	
	/**
	 * Requires mQuesPlayer to be non-null. The flags change only if audio was actually playing, so
	 * pausing an idle player does not arm a resume.
	 */
	private void pauseQuestionAudio()
	{
		if(mQuesPlayer.isPlaying())
		{
			mQuesPlayer.pause();
			bReviewAudioPause = true;
			bReviewAudioPlay = false;
		}
	}	

	/**
	 * Requires mQuesPlayer and hDrawAudioProgress to be non-null. Both flags are cleared, so the
	 * next play call starts the audio from the beginning.
	 */
	private void stopQuestionAudio()
	{
		if(mQuesPlayer.isPlaying())
		{
            mQuesPlayer.stop();
        }
		// Removing pending what=0 messages stops further progress redraws before the bar is reset
		// to 0.
		hDrawAudioProgress.removeMessages(0);
		drawProgress(0);
		bReviewAudioPause = false;
		bReviewAudioPlay = false;
	}
	
	/**
	 * Returns the device's IPv4 address as text, or "" when none is found or the network check
	 * fails. In the failure case it also queues an alert through hShowAlertDialog.
	 */
	private String getIPAddress()
	{
		String strLocalIP = "";
		int nNetState = -1;
		nNetState = modGlobal.checkWiFi((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
		
		// The checkWiFi result picks the lookup: 0 scans every network interface, 1 asks the Wi-Fi
		// manager, and any other value raises an alert and leaves the result empty.
		switch(nNetState)
		{
		case 0:		//Use 3G network.
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // The last non-loopback IPv4 address found is kept
                        if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                            strLocalIP = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Errors during the interface scan are only logged, so the caller gets whatever
                // address was found before the failure, possibly "".
                YBMLog.e(this, "ActivityETSSos getIPAddress", "test get ip error : "  + ex.toString());
            }

			break;
		case 1:		//Use Wi-Fi Network.
            WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            strLocalIP = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
			break;
		default:
			Message msgGetIP = new Message();
			msgGetIP.obj = "ネットワークにつながりにくい状態です。\nCode : 10";
			hShowAlertDialog.sendMessage(msgGetIP);
			break;
		}
		
		return strLocalIP;
	}
	

	
	/**
	 * While either flipper holds at least one child, all touches go to the gesture detector, which
	 * drives swipe paging. Otherwise normal handling applies.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(layoutQuestion != null && layoutQuestion.getChildCount() >= 1)
			return mGestureDetector.onTouchEvent(event);
		else if(layoutReview != null && layoutReview.getChildCount() >= 1)
			return mGestureDetector.onTouchEvent(event);
		else
			return super.onTouchEvent(event);
	}

	/**
	 * Advances the active flipper by one child and updates the title, arrow images, number colours
	 * and, in question mode, the checkbox.
	 */
	private void moveNextQuestionDisplay()
	{
		if(CURRENT_DISPLAY == 7)
		{
			if(layoutQuestion != null && layoutQuestion.getChildCount() > 1)
			{
				int nQuesIndex = layoutQuestion.getDisplayedChild();
				if(nQuesIndex < layoutQuestion.getChildCount() - 1)
				{
					nQuesIndex++;
					
					layoutQuestion.setInAnimation(this, R.anim.push_right_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_left_out);

					// The number colour is updated before showNext using the already-incremented
					// index, so it matches the child about to appear.
					setQuestionMoveNumberColor(nQuesIndex);

					layoutQuestion.showNext();
					
					View view = layoutQuestion.getCurrentView();
					// Each question child's tag holds its index in Variable.itemInfo. That index,
					// not the flipper position, drives the title and the checkbox.
					int nCurIndex = Integer.parseInt(view.getTag().toString());
                    int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
                    checkConfuse.setChecked(Variable.itemInfo.get(nCurIndex).check == "1" ? true : false);
					
					// The title counts from 1. For example, item index 4 of 20 items reads "Part 2
					// (5/20)" when that item is in part 2.
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
					
					if(nQuesIndex > 0)
						btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
					
					if(nQuesIndex >= layoutQuestion.getChildCount()-1)
						btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				}
			}
		}
		else if(CURRENT_DISPLAY == 11)
		{
			if(layoutReview != null && layoutReview.getChildCount() > 1)
			{
				int nQuesIndex = layoutReview.getDisplayedChild();
				
				if(nQuesIndex < layoutReview.getChildCount() - 1)
				{
					nQuesIndex++;
					
					layoutReview.setInAnimation(this, R.anim.push_right_in);
					layoutReview.setOutAnimation(this, R.anim.push_left_out);
					
					// Review children come in blocks of nPartCount per item. With nPartCount 3,
					// child 7 is page 7/3 = 2, so the title shows the item at stParagraph.sPos +
					// 2.
					int nPartCount =  getCountViewByPart(nItemIndex);
					int nPage = nQuesIndex / nPartCount;
					
					int nCurIndex = Variable.itemInfo.get(nItemIndex).stParagraph.sPos + nPage;
					int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
					
					// setMoveType reads the tag of the target child to light the matching
					// question/script/explanation tab.
					setMoveType(nQuesIndex);
					setQuestionMoveNumberColor(nPage);
					
					layoutReview.showNext();

                    if(nQuesIndex >= nPartCount)
						btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);

					if( nQuesIndex >= layoutReview.getChildCount()/nPartCount + nPartCount)
						btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				}
			}
		}
	}
	
	/**
	 * Jumps straight to the nIdx-th item in the current paragraph group, counted from
	 * stParagraph.sPos. The slide direction follows whether the target lies after or before the
	 * current child.
	 */
	private void moveQuestion(int nIdx)
	{
		int nCurIndex = Variable.itemInfo.get(nItemIndex).stParagraph.sPos + nIdx;
        int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
		textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
		
		if(CURRENT_DISPLAY == 11)
		{
			int nPartCount = getCountViewByPart(nItemIndex);
			
			// In review mode each item starts a block, so item 2 with 3 views per item lands on
			// child 6, its question view.
			int newPos = nIdx * nPartCount;
			int nCurPos = layoutReview.getDisplayedChild();
			
			if(nCurPos < newPos)
			{
				layoutReview.setInAnimation(this, R.anim.push_right_in);
				layoutReview.setOutAnimation(this, R.anim.push_left_out);
			}
			else
			{
				layoutReview.setInAnimation(this, R.anim.push_left_in);
				layoutReview.setOutAnimation(this, R.anim.push_right_out);
			}
			
			layoutReview.setDisplayedChild(newPos);
			// Tab images are refreshed from the tag of child 0.
			setMoveType(0);
		}
		else
		{
			int nCurPos = layoutQuestion.getDisplayedChild();
			
			if(nCurPos < nIdx)
			{
				layoutQuestion.setInAnimation(this, R.anim.push_right_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
			}
			else
			{
				layoutQuestion.setInAnimation(this, R.anim.push_left_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
			}
			
			// In question mode nIdx is used directly as the flipper position, one child per item.
			layoutQuestion.setDisplayedChild(nIdx);
		}
	}
		
	/**
	 * Mirror of moveNextQuestionDisplay. It steps back one child and, on reaching the first child
	 * or first block, switches the previous arrow to its disabled image.
	 */
	private void movePrevQuestionDisplay()
	{
		if(CURRENT_DISPLAY == 7)
		{
			if(layoutQuestion != null && layoutQuestion.getChildCount() > 1)
			{
				int nQuesIndex = layoutQuestion.getDisplayedChild();
				
				if(nQuesIndex > 0)
				{
					nQuesIndex--;
					
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
					
					setQuestionMoveNumberColor(nQuesIndex);
					
					layoutQuestion.showPrevious();
					
					View view = layoutQuestion.getCurrentView();
					int nCurIndex = Integer.parseInt(view.getTag().toString());
                    int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);

                    checkConfuse.setChecked(Variable.itemInfo.get(nCurIndex).check == "1" ? true : false);
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");

					if( nQuesIndex <= layoutQuestion.getChildCount()+1)
						btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);

					if(nQuesIndex <= 0)
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
				}
			}
		}
		else if(CURRENT_DISPLAY == 11)
		{
			if(layoutReview != null && layoutReview.getChildCount() > 1)
			{
				int nQuesIndex = layoutReview.getDisplayedChild();
				
				if(nQuesIndex > 0)
				{
					nQuesIndex--;
					
					layoutReview.setInAnimation(this, R.anim.push_left_in);
					layoutReview.setOutAnimation(this, R.anim.push_right_out);
					
					int nPartCount =  getCountViewByPart(nItemIndex);
					// Integer division maps the child back to its item block. For example, with
					// nPartCount 3, child 5 belongs to page 1.
					int nPage = nQuesIndex / nPartCount;
					
					int nCurIndex = Variable.itemInfo.get(nItemIndex).stParagraph.sPos + nPage;
                    int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
					
					setMoveType(nQuesIndex);
					setQuestionMoveNumberColor(nPage);
					
					layoutReview.showPrevious();

					if(nQuesIndex < layoutReview.getChildCount()-nPartCount)
						btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
					
					// Any child in the first block, index below nPartCount, counts as the start,
					// so the previous arrow is disabled there.
					if(nQuesIndex <= nPartCount - 1)
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
				}
			}
		}
	}
	
	/**
	 * Updates the three tab images from the tag of the given review child. This requires every
	 * review child to carry a numeric tag.
	 */
	private void setMoveType(int nChildIndex)
	{
		View view = layoutReview.getChildAt(nChildIndex);

        // Tag: 1 = question, 2 = script, 3 = explanation
        int nChildTag = Integer.parseInt( view.getTag().toString() );

        // Only section "0001" outside part "0002" has a script tab. Every other item shows the
        // script tab as unavailable.
        if( Variable.itemInfo.get(nItemIndex).section.equals("0001") && !Variable.itemInfo.get(nItemIndex).part.trim().equals("0002") )
        {
            if(nChildTag == 1)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl);
            }
            else if(nChildTag == 2)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script_click);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl);
            }
            else if(nChildTag == 3)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl_click);
            }
        }
        else
        {
            // This branch has no tag-2 case, so a child tagged 2 leaves the tab images as they
            // were.
            if(nChildTag == 1)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script_none);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl);
            }
            else if(nChildTag == 3)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script_none);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl_click);
            }
        }

	}

	/**
	 * Written by the worker thread in endReview and read by the calling thread. An empty string
	 * means there is nothing to report.
	 */
	String message;
	
	/**
	 * Reports the reviewed item number to the study service on a background thread. If the network
	 * is down it shows alert4, and on an unexpected error it queues alert21.
	 */
	private void endReview()
	{	
		message = "";
		
		try
		{
			if(modGlobal.isAvailableNetwork((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)))
			{
				Thread threadEndReview = new Thread(new Runnable() {
									
					@Override
					public void run() {
						String postURL = "";
						
						try
						{
							WebUtil IOUtill = new WebUtil();
							// The exam id comes from the test item chosen by Variable.nTestIndex
							// and nTestItemIndex, and the access key from the shared exam info.
							IOUtill.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);		// set apply_num
							IOUtill.setFactor("akey", Variable.examCommInfo.accessKey);						// Set Access Key
							// The server counts reviews from 1, so index 0 is sent as "1".
							IOUtill.setFactor_End("reviewno", String.valueOf(nItemIndex+1));
													
							postURL = "https://www.study-service.example/toeic/mobile/study/item_chg.asp";
							String strXML = IOUtill.getStream(postURL);
							// checkRecvXML returns "" for an accepted reply. Any other text is
							// shown in an info dialog that closes the screen.
							message = modXML.checkRecvXML(strXML);
							
							if(!message.equals(""))
							{
								showInfoDialog(message);
								return;
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							message = getString(R.string.alert4);
						}
						
					}
				});
				
				threadEndReview.start();
				
				try
				{
					threadEndReview.interrupt();
					
					if(!message.equals(""))
						showInfoDialog(message);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					showInfoDialog(getString(R.string.alert4));
				}
			}
			else
				showInfoDialog(getString(R.string.alert4));
		}
		catch(Exception ex)
		{
			Message msgNetwork = new Message();
			msgNetwork.obj = getString(R.string.alert21);
			hShowAlertDialog.sendMessage(msgNetwork);
		}
	}
	
	/**
	 * Shows an indeterminate spinner with the alert49 text. Because it is not cancelable and its
	 * key listener passes keys on, Back does not dismiss it.
	 */
	private void showProgressDialog()
	{
		downloadDialog = new ProgressDialog(this);
		
		downloadDialog.setMessage(getString(R.string.alert49));
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.setCancelable(false);
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{	
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		
		downloadDialog.show();
	}
	
	/**
	 * Shows a horizontal bar whose maximum is the item count, so progress is measured in items,
	 * starting at 0.
	 */
	private void showDownloadProgress(String msg)
	{
		downloadDialog = new ProgressDialog(this);
		
		downloadDialog.setMessage(msg);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(Variable.itemInfo.size());
		downloadDialog.setProgress(0);
		downloadDialog.setCancelable(false);
		
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back, like the Cancel button, clears IS_ALIVE before finishing, which turns
				// later audio and info-dialog calls into no-ops.
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					downloadDialog.dismiss();
					ActivityETSSos.IS_ALIVE = false;
					setResult(RESULT_OK);
					finish();
				}
				
				return false;
			}
			
		});
		
		downloadDialog.setButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityETSSos.IS_ALIVE = false;
				setResult(RESULT_OK);
				finish();
			}
			
		});
		
		downloadDialog.show();
	}
	
	/**
	 * Uses 3001 as the default result code for the closing info dialog.
	 */
	private void showInfoDialog(String msg)
	{
		int nResultCode = 3001;
		
		showInfoDialog(msg, nResultCode);
	}
	
	/**
	 * Does nothing once IS_ALIVE is false. OK sets the given result code, calls finishActivity,
	 * then finishes.
	 */
	private void showInfoDialog(String msg, final int result)
	{
		if(ActivityETSSos.IS_ALIVE)
		{
			style = new AlertdialogStyle(this, msg, true, false, false);
			style.setPositiveBtn("OK", new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					setResult(result);
					finishActivity();
					finish();
				}
			});
			style.setCancelable(false);			
			style.show();
		}
	}
	
	/**
	 * Asks whether to leave the study. Only OK closes the screen; Cancel just returns to question
	 * paging.
	 */
	private void showStudyEndDialog(String msg)
	{
		if(ActivityETSSos.IS_ALIVE)
		{
			style = new AlertdialogStyle(this, msg, true, true, false);
			style.setPositiveBtn("OK", new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					CURRENT_DISPLAY = 8;
					setResult(3001);
					finishActivity();
					finish();
				}
			});
			
			style.setNegativeBtn("Cancel", new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					CURRENT_DISPLAY = 7;
					style.dismiss();
				}
			});
			
			style.setCancelable(false);
			style.show();
		}
	}
	
	/**
	 * OK sends what=0 to hDownloadSosData to start the download and closes the dialog. Cancel
	 * leaves the screen with result 3001.
	 */
	private void showAlertDialog_download(String msg)
	{
		style = new AlertdialogStyle(this, msg, true, true, false);
		
		style.setPositiveBtn("OK", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				hDownloadSosData.sendEmptyMessage(0);
				style.dismiss();
			}
		});
		
		style.setNegativeBtn("Cancel", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ActivityETSSos.IS_ALIVE = false;
				finishActivity();
				setResult(3001);
				finish();
			}
		});
		
		style.setCancelable(false);
		style.show();
	}
	
	/**
	 * OK calls endStudy before finishing with result 3001. Cancel keeps the screen open in
	 * question-paging mode.
	 */
	private void showAlertDialog_finishStudy(String msg)
	{
		style = new AlertdialogStyle(this, msg, true, true, false);
		
		style.setPositiveBtn("OK", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				endStudy();
				finishActivity();
				setResult(3001);
				finish();
			}
		});
		
		style.setNegativeBtn("Cancel", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				CURRENT_DISPLAY = 7;
				style.dismiss();
			}
		});
		
		style.setCancelable(false);
		style.show();
	}
	
}
