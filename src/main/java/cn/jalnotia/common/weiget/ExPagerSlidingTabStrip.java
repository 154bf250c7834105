/*
 * Adds this app's colors and sizes to the third-party tab strip, restyles its block mode, and lets
 * it follow a pager adapter of its own. setAdapter registers an inner observer on the adapter, and
 * the window attach and detach callbacks register and unregister it again. A flag records whether
 * the observer is registered. Each change the adapter reports makes the strip rebuild its tabs.
 */
package cn.jalnotia.common.weiget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cn.jalnotia.guokao.R;

import com.astuetz.PagerSlidingTabStrip;

public class ExPagerSlidingTabStrip extends PagerSlidingTabStrip {

    private TabStripObserver mTabStripObserver;
    private PagerAdapter mObservedAdapter;
    /**
     * True while mTabStripObserver is in mObservedAdapter's observer list. Android's Observable
     * throws if an observer is registered twice or unregistered when absent, so every register and
     * unregister checks and updates this flag.
     */
    private boolean mObserverRegistered;

    public ExPagerSlidingTabStrip(Context context) {
        super(context);
        initialize();
    }


    public ExPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mTabStripObserver = new TabStripObserver();
    }


    /**
     * Applies the default look in one call: gray tab text, theme-colored selected text and
     * indicator, white background, transparent dividers and 15dp left and right tab padding.
     */
    public void set() {
        setTextColorResource(R.color.gray_text_dark);
        setSelectedTextColorResource(R.color.theme);
        setIndicatorColor(getResources().getColor(R.color.theme));
        setBackgroundResource(R.color.text_white);
        setDividerColor(Color.TRANSPARENT);
        setTabPaddingLeftRight((int) getResources().getDimension(R.dimen.dp_15));
    }

    @Override
    public void setIsBlock(boolean isBlock) {
        super.setIsBlock(isBlock);
        setBackgroundColor(getResources().getColor(R.color.translucent));
        setTabBackground(R.drawable.selector_corners_blue_left,R.drawable.selector_corners_blue_right
                ,R.drawable.selector_rect_theme);
        setSelectedTextColorResource(R.color.white);
        setTextColorResourceStateList(R.color.selector_theme_white);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
    }

    public void setAdapter(PagerAdapter adapter) {
        // Unhooks the previous adapter before switching, so a replaced adapter no longer rebuilds
        // the tabs; null only drops the old one.
        if (mObservedAdapter != null && mObserverRegistered) {
            mObservedAdapter.unregisterDataSetObserver(mTabStripObserver);
            mObserverRegistered = false;
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mTabStripObserver);
            mObserverRegistered = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach, so a strip shown again follows adapter changes from then
        // on.
        if (mObservedAdapter != null && !mObserverRegistered) {
            mObservedAdapter.registerDataSetObserver(mTabStripObserver);
            mObserverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mObservedAdapter != null && mObserverRegistered) {
            mObservedAdapter.unregisterDataSetObserver(mTabStripObserver);
            mObserverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    class TabStripObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // 更新UI
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {

        }
    }

}
