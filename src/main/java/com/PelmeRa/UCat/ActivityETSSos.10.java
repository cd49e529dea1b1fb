/*
 * Builds the review pages for a group of test items held in Variable.itemInfo, and shows them in a
 * ViewFlipper. For a passage group (parts 6 and 7), setReviewLayout_part6_7 walks every item that
 * shares the paragraph. For each item it inflates a question page, which setLayoutReviewQues
 * fills, and an explanation page. It then wires buttons that jump between the two pages of the
 * item on screen. setLayoutReviewQues sizes the question images from dm and shows audio controls
 * for section "0001". It also renders the paragraph images and texts, with blank markers turned
 * into question numbers, plus the choices, the user's pick and the correct answer. Any failure in
 * either method posts the alert14 string to hShowAlertDialog, so a broken item yields an alert
 * instead of a crash.
 */
package com.PelmeRa.UCat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	String message;
	/**
	 * Passed to getCountViewByPart in the move-button handlers to get the page count that groups
	 * flipper children per item.
	 */
	private int nItemIndex;
	/**
	 * Source of the screen width and height used to scale question images; if it is null when
	 * setLayoutReviewQues runs, the resulting exception is caught and the alert is shown.
	 */
	private DisplayMetrics dm;
	// review layout
	private ViewFlipper layoutReview;
	private ProgressBar progressQuestion;
	/**
	 * Reassigned by every setLayoutReviewQues call, so after a build loop this field and
	 * textParagraph3 point at the views of the last page built.
	 */
	private TextView textParagraph2;
	private TextView textParagraph3;
	private ImageView imgParagraph1;
	private ImageView imgParagraph2;
	private ImageView imgParagraph3;
	
	/**
	 * The question and explanation buttons move the flipper within the current item's pair of
	 * pages.
	 */
	private ImageView btnMoveQuestion;
	private ImageView btnMoveScript;
	private ImageView btnMoveExplanation;
	
	/**
	 * Shared by the question and explanation scroll views of every page added in
	 * setReviewLayout_part6_7.
	 */
	private View.OnTouchListener questionTouchListener;
	/**
	 * Receives a Message whose obj is the alert text whenever building a page throws.
	 */
	private Handler hShowAlertDialog;


	/**
	 * Adds two flipper pages for each item index from sPos to ePos of the paragraph that owns
	 * nStartPos, inclusive. For sPos 10 and ePos 12, six children are added: item 10 at positions
	 * 0 and 1, item 11 at 2 and 3, and item 12 at 4 and 5. The question page is always at the even
	 * position and the explanation page at the odd one.
	 */
	private void setReviewLayout_part6_7(int nStartPos) {
		try {
			
			int StartViewPos = Variable.itemInfo.get(nStartPos).stParagraph.sPos;
			int EndViewPos = Variable.itemInfo.get(nStartPos).stParagraph.ePos;
			
			for (int i = StartViewPos; i <= EndViewPos; i++) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// question layout
				View vQues = vi.inflate(R.layout.layout_test_sos_review_ques, null);
				// The tag is set before filling because setLayoutReviewQues reads v.getTag() for
				// parts 3 and 4; tag 1 marks a question page and tag 3 an explanation page.
				vQues.setTag(1);
				// Both flags are true, so the paragraph block and the question with its choices
				// are both rendered on this page.
				setLayoutReviewQues(vQues, i, true, true);
				progressQuestion = null;
				layoutReview.addView(vQues);
				
				// explanation layout
				View vExpl = vi.inflate(R.layout.layout_test_sos_review_expl, null);
				vExpl.setTag(3);
				setLayoutReviewExpl(vExpl, i, true);
				layoutReview.addView(vExpl);
				
				// Both pages are looked up by the same id, so the explanation layout must also
				// contain a ScrollView with id scrollETSSosReviewQues; a null lookup throws here
				// and lands in the catch.
				ScrollView scrollQues = (ScrollView)vQues.findViewById(R.id.scrollETSSosReviewQues);
				scrollQues.setOnTouchListener(questionTouchListener);
				ScrollView scrollExpl = (ScrollView)vExpl.findViewById(R.id.scrollETSSosReviewQues);
				scrollExpl.setOnTouchListener(questionTouchListener);
			}
			
			setQuestionMoveNumber(nStartPos, true);
			setQuestionMoveNumberColor(0);
			
			// item move layout buttons
			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index of the page on screen is also the base for computing the target
					// page.
					int nDisplayedPos = layoutReview.getDisplayedChild();
					int nCount = getCountViewByPart(nItemIndex);
					if (nDisplayedPos == 0)
						return;
					// Integer division rounds down to the first page of the current item's group;
					// with nCount 2, page 5 gives (5/2)*2 = 4. nCount must be non-zero, since this
					// handler runs outside the method's try.
					int nMovePos = (nDisplayedPos / nCount) * nCount;
					if (nDisplayedPos != nMovePos) {
						// Animation and move type are set from the old and new positions before
						// the flipper switches, so they apply to this change.
						setAnimation(nDisplayedPos, nMovePos);
						setMoveType(nMovePos);
						layoutReview.setDisplayedChild(nMovePos);
					}
				}
			});
			
			btnMoveScript.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

				}
			});
			
			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nDisplayedPos = layoutReview.getDisplayedChild();
					int nCount = getCountViewByPart(nItemIndex);
					// Position 1 is already the explanation page of the first item, so nothing
					// moves.
					if (nDisplayedPos == 1)
						return;
					// The +1 selects the second page of the group; with nCount 2, page 4 gives
					// (4/2)*2+1 = 5, while page 5 already equals its target and is left alone.
					int nMovePos = (nDisplayedPos / nCount) * nCount + 1;
					if (nDisplayedPos != nMovePos) {
						setAnimation(nDisplayedPos, nMovePos);
						setMoveType(nMovePos);
						layoutReview.setDisplayedChild(nMovePos);
					}
				}
			});
		} catch (Exception e) {
			// This local shadows the message field; obj carries the alert text that the handler
			// shows.
			Message message = new Message();
			message.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(message);
		}
	}


	/**
	 * Fills one inflated page v for the item at index nStartPos. isFlipper decides whether the
	 * shared paragraph block is shown. bSetQuestion decides whether the numbered question and its
	 * four choices are shown or hidden. Any exception, including a bad part number or a failed
	 * decode, is caught and reported through hShowAlertDialog.
	 */
	private void setLayoutReviewQues(View v, int nStartPos, boolean isFlipper, boolean bSetQuestion) {
		try {
			System.gc();
			
			// Paragraph images are scaled to this width, while question images use dm.widthPixels.
			int width = modGlobal.getDisplayWidth(this);
			
			ImageView imgQues = (ImageView)v.findViewById(R.id.imgETSSosReviewQuesImg);
			
			// The part is parsed as an int, so a non-numeric part throws and ends in the alert;
			// parts 6 and 7 never show a question image here.
			if(Integer.parseInt(Variable.itemInfo.get(nStartPos).part) != 6 && (Integer.parseInt(Variable.itemInfo.get(nStartPos).part) != 7))
			{
				if(Variable.itemInfo.get(nStartPos).stQuestion.image != null) {
					
					if(Integer.parseInt(Variable.itemInfo.get(nStartPos).part) == 1)
					{
						imgQues.setVisibility(ImageView.VISIBLE);
						// Part 1 images are stretched to the full screen width at a fixed 7:10
						// height, ignoring the source aspect; a 1080-pixel-wide screen gives 1080
						// by 756.
						imgQues.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(Variable.itemInfo.get(nStartPos).stQuestion.image, 0, Variable.itemInfo.get(nStartPos).stQuestion.image.length), dm.widthPixels, dm.widthPixels * 7 / 10, true));
					}
					else
					{
						imgQues.setVisibility(ImageView.VISIBLE);
						
						Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nStartPos).stQuestion.image, 0, Variable.itemInfo.get(nStartPos).stQuestion.image.length);
						
						// Screen height minus a thirteenth, split into 14 rows; for 1920 this is
						// (1920 - 147) / 14 = 126.
						int rowHeight = (dm.heightPixels - dm.heightPixels/13)/14;
						
						int nW = bImage.getWidth();
						int nH = bImage.getHeight();
						
						double rate = 0.0;
						Bitmap bQuesImage = null;
						// Only strictly wider images take the landscape branch; square ones use
						// the portrait scaling.
						if ( nH < nW ) {
							// For a 600 by 400 image on a 1080-wide screen, rate is 1.8, giving
							// 1030 by 670 after the 50-pixel trim on each side.
							rate = (double)dm.widthPixels/(double)bImage.getWidth();

							// landscape: fit to screen width, trimmed by 50 pixels
							bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate)-50, (int)(bImage.getHeight() * rate)-50, true);
							
						} else {
							// portrait: fit to screen height / 1.42, minus one row height
							rate = ((double)dm.heightPixels/1.42d)/(double)bImage.getHeight();
							
							// For an 800-tall, 400-wide image on a 1920-tall screen, rate is
							// 1352.1 / 800 ≈ 1.69, giving 676 wide by 1352 - 126 = 1226 tall.
							bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate), (int)(bImage.getHeight() * rate)-rowHeight, true);
							
						}
						
						imgQues.setImageBitmap(bQuesImage);
						
						
					}
				} else if(Variable.itemInfo.get(nStartPos).stParagraph.imgParagraph2 != null) {
					
					imgQues.setVisibility(ImageView.VISIBLE);
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nStartPos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(nStartPos).stParagraph.imgParagraph2.length);
					
					int rowHeight = (dm.heightPixels - dm.heightPixels/13)/14;
					
					int nW = bImage.getWidth();
					int nH = bImage.getHeight();
					
					double rate = 0.0;
					Bitmap bQuesImage = null;
					
					if ( nH < nW ) {
						rate = (double)dm.widthPixels/(double)bImage.getWidth();

						// landscape: fit to screen width, trimmed by 50 pixels
						bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate)-50, (int)(bImage.getHeight() * rate)-50, true);
						
					} else {
						// portrait: fit to screen height / 1.42, minus one row height
						rate = ((double)dm.heightPixels/1.42d)/(double)bImage.getHeight();
							
						bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate), (int)(bImage.getHeight() * rate)-rowHeight, true);
							
					}
					
					imgQues.setImageBitmap(bQuesImage);
					
					
				}
				else
				{
					imgQues.setVisibility(ImageView.GONE);
				}
			}				
			else
			{
				imgQues.setVisibility(ImageView.GONE);
			}
			
			
			LinearLayout layoutSoundController = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewSoundController);
			// Only section "0001" gets audio controls; the handlers pass no item index, so which
			// audio they act on depends on the activity's own state.
			if (Variable.itemInfo.get(nStartPos).section.equals("0001")) {
				layoutSoundController.setVisibility(ImageView.VISIBLE);				
				ImageButton btnSoundPlay = (ImageButton)v.findViewById(R.id.btnETSSosReviewSoundPlay);
				btnSoundPlay.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	playQuesitonAudio();
	                }
				});
				
				ImageButton btnSoundPause = (ImageButton)v.findViewById(R.id.btnETSSosReviewSoundPause);
				btnSoundPause.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	pauseQuestionAudio();
	                }
				});
				
				ImageButton btnSoundStop = (ImageButton)v.findViewById(R.id.btnETSSosReviewSoundStop);
				btnSoundStop.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	stopQuestionAudio();
	                }
				});
			} else {
				layoutSoundController.setVisibility(ImageView.GONE);
			}
			
			
			TextView textDirection = (TextView)v.findViewById(R.id.textETSSosReviewDirection);
			
			if(Variable.fontTypeface != null)
				textDirection.setTypeface(Variable.fontTypeface);
			
			LinearLayout layoutParagraph = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewPara);
			if (isFlipper) {
				// Paragraph data is always read from the item at the paragraph's start index, so
				// every item in a group shows the same direction, images and texts.
				int nParaStartPos = Variable.itemInfo.get(nStartPos).stParagraph.sPos;
				layoutParagraph.setVisibility(LinearLayout.VISIBLE);
				
				if(Variable.itemInfo.get(nParaStartPos).stParagraph.direction != null) {
					textDirection.setText(Variable.itemInfo.get(nParaStartPos).stParagraph.direction);
					textDirection.setVisibility(TextView.VISIBLE);
				} else {
					textDirection.setVisibility(TextView.GONE);
				}
				
				// An image is shown only when its bytes exist and its content type is "P". It is
				// scaled to the page width with its aspect kept: a 540 by 300 bitmap on a
				// 1080-wide page becomes 1080 by 600. The size comes from the layout params
				// because the bitmap is set as a background.
				if(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph1 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent1.equals("P")) {
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph1, 0, Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph1.length);
					
					float scale = (float)width/bImage.getWidth();
					int nWidth = width;
					int nHeight = (int)(bImage.getHeight() * scale);
					
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg1)).setLayoutParams(new LinearLayout.LayoutParams(nWidth, nHeight));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg1)).setBackgroundDrawable(new BitmapDrawable(bImage));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg1)).setVisibility(ImageView.VISIBLE);
				}
				else {
				
					v.findViewById(R.id.imgETSSosReviewParaImg1).setVisibility(ImageView.GONE);
				}
				
				TextView textPara1 = (TextView)v.findViewById(R.id.textETSSosReviewPara1);
				if(Variable.fontTypeface != null)
					textPara1.setTypeface(Variable.fontTypeface);
				// Text is shown only when its content type is "T"; these views start from a fresh
				// inflation, so hiding them needs no matching reset to visible.
				if (Variable.itemInfo.get(nParaStartPos).stParagraph.content1 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent1.equals("T")) {
					
					int nStart = Variable.itemInfo.get(nStartPos).stParagraph.sPos;
					int nEnd = Variable.itemInfo.get(nStartPos).stParagraph.ePos;					
					
					String strPara = Variable.itemInfo.get(nParaStartPos).stParagraph.content1;
					int nPart = Integer.parseInt(Variable.itemInfo.get(nParaStartPos).part);
					
					
					if(nPart == 6 || nPart == 7)
					{
						int j= 1;
						// Blank markers are numbered from 1 within the passage and rewritten as
						// one-based item numbers. For nStart 130 and nEnd 132, ##1## becomes
						// __131__, ##2## becomes __132__ and ##3## becomes __133__. The "&&"
						// replacement runs once per item, so a run like "&&&&" shrinks on each
						// pass.
						for (int i = nStart; i <= nEnd; i++, j++) {
							strPara = strPara.replace("##"+j+"##", "__"+(i+1)+"__");
							strPara = strPara.replace("&&", "&");
						}
					}
					
					textPara1.setText(strPara);
				} else {
					textPara1.setVisibility(TextView.GONE);
				}
				
				
				if(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph2 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent2.equals("P")) {
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph2.length);
					
					float scale = (float)width/bImage.getWidth();
					int nWidth = width;
					int nHeight = (int)(bImage.getHeight() * scale);
					
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg2)).setLayoutParams(new LinearLayout.LayoutParams(nWidth, nHeight));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg2)).setBackgroundDrawable(new BitmapDrawable(bImage));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg2)).setVisibility(ImageView.VISIBLE);
				}
				else {
					v.findViewById(R.id.imgETSSosReviewParaImg2).setVisibility(ImageView.GONE);
				}
				
				// parts 3 and 4 hide the second paragraph image on views tagged 2
				if((Integer.parseInt(Variable.itemInfo.get(nStartPos).part) == 3) || (Integer.parseInt(Variable.itemInfo.get(nStartPos).part) == 4))
				{
					if(v.getTag().equals(2))
					{
						v.findViewById(R.id.imgETSSosReviewParaImg2).setVisibility(ImageView.GONE);
					}
				}
				
				textParagraph2 = (TextView)v.findViewById(R.id.textETSSosReviewPara2);
				if(Variable.fontTypeface != null)
					textParagraph2.setTypeface(Variable.fontTypeface);
				if (Variable.itemInfo.get(nParaStartPos).stParagraph.content2 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent2.equals("T")) {
					
					
					
					int nStart = Variable.itemInfo.get(nParaStartPos).stParagraph.sPos;
					int nEnd = Variable.itemInfo.get(nParaStartPos).stParagraph.ePos;					
					
					String strPara = Variable.itemInfo.get(nParaStartPos).stParagraph.content2;
					int nPart = Integer.parseInt(Variable.itemInfo.get(nParaStartPos).part);
					
					// Unlike the first paragraph text, the second and third texts rewrite blank
					// markers only for part 6, and their range comes from the start item's own
					// paragraph.
					if(nPart == 6)
					{
						int j= 1;
						for (int i = nStart; i <= nEnd; i++, j++) {
							strPara = strPara.replace("##"+j+"##", "__"+(i+1)+"__");
							strPara = strPara.replace("&&", "&");
						}
					}
					
					textParagraph2.setText(strPara);
				} else {
					textParagraph2.setVisibility(TextView.GONE);
				}

				
				
				// The third image and text are shown only while Variable.userInfo.toiecstate is 0.
				if (Variable.userInfo.toiecstate == 0 && Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph3 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent3.equals("P")) {
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph3, 0, Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph3.length);
					
					float scale = (float)width/bImage.getWidth();
					int nWidth = width;
					int nHeight = (int)(bImage.getHeight() * scale);
					
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg3)).setLayoutParams(new LinearLayout.LayoutParams(nWidth, nHeight));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg3)).setBackgroundDrawable(new BitmapDrawable(bImage));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg3)).setVisibility(ImageView.VISIBLE);
				}
				else {
					v.findViewById(R.id.imgETSSosReviewParaImg3).setVisibility(ImageView.GONE);
				}
				
				
				textParagraph3 = (TextView)v.findViewById(R.id.textETSSosReviewPara3);
				if(Variable.fontTypeface != null)
					textParagraph3.setTypeface(Variable.fontTypeface);
				if (Variable.userInfo.toiecstate == 0 && Variable.itemInfo.get(nParaStartPos).stParagraph.content3 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent3.equals("T")) {
					
					int nStart = Variable.itemInfo.get(nParaStartPos).stParagraph.sPos;
					int nEnd = Variable.itemInfo.get(nParaStartPos).stParagraph.ePos;					
					
					String strPara = Variable.itemInfo.get(nParaStartPos).stParagraph.content3;
					
					int nPart = Integer.parseInt(Variable.itemInfo.get(nParaStartPos).part);
					
					if(nPart == 6)
					{
						int j= 1;
						for (int i = nStart; i <= nEnd; i++, j++) {
							strPara = strPara.replace("##"+j+"##", "__"+(i+1)+"__");
							strPara = strPara.replace("&&", "&");
						}
					}
					textParagraph3.setText(strPara);
				} else {
					textParagraph3.setVisibility(TextView.GONE);
				}
				
				
			}
			else {
				textDirection.setVisibility(TextView.GONE);
				layoutParagraph.setVisibility(LinearLayout.GONE);
			}
			
			TextView textQues = (TextView)v.findViewById(R.id.textETSSosReviewQues);
			
			if(Variable.fontTypeface != null)
				textQues.setTypeface(Variable.fontTypeface);
			LinearLayout layoutEx = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx);
			if (bSetQuestion) {
				
				// The question is prefixed with the item's seqNo. When the question is null, a
				// section "0001" item hides the text, and any other item shows only its number.
				if (Variable.itemInfo.get(nStartPos).stQuestion.question != null) {
					textQues.setText(Variable.itemInfo.get(nStartPos).seqNo  +  ". " + Variable.itemInfo.get(nStartPos).stQuestion.question);
					textQues.setVisibility(TextView.VISIBLE);
				} else {
					if(Variable.itemInfo.get(nStartPos).section.equals("0001")) {
						textQues.setVisibility(TextView.GONE);
					}
					else
					{
						textQues.setText(Variable.itemInfo.get(nStartPos).seqNo   + ". ");
					}
				}
				
				ImageView[] ex_check = new ImageView[4];
				LinearLayout[] ex_layout = new LinearLayout[4];
				TextView[] ex_text = new TextView[4];
				
				ex_check[0] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx1Check);
				ex_check[1] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx2Check);
				ex_check[2] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx3Check);
				ex_check[3] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx4Check);
				ex_layout[0] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx1);
				ex_layout[1] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx2);
				ex_layout[2] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx3);
				ex_layout[3] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx4);
				ex_text[0] = (TextView)v.findViewById(R.id.textETSSosReviewEx1);
				ex_text[1] = (TextView)v.findViewById(R.id.textETSSosReviewEx2);
				ex_text[2] = (TextView)v.findViewById(R.id.textETSSosReviewEx3);
				ex_text[3] = (TextView)v.findViewById(R.id.textETSSosReviewEx4);
				for (int i = 0; i < 4; i++) {
					if(Variable.fontTypeface != null)
						ex_text[i].setTypeface(Variable.fontTypeface);
					// Adding 65 turns index 0 to 3 into the letters A to D, which label the
					// choices.
					char ch = (char)(i+65);
					// A null or blank choice hides its whole row, so items with three choices show
					// only A to C.
					if (Variable.itemInfo.get(nStartPos).stQuestion.ex[i] != null && !Variable.itemInfo.get(nStartPos).stQuestion.ex[i].trim().equals("")) {
						ex_text[i].setText("(" + ch + ") " + Variable.itemInfo.get(nStartPos).stQuestion.ex[i]);
					} else {
						
						ex_layout[i].setVisibility(LinearLayout.GONE);
					}
				}
										
				// check user answer
				if (Variable.itemInfo.get(nStartPos).userAnswer != null && !(Variable.itemInfo.get(nStartPos).userAnswer.equals("N"))) {
					// The first letter of the answer minus 'A' gives the row index, so "C" becomes
					// 2. "N" marks an unanswered item and is skipped; a letter past D overruns the
					// array and ends in the alert.
					int nUserAnswer = (int)(Variable.itemInfo.get(nStartPos).userAnswer.charAt(0) - 65);
					
					ex_check[nUserAnswer].setVisibility(ImageView.VISIBLE);
				}					
								
				// mark the correct answer in red
				if (Variable.itemInfo.get(nStartPos).correct != null && !((Variable.itemInfo.get(nStartPos).correct.equals("")))) {
					// The correct choice is found the same way from its first letter and coloured
					// red, so the user's check mark and the red text can fall on different rows.
					ex_text[Variable.itemInfo.get(nStartPos).correct.charAt(0) - 65].setTextColor(Color.RED);
				}
			} else {
				// Without bSetQuestion, both the question text and the choice block are hidden.
				textQues.setVisibility(TextView.GONE);
				layoutEx.setVisibility(LinearLayout.GONE);
			}
			
			
		} catch (Exception e) {

			// The stack trace is printed and the same alert text as the group builder is sent, so
			// the user sees one kind of failure message.
			e.printStackTrace();
			Message message = new Message();
			message.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(message);
		}
	}

}
