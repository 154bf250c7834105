package cn.jalnotia.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One fragment per page, titled from the titles array (for the tab strip). A fragment is added
 * once into the ViewPager and stays added; paging only takes its view out of the ViewPager and
 * puts it back, so a page keeps its state while other tabs are shown.
 */
public class FragmentViewPagerAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private String[] titles;
    private Fragment currentFragment;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
                                    List<Fragment> fragments, String[] titles) {
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((Fragment) object).getView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        if (!fragment.isAdded()) {
            // The fragment manager puts the view into the ViewPager once the fragment has built it.
            fragmentManager.beginTransaction()
                    .add(viewPager.getId(), fragment, "pager:" + viewPager.getId() + ":" + position)
                    .commitNowAllowingStateLoss();
        } else {
            View view = fragment.getView();
            if (view != null && view.getParent() == null) {
                container.addView(view);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = ((Fragment) object).getView();
        if (view != null) {
            container.removeView(view);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentFragment = fragment;
        }
    }
}
