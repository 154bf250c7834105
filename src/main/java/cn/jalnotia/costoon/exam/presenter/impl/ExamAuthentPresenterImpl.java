/*
 * Requests the tab list for an exam module and passes it to an ExamAuthentView.
 * loadExamAuthentTabs creates an anonymous Request whose callbacks show progress, deliver the
 * parsed ArrayList<ExamAuthentTab> to handleTabs or show the error text, each only when getView()
 * is non-null. It then POSTs CategoryID and type to the startExamTab/v2 endpoint.
 */
package cn.jalnotia.costoon.exam.presenter.impl;

import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.exam.entity.ExamAuthentTab;
import cn.jalnotia.costoon.exam.presenter.ExamAuthentPresenter;
import cn.jalnotia.costoon.exam.view.ExamAuthentView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.impl.ExamAuthentPresenterImpl
 */
public class ExamAuthentPresenterImpl extends AbsViewPresenter<ExamAuthentView>
		implements ExamAuthentPresenter {

	public ExamAuthentPresenterImpl(ExamAuthentView view) {
		super(view);
	}
	@Override
	public void loadExamAuthentTabs(int mCategory2, boolean isExpounding) {
		final Request<ArrayList<ExamAuthentTab>> request = new Request<ArrayList<ExamAuthentTab>>(new TypeToken<ArrayList<ExamAuthentTab>>(){}.getType()) {
			@Override
			protected void onPreExecute() {
				if(getView() != null){
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ArrayList<ExamAuthentTab> result) {
				if(getView() != null){
					getView().handleTabs(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView() != null){
					getView().showLoadFailMsg(error);
				}
			}

		};

		 String url = UrlHelper.getApiUrl("api20/examConf/startExamTab/v2");
		 Map<String, Object> params = new HashMap<>();
		 params.put("CategoryID", mCategory2);
		 // true maps to type=1 and false to type=0, so a call with (5, true) posts CategoryID=5
		 // and type=1.
		 if(isExpounding){
			 params.put("type",1);
		 }else{
			 params.put("type",0);
		 }
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}
}
