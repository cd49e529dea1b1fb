/*
 * Drives a listening/reading practice screen that runs in one of two modes: study, which walks
 * through unanswered questions, or review, which shows any question picked from an answer sheet. A
 * single integer-keyed display method acts as a screen state machine. Screens often chain into one
 * another, for example 1 into an intro, 9 into 7, and 10 into 11. All question data, progress and
 * exam info are read from static fields on Variable, and nItemIndex is the shared cursor that
 * every screen and the answer sheet read or move. Audio runs through two MediaPlayers and several
 * Handlers, so every screen change first cancels pending messages and stops playback.
 */
package com.PelmeRa.UCat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.eSLSUtil;

@SuppressWarnings("deprecation")
public class ActivityETSSos extends BaseActivity  implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * True in study mode, false in review; set on screen 1 from progressInfo_sos.mode, and forced
	 * to false when no unanswered question remains.
	 */
	private boolean IS_STUDY;
	/**
	 * Set only when a cell of the answer sheet is tapped.
	 */
	private boolean sheetisClicked = false;
	/**
	 * Holds the last screen number passed to display; because screens chain, it ends up as the
	 * innermost one reached, and screen 8 overwrites it with 7.
	 */
	private int CURRENT_DISPLAY ;

	private ImageButton btnAnswer, btnReturn, btnBack;
	
	private Handler hPlayParagraphNoAudio, hPlayQuestion, hPlayQuestionNoAudio, hDrawAudioProgress;
	
	private LinearLayout layoutFirstPage;
	private RelativeLayout layoutFirstPageCenter;
	private FrameLayout imgInfo;
	private MediaPlayer mPlayer;	// 지문 음원 플레이어
	private MediaPlayer mQuesPlayer;	// 문제 음원 플레이어
	
	private ScrollView scrollAnswerSheet;
	private FrameLayout layoutTitle, layoutReviewDisplay,layoutStudyDisplay;
	private FrameLayout layoutQuesNo;
	private FrameLayout layoutMain;
	private ImageButton btnClose, btnStart, btnCloseTestMain;
	private CheckBox checkConfuse;
	private ImageView imgStudyTitle;
	private TextView textTitle, textStudyInfo; // Layout 상태에 따른 타이틀과 학습 정보를 보여주기 위한 TextView
	
	private int height;
	
	/**
	 * Chooses the study intro on screen 1: 6, 7 and 8 also set a title image, 10 does not, and any
	 * other value shows no intro.
	 */
	private int goodsCode;	//상품 구분
	/**
	 * Index into Variable.itemInfo of the question currently shown; it may be out of range after a
	 * study session, which screen 9 checks.
	 */
	private int  nItemIndex; // 시작될 문제의 index
	
	private LinearLayout layoutMoveType ;
	/*
	 * 화면 Display
	 */
	private void display(int nDisplayType)
	{
		// Records the requested screen before handling it; nested display calls below overwrite
		// this value again.
		CURRENT_DISPLAY = nDisplayType;
		
		switch (nDisplayType)
		{
			case 1:
			{
				// 1. 화면 초기화
				layoutTitle.setVisibility(View.GONE);
				layoutQuesNo.setVisibility(View.GONE);
				layoutReviewDisplay.setVisibility(View.GONE);
				layoutMoveType.setVisibility(View.GONE);
				scrollAnswerSheet.setVisibility(View.GONE);
				btnBack.setVisibility(View.GONE);
				
				// 2. 기본 세팅
				layoutMain.setVisibility(View.VISIBLE);
				layoutFirstPage.setVisibility(View.VISIBLE);
				layoutFirstPageCenter.setVisibility(View.VISIBLE);
				btnCloseTestMain.setVisibility(View.VISIBLE);
				
				btnStart.setClickable(true);
				
				// The close button's target depends on the mode: study opens the study-end dialog
				// (8), review opens the finish-review dialog (12).
				btnClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									if(IS_STUDY)
										display(8);
									else
										display(12);
								}
							});
				
				if(Variable.progressInfo_sos.mode == 1)
					IS_STUDY	= true;
				else
					IS_STUDY	= false;
								
				// 3. 시작 문제 위치
				if ( IS_STUDY )
				{
					// Study resumes at the first unanswered question; -1 means every question has
					// an answer.
					nItemIndex	= getUnAnsweredQuestionIndex();
					
					Log.i("test", "Test ApplyExamID : "+  Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					
					// 학습 종료
					if(nItemIndex == -1){
						// With nothing left to study, the session is ended and the screen falls
						// through to review mode from the first question, so the branch below
						// picks screen 6.
						endStudy();
						IS_STUDY = false;
						nItemIndex = 0;
					}
				}
				else
				{
					// seqNo is treated as 1-based, so seqNo 4 reads item 3, and review starts at
					// the first item of that item's paragraph (sPos); 0 or less falls back to item
					// 0's paragraph.
					if(Variable.progressInfo_sos.seqNo > 0)
						nItemIndex	= Variable.itemInfo.get(Variable.progressInfo_sos.seqNo-1).stParagraph.sPos;
					else
						nItemIndex	= Variable.itemInfo.get(Variable.progressInfo_sos.seqNo).stParagraph.sPos;
				}
				
				// 4. 상품에 맞는 학습정보 display
				if ( IS_STUDY )
				{
					switch (goodsCode)
					{
						
					case 6:
						imgStudyTitle.setBackgroundResource(R.drawable.study_title_part);
						display(3);
						break;
						
					case 7:
						imgStudyTitle.setBackgroundResource(R.drawable.study_title_type);						
						display(4);
						break;
						
					case 8:
						imgStudyTitle.setBackgroundResource(R.drawable.study_title_level_up);
						display(5);
						break;
						
					case 10:
						display(13);
						break;
						
					}
				}
				else
				{
					display(6);
				}
				break;
			}

			case 2:
			{
				// 1. 화면 초기화
				layoutTitle.setVisibility(View.GONE);
				layoutQuesNo.setVisibility(View.GONE);	
				layoutReviewDisplay.setVisibility(View.GONE);
				layoutMoveType.setVisibility(View.GONE);
				scrollAnswerSheet.setVisibility(View.GONE);				
				
				// 2. 기본 세팅
				layoutFirstPage.setVisibility(View.GONE);
				layoutFirstPageCenter.setVisibility(View.GONE);
				btnCloseTestMain.setVisibility(View.GONE);
				
				layoutMain.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				
				if ( IS_STUDY )
					imgInfo.setBackgroundResource(R.drawable.how_to_use_bg_study);
				else
					imgInfo.setBackgroundResource(R.drawable.how_to_use_bg_review);
				
				textTitle.setText("How to use this App");
				
				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {							
							display(1);	
						}
					});
				break;
			}

			case 3:
			case 5:
			case 4:
			case 13:
			{
				// Start always leads to screen 9, which validates nItemIndex before drawing the
				// question.
				btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
							display(9);
						}

					 
					});
				
				imgStudyTitle.setVisibility(View.VISIBLE);
				imgInfo.setBackgroundResource(R.drawable.study_main);
				
				String examName = Variable.examCommInfo.name;
				String testName = Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).testName;
					
				// The item count shown in the intro text is the total number of questions, not the
				// number still unanswered.
				int itemSize = Variable.itemInfo.size();
				
				textStudyInfo.setText(Html.fromHtml(examName+" \u69d8\u306e<br>\u4eca\u56de\u306e\u30ab\u30b9\u30bf\u30de\u30a4\u30ba\u5b66\u7fd2\u306f "+testName+"\u3067\u3059\u3002<br>"+itemSize+" \u554f\u51fa\u984c\u3055\u308c\u307e\u3059\u3002<br><font color='#ff0000'>Start</font> \u30dc\u30bf\u30f3\u3092\u9078\u629e\u3057\u3066\u6b21\u306b\u9032\u3093\u3067\u304f\u3060\u3055\u3044\u3002"));
				break;
			}

			case 6: // Review
			{
				btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
							display(10);
						}
					});
				
				imgStudyTitle.setVisibility(View.GONE);
				if( height == 1280) 
				{
					imgInfo.setBackgroundResource(R.drawable.sos_main);
					imgInfo.setBackgroundResource(R.drawable.sos_main);
				} 
				else 
				{
					imgInfo.setBackgroundResource(R.drawable.sos_main);
				}
				
				String startDate = Variable.examCommInfo.frDate;
				// Reformats an eight-character yyyyMMdd value into yyyy-MM-dd by inserting dashes
				// after the fourth and sixth characters, so "abcdEFgh" becomes "abcd-EF-gh"; null
				// or blank values are shown unchanged, and any other value needs at least six
				// characters.
				if ( startDate != null && startDate.trim().equals("") == false )
					startDate = startDate.substring(0, 4)+"-"+startDate.substring(4, 6)+"-"+startDate.substring(6);
				String endDate = Variable.examCommInfo.toDate;
				if ( Variable.examCommInfo.toDate != null && Variable.examCommInfo.toDate.trim().equals("") == false )
					endDate = endDate.substring(0, 4)+"-"+endDate.substring(4, 6)+"-"+endDate.substring(6);
				
				String examName = Variable.examCommInfo.name;
				textStudyInfo.setText(Html.fromHtml(examName+" \u69d8\u304c\u3053\u308c\u304b\u3089 Review \u3059\u308b\u5185\u5bb9\u306f\u3001<br>"+startDate+" \u304b\u3089 "+endDate+" \u307e\u3067\u306e<br>\u5b66\u7fd2\u5185\u5bb9\u3067\u3059\u3002<br>"+"<font color='#ff0000'>Start</font> \u30dc\u30bf\u30f3\u3092\u9078\u629e\u3057\u3066\u6b21\u306b\u9032\u3093\u3067\u304f\u3060\u3055\u3044\u3002"));
				
				// The answer sheet is built once on the review intro so it is ready when review
				// screen 10 opens it.
				setAnswerSheet();
				break;
			}
			case 7: // Study Layout
			{
				// 대기 중인 재생 메시지 제거
				hPlayQuestion.removeMessages(0);
				hPlayParagraphNoAudio.removeMessages(0);
				hPlayQuestionNoAudio.removeMessages(0);
				
				if(mPlayer != null && mPlayer.isPlaying()){
					mPlayer.stop();
				}
				if(mQuesPlayer != null && mQuesPlayer.isPlaying()){
					mQuesPlayer.stop();
				} 
				
				// 학습 화면 set
				displayStudy(nItemIndex);
				
				break;
			}
			
			case 8: // 학습 완료 Dialog
			{
				// Screen 8 is only a dialog over the study layout, so the recorded screen is set
				// back to 7.
				CURRENT_DISPLAY = 7;
				showStudyEndDialog(getString(R.string.alert72));
				break;
			}
			
			case 9: // Study Layout 표시
			{
				scrollAnswerSheet.setVisibility(View.GONE);
				layoutMain.setVisibility(View.GONE);
				layoutReviewDisplay.setVisibility(View.GONE);
				layoutMoveType.setVisibility(View.GONE);
				
				btnClose.setVisibility(View.VISIBLE);
				layoutTitle.setVisibility(View.VISIBLE);
				
				layoutStudyDisplay.setVisibility(View.VISIBLE);
				hPlayQuestion.removeMessages(0);
				hPlayParagraphNoAudio.removeMessages(0);
				hPlayQuestionNoAudio.removeMessages(0);
				hDrawAudioProgress.removeMessages(0);
				
				// The checkbox mirrors the stored check flag of the question ("1" means checked)
				// before the question is drawn; an out-of-range index means study ran past the
				// last question.
				if ( nItemIndex > -1 && nItemIndex < Variable.itemInfo.size() )
				{
					checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nItemIndex).check) ? true : false);
					display(7);
				}
				else
				{
					// 마지막 문제가 종료가 되었으면
					if ( checkEndStudy() )
					{
						// Ending the study happens only when checkEndStudy agrees; the end dialog
						// is shown either way.
						endStudy();
					}

					display(8);
				}
		
				break;
			}
			case 10: // Review Layout 표시
				{
					scrollAnswerSheet.setVisibility(View.GONE);
					layoutMain.setVisibility(View.GONE);
					layoutStudyDisplay.setVisibility(View.GONE);
					btnClose.setVisibility(View.VISIBLE);
					layoutTitle.setVisibility(View.VISIBLE);
					layoutReviewDisplay.setVisibility(View.VISIBLE);
					layoutMoveType.setVisibility(View.VISIBLE);
					
					// Unlike screen 7, this also clears pending progress-bar redraws before the
					// review question is drawn by screen 11.
					hPlayQuestion.removeMessages(0);
					hPlayParagraphNoAudio.removeMessages(0);
					hPlayQuestionNoAudio.removeMessages(0);
					hDrawAudioProgress.removeMessages(0);
					
					if(mPlayer != null && mPlayer.isPlaying()){
						mPlayer.stop();
					}
					if(mQuesPlayer != null && mQuesPlayer.isPlaying()){
						mQuesPlayer.stop();
					} 
					
					display(11);
					break;
				}
			case 11:
				{
					// Screen 11 is also entered directly from the answer sheet, so it stops
					// playback itself instead of relying on screen 10.
					if(mPlayer != null && mPlayer.isPlaying()){
						mPlayer.stop();
					}
					if(mQuesPlayer != null && mQuesPlayer.isPlaying()){
						mQuesPlayer.stop();
					} 
					displayReview(nItemIndex);
					
					break;
				}
			case 12:
			{
				showAlertDialog_finishReview(getString(R.string.alert73));
				break;
			}
		}
	}
	
	
	// 학습을 하지 않은 문제 중 가장 첫번째 문제의 Index 반환
	private int getUnAnsweredQuestionIndex()
	{
		// Scans in list order and returns the first question whose userAnswer is null, empty or
		// "N" (in any case), for example 2 when items 0 and 1 are answered; -1 for an empty list
		// or when all are answered.
		int unAnsweredIndex = -1;
		
		for(int i = 0; i<Variable.itemInfo.size(); i++)
		{
			if(Variable.itemInfo.get(i).userAnswer == null || Variable.itemInfo.get(i).userAnswer.equals("") || Variable.itemInfo.get(i).userAnswer.equalsIgnoreCase("N"))
			{
				unAnsweredIndex = i;
				return unAnsweredIndex;
			}
				
		}
		return unAnsweredIndex;
	}
	
	/*
	 * Answer Sheet Layout
	 */
	private void setAnswerSheet()
	{
		// The answer button scrolls the sheet back to the top before showing it, and the return
		// button starts hidden until the sheet is open.
		btnAnswer.setVisibility(View.VISIBLE);
		btnAnswer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							scrollAnswerSheet.scrollTo(0, 0);	// 스크롤 최상단으로 올려주기..
							showAnswerLayout(true);
						}
					});
		
		btnReturn.setVisibility(View.GONE);
		btnReturn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							showAnswerLayout(false);
						}
					});
		
		// Exactly seven part containers and grids are looked up, so QUESTION_MAX is indexed as
		// part 1 to 7 and must not hold more than seven entries.
		LinearLayout[] layoutParts = new LinearLayout[7];
		
		layoutParts[0] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart1);
		layoutParts[1] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart2);
		layoutParts[2] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart3);
		layoutParts[3] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart4);
		layoutParts[4] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart5);
		layoutParts[5] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart6);
		layoutParts[6] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart7);
		
		GridView[] answerGrid = new GridView[7];
		
		answerGrid[0] = (GridView) findViewById(R.id.gridETSSosAnswerPart1);
		answerGrid[1] = (GridView) findViewById(R.id.gridETSSosAnswerPart2);
		answerGrid[2] = (GridView) findViewById(R.id.gridETSSosAnswerPart3);
		answerGrid[3] = (GridView) findViewById(R.id.gridETSSosAnswerPart4);
		answerGrid[4] = (GridView) findViewById(R.id.gridETSSosAnswerPart5);
		answerGrid[5] = (GridView) findViewById(R.id.gridETSSosAnswerPart6);
		answerGrid[6] = (GridView) findViewById(R.id.gridETSSosAnswerPart7);
		
		
		
		int gridItemHeight = 100;
	
		for(int i = 0; i<Variable.QUESTION_MAX.length; i++)
		{
			// Parts with no questions are hidden; visible parts get a 10px left and top margin and
			// an adapter built with the 1-based part number.
			if(Variable.QUESTION_MAX[i] > 0)
			{
				if(Variable.IS_PHONE)
					gridItemHeight = 101;
				else
					gridItemHeight = 126;
				
				
				LinearLayout.MarginLayoutParams mlp = new LinearLayout.MarginLayoutParams(layoutParts[i].getLayoutParams());
				mlp.setMargins(10,10,0,0);
				
				//Set Visible
				layoutParts[i].setVisibility(View.VISIBLE);
				layoutParts[i].setLayoutParams(new LinearLayout.LayoutParams(mlp));
				
				//Set Adapter
				answerGrid[i].setAdapter(new AdapterAnswerSheet(this, i+1));
				YBMLog.i(this, "casper", "question_max:"+Variable.QUESTION_MAX[i]);
				//Resize Grid
				if (eSLSUtil.getDisplayWidth(this) <= 800 )
				{
					// Rows are the ceiling of questions divided by five columns: 23 questions give
					// 23/5+1 = 5 rows. Width at most 800: if height is 1280 the grid height is
					// 5*136+20 = 700, otherwise 5*101+40 = 545 on a phone. Wider: the row height
					// is the screen height divided by 9.142, so 1280 gives 140 and 5*140+100 =
					// 800. The -1 width is MATCH_PARENT.
					int row = Variable.QUESTION_MAX[i] % 5 == 0 ? Variable.QUESTION_MAX[i] / 5 : Variable.QUESTION_MAX[i] / 5 + 1;
				
					if(height == 1280)
					{
						answerGrid[i].setLayoutParams(new LinearLayout.LayoutParams(-1,  (row * 136) + 20));
					} 	else
						answerGrid[i].setLayoutParams(new LinearLayout.LayoutParams(-1,  (row * gridItemHeight) + 40));
				}
				else
				{
					int item_height = (int) ((double) eSLSUtil.getDisplayHeigth(this) / 9.142);
					int row = Variable.QUESTION_MAX[i] % 5 == 0 ? Variable.QUESTION_MAX[i] / 5 : Variable.QUESTION_MAX[i] / 5 + 1;
					answerGrid[i].setLayoutParams(new LinearLayout.LayoutParams(-1, (row * item_height) + 100));
				}
				
				answerGrid[i].setOnItemClickListener(this);
			}
			else
			{
				layoutParts[i].setVisibility(View.GONE);
			}
		}
		
	}
	

	
	//OnItemClickListener for Answer Sheet
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each cell's tag holds the target question index as text; a negative tag ignores the tap,
		// and a tag that is not a number makes parseInt throw.
		int moveIndex = Integer.parseInt(view.getTag().toString());
		if(moveIndex > -1)
		{
			sheetisClicked = true;
			nItemIndex = moveIndex;
			showAnswerLayout(false);
			display(11);
		}
		
	}
	
	// Answer Layout 열고 닫기
	private void showAnswerLayout(boolean isShow)
	{
		
		// Opening the sheet hides the review content and question-number bar; closing it restores
		// them and rebuilds the title from nItemIndex, which must be a valid index.
		if(isShow)
		{
			textTitle.setText("Answer Sheet");		
			
			btnAnswer.setVisibility(View.GONE);
			btnReturn.setVisibility(View.VISIBLE);
			layoutReviewDisplay.setVisibility(View.GONE);
			scrollAnswerSheet.setVisibility(View.VISIBLE);
			layoutQuesNo.setVisibility(View.GONE);
			layoutMoveType.setVisibility(View.GONE);
		}
		else
		{
			// The title counts from the first item of the current paragraph: if question 5 belongs
			// to a paragraph starting at 3, the title is "Part p (4/N)", with p taken from item
			// 3's part string.
			int item_index = Variable.itemInfo.get(nItemIndex).stParagraph.sPos;
			int part = Integer.parseInt(Variable.itemInfo.get(item_index).part);
			
			textTitle.setText("Part "+part+" ("+(item_index+1)+"/"+Variable.itemInfo.size()+")");
			
			btnAnswer.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.GONE);
			layoutReviewDisplay.setVisibility(View.VISIBLE);
			scrollAnswerSheet.setVisibility(View.GONE);
			layoutMoveType.setVisibility(View.VISIBLE);
			
			// The question-number bar appears only for parts 3, 4, 6 and 7, judged by the current
			// question's own part value.
			int currentPart = Integer.parseInt( Variable.itemInfo.get(nItemIndex).part );
			if(currentPart == 3 || currentPart == 4 || currentPart == 6 || currentPart == 7 )
			{
				layoutQuesNo.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutQuesNo.setVisibility(View.GONE);
			}
			
		}
	}
	

}
