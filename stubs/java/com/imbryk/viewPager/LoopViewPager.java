// Stands in for imbryk's LoopingViewPager (com.imbryk.viewPager.LoopViewPager), which no Maven
// registry serves: a ViewPager whose pages wrap around at both ends.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * With more than one page, the pager holds two extra pages: position 0 repeats the last page and
 * position count + 1 the first. Settling on either jumps, without animation, to the page it
 * repeats. The given adapter is asked for every pager position (0 to count + 1) and maps it with
 * toRealPosition. Outside, positions are real ones: setCurrentItem takes them, getAdapter returns
 * the given adapter, and a listener set with setOnPageChangeListener receives them.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter mAdapter;
    private LoopAdapter mLoopAdapter;
    private RealPositionListener mRealListener;

    public LoopViewPager(Context context) {
        super(context);
        initialize();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    jumpFromRepeatedPage();
                }
            }
        });
    }

    /**
     * Maps a pager position to the adapter's page, e.g. with count 3: 0 gives 2, 1 gives 0, 3
     * gives 2 and 4 gives 0. With one page (no extra pages) it is always 0.
     */
    public static int toRealPosition(int position, int count) {
        if (count <= 1) {
            return 0;
        }
        int real = (position - 1) % count;
        return real < 0 ? real + count : real;
    }

    /** The pager position showing the given page: one on, past the repeat of the last page. */
    private int toInnerPosition(int realPosition) {
        return mLoopAdapter != null && mLoopAdapter.isLooping() ? realPosition + 1 : realPosition;
    }

    private int getRealCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mLoopAdapter != null) {
            mLoopAdapter.detach();
        }
        mAdapter = adapter;
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(mLoopAdapter);
        // The first page of a new adapter is reported as selected.
        if (mRealListener != null) {
            mRealListener.mLastSelected = -1;
        }
        super.setCurrentItem(toInnerPosition(0), false);
    }

    /** The adapter given to setAdapter. */
    @Override
    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the given page (a real position). */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toInnerPosition(item));
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mRealListener = listener == null ? null : new RealPositionListener(listener);
        super.setOnPageChangeListener(mRealListener);
    }

    private void jumpFromRepeatedPage() {
        if (mLoopAdapter == null || !mLoopAdapter.isLooping()) {
            return;
        }
        int count = getRealCount();
        int current = super.getCurrentItem();
        if (current == 0 || current == count + 1) {
            super.setCurrentItem(toInnerPosition(toRealPosition(current, count)), false);
        }
    }

    /** Passes page changes on with real positions, each page selection once. */
    private class RealPositionListener implements OnPageChangeListener {

        private final OnPageChangeListener mListener;
        private int mLastSelected = -1;

        RealPositionListener(OnPageChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int count = getRealCount();
            int real = toRealPosition(position, count);
            // Past the last page comes the first again, so no offset is shown beyond it.
            if (real == count - 1 && mLoopAdapter != null && mLoopAdapter.isLooping()) {
                positionOffset = 0;
                positionOffsetPixels = 0;
            }
            mListener.onPageScrolled(real, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            int real = toRealPosition(position, getRealCount());
            if (real != mLastSelected) {
                mLastSelected = real;
                mListener.onPageSelected(real);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /** Adds the two repeated pages around the given adapter's pages. */
    private static class LoopAdapter extends PagerAdapter {

        private final PagerAdapter mAdapter;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        void detach() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        boolean isLooping() {
            return mAdapter.getCount() > 1;
        }

        @Override
        public int getCount() {
            int count = mAdapter.getCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return mAdapter.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
