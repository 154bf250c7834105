/*
 * Fetches one list of ExamAuthentList entries from the getHotExamListByType endpoint and hands it
 * to an AuthentAllView. loadAuthentAllList builds a fresh anonymous Request whose three callbacks
 * send progress, the parsed list or the error text to the view, each only when getView() is
 * non-null. It then sets POST, the URL and a single type parameter, and executes. No state is kept
 * between calls.
 */
package cn.jalnotia.costoon.exam.presenter.impl;

import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.exam.entity.ExamAuthentList;
import cn.jalnotia.costoon.exam.presenter.AuthentAllPresenter;
import cn.jalnotia.costoon.exam.view.AuthentAllView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.impl.AuthentAllPresenterImpl
 */
public class AuthentAllPresenterImpl extends AbsViewPresenter<AuthentAllView> implements AuthentAllPresenter{

	public AuthentAllPresenterImpl(AuthentAllView view) {
		super(view);
	}
	@Override
	public void loadAuthentAllList(boolean isExpounding) {
		// The anonymous TypeToken subclass keeps the generic element type past erasure, so Request
		// is given ArrayList<ExamAuthentList> as its result type.
		final Request<ArrayList<ExamAuthentList>> request = new Request<ArrayList<ExamAuthentList>>(new TypeToken<ArrayList<ExamAuthentList>>(){}.getType()) {
			@Override
			protected void onPreExecute() {
				if(getView() != null){
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ArrayList<ExamAuthentList> result) {
				if(getView() != null){
					getView().handleAuthentAllList(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView() != null){
					getView().showLoadFailMsg(error);
				}
			}

		};

		 String url = UrlHelper.getApiUrl("api20/examSpecial/getHotExamListByType");
		 Map<String, Object> params = new HashMap<>();
		 // Maps the flag to the type parameter: true sends type=1 and false sends type=0.
		 if(isExpounding){
			 params.put("type",1);
		 }else{
			 params.put("type",0);
		 }
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

}
