/*
 * Serves an ExamPracticeView with three independent requests: a category list for the expounding
 * section, a category list for daily practice, and a practice data object. Each method builds a
 * new Request and routes progress, the parsed result and the error text to its own trio of view
 * methods, each guarded by a null check on getView(). It then posts its parameters and executes.
 * The two list loaders parse the same ArrayList<Category> shape but use different endpoints and
 * view methods, so a result from one never reaches the other's handlers.
 */
package cn.jalnotia.costoon.exam.presenter.impl;

import cn.jalnotia.bean.Category;
import cn.jalnotia.bean.PracticeData;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.exam.presenter.ExamPracticePresenter;
import cn.jalnotia.costoon.exam.view.ExamPracticeView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.impl.ExamPracticePresenterImpl
 */
public class ExamPracticePresenterImpl extends AbsViewPresenter<ExamPracticeView>
		implements ExamPracticePresenter {

	public ExamPracticePresenterImpl(ExamPracticeView view) {
		super(view);
	}

	@Override
	public void loadExpoundingList(int categoryId2) {
		final Request<ArrayList<Category>> request = new Request<ArrayList<Category>>(new TypeToken<ArrayList<Category>>(){}.getType()) {
			@Override
			protected void onPreExecute() {
				if(getView() != null){
					getView().showExpoundingListProgress();
				}
			}

			@Override
			protected void onPostExecute(ArrayList<Category> result) {
				if(getView() != null){
					getView().addExpoundingList(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView() != null){
					getView().showExpoundingListFailMsg(error);
				}
			}

		};
		// Only CategoryID is sent here, while loadPracticeList posts to getIndex4Examine and adds
		// CountType.
		String url = UrlHelper.getApiUrl("api20/category/getIndex4SLExamine");
		Map<String, Object> params = new HashMap<>();
		params.put("CategoryID", categoryId2);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

	@Override
	public void loadPracticeList(int mCategory) {
		final Request<ArrayList<Category>> request = new Request<ArrayList<Category>>(new TypeToken<ArrayList<Category>>(){}.getType()) {
			@Override
			protected void onPreExecute() {
				if(getView() != null){
					getView().showPracticeListProgress();
				}
			}

			@Override
			protected void onPostExecute(ArrayList<Category> result) {
				if(getView() != null){
					getView().addPracticeList(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView() != null){
					getView().showPracticeListFailMsg(error);
				}
			}

		};

		String url = UrlHelper.getApiUrl("api20/category/getIndex4Examine");
		Map<String, Object> params = new HashMap<>();
		params.put("CategoryID", mCategory);
		// CountType is fixed at 1 here, while PracticeErrorPresenterImpl.getListData posts to the
		// same endpoint with CountType 0.
		params.put("CountType", 1);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

	@Override
	public void loadPracticeData(String uid, int categoryId1, int categoryId,
			int options) {
		// PracticeData is not generic, so the Type produced by this TypeToken is simply
		// PracticeData's class.
		final Request<PracticeData> request = new Request<PracticeData>(new TypeToken<PracticeData>(){}.getType()) {
			@Override
			protected void onPreExecute() {
				if(getView() != null){
					getView().showPracticeDataProgress();
				}
			}

			@Override
			protected void onPostExecute(PracticeData result) {
				if(getView() != null){
					getView().handlePracticeData(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView() != null){
					getView().showPracticeDataFailMsg(error);
				}
			}

		};

		String url = UrlHelper.getApiUrl("api20/examSpecial/getPractice");
		Map<String, Object> params = new HashMap<>();
		// These keys are spelled CategoryId1 and CategoryId, unlike the CategoryID key of the list
		// loaders. The last argument is sent as QuestionCount, so arguments (..., 3, 12, 20) post
		// CategoryId1=3, CategoryId=12 and QuestionCount=20.
		params.put("CategoryId1", categoryId1);
		params.put("CategoryId", categoryId);
		params.put("QuestionCount", options);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

}
