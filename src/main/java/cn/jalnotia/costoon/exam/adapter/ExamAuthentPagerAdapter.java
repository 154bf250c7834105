package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jalnotia.costoon.exam.entity.ExamAuthentTab;
import cn.jalnotia.costoon.exam.fragment.AuthentFragment;

import java.util.ArrayList;

/**
 * Pages of the exam paper screen. The tabs, when given, title the pages in order; a page without a
 * tab has an empty title.
 */
public class ExamAuthentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<AuthentFragment> mFragments;
	private ArrayList<ExamAuthentTab> mTabs;

	public ExamAuthentPagerAdapter(FragmentManager fm, ArrayList<AuthentFragment> fragments, ArrayList<ExamAuthentTab> tabs) {
		super(fm);
		mFragments = fragments;
		mTabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mTabs != null && position < mTabs.size() && mTabs.get(position).getTitle() != null) {
			return mTabs.get(position).getTitle();
		}
		return "";
	}
}
