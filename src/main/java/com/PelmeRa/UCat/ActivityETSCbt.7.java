/*
 * Builds the screen for a run of exam questions that share one reading passage.
 * setQuestionLayout_part6 and setQuestionLayout_part7 take any question index and look up the
 * first and last question of its group (sPos to ePos). They fill the passage area, then add one
 * inflated question page per question to the ViewFlipper. Which page is shown depends on
 * currentMove. Each then calls setQuestionMoveNumber to set up the numbered jump buttons and
 * checkUserAnswer to repaint saved answers. All question data is read from the shared list
 * Variable.itemInfo, and any failure is reported by posting a message to hShowInfoDialog.
 */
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

/**
 * Activity for one computer-based test screen; it is the listener for answer RadioGroups and for
 * clicks.
 */
public class ActivityETSCbt extends BaseActivity
implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	
	/**
	 * Header that shows the part number and the position of the current question out of the total,
	 * for example "Part 6 (147/200)".
	 */
	private TextView textTitle;
	/**
	 * Chooses the page shown after a group is built: 1 shows the last question in the group, 2
	 * shows the first, and any other value keeps the flipper's current page.
	 */
	private int currentMove;

	/**
	 * Scroll container for the passage texts and images; it is reset to the top each time a group
	 * is built.
	 */
	private ScrollView layoutParagraph;
	private TextView textParagraph1;
	private TextView textParagraph2;
	private TextView textParagraph3;
	private ImageView imgParagraph1;
	private ImageView imgParagraph2;
	private ImageView imgParagraph3;
	/**
	 * Holds one page per question in the current group, in order, so child x is question sPos + x.
	 */
	private ViewFlipper layoutQuestion;
	
	/**
	 * Overwritten for every page that is built, so after a build it refers to the last question's
	 * option group.
	 */
	private RadioGroup exGroup;
	private RadioGroup exBgGroup;
	/**
	 * Jump buttons for the questions of the group; setQuestionMoveNumber uses at most five of
	 * them.
	 */
	private TextView[] quesNumber;
	/**
	 * Mirrors the displayed question's check field: it is ticked only when that field equals "1".
	 */
	private CheckBox checkConfuse;
	
	/**
	 * View id of the option most recently chosen through a background click; a jump button resets
	 * it to 0.
	 */
	private int beforeCheckId;
	
	/**
	 * Shared by the flipper and the passage scroller, so touches on either are handled the same
	 * way.
	 */
	private View.OnTouchListener questionTouchListener;
	/**
	 * Receives a Message whose obj is the alert text when building a page throws.
	 */
	private Handler hShowInfoDialog;
	
	/**
	 * Builds a group with up to three passage texts and no passage images, where the questions
	 * have no stem text of their own. pos may be any question in the group. New pages are appended
	 * to layoutQuestion, and checkUserAnswer maps child x to sPos + x, so the flipper must hold no
	 * other pages when this runs.
	 */
	private void setQuestionLayout_part6(int pos){
		try {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			/*set layout params*/
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			/*range of questions sharing this paragraph*/
			int sPos = Variable.itemInfo.get(pos).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(pos).stParagraph.ePos;
			
			/*check paragraph and connect*/
			if(Variable.itemInfo.get(sPos).stParagraph.content1 != null && !Variable.itemInfo.get(sPos).stParagraph.content1.equals("")){
				// The first block is the only one prefixed with the group's direction text; every
				// block is framed by divider lines.
				String tmpParagraph1 = "";
				tmpParagraph1 = Variable.itemInfo.get(sPos).stParagraph.direction + "\n\n" + "================================\n";
				tmpParagraph1 += Variable.itemInfo.get(sPos).stParagraph.content1;
				tmpParagraph1 += "\n\n================================\n";
				// Turns placeholders numbered from 1 into the absolute 1-based question numbers.
				// For example, with sPos 146 and ePos 148, "##1##" becomes "__147__", "##2##"
				// becomes "__148__" and "##3##" becomes "__149__".
				int index2 = sPos;
				int li=1;
				while (index2 <= ePos) {
					int li2=index2+1;
					tmpParagraph1 = tmpParagraph1.replace("##"+li+"##", "__"+li2+"__");
					tmpParagraph1 = tmpParagraph1.replace("&&", "&");
					li = li + 1;
					index2 = index2 + 1;
				}
				
				textParagraph1.setText(tmpParagraph1);
				textParagraph1.setVisibility(View.VISIBLE);
			}else
				textParagraph1.setVisibility(View.GONE);
			
			// Same assembly as the first block but without the direction, so the blocks read as
			// one continuous passage.
			if(Variable.itemInfo.get(sPos).stParagraph.content2 != null && !Variable.itemInfo.get(sPos).stParagraph.content2.equals("")){
				String tmpParagraph2 = "";
				tmpParagraph2 = "\n\n" + "================================\n";
				tmpParagraph2 += Variable.itemInfo.get(sPos).stParagraph.content2;
				tmpParagraph2 += "\n\n================================\n";
				
				int index2 = sPos;
				int li=1;
				while (index2 <= ePos) {
					int li2=index2+1;
					tmpParagraph2 = tmpParagraph2.replace("##"+li+"##", "__"+li2+"__");
					tmpParagraph2 = tmpParagraph2.replace("&&", "&");
					li = li + 1;
					index2 = index2 + 1;
				}

				textParagraph2.setText(tmpParagraph2);
				textParagraph2.setVisibility(View.VISIBLE);
			}else
				textParagraph2.setVisibility(View.GONE);
			
			if(Variable.itemInfo.get(sPos).stParagraph.content3 != null && !Variable.itemInfo.get(sPos).stParagraph.content3.equals("")){
				String tmpParagraph3 = "";
				tmpParagraph3 = "\n\n" + "================================\n";

				tmpParagraph3 += Variable.itemInfo.get(sPos).stParagraph.content3;
				tmpParagraph3 += "\n\n================================\n";
				
				int index2 = sPos;
				int li=1;
				while (index2 <= ePos) {
					int li2=index2+1;
					tmpParagraph3 = tmpParagraph3.replace("##"+li+"##", "__"+li2+"__");
					tmpParagraph3 = tmpParagraph3.replace("&&", "&");
					li = li + 1;
					index2 = index2 + 1;
				}
				
				textParagraph3.setText(tmpParagraph3);
				textParagraph3.setVisibility(View.VISIBLE);
			}else{
				textParagraph3.setVisibility(View.GONE);
			}

			// This layout never shows passage images, so any left visible by an earlier part 7
			// group are hidden.
			imgParagraph1.setVisibility(View.GONE);
			imgParagraph2.setVisibility(View.GONE);
			imgParagraph3.setVisibility(View.GONE);
			
			// Iterates sPos itself as the question index; the original start value is no longer
			// needed after the passage is built.
			while (sPos <= ePos) {
				/*create question layout*/
				View questionLayout = (View) inflater.inflate(R.layout.layout_test_cbt_question, null);
				// The absolute question index is stored on the page, and later code reads it back
				// to find the shown question's data.
				questionLayout.setTag(sPos);			

				/*set visibility option*/
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);
				((TextView) questionLayout.findViewById(R.id.textETSCbtQues)).setVisibility(View.GONE);
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				((ImageView)questionLayout.findViewById(R.id.imgETSCbtQuesImg)).setVisibility(View.GONE);

				//set answer options
				exGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtEx);	
				// Options are left-aligned with 10 px side padding inside the FrameLayout.
				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(ActivityETSCbt.this);
				// Fills only as many buttons as there are option strings. ex.length must not
				// exceed the group's child count, or getChildAt returns null and the exception
				// path runs.
				for(int x = 0; x < Variable.itemInfo.get(sPos).stQuestion.ex.length; x++){
					((RadioButton) exGroup.getChildAt(x)).setText(Variable.itemInfo.get(sPos).stQuestion.ex[x]);
					if(Variable.fontTypeface != null)
						((RadioButton) exGroup.getChildAt(x)).setTypeface(Variable.fontTypeface);
				}
					
				// Every option button, filled or not, gets vertical centring and 10 px more on its
				// existing left padding; the other padding is set to zero.
				for (int x = 0; x < exGroup.getChildCount(); x++) {
					((RadioButton) exGroup.getChildAt(x)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(x)).setPadding(((RadioButton) exGroup.getChildAt(x)).getPaddingLeft() + 10, 0, 0, 0);
				}
												
				exBgGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtExBg);
				// Links the answer group to its background group by id.
				exGroup.setTag(exBgGroup.getId());
				
				// Each background row is tagged with its option index and the answer group's id,
				// so a click can find the matching radio button.
				for(int x = 0; x < exBgGroup.getChildCount(); x++){
					// tag: "<option index>/<answer group id>"
					exBgGroup.getChildAt(x).setTag(x+"/"+exGroup.getId());										
					exBgGroup.getChildAt(x).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Every inflated page has the same view ids, so the lookup is limited
							// to the page on screen to reach that question's group. For example,
							// the tag "2/<id>" checks the third radio button on the current page.
							String[] param = v.getTag().toString().split("/");
							int index = layoutQuestion.getDisplayedChild();
							RadioGroup wexArea = (RadioGroup) layoutQuestion.getChildAt(index).findViewById(Integer.parseInt(param[1]));
							wexArea.check(wexArea.getChildAt(Integer.parseInt(param[0])).getId());
							// The id of the option just chosen is remembered for the other
							// handlers.
							beforeCheckId = wexArea.getChildAt(Integer.parseInt(param[0])).getId();
						}								
					});
				}

				// The flipper owns the page from here on; the loop adds pages in question order.
				layoutQuestion.addView(questionLayout);
				sPos++;
			}
			

			// After a backward move, the last question of the previous group is shown; after a
			// forward move, the first one is.
			if(currentMove == 1)
				layoutQuestion.setDisplayedChild(layoutQuestion.getChildCount() - 1);
			else if(currentMove == 2)
				layoutQuestion.setDisplayedChild(0);

			// The tag of the shown page gives the absolute index used to read its check flag.
			checkConfuse.setChecked("1".equals(Variable.itemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			int index = layoutQuestion.getDisplayedChild();
			// The jump buttons are built from pos, but the highlight uses the index of the page on
			// screen.
			setQuestionMoveNumber(pos, true);
			setQuestionMoveNumberColor(index);
			layoutQuestion.setOnTouchListener(questionTouchListener);
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

			// Runs after all pages exist, because it walks every child of the flipper.
			checkUserAnswer(pos);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception above, such as a missing option button, ends the build and shows an
			// alert instead.
			Message ms = new Message();
			ms.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(ms);
		}
	}
	
	
	/**
	 * Builds a group whose passage may also contain images and whose questions show numbered stem
	 * text. Otherwise it follows the same page, tagging and navigation steps as
	 * setQuestionLayout_part6, except that passage placeholders are not replaced.
	 */
	private void setQuestionLayout_part7(int pos){
		try {
			// Asks for a garbage collection before decoding full-width bitmaps.
			System.gc();
						
			// The screen width is the target width for every passage image.
			int displayWidth = modGlobal.getDisplayWidth(ActivityETSCbt.this);
			
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			/*set layout params*/
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			/*range of questions sharing this paragraph*/
			int sPos = Variable.itemInfo.get(pos).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(pos).stParagraph.ePos;
			
			/*check paragraph and connect*/
			if(Variable.itemInfo.get(sPos).stParagraph.content1 != null && !Variable.itemInfo.get(sPos).stParagraph.content1.equals("")){
				String tmpParagraph1 = "";
				tmpParagraph1 = Variable.itemInfo.get(sPos).stParagraph.direction + "\n\n" + "================================\n";
				tmpParagraph1 += Variable.itemInfo.get(sPos).stParagraph.content1;
				tmpParagraph1 += "\n\n================================\n";

				textParagraph1.setText(tmpParagraph1);
				textParagraph1.setVisibility(View.VISIBLE);
			}else
				textParagraph1.setVisibility(View.GONE);
			
			if(Variable.itemInfo.get(sPos).stParagraph.content2 != null && !Variable.itemInfo.get(sPos).stParagraph.content2.equals("")){
				String tmpParagraph2 = "";
				tmpParagraph2 = "\n\n" + "================================\n";
				tmpParagraph2 += Variable.itemInfo.get(sPos).stParagraph.content2;
				tmpParagraph2 += "\n\n================================\n";

				textParagraph2.setText(tmpParagraph2);
				textParagraph2.setVisibility(View.VISIBLE);
			}else
				textParagraph2.setVisibility(View.GONE);
			
			if(Variable.itemInfo.get(sPos).stParagraph.content3 != null && !Variable.itemInfo.get(sPos).stParagraph.content3.equals("")){
				String tmpParagraph3 = "";
				tmpParagraph3 = "\n\n" + "================================\n";
				tmpParagraph3 += Variable.itemInfo.get(sPos).stParagraph.content3;
				tmpParagraph3 += "\n\n================================\n";

				textParagraph3.setText(tmpParagraph3);
				textParagraph3.setVisibility(View.VISIBLE);
			}else
				textParagraph3.setVisibility(View.GONE);
			
			// Each non-null image is decoded from its stored bytes; a byte array that cannot be
			// decoded makes bmp null, and the exception path runs.
			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.equals("")){
				Bitmap bmp = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.length);
				// Scales to the screen width and keeps the aspect ratio. For example, a 240x100
				// bitmap on a 480 px screen gives a scale of 2.0 and a height of 200.
				float scale = (float)displayWidth / bmp.getWidth();
				int newHeight = (int)(bmp.getHeight() * scale);
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, newHeight));
				// The bitmap is set as the background, so the explicit layout size decides how it
				// is stretched.
				imgParagraph1.setBackgroundDrawable(new BitmapDrawable(bmp));
				imgParagraph1.setVisibility(View.VISIBLE);
			}else
				imgParagraph1.setVisibility(View.GONE);

			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.equals("")){
				Bitmap bmp = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.length);
				float scale = (float)displayWidth / bmp.getWidth();
				int newHeight = (int)(bmp.getHeight() * scale);
				imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, newHeight));
				imgParagraph2.setBackgroundDrawable(new BitmapDrawable(bmp));
				imgParagraph2.setVisibility(View.VISIBLE);
			}else
				imgParagraph2.setVisibility(View.GONE);

			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.equals("")){
				Bitmap bmp = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.length);
				float scale = (float)displayWidth / bmp.getWidth();
				int newHeight = (int)(bmp.getHeight() * scale);
				imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, newHeight));
				imgParagraph3.setBackgroundDrawable(new BitmapDrawable(bmp));
				imgParagraph3.setVisibility(View.VISIBLE);
			}else
				imgParagraph3.setVisibility(View.GONE);
			
			while (sPos <= ePos) {
				/*create question layout*/
				View questionLayout = (View) inflater.inflate(R.layout.layout_test_cbt_question, null);
				questionLayout.setTag(sPos);			

				/*set visibility option*/
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);
				
				TextView quesText = ((TextView) questionLayout.findViewById(R.id.textETSCbtQues));
				if(Variable.fontTypeface != null)
					quesText.setTypeface(Variable.fontTypeface);
				quesText.setVisibility(View.VISIBLE);
				// The stem shows the 1-based absolute number; for example, index 146 gives "147. "
				// followed by the question text.
				quesText.setText((sPos + 1) + ". " + Variable.itemInfo.get(sPos).stQuestion.question);
				quesText.setBackgroundColor(Color.TRANSPARENT);
				quesText.setTextColor(Color.BLACK);
				// With a weight of 1, the stem takes the leftover width of its row.
				quesText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				quesText.setGravity(Gravity.CENTER);
				
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				((ImageView)questionLayout.findViewById(R.id.imgETSCbtQuesImg)).setVisibility(View.GONE);

				//set answer options
				exGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtEx);	
				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(ActivityETSCbt.this);
				for(int x = 0; x < Variable.itemInfo.get(sPos).stQuestion.ex.length; x++){
					((RadioButton) exGroup.getChildAt(x)).setText(Variable.itemInfo.get(sPos).stQuestion.ex[x]);
					if(Variable.fontTypeface != null)
						((RadioButton) exGroup.getChildAt(x)).setTypeface(Variable.fontTypeface);
				}
					
				for (int x = 0; x < exGroup.getChildCount(); x++) {
					((RadioButton) exGroup.getChildAt(x)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(x)).setPadding(((RadioButton) exGroup.getChildAt(x)).getPaddingLeft() + 10, 0, 0, 0);
				}
												
				exBgGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtExBg);
				exGroup.setTag(exBgGroup.getId());
				
				for(int x = 0; x < exBgGroup.getChildCount(); x++){
					// tag: "<option index>/<answer group id>"
					exBgGroup.getChildAt(x).setTag(x+"/"+exGroup.getId());										
					exBgGroup.getChildAt(x).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String[] param = v.getTag().toString().split("/");
							int index = layoutQuestion.getDisplayedChild();
							RadioGroup wexArea = (RadioGroup) layoutQuestion.getChildAt(index).findViewById(Integer.parseInt(param[1]));
							wexArea.check(wexArea.getChildAt(Integer.parseInt(param[0])).getId());
							beforeCheckId = wexArea.getChildAt(Integer.parseInt(param[0])).getId();
						}								
					});
				}

				layoutQuestion.addView(questionLayout);
				sPos++;
			}
			

			if(currentMove == 1)
				layoutQuestion.setDisplayedChild(layoutQuestion.getChildCount() - 1);
			else if(currentMove == 2)
				layoutQuestion.setDisplayedChild(0);

			checkConfuse.setChecked("1".equals(Variable.itemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			int index = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(pos, true);
			setQuestionMoveNumberColor(index);
			layoutQuestion.setOnTouchListener(questionTouchListener);
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

			checkUserAnswer(pos);
		} catch (Exception e) {
			e.printStackTrace();
			Message ms = new Message();
			ms.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(ms);
		}
	}
	
	/**
	 * Repaints the saved answer of every page in the flipper using the "click" button and
	 * background drawables. The first iteration uses the passed pos to find sPos.
	 */
	private void checkUserAnswer(int pos){
		if(layoutQuestion != null && layoutQuestion.getChildCount() > 0){
			for(int x = 0; x < layoutQuestion.getChildCount(); x++){
				LinearLayout questionLayout = (LinearLayout) layoutQuestion.getChildAt(x);
							
				// pos is replaced by each question's index, so later iterations read sPos from the
				// previous question. The result is right because all questions in a group carry
				// the same sPos.
				int newpos = Variable.itemInfo.get(pos).stParagraph.sPos + x;
				pos = newpos;
				RadioGroup checkEx = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtEx);
				RadioGroup checkBgEx = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtExBg);

				
				// Blank, null and "N" answers are skipped, leaving the default look.
				if (Variable.itemInfo.get(newpos).userAnswer != null && !Variable.itemInfo.get(newpos).userAnswer.equals("")
						&& !Variable.itemInfo.get(newpos).userAnswer.equals("N")) {
					// answer letter 'A'..'D' to option index
					int check = Variable.itemInfo.get(newpos).userAnswer.charAt(0) - 65;
					// Out-of-range letters are ignored, and an option already checked is not
					// repainted.
					if (check > -1 && check < checkEx.getChildCount() && !((RadioButton) checkEx.getChildAt(check)).isChecked()) {
						// Only indexes 0 to 3 have drawables, so a fifth option would not be
						// repainted.
						switch (check) {
							case 0:
								((RadioButton) checkEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a_click);
								checkBgEx.getChildAt(0).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
							case 1:
								((RadioButton) checkEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b_click);
								checkBgEx.getChildAt(1).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
							case 2:
								((RadioButton) checkEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c_click);
								checkBgEx.getChildAt(2).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
							case 3:
								((RadioButton) checkEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d_click);
								checkBgEx.getChildAt(3).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
						}
					}
				}
			}


		}
	}
	
	/**
	 * Labels and wires the jump buttons for the group containing position. When canClicked is
	 * false, the buttons show a blank label but are still visible and clickable.
	 */
	private void setQuestionMoveNumber(int position, boolean canClicked) {    
		int sPos = Variable.itemInfo.get(position).stParagraph.sPos;
		int ePos = Variable.itemInfo.get(position).stParagraph.ePos;

		int x = 0;
		// One button for each question from sPos to ePos. For example, with sPos 146 and ePos 148,
		// buttons 0 to 2 show "147", "148" and "149".
		while (x <= ePos - sPos) {
			if(canClicked)	quesNumber[x].setText(Integer.toString((sPos + x) + 1));
			else
				quesNumber[x].setText(" ");
			quesNumber[x].setVisibility(View.VISIBLE);

			// The tag holds the page index within the flipper, not the absolute question index.
			quesNumber[x].setTag(x);
			quesNumber[x].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					// A jump clears the remembered option id.
					beforeCheckId = 0;
					int index = layoutQuestion.getDisplayedChild();
					int newindex = Integer.parseInt(v.getTag().toString());
					// Clicking the page already on screen does nothing; otherwise the slide
					// direction follows whether the target is after or before it.
					if (newindex != index) {
						if (newindex > index) {
							layoutQuestion.setInAnimation(ActivityETSCbt.this, R.anim.push_right_in);
							layoutQuestion.setOutAnimation(ActivityETSCbt.this, R.anim.push_left_out);
						} else{
							layoutQuestion.setInAnimation(ActivityETSCbt.this, R.anim.push_left_in);
							layoutQuestion.setOutAnimation(ActivityETSCbt.this, R.anim.push_right_out);
						}
	
						layoutQuestion.setDisplayedChild(newindex);
						setQuestionMoveNumberColor(newindex);
	
						// The absolute question index is read back from the tag of the new page to
						// update the check box, the title and the arrows.
						int nowQuestion = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
						int part = Integer.parseInt(Variable.itemInfo.get(nowQuestion).part);
						
						checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nowQuestion).check));
						// The total in the title is the number of questions in Variable.itemInfo.
						textTitle.setText("Part " + part + " (" + (nowQuestion + 1) + "/" + Variable.itemInfo.size() + ")");
						
						setArrowImage(nowQuestion);
					}
				}
			});
			x++;
		}
		// Hides the unused buttons up to index 4, so quesNumber needs at least five entries and a
		// group can hold at most five questions.
		for (; x < 5; x++) {
			quesNumber[x].setVisibility(View.GONE);
		}

	}
}
