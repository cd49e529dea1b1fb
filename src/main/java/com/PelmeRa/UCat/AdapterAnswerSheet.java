/*
 * Feeds the answer-sheet grid of ActivityETSSos for one part, mapping each cell to a question in
 * the shared Variable.itemInfo list. Questions are stored part after part, so getItemId turns a
 * cell position into a global index by adding the question counts of the earlier parts. getCount
 * pads the cell count up to a multiple of five, and cells past the part's real count render as
 * hidden blanks tagged -1.
 */
package com.PelmeRa.UCat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;

//답안지 문항 목록을 위한 어댑터.
public class AdapterAnswerSheet extends BaseAdapter {

    ActivityETSSos sosMain;
    /**
     * Part number starting at 1; QUESTION_MAX is read with part-1.
     */
    int part = 0;

    public AdapterAnswerSheet(ActivityETSSos sosMain, int part) {
        this.sosMain = sosMain;
        this.part = part;
    }

    public int getCount() {
        // 파트별 문제수가 5로 나누어 떨어지도록 설정
        int max = Variable.QUESTION_MAX[part-1];    //각 파트별 문제개수
        // Example: 13 questions gives 13%5=3 and div=2, so 15 cells. When max is already a
        // multiple of five, div is 5 and nothing is added, which also holds for 0.
        int div = (5-max%5);
        if(div != 5)
            max = max + div;
        return max;
    }

    public Object getItem(int position) {
        // Padding cells, and indexes past the loaded itemInfo, return null.
        if(position < Variable.QUESTION_MAX[part-1]) {
            int index = (int)getItemId(position);
            if(Variable.itemInfo != null && Variable.itemInfo.size() > index) {
                return Variable.itemInfo.get(index);
            }
            else return null;
        }
        else return null;
    }

    public long getItemId(int position) {
        int index = 0;
        // Sums the counts of all earlier parts. Example: for part 3 with counts 6 and 25 in parts
        // 1 and 2, the index is 31 + position.
        for(int i=part-2; i>=0; i--) {
            index += Variable.QUESTION_MAX[i];
        }
        index += position;

        return index;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater)sosMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated on every call; convertView is not reused.
        View itemView = inflater.inflate(R.layout.layout_test_sos_answer_item, null);

        TextView quesNo = (TextView)itemView.findViewById(R.id.textETSSosAnswerSheetQuesNo);
        if(Variable.fontTypeface != null) {
            quesNo.setTypeface(Variable.fontTypeface);
        }

        ImageView confuse = (ImageView)itemView.findViewById(R.id.imgETSSosAnswerSheetConfuse);
        ImageView correct = (ImageView)itemView.findViewById(R.id.imgETSSosAnswerSheetCorrect);

        if(position < Variable.QUESTION_MAX[part-1]) {  //파트별 문제개수를 넘어서지 않도록 처리..
            int index = (int)getItemId(position);

            quesNo.setText("Q."+Integer.toString(Variable.itemInfo.get(index).seqNo));

            // A check value of "1" marks the question as flagged and shows the confuse icon.
            if(Variable.itemInfo.get(index).check.equals("1")) {
                confuse.setVisibility(View.VISIBLE);
            } else {
                confuse.setVisibility(View.INVISIBLE);
            }
            // A null or "N" answer counts as unanswered and shows the same incorrect mark as a
            // wrong answer.
            if(Variable.itemInfo.get(index).userAnswer != null && !Variable.itemInfo.get(index).userAnswer.equals("N")) {
                if (Variable.itemInfo.get(index).userAnswer.equals(Variable.itemInfo.get(index).correct)) {
                    correct.setImageResource(R.drawable.answer_correct);
                } else {
                    correct.setImageResource(R.drawable.answer_incorrect);
                }
            } else {
                correct.setImageResource(R.drawable.answer_incorrect);
            }
            // The tag holds the global itemInfo index, so a click can find the question; padding
            // cells get -1.
            itemView.setTag(index);
        } else {
            quesNo.setText(" ");
            quesNo.setVisibility(View.INVISIBLE);
            correct.setImageResource(R.drawable.answer_incorrect);
            correct.setVisibility(View.INVISIBLE);
            confuse.setVisibility(View.INVISIBLE);
            itemView.setTag(-1);
        }

        return itemView;
    }
}
