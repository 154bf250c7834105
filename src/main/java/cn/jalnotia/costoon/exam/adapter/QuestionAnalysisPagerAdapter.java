/*
 * Serves one QuestionAnalysisFragment per question to a ViewPager, pairing the question at each
 * position with the answer-sheet entry at the same index.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jalnotia.costoon.exam.QuestionAnalysisFragment;
import cn.jalnotia.support.bean.AnswerSheetBean;
import cn.jalnotia.support.bean.QuestionInfoBean;

import java.util.List;

public class QuestionAnalysisPagerAdapter extends FragmentPagerAdapter {

    private List<QuestionInfoBean> mList;
    private List<AnswerSheetBean> mAnswers;

    public QuestionAnalysisPagerAdapter(FragmentManager fm, List<QuestionInfoBean> list, List<AnswerSheetBean> answers) {
        super(fm);
        mList = list;
        mAnswers = answers;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = QuestionAnalysisFragment.newInstance(mList.get(position), getAnswer(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    private AnswerSheetBean getAnswer(int position) {
        // The answers list may be null or shorter than the question list; those pages get a null
        // answer instead of an exception.
        if (null != mAnswers && position >= 0 && position < mAnswers.size()) {
            return mAnswers.get(position);
        }
        return null;
    }

}
