/*
 * Shows one reading paragraph with its questions and drives the chained audio for study and
 * review. setQuestionLayout_part7 fills the paragraph's text and image slots and adds one question
 * page per item to a ViewFlipper. Playback goes from a number clip, to an optional per-part intro
 * clip, to paragraph or question audio that is written to a cache file and prepared on
 * mQuesPlayer; each step's completion listener starts the next one. Every step reads the shared
 * Variable.itemInfo list and nItemIndex, and stops early unless IS_ALIVE is true and
 * CURRENT_DISPLAY matches. A per-question countdown moves nItemIndex to the next item in the
 * paragraph, and endStudy sends progress to a server on a worker thread.
 */
package com.PelmeRa.UCat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Implements the radio-group checked-change listener because every question page's RadioGroup
 * registers this activity, so choosing an answer on any page comes back here.
 */
public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Static and shared across instances. Every playback method and timer callback returns at once
	 * while it is false, so clearing it ends any audio chain at its next step.
	 */
	public static boolean IS_ALIVE					= false;
	
	/**
	 * Scroll container for the paragraph. It is set to a white background and scrolled back to the
	 * top each time a layout is built.
	 */
	private ScrollView layoutParagraph		= null;
	/**
	 * Holds one inflated page per question, each tagged with its item index. getDisplayedChild()
	 * is used as the index of the current page.
	 */
	private ViewFlipper layoutQuestion		= null;
	
	private TextView textParagraph1			= null;
	private TextView textParagraph2			= null;
	private TextView textParagraph3			= null;
	
	/**
	 * Unlike the text views, these are not looked up in setQuestionLayout_part7, so they must
	 * already be bound before that method runs.
	 */
	private ImageView imgParagraph1			= null;
	private ImageView imgParagraph2			= null;
	private ImageView imgParagraph3			= null;
	
	/** プレイヤ */
	private MediaPlayer mPlayer = null;
	/** 問題用プレイヤ */
	private MediaPlayer mQuesPlayer = null;
	
	/** 音声開始までの残り時間 */
	private long leftTime					= -1;
	
	/**
	 * Each playback step compares this with 7, the displayNo passed along the chain. In
	 * playParagraphData and playQuestionData, a value of 7 picks the study listeners and any other
	 * value picks the review ones.
	 */
	private int CURRENT_DISPLAY;
	
	/** アイテムIndex(音声再生用) */
	private int nItemIndex					= 0;
	
	/** 問題毎のタイマ */
	private CountDownTimer testTimer_lc;
	
	/** 問題音声プリペア状態のリスナ(学習モード) */
	MediaPlayer.OnPreparedListener quesStudyPreparedListener;
	
	/** 問題音声プリペア状態のリスナ(見直しモード) */
	MediaPlayer.OnPreparedListener quesReviewPreparedListener;
	
	/** 音声開始待ちタイマ（スピーカ） */
	private CountDownTimer speakerTimer		= null;
	/** 音声開始待ちタイマ（写真） */
	private CountDownTimer imgspeakerTimer	= null;
	
	/**
	 * Receives a Message whose arg1 is the first item index of a part 3 or 4 paragraph.
	 */
	private Handler hPlayParagraphNoAudio;
	
	/**
	 * Receives a Message whose arg1 is an item index, either from playQuestion for parts 1 and 2
	 * or from the question timer when it moves to the next item.
	 */
	private Handler hPlayQuestionNoAudio;
	
	private View.OnTouchListener questionTouchListener;
	
	/**
	 * Receives a Message whose obj is the alert text to show; used by the catch blocks here.
	 */
	private Handler hShowAlertDialog;
	
	/***********************************************************************
	 * method name[setQuestionLayout_part7]:===> 問題エリアを設定する<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> 対象問題番号
	 * @return void:===> <BR>
	 */
	private void setQuestionLayout_part7(int itemNo)
	{
		try {
			// Requests a garbage collection before up to three paragraph bitmaps are decoded.
			System.gc();
			
			int displayWidth = modGlobal.getDisplayWidth(ActivityETSSos.this);
			
			layoutParagraph.setBackgroundColor(0xFFFFFFFF);
			layoutParagraph.scrollTo(0, 0);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// The paragraph covers items sPos through ePos inclusive, and all paragraph content is
			// read from item sPos whatever itemNo is. For example, itemNo 5 in a paragraph
			// spanning 3..6 shows item 3's content and builds pages for 3, 4, 5 and 6.
			int sPos = Variable.itemInfo.get(itemNo).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(itemNo).stParagraph.ePos;
			
			// Paragraph
			if(Variable.itemInfo.get(sPos).stParagraph.content1 != null
				&& !Variable.itemInfo.get(sPos).stParagraph.content1.equals("")
				&& Variable.itemInfo.get(sPos).stParagraph.TypeContent1.equals("T")) {
				
				// Slot 1 shows text only when content1 is non-empty and its type is "T". The
				// direction text comes first, each part followed by a separator line.
				String content = Variable.itemInfo.get(sPos).stParagraph.direction
								+ "\n\n===============================\n";
				
				content 	  += Variable.itemInfo.get(sPos).stParagraph.content1
								+ "\n\n================================\n";
				
				textParagraph1 = (TextView)findViewById(R.id.textETSSosStudyPara1);
				textParagraph1.setText(content);
				textParagraph1.setTextColor(Color.BLACK);
				textParagraph1.setBackgroundColor(Color.WHITE);
				textParagraph1.setVisibility(View.VISIBLE);
			}else{
				// In the else branches the field is used as it stands, so it must already refer to
				// a view from an earlier lookup.
				textParagraph1.setVisibility(View.GONE);
			}
			
			if(Variable.itemInfo.get(sPos).stParagraph.content2 != null
				&& !Variable.itemInfo.get(sPos).stParagraph.content2.equals("")
				&& Variable.itemInfo.get(sPos).stParagraph.TypeContent2.equals("T")){
				
				String content = "\n\n================================\n";
				content += Variable.itemInfo.get(sPos).stParagraph.content2
						+ "\n\n================================\n";
				
				textParagraph2 = (TextView)findViewById(R.id.textETSSosStudyPara2);
				textParagraph2.setText(content);
				textParagraph2.setTextColor(Color.BLACK);
				textParagraph2.setBackgroundColor(Color.WHITE);
				textParagraph2.setVisibility(View.VISIBLE);
			}else{
				textParagraph2.setVisibility(View.GONE);
			}
			
			// Slot 3 is only considered when toiecstate is 0. Otherwise textParagraph3 keeps
			// whatever visibility it had before.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(sPos).stParagraph.content3 != null
						&& !Variable.itemInfo.get(sPos).stParagraph.content3.equals("")
						&& Variable.itemInfo.get(sPos).stParagraph.TypeContent3.equals("T")){
					
					String content = "\n\n================================\n";
					content += Variable.itemInfo.get(sPos).stParagraph.content3
							+ "\n\n================================\n";
					
					textParagraph3 = (TextView)findViewById(R.id.textETSSosStudyPara3);
					textParagraph3.setText(content);
					textParagraph3.setTextColor(Color.BLACK);
					textParagraph3.setBackgroundColor(Color.WHITE);
					textParagraph3.setVisibility(View.VISIBLE);
				}else{
					textParagraph3.setVisibility(View.GONE);
				}
			}
			
			// Slot 1 shows an image only when its type is "P", so for a given slot the text and
			// image checks exclude each other.
			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1 != null
				&& !Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.equals("")
				&& Variable.itemInfo.get(sPos).stParagraph.TypeContent1.equals("P")){
				
				Bitmap cardImage=BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1, 0,Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.length);
				// The image is scaled to the full display width while keeping its aspect ratio.
				// For example, a 540x300 bitmap on a 1080-wide display gives rate 2.0 and height
				// 600. If the bytes cannot be decoded, decodeByteArray returns null, getWidth
				// throws, and the outer catch shows alert14.
				float rate = ((float)displayWidth) / cardImage.getWidth();
				int displayHeight = (int) (cardImage.getHeight() * rate);
				
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
				Drawable cardImageShow =new BitmapDrawable(cardImage);
				imgParagraph1.setBackgroundDrawable(cardImageShow);
				imgParagraph1.setVisibility(View.VISIBLE);
			}else{
				imgParagraph1.setVisibility(View.GONE);
			}
			
			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 != null
					&& !Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.equals("")
					&& Variable.itemInfo.get(sPos).stParagraph.TypeContent2.equals("P")){
					
					Bitmap cardImage=BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2, 0,Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.length);
					float rate = ((float)displayWidth) / cardImage.getWidth();
					int displayHeight = (int) (cardImage.getHeight() * rate);
					
					imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
					Drawable cardImageShow =new BitmapDrawable(cardImage);
					imgParagraph2.setBackgroundDrawable(cardImageShow);
					imgParagraph2.setVisibility(View.VISIBLE);
				}else{
					imgParagraph2.setVisibility(View.GONE);
				}
			
			// As with the text, image slot 3 is handled only when toiecstate is 0.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3 != null
						&& !Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.equals("")
						&& Variable.itemInfo.get(sPos).stParagraph.TypeContent3.equals("P")){
						
						Bitmap cardImage=BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3, 0,Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.length);
						float rate = ((float)displayWidth) / cardImage.getWidth();
						int displayHeight = (int) (cardImage.getHeight() * rate);
						
						imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
						Drawable cardImageShow =new BitmapDrawable(cardImage);
						imgParagraph3.setBackgroundDrawable(cardImageShow);
						imgParagraph3.setVisibility(View.VISIBLE);
					}else{
						imgParagraph3.setVisibility(View.GONE);
					}
			}
			
			
			// Builds one page per item in the paragraph, inclusive of ePos. addView appends the
			// pages after any children the flipper already has.
			for (int i = sPos; i <= ePos; i++) {
				View iv = inflater.inflate(R.layout.layout_test_study_question, null);
				iv.setTag(i);
				
				LinearLayout layoutScreen2 = (LinearLayout)iv.findViewById(R.id.layoutETSStudyQuesScreen2);
				// Each page shows screen 2 and hides screen 3 and the new screen.
				layoutScreen2.setVisibility(View.VISIBLE);
				
				RelativeLayout relLayoutScreen3 = (RelativeLayout)iv.findViewById(R.id.layoutETSStudyQuesScreen3);
				relLayoutScreen3.setVisibility(View.GONE);
				
				RelativeLayout relLayoutScreenNew = (RelativeLayout)iv.findViewById(R.id.layoutETSStudyQuesScreenNew);
				relLayoutScreenNew.setVisibility(View.GONE);
				
				// 問題文
				TextView textQuesStudyQues = (TextView)iv.findViewById(R.id.textETSStudyQues);
				if(Variable.fontTypeface != null){
					textQuesStudyQues.setTypeface(Variable.fontTypeface);
				}
				textQuesStudyQues.setVisibility(View.VISIBLE);
				// Items are zero-based, so the label adds one: item 0 is shown as "1. ".
				textQuesStudyQues.setText((i + 1) + ". " + Variable.itemInfo.get(i).stQuestion.question);
				textQuesStudyQues.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
				textQuesStudyQues.setPadding(0, 10, 0, 10);
				textQuesStudyQues.setGravity(Gravity.CENTER);
				
				// 問題写真
				ImageView imageQuesStudyImage = (ImageView)iv.findViewById(R.id.imgETSStudyQuesImg);
				imageQuesStudyImage.setVisibility(View.GONE);
				
				
				// 選択肢
				RadioGroup group = (RadioGroup)iv.findViewById(R.id.layoutETSStudyEx);
				group.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				group.setGravity(Gravity.LEFT);
				group.setPadding(10, 0, 10, 0);
				group.setOnCheckedChangeListener(this);
				
				// Fills the first ex.length buttons with the choice texts. The group must have at
				// least that many children, or the RadioButton cast fails and the outer catch
				// shows alert14.
				for (int j = 0; j < Variable.itemInfo.get(i).stQuestion.ex.length; j++) {
					((RadioButton)group.getChildAt(j)).setText(Variable.itemInfo.get(i).stQuestion.ex[j]);
					if(Variable.fontTypeface != null){
						((RadioButton)group.getChildAt(j)).setTypeface(Variable.fontTypeface);
					}
				}
				// Applies vertical centring and 10 extra left padding to every button, including
				// any that got no choice text.
				for(int j = 0; j < group.getChildCount(); j ++){
					((RadioButton)group.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL); 
					((RadioButton)group.getChildAt(j)).setPadding (((RadioButton)group.getChildAt(j)).getPaddingLeft() + 10, 0, 0, 0);
				}
				
				// A second group of clickable backgrounds sits alongside the choice group. The
				// choice group's tag stores this group's id.
				RadioGroup groupBg = (RadioGroup)iv.findViewById(R.id.layoutETSStudyExBg);
				
				group.setTag(groupBg.getId());
				for (int j = 0; j < groupBg.getChildCount(); j++) {
					// タグ: "選択肢番号/選択肢グループID"
					groupBg.getChildAt(j).setTag(j + "/" + group.getId());
					// Each background carries the tag "choiceIndex/choiceGroupId", so tapping
					// background 2 checks choice button 2.
					groupBg.getChildAt(j).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String[] strTag = v.getTag().toString().split("/");
							int pos = -1;							// 現在問題IDのPosition
							
							// Looks the group up on the currently displayed page rather than
							// through iv. Every page reuses the same view ids, so the page must be
							// picked first.
							pos = layoutQuestion.getDisplayedChild();
							RadioGroup group = (RadioGroup)layoutQuestion.getChildAt(pos).findViewById(Integer.parseInt(strTag[1]));
							// Checking the button triggers this activity's onCheckedChanged,
							// exactly as a direct tap on the button would.
							group.check(group.getChildAt(Integer.parseInt(strTag[0])).getId());
						}
					});
				}
				
				layoutQuestion.addView(iv);
			}
			
			// The same touch listener goes on both the paragraph and the question area, so touches
			// in either area reach it.
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutQuestion.setOnTouchListener(questionTouchListener);
			
			// The displayed-child index, not itemNo, is what the colour update receives; the
			// number update receives itemNo.
			int nIndex = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(itemNo, true);
			setQuestionMoveNumberColor(nIndex);
			
		} catch (Exception e) {
			e.printStackTrace();

			// Any failure while building the layout shows alert14 through the handler and leaves
			// the method.
			Message message = new Message();
			message.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(message);
			return;
		}
	}
	
	/***********************************************************************
	 * method name[playQuestion]:===> 問題再生<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> 問題番号。0～
	 * @return void:===> <BR>
	 */
	private void playQuestion(int itemNo) {
		// Starts only when the activity is alive and the display number is 7.
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != 7) {
			return;
		}
		// 段落の先頭問題から再生する
		itemNo = Variable.itemInfo.get(itemNo).stParagraph.sPos;
		// itemNo was just replaced by the paragraph's sPos, so playback always starts at the first
		// question. The part must be a numeric string, or parseInt throws out of this method.
		Message msg = new Message();
		switch (Integer.parseInt(Variable.itemInfo.get(itemNo).part)) {
		// Parts 1 and 2 hand the item straight to the question-number handler.
		case 1:
		case 2:
			msg.arg1 = itemNo;
			hPlayQuestionNoAudio.sendMessage(msg);
			break;
		// Parts 3 and 4 first start one of the wait timers, chosen by whether the item has an
		// image, and then send the item to the paragraph handler.
		case 3:
		case 4:
			msg.arg1 = itemNo;
			if(Variable.itemInfo.get(itemNo).stQuestion.image == null){
				// 写真問題ではない場合
				speakerTimer.start();
			}else{
				imgspeakerTimer.start();
			}
			
			
			hPlayParagraphNoAudio.sendMessage(msg);
			break;
		// Any other part number plays nothing.
		default:
			break;
		}
	}
	
	/**************************************************************************
	 * method name[playParagraphNo]:===> 番号音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> アイテム番号
	 * @return void:===> <BR>
	 **************************************************************************/
	private void playParagraphNo(int itemNo){
		
		if(!IS_ALIVE){
			return;
		}
		
		// Releases the previous clip so only one number clip exists at a time.
		if (mPlayer != null) {
			mPlayer.release();
		}
		
		// The completion callback reads this field rather than the parameter, so a later call that
		// changes nItemIndex also changes where the chain continues.
		nItemIndex = itemNo;
		
		// The number clip is indexed by item index; item 4 plays numberAudioId[4].
		mPlayer = MediaPlayer.create(ActivityETSSos.this, Variable.numberAudioId[itemNo]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				if(CURRENT_DISPLAY != 7){
					return;
				}
				
				// For part 3 the chain is number, then intro clip, then paragraph audio. Part 4
				// skips the intro and goes straight to paragraph audio.
				switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
				case 3:
					playQuestionFile(nItemIndex);
					break;
				case 4:
					playParagraphData(nItemIndex, 7);
					break;
				default:
					break;
				}
			}
		});
		mPlayer.start();
	}
	
	/***********************************************************************
	 * method name[playParagraphData]:===> 段落内容音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param nNoIndex:===> アイテム番号
	 * @param displayNo:===> 対象問題表示種類
	 * @return void:===> <BR>
	 */
	private void playParagraphData(int nNoIndex, int displayNo) {
		
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != displayNo) {
			return;
		}
		
		try {
			// Each call creates a new uniquely named file in the cache directory; the prefix
			// carries the item index.
			File temp = File.createTempFile("temp_p" + nNoIndex, ".mp3", getCacheDir());
			
			// deleteOnExit removes the file only when the VM exits, so these files build up while
			// the process runs.
			temp.deleteOnExit();
			
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(Variable.itemInfo.get(nNoIndex).stParagraph.audioParagraph);
			fos.close();
			
			// The stream is left open because setDataSource reads from its descriptor.
			FileInputStream mFile = new FileInputStream(temp);
			
			// The shared mQuesPlayer is reset before it gets a new source. It must be created
			// before this method runs.
			mQuesPlayer.reset();
			// With display 7 the paragraph completion listener is used; any other display number
			// uses the review listeners.
			if(CURRENT_DISPLAY == 7){
				mQuesPlayer.setOnPreparedListener(quesStudyPreparedListener);
				mQuesPlayer.setOnCompletionListener(paraCompleteListener);
			}else{
				mQuesPlayer.setOnPreparedListener(quesReviewPreparedListener);
				mQuesPlayer.setOnCompletionListener(reviewCompleteListener);
			}
			mQuesPlayer.setDataSource(mFile.getFD());
			// prepare() is synchronous. Nothing here calls start(); what follows preparation is up
			// to the prepared listener set above.
			mQuesPlayer.prepare();
			
		} catch (Exception e) {
			// File or player errors are logged under a playQuestionSound tag and the chain stops
			// here.
			e.printStackTrace();
			YBMLog.i(ActivityETSSos.this, "ActivityETSSos playQuestionSound()", "test Exception : " + e.getMessage());
		}
	}
	
	/**************************************************************************
	 * method name[playQuestionNo]:===> 番号音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> アイテム番号
	 * @return void:===> <BR>
	 **************************************************************************/
	private void playQuestionNo(int itemNo){
		
		// Same alive and display-7 gate as playQuestion.
		if(!IS_ALIVE
				|| CURRENT_DISPLAY != 7){
			return;
		}
		
		if(mPlayer != null){
			mPlayer.release();
		}
		
		// Part 1 starts no wait timer. Parts 2 to 4 start the speaker timer, or the image timer
		// when the item has an image.
		switch (Integer.parseInt(Variable.itemInfo.get(itemNo).part)) {
		case 1:
			break;
		case 2:
		case 3:
		case 4:
			if(Variable.itemInfo.get(itemNo).stQuestion.image == null){
				// 写真問題ではない場合
				speakerTimer.start();
			}else{
				imgspeakerTimer.start();
			}
			break;
		}
		
		nItemIndex = itemNo;
		
		mPlayer = MediaPlayer.create(ActivityETSSos.this, Variable.numberAudioId[itemNo]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				
				// Part 1 goes through the intro clip before the question audio; parts 2 to 4 go
				// straight to the question audio. The display check is left to playQuestionData.
				switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
				case 1:
					playQuestionFile(nItemIndex);
					break;
				case 2:
					playQuestionData(nItemIndex, 7);
					break;
				case 3:
				case 4:
					playQuestionData(nItemIndex, 7);
					break;
				default:
					break;
				}
			}
		});
		mPlayer.start();
	}
	
	/***********************************************************************
	 * method name[playQuestionFile]:===> 問題ファイル音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param nNoIndex:===> 問題番号INDEX
	 * @return void:===> <BR>
	 */
	private void playQuestionFile(int nNoIndex) {
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != 7) {
			return;
		}
		
		if (mPlayer != null) {
			mPlayer.release();
		}
		
		nItemIndex = nNoIndex;
		
		// The intro clip is chosen by part number minus one: part 1 uses questionAudioId[0] and
		// part 4 uses questionAudioId[3].
		mPlayer = MediaPlayer.create(ActivityETSSos.this, Variable.questionAudioId[(Integer.parseInt(Variable.itemInfo.get(nNoIndex).part) - 1)]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				
				// After the intro, parts 1 and 2 continue with question audio and parts 3 and 4
				// with paragraph audio.
				switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
				case 1:
				case 2:
					playQuestionData(nItemIndex, 7);
					break;
				case 3:
				case 4:
					playParagraphData(nItemIndex, 7);
					break;
				default:
					break;
				}
			}
		});
		mPlayer.start();
	}
	
	/***********************************************************************
	 * method name[playQuestionData]:===> 問題内容音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param nNoIndex:===> アイテム番号
	 * @param displayNo:===> 対象問題表示種類
	 * @return void:===> <BR>
	 */
	private void playQuestionData(int nNoIndex, int displayNo) {
		
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != displayNo) {
			return;
		}
		
		try {
			// Works like playParagraphData but writes the item's question audio, under a different
			// file prefix.
			File temp = File.createTempFile("temp_i" + nNoIndex, ".mp3", getCacheDir());
			
			temp.deleteOnExit();
			
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(Variable.itemInfo.get(nNoIndex).stQuestion.audio);
			fos.close();
			
			FileInputStream mFile = new FileInputStream(temp);
			
			mQuesPlayer.reset();
			// In study display the question completion listener is used instead of the paragraph
			// one.
			if(CURRENT_DISPLAY == 7){
				mQuesPlayer.setOnPreparedListener(quesStudyPreparedListener);
				mQuesPlayer.setOnCompletionListener(quesCompleteListener);
			}else{
				mQuesPlayer.setOnPreparedListener(quesReviewPreparedListener);
				mQuesPlayer.setOnCompletionListener(reviewCompleteListener);
			}
			mQuesPlayer.setDataSource(mFile.getFD());
			mQuesPlayer.prepare();
			
		} catch (Exception e) {
			e.printStackTrace();
			YBMLog.i(ActivityETSSos.this, "ActivityETSSos playQuestionSound()", "test Exception : " + e.getMessage());
		}
	}
	
	/** 問題音声再生完了リスナ(学習モード) */
	private MediaPlayer.OnCompletionListener quesCompleteListener;
	
	/** 問題音声再生完了リスナ(見直しモード) */
	private MediaPlayer.OnCompletionListener reviewCompleteListener;
	
	/** 段落音声再生完了リスナ(学習モード) */
	private MediaPlayer.OnCompletionListener paraCompleteListener;
	
	/***********************************************************************
	 * method name[startTimerLC]:===> 問題毎のタイマーを起動する<BR>
	 * 一　説[]:===> <BR>
	 * @param nTimes:===> 設定時間(ミリ秒)
	 * @return void:===> <BR>
	 */
	private void startTimerLC(long nTimes) {
		// Adds one second to the requested time. For nTimes 30000 the timer runs 31000 ms with 100
		// ms ticks, and leftTime = millsec - 1000 starts near 30000. During the extra second
		// leftTime can go below zero.
		final long nLeftTimes = nTimes + 1000;
		
		// Each call replaces the field reference; this method does not cancel a timer the field
		// held before.
		testTimer_lc = new CountDownTimer(nLeftTimes, 100) {
			@Override
			public void onTick(long millsec) {
				if (IS_ALIVE) {
					
					// 経過時間を保存
					leftTime = millsec - 1000;
				}
			}

			@Override
			public void onFinish() {
				// At the end, any running wait timers are cancelled and their onFinish is called
				// directly, so their end-of-wait work runs now.
				if (IS_ALIVE) {
					
					if(speakerTimer != null){
						speakerTimer.cancel();
						speakerTimer.onFinish();
					}
					
					if(imgspeakerTimer != null){
						imgspeakerTimer.cancel();
						imgspeakerTimer.onFinish();
					}
					
					// -1 matches the field's initial value, meaning no countdown is running.
					leftTime = -1;
					
					// 段落内の次の問題へ
					if(nItemIndex < Variable.itemInfo.get(nItemIndex).stParagraph.ePos){
						// Moves on only while below ePos. In a paragraph spanning 3..6, index 4
						// moves to 5 and is sent to the question-number handler; index 6 stops.
						nItemIndex++;
						Message msg = new Message();
						msg.arg1 = nItemIndex;
						hPlayQuestionNoAudio.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Returns true only when getUnAnsweredQuestionIndex gives -1, and false for any real index.
	 */
	private boolean checkEndStudy() {
		int endPos = getUnAnsweredQuestionIndex();
		
		if (endPos == -1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Written by the endStudy worker thread and read on the calling thread; cleared at the start
	 * of each endStudy.
	 */
	String message;
	/**************************************************************************
	 * method name[endStudy]:===> 学習進捗をサーバへ送信する<BR>
	 * 一　説[]:===> [終了学习]の場合<BR>
	 * @param:===> <BR>
	 * @return void:===> <BR>
	 **************************************************************************/
	private void endStudy(){
		message = "";
		try {
			ConnectivityManager conMag = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a network the call is skipped and alert4 is shown instead.
			if(modGlobal.isAvailableNetwork(conMag)){
				// The worker sends the exam id, the access key and the current nItemIndex as
				// reviewno, then passes the response to modXML.checkRecvXML and stores the result
				// in message.
				Thread mThread =  new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							WebUtil 		wUtil = new WebUtil();
							// The exam is picked through the current Variable.nTestIndex and
							// nTestItemIndex, so both must point to valid entries.
							wUtil.setFactor("applyexamid",Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
							wUtil.setFactor("akey", Variable.examCommInfo.accessKey);
							wUtil.setFactor_End("reviewno", String.valueOf(nItemIndex));

							String origin = wUtil.getStream("https://www.app.example/toeic/mobile/study/progress_chg.asp");

							message = modXML.checkRecvXML(origin);
							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				mThread.start();
				
				try{
					// message is read right after the thread starts, without waiting for it. The
					// dialog appears only if the worker has already stored a non-empty result by
					// then.
					mThread.interrupt();
					if(!message.equals("")){
						showInfoDialog(message);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showInfoDialog(getString(R.string.alert4));
			}
		} catch (Exception e) {
			
			// Any failure while setting up the request shows alert20 through the alert handler.
			Message msg = new Message();
			msg.obj = getString(R.string.alert20);
			hShowAlertDialog.sendMessage(msg);
		}
	}
	
}
