package cn.jalnotia.costoon.exam;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-draw listeners that a question fragment adds to its option rows, kept so that they are
 * removed together when the fragment's view is destroyed.
 */
class PreDrawListeners {
	private final List<ViewTreeObserver.OnPreDrawListener> mListeners = new ArrayList<ViewTreeObserver.OnPreDrawListener>();

	ViewTreeObserver.OnPreDrawListener keep(ViewTreeObserver.OnPreDrawListener listener) {
		mListeners.add(listener);
		return listener;
	}

	void removeFrom(View root) {
		ViewTreeObserver observer = root.getViewTreeObserver();
		if (observer.isAlive()) {
			for (ViewTreeObserver.OnPreDrawListener listener : mListeners) {
				observer.removeOnPreDrawListener(listener);
			}
		}
		mListeners.clear();
	}
}
