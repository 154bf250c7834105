/*
 * Flattens a map of question-stem groups into one run of pages, one QuestionStemFragment per stem.
 * The groups are laid end to end in the map's iteration order, and every page uses the same font
 * and text size.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jalnotia.costoon.exam.QuestionStemFragment;
import cn.jalnotia.support.bean.QuestionStemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionExamStemPagerAdapter extends FragmentPagerAdapter {

    private List<String> mKeyList;
    private List<List<QuestionStemBean>> mStemList;

    int mFont = 1;
    float mSize = 16.0F;

    /**
     * This constructor needs a non-null map and keeps the default font 1 and size 16.0F.
     */
    public QuestionExamStemPagerAdapter(FragmentManager fm, Map<String, List<QuestionStemBean>> map) {
        super(fm);
        mKeyList = new ArrayList<String>();
        mStemList = new ArrayList<List<QuestionStemBean>>();
        for (Map.Entry<String, List<QuestionStemBean>> entry : map.entrySet()) {
            mKeyList.add(entry.getKey());
            mStemList.add(entry.getValue());
        }
    }

    public QuestionExamStemPagerAdapter(FragmentManager fm, Map<String, List<QuestionStemBean>> map, int font, float size) {
        super(fm);
        mFont = font;
        mSize = size;
        mKeyList = new ArrayList<String>();
        mStemList = new ArrayList<List<QuestionStemBean>>();
        // A null map here leaves the group list empty, so the pager has zero pages.
        if (null != map) {
            for (Map.Entry<String, List<QuestionStemBean>> entry : map.entrySet()) {
                mKeyList.add(entry.getKey());
                mStemList.add(entry.getValue());
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        int count = 0;
        int stemSize = mStemList.size();
        // With groups of 4 and 3 stems, position 5 skips the first group (count becomes 4) and
        // takes index 1 of the second; a position past the total returns null.
        for (int i = 0; i < stemSize; i++) {
            List<QuestionStemBean> stemList = mStemList.get(i);
            int subLen = stemList.size();
            if (position >= count + subLen) {
                count += subLen;
                continue;
            }
            QuestionStemBean item = stemList.get(position - count);
            fragment = QuestionStemFragment.newInstance(item, mFont, mSize);
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page total is the sum of the group sizes and must agree with the walk in getItem.
        int count = 0;
        for (List<QuestionStemBean> stemList : mStemList) {
            count += stemList.size();
        }
        return count;
    }

}
