/*
 * Builds one QuestionStemFragment per stem bean for a ViewPager, passing the adapter's font and
 * size to each. A null list gives zero pages.
 */
package cn.jalnotia.costoon.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jalnotia.costoon.exam.QuestionStemFragment;
import cn.jalnotia.support.bean.QuestionStemBean;

import java.util.List;

public class QuestionStemPagerAdapter extends FragmentPagerAdapter {
	private List<QuestionStemBean> mList;
	private FragmentManager mFragmentManager;
	private List<QuestionStemFragment> fragmentList;
	
	int mFont = 1;	//默认设置小号字体
	float mSize = 16f;	//默认16号字体大小
	
	public QuestionStemPagerAdapter(FragmentManager fm,List<QuestionStemBean> list) {
		super(fm);
		mList=list;
		mFragmentManager = fm;
		// Repeats the field initializer values, so both constructors set font and size explicitly.
		mFont = 1;	//默认设置小号字体
		mSize = 16f;	//默认16号字体大小
	}
	
	public QuestionStemPagerAdapter(FragmentManager fm,List<QuestionStemBean> list, int font, float size) {
		super(fm);
		mList=list;
		mFragmentManager = fm;
		mFont = font;
		mSize = size;
	}

	@Override
	public Fragment getItem(int position) {
		// getCount returns 0 for a null list, so a pager should not reach this null return.
		if(mList == null){
			return null;
		}
		return QuestionStemFragment.newInstance(mList.get(position),mFont,mSize);
	}

	@Override
	public int getCount() {
		if(mList == null){
			return 0;
		}
		return mList.size();
	}
}
