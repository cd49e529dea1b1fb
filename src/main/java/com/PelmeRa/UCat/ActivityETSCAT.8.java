package com.PelmeRa.UCat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSCAT extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private int beforeCheckId;

	private ImageView imgParagraph1;// 지문1
	private ImageView imgParagraph2;// 지문2
	private ImageView imgParagraph3;// 지문3

	private ScrollView layoutParagraph;
	private RadioGroup exGroup;

	private ViewFlipper layoutQuestion;
	private ImageView btnMovePrevArrow;
	private ImageView btnMoveNextArrow;
	private ImageButton btnClose;
	private TextView textParagraph1;// 제시문1
	private TextView textParagraph2;// 제시문2
	private TextView textParagraph3;// 제시문3
	private RadioGroup exBgGroup;

	private CheckBox checkConfuse; // 헷갈려요

	int LCInfo;// 파트 1~4 문항 수 합계

	private Handler hShowInfoDialog;
	private View.OnTouchListener questionTouchListener;

	/**
	 * 알고리즘 파트별 모드 설정(part : 6~7)
	 */
	private void setQuestionLayout_part6(int start) {
		TextView dynamicQuestion;
		ImageView layoutImg;

		try {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewFlipper Layout = layoutQuestion;
			Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			int index = 1;
			String dynamicDirection;

			// Para1 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content1 != null && !Variable.nViewItemInfo.get(0).stParagraph.content1.equals("")) {
				dynamicDirection = Variable.nViewItemInfo.get(0).stParagraph.direction + "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content1;
				dynamicDirection += "\n\n================================\n";

				// ##n## 표시를 문항 번호로 바꾼다.
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					// Each ##n## marker becomes the catSeqno of item n-1, wrapped in double
					// underscores. For example, ##1## becomes __147__ when the first item's
					// catSeqno is 147. Markers numbered above the item count stay as they are.
					dynamicDirection = dynamicDirection.replace("##" + index + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
					// Collapses every doubled ampersand to one. Repeating this on each pass
					// changes nothing once the first pass is done.
					dynamicDirection = dynamicDirection.replace("&&", "&");
					index++;
				}

				textParagraph1.setText(dynamicDirection);
				textParagraph1.setVisibility(View.VISIBLE);
			} else {
				textParagraph1.setVisibility(View.GONE);
			}

			// Para2 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content2 != null && !Variable.nViewItemInfo.get(0).stParagraph.content2.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content2;
				dynamicDirection += "\n\n================================\n";

				// The numbering restarts at 1 so that paragraph 2 maps ##1## to the first item,
				// just as paragraph 1 does.
				index = 1;
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					dynamicDirection = dynamicDirection.replace("##" + index + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
					dynamicDirection = dynamicDirection.replace("&&", "&");
					index++;
				}
				textParagraph2.setText(dynamicDirection);
				textParagraph2.setVisibility(View.VISIBLE);
			} else {
				textParagraph2.setVisibility(View.GONE);
			}

			// Para3 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content3 != null && !Variable.nViewItemInfo.get(0).stParagraph.content3.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content3;
				dynamicDirection += "\n\n================================\n";

				index = 1;
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					dynamicDirection = dynamicDirection.replace("##" + index + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
					dynamicDirection = dynamicDirection.replace("&&", "&");
					index++;
				}
				textParagraph3.setText(dynamicDirection);
				textParagraph3.setVisibility(View.VISIBLE);
			} else {
				textParagraph3.setVisibility(View.GONE);
			}

			imgParagraph1.setVisibility(View.GONE);
			imgParagraph2.setVisibility(View.GONE);
			imgParagraph3.setVisibility(View.GONE);

			for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
				// Question layout.
				final View view = vi.inflate(R.layout.layout_test_cbt_question, null);
				// The page index stored here is read back below to find the item whose "confuse"
				// flag drives checkConfuse.
				view.setTag(i);

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) view.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);

				dynamicQuestion = (TextView) view.findViewById(R.id.textETSCbtQues);
				dynamicQuestion.setVisibility(View.GONE);//// 문제가 없는 경우

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				layoutImg = (ImageView) view.findViewById(R.id.imgETSCbtQuesImg);
				layoutImg.setVisibility(View.GONE);

				exGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtEx);

				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(this);

				// Example.
				for (int j = 0; j < Variable.nViewItemInfo.get(i).stQuestion.ex.length; j++){
					((RadioButton) exGroup.getChildAt(j)).setText(Variable.nViewItemInfo.get(i).stQuestion.ex[j]);
					
					if (Variable.fontTypeface != null) {
						((RadioButton) exGroup.getChildAt(j)).setTypeface(Variable.fontTypeface);
					}					
				}

				for (int j = 0; j < exGroup.getChildCount(); j++) {
					((RadioButton) exGroup.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(j)).setPadding(((RadioButton) exGroup.getChildAt(j)).getPaddingLeft() + 10, 0, 0, 0);
				}

				exBgGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtExBg);
				// The choice group carries the background group's id as its tag.
				exGroup.setTag(exBgGroup.getId());

				// 배경 항목 클릭 시 태그("보기번호/그룹ID")로 해당 보기를 선택한다.
				for (int j = 0; j < exBgGroup.getChildCount(); j++) {
					// The tag is "choice index/radio group id". For example, "2/<id>" selects the
					// third radio button of that group.
					exBgGroup.getChildAt(j).setTag(j+"/"+exGroup.getId());
					exBgGroup.getChildAt(j).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] obj = v.getTag().toString().split("/");
							int currIdx = layoutQuestion.getDisplayedChild();
							// Every page is inflated from the same layout, so the group id repeats
							// on each page. The lookup is therefore limited to the page now shown,
							// which finds that page's own group.
							RadioGroup exGroup = (RadioGroup)layoutQuestion.getChildAt(currIdx).findViewById(Integer.parseInt(obj[1]));
							
							exGroup.check(exGroup.getChildAt(Integer.parseInt(obj[0])).getId());							
							// Keeps the id of the choice just picked through the background row.
							beforeCheckId = exGroup.getChildAt(Integer.parseInt(obj[0])).getId();
						}
					});
				}
				Layout.addView(view);
			}

			// Reads the shown page's tag as an item index. The box is ticked only when that item's
			// check field equals "1". Null or any other value leaves it unticked.
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			// With no CAT items, the close button is disabled.
			if (Variable.catItemInfo.size() == 0) {
				btnClose.setEnabled(false);
			}			

			int currentPage = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(start, true);
			setQuestionMoveNumberColor(currentPage);

			layoutQuestion.setOnTouchListener(questionTouchListener);
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getResources().getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	/**
	 * 알고리즘 파트별 모드 설정(part : 6~7)
	 */
	private void setQuestionLayout_part7(int start) {
		TextView dynamicQuestion;
		ImageView layoutImg;
		 
		try {
			System.gc();
			
			int screenWidth = modGlobal.getDisplayWidth(this);

			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Bitmap bitmap;

			ViewFlipper Layout = layoutQuestion;
			Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			String dynamicDirection;

			// Para1 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content1 != null && !Variable.nViewItemInfo.get(0).stParagraph.content1.equals("")) {
				dynamicDirection = Variable.nViewItemInfo.get(0).stParagraph.direction + "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content1;
				dynamicDirection += "\n\n================================\n";

				textParagraph1.setText(dynamicDirection);
				textParagraph1.setVisibility(View.VISIBLE);
			} else {
				textParagraph1.setVisibility(View.GONE);
			}

			// Para2 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content2 != null && !Variable.nViewItemInfo.get(0).stParagraph.content2.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content2;
				dynamicDirection += "\n\n================================\n";

				textParagraph2.setText(dynamicDirection);
				textParagraph2.setVisibility(View.VISIBLE);
			} else {
				textParagraph2.setVisibility(View.GONE);
			}

			// Para3 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content3 != null && !Variable.nViewItemInfo.get(0).stParagraph.content3.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content3;
				dynamicDirection += "\n\n================================\n";

				textParagraph3.setText(dynamicDirection);
				textParagraph3.setVisibility(View.VISIBLE);
			} else {
				textParagraph3.setVisibility(View.GONE);
			}

			// Para1 image.
			if (Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1 != null && !Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1.equals("")) {
				// BitmapFactory returns null for bytes it cannot decode. getWidth would then
				// throw, and control passes to the alert handler.
				bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1, 0, Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1.length);

				// Scales the image to the full screen width and keeps its aspect ratio. For
				// example, a 540x800 bitmap on a 1080-wide screen gives a rate of 2.0 and a height
				// of 1600. The int cast drops any fraction.
				float rate = screenWidth / (float) bitmap.getWidth();
				int height = (int) (bitmap.getHeight() * rate);
				
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
				imgParagraph1.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imgParagraph1.setVisibility(View.VISIBLE);				
			} else {
				imgParagraph1.setVisibility(View.GONE);
			}

			// Para2 image.
			if (Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2 != null && !Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2.equals("")) {
				bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2, 0, Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2.length);

				float rate = screenWidth / (float) bitmap.getWidth();
				int height = (int) (bitmap.getHeight() * rate);

				imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
				imgParagraph2.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imgParagraph2.setVisibility(View.VISIBLE);
			} else {
				imgParagraph2.setVisibility(View.GONE);
			}

			// Para3 image.
			if (Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3 != null && !Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3.equals("")) {
				bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3, 0, Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3.length);

				float rate = screenWidth / (float) bitmap.getWidth();
				int height = (int) (bitmap.getHeight() * rate);

				imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
				imgParagraph3.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imgParagraph3.setVisibility(View.VISIBLE);
			} else {
				imgParagraph3.setVisibility(View.GONE);
			}

			// Create question layout.
			for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
				// Question layout.
				final View view = vi.inflate(R.layout.layout_test_cbt_question, null);
				view.setTag(i);

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) view.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);

				dynamicQuestion = (TextView) view.findViewById(R.id.textETSCbtQues);						
				
				if (Variable.fontTypeface != null) {
					dynamicQuestion.setTypeface(Variable.fontTypeface);
				}

				dynamicQuestion.setVisibility(View.VISIBLE);
				// Shown as "<catSeqno>. <question>". For example: "147. Which of the
				// following...".
				dynamicQuestion.setText(Variable.nViewItemInfo.get(i).catSeqno + ". " + Variable.nViewItemInfo.get(i).stQuestion.question);
				dynamicQuestion.setBackgroundColor(Color.TRANSPARENT);
				dynamicQuestion.setTextColor(Color.BLACK);

				LinearLayout.LayoutParams layout1_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

				dynamicQuestion.setLayoutParams(layout1_param);
				dynamicQuestion.setGravity(Gravity.CENTER);

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				layoutImg = (ImageView) view.findViewById(R.id.imgETSCbtQuesImg);
				layoutImg.setVisibility(View.GONE);

				exGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtEx);

				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(this);

				// Example.
				for (int j = 0; j < Variable.nViewItemInfo.get(i).stQuestion.ex.length; j++){
					((RadioButton) exGroup.getChildAt(j)).setText(Variable.nViewItemInfo.get(i).stQuestion.ex[j]);
					
					if (Variable.fontTypeface != null) {
						((RadioButton) exGroup.getChildAt(j)).setTypeface(Variable.fontTypeface);
					}
				}

				for (int j = 0; j < exGroup.getChildCount(); j++) {
					((RadioButton) exGroup.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(j)).setPadding(((RadioButton) exGroup.getChildAt(j)).getPaddingLeft() + 10, 0, 0, 0);
				}

				exBgGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtExBg);
				exGroup.setTag(exBgGroup.getId());

				// 배경 항목 클릭 시 태그("보기번호/그룹ID")로 해당 보기를 선택한다.
				for (int j = 0; j < exBgGroup.getChildCount(); j++) {
					exBgGroup.getChildAt(j).setTag(j+"/"+exGroup.getId());
					exBgGroup.getChildAt(j).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] obj = v.getTag().toString().split("/");
							int currIdx = layoutQuestion.getDisplayedChild();
							RadioGroup exGroup = (RadioGroup)layoutQuestion.getChildAt(currIdx).findViewById(Integer.parseInt(obj[1]));
							
							exGroup.check(exGroup.getChildAt(Integer.parseInt(obj[0])).getId());							
							beforeCheckId = exGroup.getChildAt(Integer.parseInt(obj[0])).getId();
						}
					});
				}
				Layout.addView(view);
			}

			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			// The close button is hidden but keeps its space when requestQuestionNeed() returns
			// false.
			if (!requestQuestionNeed()) {
				btnClose.setVisibility(View.INVISIBLE);
			}

			int currentPage = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(start, true);
			setQuestionMoveNumberColor(currentPage);

			layoutQuestion.setOnTouchListener(questionTouchListener);
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getResources().getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	/**
	 * 이전/다음 버튼 이미지 변경
	 * 
	 * @param currIdx 현재 문항 인덱스
	 */
	private void setArrowImage(int currIdx) {

		// At index 0 both arrows keep their current images, and LCInfo is not recomputed.
		if (currIdx == 0) {
			return;
		}

		// LCInfo is rebuilt on every call from progressInfo_cat. Only entries whose part parses to
		// 1-4 are counted. For example, counts of 6, 25, 39 and 30 give 100. Any part string that
		// is not a number throws NumberFormatException here.
		LCInfo = 0;

		for (int i = 0; i < Variable.progressInfo_cat.size(); i++) {
			switch (Integer.parseInt(Variable.progressInfo_cat.get(i).part)) {
			case 1:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			case 2:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			case 3:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			case 4:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			}
		}

		// When the index equals LCInfo, the item is the first one after parts 1-4, so the previous
		// arrow shows the "none" image. With the example above, that is index 100.
		if (currIdx == LCInfo) {
			btnMovePrevArrow.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);
		} else if (Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 5 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 6 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 7) {
			btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);
		} else if (currIdx == LCInfo) {
			btnMovePrevArrow.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);
		} else {
			btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);
		}

		// At the last item, the next arrow shows the "none" image. Otherwise it shows the
		// clickable selector.
		if (currIdx == Variable.nViewItemInfo.size() - 1) {
			btnMoveNextArrow.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);

		} else if (Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 5 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 6 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 7) {
			btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);

		} else if (currIdx == Variable.nViewItemInfo.size() - 1) {
			btnMoveNextArrow.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);

		} else {
			btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);
		}

	}

}
