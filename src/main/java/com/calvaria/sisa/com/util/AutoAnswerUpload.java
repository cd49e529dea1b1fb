/*
 * Builds the XML request text for command 32, which carries a batch of answers for the current
 * exam. The exam id, access key and used time come from Variable's global state, and each entry of
 * answerInfo becomes one item element.
 */
package com.calvaria.sisa.com.util;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stCATExamItemInfo;

import java.util.ArrayList;

public class AutoAnswerUpload {
    /**
     * answerInfo must hold at least one entry, because the first one supplies solvnum and the part
     * whose used time is sent.
     */
    public static String commandXML0032(ArrayList<stCATExamItemInfo> answerInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version='1.0' encoding ='euc-kr'?>");
        buffer.append("<client>");
        buffer.append("<cmd>").append("32").append("</cmd>");
        // Variable.nTestIndex and Variable.nTestItemIndex must already point at the running exam.
        buffer.append("<applyexamid>").append(Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId).append("</applyexamid>");
        buffer.append("<akey>").append(Variable.examCommInfo.accessKey).append("</akey>");
        buffer.append("<solvnum>").append(answerInfo.get(0).catsolvnum).append("</solvnum>");
        // 여러개 문제 정답 리스트.
        buffer.append("<response>");
        for(int i=0;i < answerInfo.size();i++) {
            buffer.append("<item>");
            buffer.append("<part>").append(answerInfo.get(i).catpart).append("</part>");
            buffer.append("<examno>").append(answerInfo.get(i).catexamno).append("</examno>");
            buffer.append("<itemid>").append(answerInfo.get(i).catitem).append("</itemid>");
            buffer.append("<answer>").append(answerInfo.get(i).catAnswer).append("</answer>");
            buffer.append("<correct>").append(answerInfo.get(i).catcorrect).append("</correct>");
            buffer.append("<ischeck>").append(answerInfo.get(i).check).append("</ischeck>");
            buffer.append("</item>");
        }
        buffer.append("</response>");
        // Used time comes from progressInfo_cat at index part - 1. For example, catpart "2" reads
        // index 1; a non-numeric part throws NumberFormatException.
        buffer.append("<usedtime>").append(Variable.progressInfo_cat.get(Integer.parseInt(answerInfo.get(0).catpart) - 1).usedTime).append("</usedtime>");
        buffer.append("</client>");
        return buffer.toString();
    }
}
