// Stands in for a customised fork of astuetz's PagerSlidingTabStrip (com.astuetz.PagerSlidingTabStrip).
// The released 1.0.1 on Maven lacks the members used here (block style, three tab backgrounds,
// text colour state list, selected text colour, text background, flag).
package com.astuetz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled with the adapter's page title. Tapping a tab shows its
 * page; the selected tab is marked selected (for selector backgrounds), takes the selected text
 * colour and has the indicator drawn under it. Tabs share the strip's width when they fit in it,
 * otherwise the strip scrolls to keep the selected tab in view.
 *
 * In block style (setIsBlock(true)) the tabs are joined segments: no indicator and no dividers,
 * the first tab takes the left background, the last the right one and the others the middle one
 * (setTabBackground). With flag 1 (setFlag) each title is drawn on the text background
 * (setTextBackground), e.g. a circle behind a question number.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** setFlag value: titles are drawn on the text background. */
    private static final int FLAG_TEXT_BACKGROUND = 1;

    private final LinearLayout mTabsContainer;
    private final PageListener mPageListener = new PageListener();
    private final Paint mRectPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private int mTabCount;
    private int mSelectedPosition;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private boolean mScrollPending;

    private int mTextColor = 0xFF666666;
    private ColorStateList mTextColorStateList;
    private Integer mSelectedTextColor;
    private int mIndicatorColor = 0xFF666666;
    private int mDividerColor = 0x1A000000;
    private int mTabPadding;
    private int mTextBackgroundResId;
    private int mFlag;
    private boolean mIsBlock;
    private int mTabBackgroundLeft;
    private int mTabBackgroundRight;
    private int mTabBackgroundMiddle;

    private final int mIndicatorHeight;
    private final int mDividerWidth;
    private final int mDividerPadding;
    private final int mScrollOffset;
    private final float mTextSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorHeight = dp(3);
        mDividerWidth = dp(1);
        mDividerPadding = dp(12);
        mScrollOffset = dp(52);
        mTabPadding = dp(24);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Builds the tabs from the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /** Told of the pager's page changes after the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /** Rebuilds the tabs from the adapter's current pages and titles. */
    public void notifyDataSetChanged() {
        if (mPager == null) {
            return;
        }
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        mSelectedPosition = mPager.getCurrentItem();
        mCurrentPosition = mSelectedPosition;
        mCurrentPositionOffset = 0;
        updateTabStyles();
        mScrollPending = true;
        requestLayout();
    }

    private void addTab(final int position, CharSequence title) {
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        FrameLayout tab = new FrameLayout(getContext());
        tab.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** Applies padding, backgrounds, colours and the selected state to every tab. */
    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            FrameLayout tab = (FrameLayout) mTabsContainer.getChildAt(i);
            TextView text = (TextView) tab.getChildAt(0);
            boolean selected = i == mSelectedPosition;

            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            if (mIsBlock) {
                int background = i == 0 ? mTabBackgroundLeft
                        : i == mTabCount - 1 ? mTabBackgroundRight : mTabBackgroundMiddle;
                tab.setBackgroundResource(background);
            } else {
                tab.setBackgroundResource(0);
            }
            if (mFlag == FLAG_TEXT_BACKGROUND && mTextBackgroundResId != 0) {
                text.setBackgroundResource(mTextBackgroundResId);
            } else {
                text.setBackgroundResource(0);
            }
            tab.setSelected(selected);

            if (selected && mSelectedTextColor != null) {
                text.setTextColor(mSelectedTextColor);
            } else if (mTextColorStateList != null) {
                text.setTextColor(mTextColorStateList);
            } else {
                text.setTextColor(mTextColor);
            }
        }
    }

    /** Scrolls so the given tab, moved on by offset pixels, sits near the strip's left edge. */
    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabCount) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollPending) {
            mScrollPending = false;
            scrollToChild(mCurrentPosition, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabCount == 0 || mIsBlock) {
            return;
        }
        final int height = getHeight();

        // Indicator under the current tab, moving towards the next one while a page scrolls.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
                View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
                lineLeft += mCurrentPositionOffset * (nextTab.getLeft() - lineLeft);
                lineRight += mCurrentPositionOffset * (nextTab.getRight() - lineRight);
            }
            mRectPaint.setColor(mIndicatorColor);
            canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
        }

        mDividerPaint.setColor(mDividerColor);
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding,
                    mDividerPaint);
        }
    }

    /** Block style: joined segment tabs without indicator or dividers. */
    public void setIsBlock(boolean isBlock) {
        mIsBlock = isBlock;
        updateTabStyles();
        invalidate();
    }

    /** Backgrounds of the first, last and middle tabs in block style. */
    public void setTabBackground(int leftResId, int rightResId, int middleResId) {
        mTabBackgroundLeft = leftResId;
        mTabBackgroundRight = rightResId;
        mTabBackgroundMiddle = middleResId;
        updateTabStyles();
    }

    /** Background drawn behind each title when the flag is 1. */
    public void setTextBackground(int resId) {
        mTextBackgroundResId = resId;
        updateTabStyles();
    }

    /** 1: titles are drawn on the text background; 0: plain titles. */
    public void setFlag(int flag) {
        mFlag = flag;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        mTextColorStateList = null;
        updateTabStyles();
    }

    /** Colours of the titles by state (e.g. selected), from a colour state list resource. */
    public void setTextColorResourceStateList(int resId) {
        mTextColorStateList = getResources().getColorStateList(resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        mSelectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < mTabCount) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                scrollToChild(position, (int) (positionOffset
                        * mTabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // A selection without scrolling (e.g. no animation) moves the indicator at once.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = position;
                mCurrentPositionOffset = 0;
                mScrollPending = true;
                requestLayout();
            }
            updateTabStyles();
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }
}
