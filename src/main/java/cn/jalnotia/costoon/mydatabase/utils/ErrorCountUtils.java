/*
 * Counts answered questions whose given answer differs from the correct one, pairing questions
 * with answer-sheet entries by list index.
 */
package cn.jalnotia.costoon.mydatabase.utils;

import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;

import java.util.Arrays;
import java.util.List;

public  class ErrorCountUtils {
    public static int getCount(List<QuestionInfoBean> mInfoList, List<AnswerSheetBean> mAnswerList){
        int count=0;
        for (int i = 0; i < mInfoList.size(); i++) {
            QuestionInfoBean info = mInfoList.get(i);
            // A null answer list gives a count of 0, and questions past the end of the answer list
            // are skipped.
            if(mAnswerList!=null&&mAnswerList.size()>i) {
                AnswerSheetBean answer = null;

                    answer = mAnswerList.get(i);


                String realAnswer = info.getAnswer();

                String myAnswer = answer.getAnswer();
                if (realAnswer == null) {
                    realAnswer = "";
                }

                if (myAnswer == null) {
                    myAnswer = "";
                }
                // Null answers become empty first. Only the correct answer is trimmed; the given
                // answer is compared as is. So correct "AB" against given "AB" matches, while
                // given "A" adds one. An empty given answer never adds to the count.
                char[] realAnswerChars = realAnswer.trim().toCharArray();
                char[] myAnswerChars = myAnswer.toCharArray();
                if (!Arrays.equals(realAnswerChars, myAnswerChars)) {
                    // 答错了
                    if (myAnswer.length() > 0) {
                        count++;
                    }

                }
            }
        }
        return count;
    }
}
