/*
 * Holds a reference to a UI target and hands it out only while it is usable: get throws
 * IllegalStateException when the reference is null, a Fragment is not added, detached or has no
 * Activity, or an Activity is finishing; any other object is returned as is. cancel drops the
 * reference, after which get always throws.
 */
package cn.jalnotia.common.http;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * <p/>
 * Description: 绑定视图生命周期对象 ui对象
 * </P>
 * >> 申明一个请求回调的对象时，应用 static 修饰词，避免应用ui对象造成内存泄露</p>
 */
public class None<T> {

    private T obj;

    public None() {
    }

    public None(T obj) {
        this.obj = obj;
    }

    public None attach(T obj) {
        this.obj = obj;
        return this;
    }

    public T get() {
        if (obj == null) {
            return getNullView();
        } else if (obj instanceof Fragment) {
            return getFragmentView((Fragment) obj);
        } else if (obj instanceof Activity) {
            return getActivityView((Activity) obj);
        }
        return obj;
    }

    private T getActivityView(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return getNullView();
        }
        return obj;
    }

    private T getFragmentView(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null || fragment.isDetached() || !fragment.isAdded()) {
            return getNullView();
        }
        return obj;
    }

    /**
     * Throws instead of returning null, so callers must catch IllegalStateException.
     */
    private T getNullView() {
        throw new IllegalStateException("View recycled or view is empty");
    }

    public void cancel() {
        if (obj != null) {
            obj = null;
        }
    }

}
