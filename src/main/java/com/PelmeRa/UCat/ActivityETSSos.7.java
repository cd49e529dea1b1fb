/*
 * Builds the question pages of a study screen inside the layoutQuestion ViewFlipper, reading
 * question data from the shared Variable.itemInfo list indexed by question number.
 * setQuestionLayout_part5 adds one page for a single question, with its numbered text centred
 * above the choices. setQuestionLayout_part6 fills the scrolling paragraph area with text or
 * images taken from the first item of a question range, then adds one choice-only page per item in
 * that range. Each page pairs a choice RadioGroup with a lettered background RadioGroup, and taps
 * on a background child are routed through string tags to the choice group on the page currently
 * shown. setAnswerOnLayout highlights one of four options from an answer letter, and build
 * failures are reported as a message to hShowAlertDialog.
 */
package com.PelmeRa.UCat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * The paragraph text views are looked up again in setQuestionLayout_part6 only when their
	 * content is shown; the hide branches use whatever reference the field already holds.
	 */
	private TextView textParagraph1;
	private TextView textParagraph2;
	private TextView textParagraph3;
	/**
	 * setQuestionLayout_part6 resizes and fills these image views without looking them up, so they
	 * must already refer to views before it runs.
	 */
	private ImageView imgParagraph1;
	private ImageView imgParagraph2;
	private ImageView imgParagraph3;
	/**
	 * Holds one inflated page per question in the order pages were added, and the click handlers
	 * use its displayed child index to find the page in view.
	 */
	private ViewFlipper layoutQuestion;
	private ScrollView layoutParagraph;
	/**
	 * Receives a Message whose obj is the alert string whenever building a page throws.
	 */
	private Handler hShowAlertDialog;
	String message;
	/**
	 * Attached to the question text, the flipper and the paragraph scroll view, so one listener
	 * handles touches on all of them.
	 */
	private View.OnTouchListener questionTouchListener;

	/**
	 * Adds exactly one page per call, so calling it for several questions stacks pages in call
	 * order.
	 */
	private void setQuestionLayout_part5(int n)
	{
		try
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView  = inflater.inflate(R.layout.layout_test_study_question, null);
			// The tag keeps the question index so a page can be matched back to its
			// Variable.itemInfo entry.
			convertView.setTag(n);
			// Unlike part 6, the flipper fills the parent in both directions because no paragraph
			// sits above it here.
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			//screen2
			LinearLayout screen2 = (LinearLayout) convertView.findViewById(R.id.layoutETSStudyQuesScreen2);
			// Of the three alternative screens in the shared layout, only screen2 is used for
			// these questions.
			screen2.setVisibility(View.VISIBLE);

			//screen3
			RelativeLayout screen3 = (RelativeLayout) convertView.findViewById(R.id.layoutETSStudyQuesScreen3);
			screen3.setVisibility(View.GONE);

			RelativeLayout screenNew = (RelativeLayout) convertView.findViewById(R.id.layoutETSStudyQuesScreenNew);
			screenNew.setVisibility(View.GONE);

			TextView textQuestion = (TextView) convertView.findViewById(R.id.textETSStudyQues);
			if(Variable.fontTypeface != null)
				textQuestion.setTypeface(Variable.fontTypeface);
			textQuestion.setVisibility(View.VISIBLE);
			// Numbering is one-based on screen, so n = 4 shows "5. " followed by the question
			// text.
			textQuestion.setText((n + 1) + ". " + Variable.itemInfo.get(n).stQuestion.question);
			textQuestion.setGravity(Gravity.CENTER);
			textQuestion.setOnTouchListener(questionTouchListener);

			ImageView imgQuestion = (ImageView) convertView.findViewById(R.id.imgETSStudyQuesImg);
			imgQuestion.setVisibility(View.GONE);

			RadioGroup radioEx = (RadioGroup) convertView.findViewById(R.id.layoutETSStudyEx);
			radioEx.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			radioEx.setGravity(Gravity.LEFT);
			radioEx.setPadding(10, 0, 10, 0);
			// The activity itself receives every checked-change event from the choice group.
			radioEx.setOnCheckedChangeListener(this);

			// radioButton에 보기 지정
			for(int i = 0 ; i < Variable.itemInfo.get(n).stQuestion.ex.length ; i ++) {
				((RadioButton)radioEx.getChildAt(i)).setText(Variable.itemInfo.get(n).stQuestion.ex[i]);
				// The typeface is applied only when one has been loaded; otherwise the layout's
				// default font stays.
				if(Variable.fontTypeface != null)
					((RadioButton)radioEx.getChildAt(i)).setTypeface(Variable.fontTypeface);
			}

			// radioButton 여백 설정
			for(int i = 0 ; i < radioEx.getChildCount() ; i ++) {
				((RadioButton)radioEx.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
				((RadioButton)radioEx.getChildAt(i)).setPadding(((RadioButton)radioEx.getChildAt(i)).getPaddingLeft() + 10, 0, 0, 0);
			}

			// ABCD RadioGroup
			RadioGroup radioExBg = (RadioGroup) convertView.findViewById(R.id.layoutETSStudyExBg);
			// The choice group records the id of its lettered background group, linking the two
			// groups on the same page.
			radioEx.setTag(radioExBg.getId());

			// Each background child gets the tag "index/choiceGroupId"; for example, the third
			// child next to a choice group with id 123 is tagged "2/123".
			for(int i = 0 ; i < radioExBg.getChildCount() ; i ++)
			{
				//분석을 위해 태그 추가
				radioExBg.getChildAt(i).setTag(i + "/" + radioEx.getId());

				radioExBg.getChildAt(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String[] tag = v.getTag().toString().split("/");

						// Every page inflates the same layout, so ids repeat across pages;
						// searching inside the displayed child selects the choice group on the
						// page the user is looking at.
						int pos = layoutQuestion.getDisplayedChild();
						RadioGroup r = (RadioGroup) layoutQuestion.getChildAt(pos).findViewById(Integer.parseInt(tag[1]));
						// Checking by the child's id fires onCheckedChanged on this activity, just
						// as a direct tap on the radio button would.
						r.check(r.getChildAt(Integer.parseInt(tag[0])).getId());
					}
				});
			}

			layoutQuestion.addView(convertView);
			layoutQuestion.setOnTouchListener(questionTouchListener);

		}catch(Exception e)
		{
			e.printStackTrace();

			// Any exception while building the page is turned into alert14 and shown through the
			// handler instead of being propagated.
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * Subtracting 65 turns the first letter of myAnswer into an index: "A" gives 0 and "C" gives
	 * 2, which highlights the third background and uses the clicked C drawable while the other
	 * three revert. Letters outside A–D match no case and change nothing. An empty string throws
	 * from charAt(0). Both groups must have at least four children.
	 */
	private void setAnswerOnLayout(RadioGroup radioEx, RadioGroup radioBgEx, String myAnswer)
	{
		switch (myAnswer.charAt(0) - 65) {
			case 0:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg_click);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2_click);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);
				break;
			case 1:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg_click);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2_click);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);
				break;
			case 2:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg_click);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2_click);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);
				break;
			case 3:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg_click);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2_click);
				break;
		}
	}

	/**
	 * n can be any question of a group, because the paragraph range comes from that item's sPos
	 * and ePos, and all paragraph content is read from the item at sPos.
	 */
	private void setQuestionLayout_part6(int n)
	{
		try
		{
			System.gc();
			int width = modGlobal.getDisplayWidth(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Scrolling back to the top makes each new paragraph start at its beginning; the
			// flipper wraps its height so the answer pages sit below the paragraph.
			layoutParagraph.setBackgroundColor(Color.WHITE);
			layoutParagraph.scrollTo(0, 0);
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			int start_pos = Variable.itemInfo.get(n).stParagraph.sPos;
			int end_pos = Variable.itemInfo.get(n).stParagraph.ePos;

			//들어갈 내용 삽입
			if(Variable.itemInfo.get(start_pos).stParagraph.content1 != null && !Variable.itemInfo.get(start_pos).stParagraph.content1.trim().equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent1.equals("T"))
			{
				Log.i("test", "test para1 data : " + Variable.itemInfo.get(start_pos).stParagraph.content1);
				// The direction heads the first paragraph, with separator lines around the
				// content. The loop then rewrites placeholders to absolute question numbers: with
				// start_pos 130 and end_pos 132, "##1##" becomes "__131__", "##2##" becomes
				// "__132__" and "##3##" becomes "__133__", and every "&&" becomes "&".
				String str = Variable.itemInfo.get(start_pos).stParagraph.direction + "\n\n===============================\n";
				str += Variable.itemInfo.get(start_pos).stParagraph.content1;
				str += "\n\n===============================\n";

				//part6 한문제 여러개 문단일때
				for(int i = start_pos, j = 1 ; i <= end_pos ; i++, j++)
					str = str.replace("##" + j + "##", "__" + (i+1) + "__").replace("&&", "&");

				textParagraph1 = (TextView) findViewById(R.id.textETSSosStudyPara1);
				textParagraph1.setText(str);
				textParagraph1.setTextColor(Color.BLACK);
				textParagraph1.setBackgroundColor(Color.WHITE);
				textParagraph1.setVisibility(View.VISIBLE);
			}else
				textParagraph1.setVisibility(View.GONE);

			// The second paragraph gets the same separators and placeholder rewriting but no
			// direction line.
			if(Variable.itemInfo.get(start_pos).stParagraph.content2 != null && !Variable.itemInfo.get(start_pos).stParagraph.content2.trim().equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent2.equals("T"))
			{
				String str = "";
				str += "\n\n===============================\n";
				str += Variable.itemInfo.get(start_pos).stParagraph.content2;
				str += "\n\n===============================\n";

				//part6 한문제 여러개 문단일때
				for(int i = start_pos, j = 1 ; i <= end_pos ; i++, j++){
					str = str.replace("##" + j + "##", "__" + (i+1) + "__").replace("&&", "&");
				}

				textParagraph2 = (TextView) findViewById(R.id.textETSSosStudyPara2);
				textParagraph2.setText(str);
				textParagraph2.setTextColor(Color.BLACK);
				textParagraph2.setBackgroundColor(Color.WHITE);
				textParagraph2.setVisibility(View.VISIBLE);
			}else
				textParagraph2.setVisibility(View.GONE);

			// The third slot is considered only when toiecstate is 0; otherwise its visibility is
			// left exactly as before.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(start_pos).stParagraph.content3 != null && !Variable.itemInfo.get(start_pos).stParagraph.content3.trim().equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent3.equals("T"))
				{
					String str = "";
					str += "\n\n===============================\n";
					str += Variable.itemInfo.get(start_pos).stParagraph.content3;
					str += "\n\n===============================\n";

					//part6 한문제 여러개 문단일때
					for(int i = start_pos, j = 1 ; i <= end_pos ; i++, j++){
						str = str.replace("##" + j + "##", "__" + (i+1) + "__").replace("&&", "&");
					}

					textParagraph3 = (TextView) findViewById(R.id.textETSSosStudyPara3);
					textParagraph3.setText(str);
					textParagraph3.setTextColor(Color.BLACK);
					textParagraph3.setBackgroundColor(Color.WHITE);
					textParagraph3.setVisibility(View.VISIBLE);
				}else
					textParagraph3.setVisibility(View.GONE);
			}

			// TypeContent1 chooses between text ("T") and image ("P") for slot 1, so at most one
			// of textParagraph1 and imgParagraph1 should show for the same content.
			if(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1 != null && !Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1.equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent1.equals("P"))
			{
				//가로길이가 화면과 비슷하게 , 세로길이는 비율대로
				Bitmap imgBitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1, 0, Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1.length);
				// The image is scaled to the display width and keeps its aspect ratio: with width
				// 720 and a 480×300 bitmap, ratio is 1.5 and new_h is 450. The cast truncates
				// fractional heights.
				float ratio = (float)width / imgBitmap.getWidth();
				int new_h = (int)(imgBitmap.getHeight() * ratio);
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(width, new_h));
				imgParagraph1.setBackgroundDrawable(new BitmapDrawable(imgBitmap));
				imgParagraph1.setVisibility(View.VISIBLE);
			}else
				imgParagraph1.setVisibility(View.GONE);

			if(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2 != null && !Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2.equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent2.equals("P"))
			{
				//가로길이가 화면과 비슷하게 , 세로길이는 비율대로
				Bitmap imgBitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2.length);
				float ratio = (float)width / imgBitmap.getWidth();
				int new_h = (int)(imgBitmap.getHeight() * ratio);
				imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(width, new_h));
				imgParagraph2.setBackgroundDrawable(new BitmapDrawable(imgBitmap));
				imgParagraph2.setVisibility(View.VISIBLE);
			}else
				imgParagraph2.setVisibility(View.GONE);

			// Like the third text slot, the third image is handled only when toiecstate is 0.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3 != null && !Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3.equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent3.equals("P"))
				{
					//가로길이가 화면과 비슷하게 , 세로길이는 비율대로
					Bitmap imgBitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3, 0, Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3.length);
					float ratio = (float)width / imgBitmap.getWidth();
					int new_h = (int)(imgBitmap.getHeight() * ratio);
					imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(width, new_h));
					imgParagraph3.setBackgroundDrawable(new BitmapDrawable(imgBitmap));
					imgParagraph3.setVisibility(View.VISIBLE);
				}else
					imgParagraph3.setVisibility(View.GONE);
			}

			//버튼설정
			for(int j = start_pos ; j <= end_pos ; j++)
			{
				// One choice page is added per item from start_pos through end_pos inclusive, each
				// tagged with its absolute question index.
				View convertV = inflater.inflate(R.layout.layout_test_study_question, null);
				convertV.setTag(j);

				//screen2
				LinearLayout screen2 = (LinearLayout) convertV.findViewById(R.id.layoutETSStudyQuesScreen2);
				screen2.setVisibility(View.VISIBLE);

				//screen3
				RelativeLayout screen3 = (RelativeLayout) convertV.findViewById(R.id.layoutETSStudyQuesScreen3);
				screen3.setVisibility(View.GONE);

				RelativeLayout screenNew = (RelativeLayout) convertV.findViewById(R.id.layoutETSStudyQuesScreenNew);
				screenNew.setVisibility(View.GONE);

				TextView textQuestion = (TextView) convertV.findViewById(R.id.textETSStudyQues);
				if(Variable.fontTypeface != null)
					textQuestion.setTypeface(Variable.fontTypeface);
				// The question text stays hidden on these pages because the numbered blanks
				// already appear in the paragraph above.
				textQuestion.setVisibility(View.GONE);

				ImageView imgQuestion = (ImageView) convertV.findViewById(R.id.imgETSStudyQuesImg);
				imgQuestion.setVisibility(View.GONE);

				RadioGroup radioEx = (RadioGroup) convertV.findViewById(R.id.layoutETSStudyEx);
				radioEx.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				radioEx.setGravity(Gravity.LEFT);
				radioEx.setPadding(10, 0, 10, 0);
				radioEx.setOnCheckedChangeListener(this);

				// radioButton에 보기 지정
				for(int i = 0 ; i < Variable.itemInfo.get(j).stQuestion.ex.length ; i ++) {
					((RadioButton)radioEx.getChildAt(i)).setText(Variable.itemInfo.get(j).stQuestion.ex[i]);
					// As in part 5, each choice gets its option text, and the typeface only when
					// one is loaded.
					if(Variable.fontTypeface != null)
						((RadioButton)radioEx.getChildAt(i)).setTypeface(Variable.fontTypeface);
				}

				// radioButton 여백 설정
				for(int i = 0 ; i < radioEx.getChildCount() ; i ++) {
					((RadioButton)radioEx.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton)radioEx.getChildAt(i)).setPadding(((RadioButton)radioEx.getChildAt(i)).getPaddingLeft() + 10, 0, 0, 0);
				}

				// ABCD RadioGroup
				RadioGroup radioExBg = (RadioGroup) convertV.findViewById(R.id.layoutETSStudyExBg);
				// The same tag scheme as in part 5 links each choice group to its lettered
				// background group.
				radioEx.setTag(radioExBg.getId());

				for(int i = 0 ; i < radioExBg.getChildCount() ; i ++)
				{
					//분석을 위해 태그 추가
					radioExBg.getChildAt(i).setTag(i + "/" + radioEx.getId());

					// Because every page repeats the same ids, the handler resolves the choice
					// group through the displayed child rather than the radioEx captured here.
					radioExBg.getChildAt(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final String[] tag = v.getTag().toString().split("/");

							int pos = layoutQuestion.getDisplayedChild();
							RadioGroup r = (RadioGroup) layoutQuestion.getChildAt(pos).findViewById(Integer.parseInt(tag[1]));
							r.check(r.getChildAt(Integer.parseInt(tag[0])).getId());
						}
					});
				}

				// Pages are appended in range order, so the flipper child order follows question
				// order from start_pos.
				layoutQuestion.addView(convertV);

			}
			// The paragraph scroll view shares the question touch listener, so touches on the
			// paragraph are handled like touches on the answer pages.
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutQuestion.setOnTouchListener(questionTouchListener);

			//문제 pos 설정
			int pos = layoutQuestion.getDisplayedChild();
			// The question index n and the flipper's displayed child index pos are passed
			// separately, since the two are not the same number.
			setQuestionMoveNumber(n, true);
			setQuestionMoveNumberColor(pos);

		}catch(Exception e)
		{
			// As in part 5, any failure is reported through alert14 on hShowAlertDialog.
			e.printStackTrace();

			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}
}
