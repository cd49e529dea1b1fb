/*
 * Builds the My Study list for MyStudyMainActivity from the shared Variable.testInfoItems: each
 * row shows a date range followed by one inflated sub-view per test item in that row. Row colours
 * alternate by position, and the date background depends on whether the row has more than two
 * items. Each item's button is styled in two passes, first by state code, where goodsCode 6, 7 and
 * 8 also depend on whether the preceding test has state 0003, then by goodsCode, which can
 * override the first pass for score tests and for the final review. Buttons and item views carry a
 * position/index tag and report clicks to the activity.
 */
package com.PelmeRa.UCat;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;

//마이 스터디 정보 처리를 위한 어댑터.
public class AdapterTestInfo extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Receives every button and item click, so the activity must implement View.OnClickListener.
     */
    private MyStudyMainActivity mystudy;

    public AdapterTestInfo(MyStudyMainActivity mystudy) {
        this.mystudy = mystudy;
        inflater = LayoutInflater.from(mystudy);
    }

    public int getCount() {
        return Variable.testInfoItems.size();
    }

    public Object getItem(int position) {
        return Variable.testInfoItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // Inflated fresh on each call; convertView is not reused and item sub-views are added anew
        // every time.
        View itemView = inflater.inflate(R.layout.my_study_list, null);

        LinearLayout date_bg01 = (LinearLayout) itemView.findViewById(R.id.date_layout);
        ImageView wave01 = (ImageView) itemView.findViewById(R.id.wave_image);

        TextView textView = (TextView)itemView.findViewById(R.id.textTestItemDate1);
        TextView textView2 = (TextView)itemView.findViewById(R.id.textTestItemDate2);
        
        if(Variable.fontTypeface != null) {
            textView.setTypeface(Variable.fontTypeface);
            textView2.setTypeface(Variable.fontTypeface);
        }
        
        String sDate = Variable.testInfoItems.get(position).frDate;
        String eDate = Variable.testInfoItems.get(position).toDate;

        // Dates are digit strings in year, month, day order: "12345678" shows as "1234.56.78".
        // Each needs at least six characters or substring throws.
        textView.setText(sDate.substring(0, 4) + "." + sDate.substring(4, 6) + "." + sDate.substring(6));
        textView2.setText(eDate.substring(0, 4) + "." + eDate.substring(4, 6) + "." + eDate.substring(6));

        LinearLayout listItem = (LinearLayout)itemView.findViewById(R.id.layoutTestListItem);
        int size = Variable.testInfoItems.get(position).items.size();

        //앞선 점수 항목이 완료되었는지 여부 (goodsCode 9 항목의 버튼 처리에 사용)
        boolean isReviewEnable = false;

        // Odd rows use the second colour set with teal text and wave1, even rows the first with
        // white text and wave2; rows with up to two items get the shorter date background.
        if(position % 2 == 1) {
            itemView.setBackgroundResource(R.drawable.selector_list_click2);

            if(size <= 2) {
                date_bg01.setBackgroundResource(R.drawable.mystudy_date_bg1_2);
            }
            else {
                date_bg01.setBackgroundResource(R.drawable.mystudy_date_bg2_2);
            }

            textView.setTextColor(0xFF1b778f);
            textView2.setTextColor(0xFF1b778f);
            wave01.setBackgroundResource(R.drawable.wave1);
        }
        else {
            itemView.setBackgroundResource(R.drawable.selector_list_click1);
            if(size <= 2) {
                date_bg01.setBackgroundResource(R.drawable.mystudy_date_bg1_1);
            }
            else {
                date_bg01.setBackgroundResource(R.drawable.mystudy_date_bg2_1);
            }
            textView.setTextColor(0xFFFFFFFF);
            textView2.setTextColor(0xFFFFFFFF);

            wave01.setBackgroundResource(R.drawable.wave2);
        }

        for(int i = 0 ; i < size ; i++){
            LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.my_study_list_item, null);

            if(size <= 2) {
                linearLayout.findViewById(R.id.text_layout).setBackgroundResource(R.drawable.mysd_bg01);
            }
            else {
                linearLayout.findViewById(R.id.text_layout).setBackgroundResource(R.drawable.mysd_bg02);
            }

            // The last item in a row gets the closing divider line.
            if(i == size - 1) {
                linearLayout.findViewById(R.id.line).setBackgroundResource(R.drawable.mysd_line02);
            }
            else {
                linearLayout.findViewById(R.id.line).setBackgroundResource(R.drawable.mysd_line01);
            }

            TextView tv = (TextView)linearLayout.findViewById(R.id.textTestItemTitle);
            // When the shared font is loaded, item titles are set to Typeface.SERIF, not to that
            // font.
            if(Variable.fontTypeface != null) {
                tv.setTypeface(Typeface.SERIF);
            }

            tv.setText(Variable.testInfoItems.get(position).items.get(i).testName);
            Button button = (Button)linearLayout.findViewById(R.id.btnTestItemState);
            //상태값에 따라 버튼 이미지와 이름을 바꿈
            if(Variable.testInfoItems.get(position).items.get(i).state.equals("0001") ||
                    Variable.testInfoItems.get(position).items.get(i).state.equals("0000")) {
                // For states 0000 and 0001 the text becomes Start, and for goodsCode 6, 7 and 8
                // the background depends on whether the prerequisite test has state 0003; other
                // codes keep the inflated background here.
                int goodCodeNum = Integer.parseInt(Variable.testInfoItems.get(position).items.get(i).goodsCode);
                switch (goodCodeNum) {
                    case 6 :
                        // goodsCode 6 checks the first item of the row above (position - 1): state
                        // 0003 there gives the start style, anything else the review style.
                        if(Variable.testInfoItems.get(position -1).items.get(0).state.equals("0003")) {
                            button.setBackgroundResource(R.drawable.selector_btn_test_start);
                        } else {
                            button.setBackgroundResource(R.drawable.selector_btn_test_review);
                        }
                        break;

                    case 7 :
                        // Inside a row, the item just before this one gates it.
                        if(i > 0)
                        {
                            //앞 항목이 완료되었으면 시작 버튼 활성화
                            if(Variable.testInfoItems.get(position).items.get(i-1).state.equals("0003")) {
                                button.setBackgroundResource(R.drawable.selector_btn_test_start);
                            } else {
                                button.setBackgroundResource(R.drawable.selector_btn_test_review);
                            }
                        }
                        else
                        {
                            //첫 번째 항목이면 이전 목록에서 goodsCode 6 항목을 찾음
                            int n = -1;
                            // As the first item in its row, goodsCode 7 is gated by the first
                            // goodsCode 6 item in the row above; if there is none, the background
                            // keeps its inflated default.
                            for(int k=0; k<Variable.testInfoItems.get(position -1).items.size(); k++)
                            {
                                int testCode = Integer.parseInt(Variable.testInfoItems.get(position -1).items.get(k).goodsCode);
                                if(testCode == 6)
                                {
                                    n = k;
                                    break;
                                }
                            }

                            if(n > -1)
                            {
                                if(Variable.testInfoItems.get(position -1).items.get(n).state.equals("0003")) {
                                    button.setBackgroundResource(R.drawable.selector_btn_test_start);
                                } else {
                                    button.setBackgroundResource(R.drawable.selector_btn_test_review);
                                }
                            }
                        }
                        break;

                    case 8 :
                        if(i > 0)
                        {
                            //앞 항목이 완료되었으면 시작 버튼 활성화
                            if(Variable.testInfoItems.get(position).items.get(i-1).state.equals("0003")) {
                                button.setBackgroundResource(R.drawable.selector_btn_test_start);
                            } else {
                                button.setBackgroundResource(R.drawable.selector_btn_test_review);
                            }
                        }
                        else
                        {
                            //첫 번째 항목이면 이전 목록에서 goodsCode 7 항목을 찾음
                            int n = -1;
                            // Same rule as goodsCode 7, but the prerequisite is the first
                            // goodsCode 7 item in the row above.
                            for(int k=0; k<Variable.testInfoItems.get(position - 1).items.size(); k++)
                            {
                                int testCode = Integer.parseInt(Variable.testInfoItems.get(position - 1).items.get(k).goodsCode);
                                if(testCode == 7)
                                {
                                    n = k;
                                    break;
                                }
                            }

                            if(n > -1)
                            {
                                if(Variable.testInfoItems.get(position - 1).items.get(n).state.equals("0003")) {
                                    button.setBackgroundResource(R.drawable.selector_btn_test_start);
                                } else {
                                    button.setBackgroundResource(R.drawable.selector_btn_test_review);
                                }
                            }
                        }
                        break;
                }

                button.setText("Start");
            } else if(Variable.testInfoItems.get(position).items.get(i).state.equals("0002")) {
                // State 0002 keeps the start style but reads Proceed; 0003 uses the finish style
                // and reads Review; any other state leaves the button as inflated.
                button.setBackgroundResource(R.drawable.selector_btn_test_start);
                button.setText("Proceed");

            } else if(Variable.testInfoItems.get(position).items.get(i).state.equals("0003")) {
                button.setBackgroundResource(R.drawable.selector_btn_ets_sos_finish);
                button.setText("Review");
            }

            // Tag format is position/index, for example "2/1" for the second item of the third
            // row; the button and the whole item get the same tag, so both clicks resolve to one
            // item.
            button.setTag(position + "/" + i);

            button.setOnClickListener(mystudy);

            linearLayout.setTag(position + "/" + i);
            linearLayout.setOnClickListener(mystudy);

            // This second pass runs after the state styling and overrides it for the codes below;
            // goodsCode must parse as an int or parseInt throws NumberFormatException.
            int goodsCodeInt = Integer.parseInt(Variable.testInfoItems.get(position).items.get(i).goodsCode);
            switch (goodsCodeInt) {
                //finish case
                case 9 :
                    // The final review item is always visible and reads Review; it takes the
                    // finish style only if the latest score-type item before it in this row was
                    // completed, and isReviewEnable starts false for each row.
                    if(isReviewEnable) {
                        button.setBackgroundResource(R.drawable.selector_btn_ets_sos_finish);
                    } else {
                        button.setBackgroundResource(R.drawable.selector_btn_test_review);
                    }
                    button.setText("Review");
                    button.setVisibility(View.VISIBLE);
                    break;

                case 21 :
                case 25 :
                case 26 :
                case 29 :
                case 30 :
                case 39 :
                case 40 :
                case 33 :
                case 34 :
                case 35 :
                case 36 :
                case 37 :
                    //완료된 시험은 점수를 표시
                    if(Variable.testInfoItems.get(position).items.get(i).state.equals("0003")) {
                        // A completed score test shows its score as the button text and enables a
                        // later review item; an unfinished one keeps its text from the first pass,
                        // takes the start style and turns the review flag off again.
                        button.setBackgroundResource(R.drawable.selector_btn_test_score);
                        button.setText(Variable.testInfoItems.get(position).items.get(i).score);
                        isReviewEnable = true;
                    } else {
                        button.setBackgroundResource(R.drawable.selector_btn_test_start);
                        isReviewEnable = false;
                    }
                    break;
            }

            // Items are appended in list order below the date block.
            listItem.addView(linearLayout);
        }

        return itemView;
    }
}
