/*
 * Starts a step test in two requests. get hands this object, acting as an IExamInfoView, to a new
 * ExamInfoPresenterImpl. That presenter's onExamInfoChanged callback then POSTs the paper ID and
 * continue flag to startExam and receives the raw paper text. onExecute parses a key from that
 * text, reports it with the paper to the IStepTestView and caches the text in ExamPaperHelper
 * under the paper ID. Codes from either request are forwarded through onCode.
 */
package cn.jalnotia.costoon.high.presenter.impl.impl;

import android.text.TextUtils;

import cn.jalnotia.bean.ExamSpecial;
import cn.jalnotia.costoon.high.presenter.IStepTestPresenter;
import cn.jalnotia.costoon.high.view.IExamInfoView;
import cn.jalnotia.costoon.high.view.IStepTestView;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.ExamPaperHelper;
import cn.jalnotia.utils.ExamineHelper;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class StepTestPresenterImpl extends IStepTestPresenter implements IExamInfoView {
    public static final String PAPER_ID = "PaperID";
    public static final String IS_CONTINUE = "IsContinue";

    public StepTestPresenterImpl(IStepTestView view) {
        super(view);
    }

    @Override
    public void get(int paperID) {
        new ExamInfoPresenterImpl(this).get(paperID);
    }

    @Override
    public void onExamInfoChanged(ExamSpecial special,boolean isContinue) {
        Request<String> request = new StringRequest(new TypeToken<String>() {
        }.getType()) {
            @Override
            protected void onPostExecute(String result) {
                if (getView() != null) {
                    if (!TextUtils.isEmpty(result)) {
                    	onExecute(special,result);
                    } else {
                        getView().onCode("I00199");
                    }
                }
            }

            @Override
            protected void onError(String error) {
                System.out.println("StepTestPresenterImpl: error");
                if (getView() != null) {
                    getView().onCode(error);
                }
            }
        };

        Map<String, Object> map = new HashMap<>();
        map.put(PAPER_ID, special.getPaperID());
        // true is sent as 1 and false as 0; when the call comes through get, the flag arrives as
        // false.
        map.put(IS_CONTINUE, isContinue ? 1 : 0);
        request.setRequest(Request.Method.POST, UrlHelper.getApiUrl("api20/examSpecial/startExam"), map);
        request.execute();
    }

    @Override
    public void onCode(String code) {
        if(getView()!=null){
            getView().onCode(code);
        }
    }

    /**
     * Runs only from onPostExecute after its view null check, so getView() is non-null here; a
     * null key from the parser becomes C00099 and nothing is cached.
     */
    private void onExecute(ExamSpecial special, String result){
        Long key = ExamineHelper.parseExamineAuthenticV2(result);
        if (key == null) {
            getView().onCode("C00099");
        } else {
            getView().onStepTestChanged(special,key);
            // The view is notified before the text is stored.
            ExamPaperHelper.put(special.getPaperID(), result);
        }
    }
}
