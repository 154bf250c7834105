/*
 * Loads one page of books from the server and reports it to a BookDatabaseView. Each public method
 * builds a typed Request whose callbacks work in a fixed pattern. Progress is shown before the
 * call, and the page goes to the view when the response code is zero or more. Any other code is
 * reported as an error string. The method then posts the query as form parameters and executes it.
 * Both methods use the same callbacks and differ only in endpoint and id parameter.
 */
package cn.jalnotia.costoon.mydatabase.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;
import cn.jalnotia.costoon.mydatabase.presenter.BookDatabasePresenter;
import cn.jalnotia.costoon.mydatabase.view.BookDatabaseView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BookDatabasePresenterImpl extends AbsViewPresenter<BookDatabaseView> implements BookDatabasePresenter {


	public BookDatabasePresenterImpl(BookDatabaseView view) {
		super(view);
	}


	@Override
	public void getBooksPageByPointId(int pointId, int bookType,int pageSize,int pageNo) {
		// The anonymous TypeToken subclass keeps the full generic type ApiBean<BookPageBean> so
		// the response can be parsed into it. Every callback checks getView() for null, so nothing
		// is sent to a view that is absent.
		Request<ApiBean<BookPageBean>> request = new Request<ApiBean<BookPageBean>>(new TypeToken<ApiBean<BookPageBean>>() {}.getType()) {
			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<BookPageBean> result) {
				if (getView() != null) {
					// A code of 0 counts as success. A code such as -3 is routed through onError
					// as the string "-3", so the view receives it through the same showLoadFailMsg
					// path as a request failure.
					if (result.getCode() >= 0) {
						getView().getBooksPageById(result.getData());
					} else {
						onError(String.valueOf(result.getCode()));
					}
				}
			}

			@Override
			protected void onError(String error) {
				if (getView() != null) {
					getView().showLoadFailMsg(error);
				}
			}
		};

		String url = UrlHelper.getApiUrl("api30/book/book_service/getBookPageByKnowledgeId");

		Map<String,Object> params = new HashMap<>();
		// The point id travels under the parameter name knowledgeId.
		params.put("knowledgeId",pointId);
		params.put("bookType",bookType);
		params.put("pageSize",pageSize);
		params.put("pageNo",pageNo);

		request.setRequest(Request.Method.POST,url,params);
		request.execute();
	}

	@Override
	public void getBooksPageBySubjectId(int subjectId, int bookType,int pageSize,int pageNo) {
		Request<ApiBean<BookPageBean>> request = new Request<ApiBean<BookPageBean>>(new TypeToken<ApiBean<BookPageBean>>() {}.getType()) {
			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<BookPageBean> result) {
				if (getView() != null) {
					if (result.getCode() >= 0) {
						getView().getBooksPageById(result.getData());
					} else {
						onError(String.valueOf(result.getCode()));
					}
				}
			}

			@Override
			protected void onError(String error) {
				if (getView() != null) {
					getView().showLoadFailMsg(error);
				}
			}
		};

		String url = UrlHelper.getApiUrl("api30/book/book_service/getBookPageBySubjectId");
		Map<String,Object> params = new HashMap<>();
		// Same endpoint family and parameters as the point lookup, but keyed by subjectId.
		params.put("subjectId",subjectId);
		params.put("bookType",bookType);
		params.put("pageSize",pageSize);
		params.put("pageNo",pageNo);

		request.setRequest(Request.Method.POST,url,params);
		request.execute();
	}
}
