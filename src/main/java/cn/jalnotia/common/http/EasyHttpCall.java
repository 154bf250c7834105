/*
 * Builds and runs one HTTP request through fluent setters for URL, parameters, token flag, a
 * lifecycle-bound target wrapped in None and a Callback. get and post both go through execute,
 * which cancels any earlier Request, creates a new one whose completion hooks call back only while
 * the target is still usable, configures it and starts it. makePostResult turns the result into
 * onResponse or onFailure. cancel drops the target and the request, and rethrows any failure from
 * the request's cancel as an IOException.
 */
package cn.jalnotia.common.http;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.utils.Types;
import cn.jalnotia.network.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求调度类
 */
public class EasyHttpCall<N, T> implements Call {

    /**
     * Failure message used when the request completes with a null result.
     */
    public static final String RESULT_NULL = "NULL";
    private None<N> mNone;
    private Request<T> mRequest;
    private String mUrl;
    private Map<String, Object> mParams;
    private Callback<N, T> mCallback;
    private Type mType;
    private boolean mWithoutToken = false;

    public EasyHttpCall() {
        // The Type derived here from the runtime class is what every Request created in execute is
        // built with.
        mType = Types.getSuperclassTypeParameter(getClass(), 1);
        mParams = new HashMap<>();
    }

    /**
     * 添加请求的回调对象，注意，对象为绑定到上下文。
     */
    public EasyHttpCall<N, T> addNone(N n) {
        if (n == null) {
            throw new IllegalArgumentException("v is null");
        }
        // A new None replaces any earlier target; its get throws once a bound Fragment or Activity
        // is no longer usable.
        this.mNone = new None<>(n);
        return this;
    }

    /**
     * 添加请求的回调对象，注意，回调要注意生命周期对应用的内存泄露
     *
     * @param callback 回调
     */
    public EasyHttpCall<N, T> addCallback(Callback<N, T> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        this.mCallback = callback;
        return this;
    }

    public EasyHttpCall<N, T> addUrl(String url) {
        if (url == null || "".equals(url)) {
            throw new IllegalArgumentException("url is empty");
        }
        this.mUrl = url;
        return this;
    }


    public EasyHttpCall<N, T> addParam(String key, Object value) {
        if (key == null || "".equals(key)) {
            throw new IllegalArgumentException("key is empty");
        }
        if (value == null) {
            // A null value is stored as the empty string, so the key is still sent.
            value = "";
        }
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.put(key, value);
        return this;
    }

    public EasyHttpCall<N, T> withoutToken(boolean withoutToken) {
        mWithoutToken = withoutToken;
        return this;
    }

    /**
     * Resets only the URL and parameters; the target, callback, token flag and any running request
     * are kept, so a new URL must be added before the next get or post.
     */
    public EasyHttpCall<N, T> clear() {
        if (mUrl != null) {
            mUrl = null;
        }
        if (mParams != null) {
            mParams.clear();
        }
        return this;
    }

    public N none() {
        // Throws when no target was added, and None.get throws the same exception type when the
        // bound Fragment or Activity is gone.
        if (mNone == null) {
            throw new IllegalStateException();
        }
        return mNone.get();
    }

    public EasyHttpCall<N, T> get() {
        execute(Request.Method.GET);
        return this;
    }

    @Override
    public EasyHttpCall<N, T> post() {
        execute(Request.Method.POST);
        return this;
    }

    private void execute(final Request.Method type) {

        if (mUrl == null || "".equals(mUrl)) {
            throw new IllegalArgumentException("url is empty");
        }

        if (mParams == null) {
            mParams = new HashMap<>();
        }

        // Only the latest request is kept; the previous one is cancelled before it is replaced.
        if (mRequest != null) {
            mRequest.cancel();
        }

        // The hooks read this call's current mNone and mCallback when they run, not values
        // captured when the request was created.
        mRequest = new Request<T>(mType) {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(T result) {
                // mNone.get throws IllegalStateException when the bound UI is gone; catching it
                // drops the result instead of calling back into a dead view.
                try {
                    if (EasyHttpCall.this.mNone != null && EasyHttpCall.this.mNone.get() != null
                            && EasyHttpCall.this.mCallback != null) {
                        EasyHttpCall.this.makePostResult(result);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(String error) {
                try {
                    if (EasyHttpCall.this.mNone != null && EasyHttpCall.this.mNone.get() != null
                            && EasyHttpCall.this.mCallback != null) {
                        EasyHttpCall.this.mCallback.onFailure(EasyHttpCall.this.mNone.get(), new Failure(error));
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };

        // The token flag only chooses which Request setup method receives the same method, URL and
        // parameters.
        if (!mWithoutToken) {
            mRequest.setRequest(type, mUrl, mParams);
        } else {
            mRequest.setRequestWithoutToken(type, mUrl, mParams);
        }

        mRequest.execute();

    }

    /**
     * Example: an ApiBean with code 0 and data goes to onResponse; code 0 with null data, or code
     * -1, goes to onFailure with the bean's code and message; any other non-null result goes to
     * onResponse; null gives Failure("NULL").
     */
    private void makePostResult(T result) {
        if (result != null) {
            if (result instanceof ApiBean) {
                ApiBean bean = (ApiBean) result;
                if (bean.getCode() >= 0 && bean.getData() != null) {
                    mCallback.onResponse(mNone.get(), result);
                } else {
                    mCallback.onFailure(mNone.get(), new Failure(bean.getCode(), bean.getMsg()));
                }
            } else {
                mCallback.onResponse(mNone.get(), result);
            }
        } else {
            mCallback.onFailure(mNone.get(), new Failure(RESULT_NULL));
        }
    }

    @Override
    public void cancel() throws IOException {

        if (mNone != null) {
            mNone.cancel();
        }

        // Errors from cancelling the request are held so mNone and mRequest are still cleared
        // before the exception is rethrown.
        IOException ioe = null;
        try {
            if (mRequest != null) {
                mRequest.cancel();
            }
        } catch (Exception e) {
            ioe = new IOException(e);
        }
        // With mNone null, any hook that still fires skips the callback, since both hooks require
        // it.
        mNone = null;
        mRequest = null;

        if (ioe != null) {
            throw ioe;
        }
    }
}
