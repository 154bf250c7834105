// Stands in for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
// which no Maven registry serves: a layout holding a menu behind the content, opened and closed
// without animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu (the behind view) under the content (the above view). showMenu() slides the content to
 * the right so that only the behind offset of it stays visible; showContent() covers the menu
 * again. A tap on the visible strip of content closes the menu, and in TOUCHMODE_FULLSCREEN a
 * horizontal drag anywhere on the content opens or closes it.
 */
public class SlidingMenu extends FrameLayout {

    /** A drag starting anywhere on the content moves it. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * Told once the menu has closed. Like the original, it runs after the close has finished (on
     * the next turn of the main looper), so a listener set right after showContent() is told.
     */
    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mShadowPaint = new Paint();
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;

    private OnClosedListener mClosedListener;
    private boolean mMenuShowing;
    private int mBehindOffset;
    private int mShadowWidth;
    private float mFadeDegree;
    /** 0 until setTouchModeAbove: then dragging the content does nothing. */
    private int mTouchModeAbove;

    private float mDownX;
    private float mDownY;
    private float mDownTranslation;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** Puts the menu view behind the content, replacing any earlier one. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the content view above the menu, replacing any earlier one. */
    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view, android.view.ViewGroup.LayoutParams params) {
        mAbove.removeAllViews();
        mAbove.addView(view, params);
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        mAbove.setTranslationX(getOpenedTranslation());
        invalidate();
    }

    /** Covers the menu again. The closed listener is told only if the menu was showing. */
    public void showContent() {
        boolean wasShowing = mMenuShowing || mAbove.getTranslationX() != 0;
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        mBehind.setVisibility(View.INVISIBLE);
        invalidate();
        if (wasShowing) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener current when the close completes is the one told.
                    if (mClosedListener != null && !mMenuShowing) {
                        mClosedListener.onClosed();
                    }
                }
            });
        }
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    /** Width of the shadow drawn along the content's left edge while the menu shows. */
    public void setShadowWidthRes(int resId) {
        mShadowWidth = (int) getResources().getDimension(resId);
        invalidate();
    }

    /** How much of the content stays visible at the right while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = (int) getResources().getDimension(resId);
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.rightMargin = mBehindOffset;
        mBehind.setLayoutParams(lp);
        if (mMenuShowing) {
            mAbove.setTranslationX(getOpenedTranslation());
        }
    }

    /** How dark (0 to 1) the menu is drawn while the content still covers part of it. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    private int getOpenedTranslation() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMenuShowing) {
            mAbove.setTranslationX(getOpenedTranslation());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTranslation = mAbove.getTranslationX();
                mDragging = false;
                // While the menu shows, the visible strip of content takes the touch.
                return mMenuShowing && ev.getX() >= mAbove.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return startsDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Untaken touches on the content are followed, for a tap or a drag.
                return mMenuShowing ? ev.getX() >= mAbove.getTranslationX()
                        : mTouchModeAbove == TOUCHMODE_FULLSCREEN;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startsDrag(ev)) {
                    float x = mDownTranslation + ev.getX() - mDownX;
                    mAbove.setTranslationX(Math.max(0, Math.min(getOpenedTranslation(), x)));
                    mBehind.setVisibility(View.VISIBLE);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Released past half way it opens, otherwise it closes.
                    if (mAbove.getTranslationX() > getOpenedTranslation() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing && mDownX >= mAbove.getTranslationX()) {
                    showContent();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (mMenuShowing) {
                        showMenu();
                    } else {
                        showContent();
                    }
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    /** A mostly horizontal move past the touch slop starts a drag, if the touch mode allows it. */
    private boolean startsDrag(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN && !mMenuShowing) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                && (mMenuShowing ? dx < 0 : dx > 0)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float left = mAbove.getTranslationX();
        if (left > 0) {
            // The menu is drawn first, darkened by the fade degree as far as it is still covered.
            drawChild(canvas, mBehind, getDrawingTime());
            float covered = 1f - left / Math.max(1, getOpenedTranslation());
            if (mFadeDegree > 0 && covered > 0) {
                mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * covered), 0, 0, 0));
                canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
            }
            if (mShadowWidth > 0) {
                mShadowPaint.setShader(new LinearGradient(left - mShadowWidth, 0, left, 0,
                        Color.TRANSPARENT, 0x66000000, Shader.TileMode.CLAMP));
                canvas.drawRect(left - mShadowWidth, 0, left, getHeight(), mShadowPaint);
            }
            drawChild(canvas, mAbove, getDrawingTime());
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
