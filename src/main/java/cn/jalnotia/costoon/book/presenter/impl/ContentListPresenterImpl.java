/*
 * Loads one book's chapter list and hands it to a ContentListView. It builds a request typed as a
 * plain List<BookChapter> with no ApiBean wrapper, so there is no response code to check. Whatever
 * list the parse yields goes straight to addBookChapter.
 */
package cn.jalnotia.costoon.book.presenter.impl;

import cn.jalnotia.bean.BookChapter;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.book.presenter.ContentListPresenter;
import cn.jalnotia.costoon.book.view.ContentListView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentListPresenterImpl extends AbsViewPresenter<ContentListView> implements ContentListPresenter{
	
	public ContentListPresenterImpl(ContentListView view) {
		super(view);
	}
	
	@Override
	public void getBookChapterList(int BookID) {
		
		// The anonymous TypeToken captures List<BookChapter>, so the response body must be a bare
		// JSON array.
		Request<List<BookChapter>> request = new Request<List<BookChapter>>(
				new TypeToken<List<BookChapter>>() {

				}.getType()) {

			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(List<BookChapter> result) {
				if (getView() != null) {
					// No null or empty check is made; the view receives the parsed result as-is.
					getView().addBookChapter(result);
				}
			}

			@Override
			protected void onError(String error) {
				if (getView() != null) {
					getView().showLoadFailMsg(error);
				}
			}
		};
		String url = UrlHelper
				.getApiUrl("api20/bookInfo/getBookChapter");
		Map<String, Object> params = new HashMap<String, Object>();
		// The parameter key is "BookID", capitalised, unlike the "bookId" key used by the other
		// presenters.
		params.put("BookID", BookID);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}
}
