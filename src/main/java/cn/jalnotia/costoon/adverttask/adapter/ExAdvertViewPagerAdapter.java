/*
 * Feeds the advert carousel: each page is an AdvertFragment built from the shared Adsense list, a
 * page index and a category id. getCount is the list size, so the constructor that takes only a
 * category id starts with an empty list and yields zero pages. ExAdvertView.setAdapter treats zero
 * pages as nothing to show and stays hidden.
 */
package cn.jalnotia.costoon.adverttask.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.costoon.system.AdvertFragment;

import com.imbryk.viewPager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class ExAdvertViewPagerAdapter extends FragmentPagerAdapter {

    public static final int ADVERT_POSITION = 1;

    private int mCategoryId;
    private List<Adsense> mResult;

    public ExAdvertViewPagerAdapter(FragmentManager fragmentManager, int categoryId) {
        super(fragmentManager);
        mCategoryId = categoryId;
        mResult = new ArrayList<Adsense>(0);
    }

    public ExAdvertViewPagerAdapter(FragmentManager fragmentManager, List<Adsense> result) {
        super(fragmentManager);
        mResult = result;
        mCategoryId = 0;
    }

    public ExAdvertViewPagerAdapter(FragmentManager fragmentManager, List<Adsense> result, int categoryId) {
        super(fragmentManager);
        mResult = result;
        mCategoryId = categoryId;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager position is mapped through LoopViewPager.toRealPosition against the current
        // count before the fragment is built, and every page receives the whole list plus that
        // index.
        return AdvertFragment.newInstance(LoopViewPager.toRealPosition(position, getCount()), mResult, mCategoryId);
    }

    @Override
    public int getCount() {
        return mResult.size();
    }
}
