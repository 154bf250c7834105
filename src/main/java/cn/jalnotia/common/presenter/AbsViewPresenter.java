/*
 * Presenter base holding a view object; getView returns null in its place when it is a Fragment
 * that is not added, detached or has no Activity, or an Activity that is finishing, and returns
 * any other object unchanged. Subclasses can override getNullView to supply a replacement value.
 */
package cn.jalnotia.common.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class AbsViewPresenter<T> {

    private T mView;

    public AbsViewPresenter(T t) {
        this.mView = t;
    }

    protected T getView() {
        if (mView instanceof Fragment) {
            return getFragmentView((Fragment) mView);
        } else if (mView instanceof Activity) {
            return getActivityView((Activity) mView);
        } else {
            return mView;
        }
    }

    private T getActivityView(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return getNullView();
        }
        return mView;
    }

    private T getFragmentView(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null || fragment.isDetached() || !fragment.isAdded()) {
            return getNullView();
        }
        return mView;
    }

    protected T getNullView() {
        return null;
    }

}
