/*
 * Flattens a map of named question groups into one run of analysis pages, one
 * QuestionAnalysisFragment per question. The groups are laid end to end in the map's iteration
 * order, and getItem maps a global page position back to a group and an index within it. Answers
 * are not grouped: each page takes the answer at its global position.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jalnotia.costoon.exam.QuestionAnalysisFragment;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionExamAnalysisPagerAdapter extends FragmentPagerAdapter {

    private List<String> mKeyList;
    private List<List<QuestionInfoBean>> mInfoList;
    private List<AnswerSheetBean> mAnswerList;

    public QuestionExamAnalysisPagerAdapter(FragmentManager fm, Map<String, List<QuestionInfoBean>> map, List<AnswerSheetBean> answers) {
        super(fm);
        // Keys, group lists and answers are copied into new lists, though each group list is still
        // the caller's object. A null map or null answers leaves the matching lists empty.
        mKeyList = new ArrayList<String>();
        mInfoList = new ArrayList<List<QuestionInfoBean>>();
        mAnswerList = new ArrayList<AnswerSheetBean>();
        if (null != map) {
            for (Map.Entry<String, List<QuestionInfoBean>> entry : map.entrySet()) {
                mKeyList.add(entry.getKey());
                mInfoList.add(entry.getValue());
            }
        }
        if (null != answers) {
            mAnswerList.addAll(answers);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        int count = 0;
        int infoSize = mInfoList.size();
        // Walks the groups and subtracts their sizes: with groups of 3 and 2 questions, position 4
        // skips the first group (count becomes 3) and takes index 1 of the second. A position past
        // the total leaves fragment null.
        for (int i = 0; i < infoSize; i++) {
            List<QuestionInfoBean> infoList = mInfoList.get(i);
            int subLen = infoList.size();
            if (position >= count + subLen) {
                count += subLen;
                continue;
            }
            QuestionInfoBean item = infoList.get(position - count);
            AnswerSheetBean answer = null;
            // The answer is looked up by global position, so a short answer list just yields null
            // for the later pages.
            if (null != mAnswerList && position >= 0 && position < mAnswerList.size()) {
                answer = mAnswerList.get(position);
            }
            fragment = QuestionAnalysisFragment.newInstance(item, answer);
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page total is the sum of the group sizes, recomputed on each call.
        int count = 0;
        for (List<QuestionInfoBean> infoList : mInfoList) {
            count += infoList.size();
        }
        return count;
    }

}
