package cn.jalnotia.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class ViewPagerUtils {

	/**
	 * Finds the page fragment a FragmentPagerAdapter has added for the position, through the tag it
	 * gives its pages ("android:switcher:" + pager id + ":" + item id). Null when that page has not
	 * been created or the pager has no such adapter.
	 */
	public static Fragment findFragment(FragmentManager fm, ViewPager pager, int position) {
		PagerAdapter adapter = pager.getAdapter();
		if (!(adapter instanceof FragmentPagerAdapter)) {
			return null;
		}
		long itemId = ((FragmentPagerAdapter) adapter).getItemId(position);
		return fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + itemId);
	}
}
