/*
 * Sends a question-feedback form to the server and reports the outcome to a view. The constructor
 * builds one HTTP call, registers this presenter as its callback and hands the view to it through
 * addNone. commit checks the arguments, adds the URL and device parameters and posts; the reply
 * reaches onResponse or onFailure, which call the view's onSuccess or onCode. Once cancel succeeds
 * the call field is null, and any later commit throws IllegalStateException.
 */
package cn.jalnotia.costoon.exam.presenter.impl;

import android.os.Build;

import cn.jalnotia.common.http.Callback;
import cn.jalnotia.common.http.EasyHttpCall;
import cn.jalnotia.common.http.Failure;
import cn.jalnotia.costoon.exam.presenter.QuestionFeedbackPresenter;
import cn.jalnotia.costoon.exam.view.QuestionFeedbackView;
import cn.jalnotia.utils.UrlHelper;

import java.io.IOException;

public class QuestionFeedbackPresenterImpl  implements QuestionFeedbackPresenter, Callback<QuestionFeedbackView, Boolean> {

    public final static String CATEGORY_ID = "CategoryID";
    public final static String CONTENT = "Content";
    public final static String DEBUG_INFO = "debugInfo";
    public final static String BACK_TYPE = "backType";
    public final static String TYPE = "type";
    public final static String OS = "os";
    public final static String VERSION_NUM = "versionNum";
    public final static String DEVICE_MODEL = "deviceModel";
    public final static String DEVICE_BRAND = "deviceBrand";

    /**
     * Sent as the value of both backType and type.
     */
    public final static int ANDROID = 1;

    public EasyHttpCall<QuestionFeedbackView, Boolean> httpCall;

    public QuestionFeedbackPresenterImpl(QuestionFeedbackView qView) {
        httpCall = new EasyHttpCall<QuestionFeedbackView, Boolean>() {

        };
        httpCall.addCallback(this).addNone(qView);
    }

    @Override
    public void commit(int categoryId, String content, String debugInfo) {
        if (this.httpCall == null) {
            throw new IllegalStateException("HttpCall maybe cancel");
        }
        // Only -1 is rejected as a category id; other negative ids pass. A null debugInfo is not
        // rejected and is sent as the text "null" by String.valueOf.
        if (-1 == categoryId || content == null ) {
            throw new IllegalArgumentException();
        }

        httpCall.addUrl(UrlHelper.getApiUrl("api20/feedBack/submitFeedBack"))
                .addParam(CATEGORY_ID, String.valueOf(categoryId))
                .addParam(DEBUG_INFO, String.valueOf(debugInfo))
                .addParam(BACK_TYPE, ANDROID)
                .addParam(TYPE, ANDROID)
                .addParam(OS, Build.VERSION.RELEASE)
                .addParam(VERSION_NUM, "V1.0")
                .addParam(DEVICE_MODEL, Build.MODEL)
                .addParam(DEVICE_BRAND, Build.BRAND)
                .addParam(CONTENT, content)
                .post();
    }

    @Override
    public void onResponse(QuestionFeedbackView qView, Boolean ok) {
        // ok is unboxed here, so a null result throws NullPointerException.
        if (ok) {
            qView.onSuccess();
        } else {
            qView.onCode("E10000");
        }
    }

    @Override
    public void onFailure(QuestionFeedbackView qView, Failure failure) {
        // The failure detail is dropped, so the view gets the same code as for a false response.
        qView.onCode("E10000");
    }

    @Override
    public void cancel() throws IOException {
        // UnsupportedOperationException is rethrown as IOException; in that case the field stays
        // set, because the line that clears it is skipped.
        try {
            httpCall.cancel();
        }catch (UnsupportedOperationException e) {
            throw new IOException(e);
        }
        httpCall = null;
    }

}
