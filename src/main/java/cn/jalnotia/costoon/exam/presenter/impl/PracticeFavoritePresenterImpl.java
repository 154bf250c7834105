/*
 * Feeds a PracticeView with collection data. getListData loads an ArrayList<Category> index from
 * the bookMark collection endpoint into the view's main list, and getPracticeData loads the
 * question list for one category as a String for getPractice. The view callbacks and request setup
 * mirror PracticeErrorPresenterImpl, differing only in endpoints and parameters, so the same
 * PracticeView methods receive either source. Every callback makes its view call only when
 * getView() is non-null.
 */
package cn.jalnotia.costoon.exam.presenter.impl;

import cn.jalnotia.bean.Category;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.exam.presenter.PracticePresenter;
import cn.jalnotia.costoon.exam.view.PracticeView;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名	cn.jalnotia.costoon.exam.presenter.impl.PracticeFavoritePresenterImpl
 */
public class PracticeFavoritePresenterImpl extends AbsViewPresenter<PracticeView> implements PracticePresenter {

	public PracticeFavoritePresenterImpl(PracticeView view) {
		super(view);
	}
	@Override
	public void getListData(int bookId) {
		final Request<ArrayList<Category>> request = new Request<ArrayList<Category>>(new TypeToken<ArrayList<Category>>(){}.getType()) {
			@Override
			protected void onPreExecute() {
				if(getView() != null){
					getView().showMainProgress();
				}
			}

			@Override
			protected void onPostExecute(ArrayList<Category> result) {
				if(getView() != null){
					getView().addListData(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView() != null){
					getView().showMainFailMsg(error);
				}
			}

		};

		String url = UrlHelper.getApiUrl("api20/bookMark/getIndex4Collection");
		Map<String, Object> params = new HashMap<>();
		// bookId is posted as CategoryID to getIndex4Collection with no CountType key, unlike the
		// error variant, which sends CountType 0.
		params.put("CategoryID", bookId);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

	@Override
	public void getPracticeData(int category) {
		// The result is handed to getPractice as a String.
		final StringRequest request = new StringRequest(String.class) {


			@Override
			protected void onPreExecute() {
				if(getView() != null){
					getView().showPracticeProgress();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if(getView() != null){
					getView().getPractice(result);
				}
			}

			@Override
			protected void onError(String error) {
				if(getView() != null){
					getView().showPracticeFailMsg(error);
				}
			}

		};
		// Questions come from getQuestionListByCategoryId with the id under CategoryId. The
		// callbacks are otherwise identical to the error variant's, so getPractice receives both
		// kinds of response the same way.
		String url = UrlHelper.getApiUrl("api20/questionInfo/getQuestionListByCategoryId");
		Map<String, Object> params = new HashMap<>();
		params.put("CategoryId", category);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

}
