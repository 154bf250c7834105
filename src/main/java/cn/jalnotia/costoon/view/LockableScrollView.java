package cn.jalnotia.costoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, e.g. while a long press selects text. While
 * locked it neither steals nor scrolls on touches; a touch listener set on it still gets them.
 */
public class LockableScrollView extends ScrollView {

	private boolean mScrollable = true;

	public LockableScrollView(Context context) {
		super(context);
	}

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Still true for a down, so the rest of the gesture keeps coming to this view.
		if (!mScrollable) {
			return ev.getAction() == MotionEvent.ACTION_DOWN;
		}
		return super.onTouchEvent(ev);
	}
}
