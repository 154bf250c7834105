/*
 * Fetches one book's details and requests a download for it, reporting each stage to the attached
 * BookDetailsView. Each method builds an anonymous request whose callbacks forward progress,
 * result or error to the view, then sets a POST URL and parameter map and executes it. A
 * non-negative response code counts as success. A negative one goes through the same onError path
 * as a failed request, with the code as its message.
 */
package cn.jalnotia.costoon.book.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.book.presenter.BookDetailsPresenter;
import cn.jalnotia.costoon.book.view.BookDetailsView;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BookDetailsPresenterImpl extends AbsViewPresenter<BookDetailsView> implements BookDetailsPresenter{
	
	public BookDetailsPresenterImpl(BookDetailsView view) {
		super(view);
	}
	
	@Override
	public void getBookDetails(int bookid) {
		
		// The anonymous TypeToken subclass keeps the generic type ApiBean<BookInfo>, so Gson can
		// parse the response into it.
		Request<ApiBean<BookInfo>> request = new Request<ApiBean<BookInfo>>(
				new TypeToken<ApiBean<BookInfo>>() {
				}.getType()) {

			@Override
			protected void onPreExecute() {
				// Each callback checks getView() first, so nothing is delivered while it returns
				// null.
				if (getView() != null) {
					getView().showBookDetailProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<BookInfo> result) {
				if (getView() != null) {
					// Zero or more is success; for example, code -1 reaches loadBookDetailsFailMsg
					// as the string "-1".
					if (result.getCode() >= 0) {
						getView().loadBookDetails(result.getData());
					} else {
						onError(String.valueOf(result.getCode()));
					}

				}
			}

			@Override
			protected void onError(String error) {
				if (getView() != null) {
					getView().loadBookDetailsFailMsg(error);
				}
			}

		};
		String url = UrlHelper.getApiUrl("api30/book/book_service/getBookInfo");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bookId", bookid);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}
	
	@Override
	public void bookDownload(final String url, final int tag, final int bookid) {
		StringRequest request = new StringRequest(String.class) {

			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showDownloadProgress(tag);
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (getView() != null) {
					// The url argument is not sent to the server; it is only handed back to the
					// view with the string reply.
					getView().bookDownload(result, tag,url);
				}
			}

			@Override
			protected void onError(String error) {
				if (getView() != null) {
					getView().loadFailMsg(error);
				}
			}
		};

		// Maps the caller's tag to the server's type: tag 0 sends 1, tag 1 sends 2, any other tag
		// sends 0.
		int type = 0;
		if (tag == 0) {

			type = 1;
		} else if (tag == 1) {

			type = 2;
		}
		String requestUrl = UrlHelper.getApiUrl("api20/costoon/download");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("itemId", bookid);
		params.put("type", type);
		request.setRequest(Request.Method.POST, requestUrl, params);
		request.execute();
	}
}
