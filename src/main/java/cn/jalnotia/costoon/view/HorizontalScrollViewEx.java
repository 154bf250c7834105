package cn.jalnotia.costoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of the material tabs (ExamAuthenticExpoundingDataActivity). Its users
 * only scroll it and show it, so it behaves as a plain HorizontalScrollView.
 */
public class HorizontalScrollViewEx extends HorizontalScrollView {

	public HorizontalScrollViewEx(Context context) {
		super(context);
	}

	public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
