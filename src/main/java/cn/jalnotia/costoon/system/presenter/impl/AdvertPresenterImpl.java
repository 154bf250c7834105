/*
 * Turns each advert action into a POST request whose callbacks report back to an AdvertView. Each
 * method builds an anonymous request, fills a parameter map, and calls setRequest before execute.
 * In the callbacks, onPreExecute shows progress and onPostExecute hands the result, plus the
 * caller's original arguments, to a view-specific load method. onError forwards the message to
 * loadFailMsg, and every callback first checks getView() for null and does nothing when it is.
 */
package cn.jalnotia.costoon.system.presenter.impl;

import cn.jalnotia.bean.ExpoundingData;
import cn.jalnotia.bean.PracticeData;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.system.presenter.AdvertPresenter;
import cn.jalnotia.costoon.system.view.AdvertView;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

public class AdvertPresenterImpl extends AbsViewPresenter<AdvertView> implements AdvertPresenter {
    public AdvertPresenterImpl(AdvertView view) {
        super(view);
    }

    @Override
    public void examExpounding(final String examPaperName ,final int time,final int paperId) {
        // The paper name and time are never sent to the server; the anonymous request captures
        // them only so onPostExecute can pass them back with the result, which is why the
        // parameters are final.
        Request<ExpoundingData> expoundingRequest = new Request<ExpoundingData>(ExpoundingData.class) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            protected void onPostExecute(ExpoundingData result) {
                if (getView() != null) {
                    getView().loadExamExpounding(result,examPaperName,time,paperId);
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().loadFailMsg(error);
                }
            }
        };
        String url = UrlHelper.getApiUrl("api20/sl/getAuthenticDetail");
        Map<String, Object> params = new HashMap<>();
        // Only the paper id and a fixed source value of 1 go to the server.
        params.put("examPaperId", paperId);
        params.put("source",1);
        expoundingRequest.setRequest(Request.Method.POST, url, params);
        expoundingRequest.execute();
    }

    @Override
    public void examine(final  int time,final int paperid , final String papername ) {

        // Unlike the other two methods, this one uses StringRequest, so the view receives the raw
        // response string rather than a parsed bean.
        StringRequest strRequest = new StringRequest(String.class) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (getView() != null) {
                    // The view expects name, id, time, which is the reverse of this method's time,
                    // id, name order, so changing either signature needs care here.
                    getView().loadExamine(result ,papername,paperid,time);
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().loadFailMsg(error);
                }
            }
        };
        String url = UrlHelper.getApiUrl("api20/examSpecial/startExam");
        Map<String, Object> params = new HashMap<>();
        // Only the paper id and IsContinue fixed at 0 are sent; time and papername stay local for
        // the callback.
        params.put("PaperID", paperid);
        params.put("IsContinue", 0);
        strRequest.setRequest(Request.Method.POST,url,params);
        strRequest.execute();
    }

    @Override
    public void practice(final String name,
                         final int categoryId1,  final int categoryId, final int count ) {

        Request<PracticeData> practiceRequest = new Request<PracticeData>(PracticeData.class) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            protected void onPostExecute(PracticeData result) {
                if (getView() != null) {
                    getView().loadPractice(result, name, categoryId1,
                            categoryId, count);
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().loadFailMsg(error);
                }
            }
        };
        String url = UrlHelper.getApiUrl("api20/examSpecial/getPractice");
        Map<String, Object> params = new HashMap<>();
        // The name is never sent; the two category ids and the count go out as CategoryId1,
        // CategoryId and QuestionCount, and all four arguments are echoed to loadPractice.
        params.put("CategoryId1", categoryId1);
        params.put("CategoryId", categoryId);
        params.put("QuestionCount", count);
        practiceRequest.setRequest(Request.Method.POST, url, params);
        practiceRequest.execute();
    }
}
