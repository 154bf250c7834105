/*
 * Loads one exam paper's details by POSTing its PaperID to the getExamPaper endpoint and decoding
 * an ExamSpecial. A decoded result reaches the view's onExamInfoChanged with isContinue false. A
 * null result and any request error both become the code E10000, so the error text given to
 * onError is not passed on.
 */
package cn.jalnotia.costoon.high.presenter.impl.impl;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.costoon.high.presenter.IExamInfoPresenter;
import cn.jalnotia.costoon.high.view.IExamInfoView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ExamInfoPresenterImpl extends IExamInfoPresenter {
    public static final String PAPER_ID = "PaperID";
    public static final String IS_CONTINUE = "IsContinue";

    public ExamInfoPresenterImpl(IExamInfoView view) {
        super(view);
    }

    @Override
    public void get(int paperID) {
        Request<ExamSpecial> request = new Request<ExamSpecial>(new TypeToken<ExamSpecial>() {
        }.getType()) {
            @Override
            protected void onPostExecute(ExamSpecial result) {
                // When no view is attached, nothing is reported.
                if (getView() != null) {
                    if (result != null) {
                        // false is the only isContinue value this presenter sends, and
                        // StepTestPresenterImpl turns it into IsContinue 0.
                        getView().onExamInfoChanged(result,false);
                    } else {
                        getView().onCode("E10000");
                    }
                }
            }

            @Override
            protected void onError(String error) {
                System.out.println("ExamInfoPresenterImpl: error");
                if (getView() != null) {
                    getView().onCode("E10000");
                }
            }
        };
        Map<String, Object> map = new HashMap<>();
        map.put(PAPER_ID, paperID);
        request.setRequest(Request.Method.POST, UrlHelper.getApiUrl("api20/practice_new/getExamPaper"), map);
        request.execute();
    }
}
