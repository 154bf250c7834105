/*
 * Loads the books and videos related to one book and requests downloads, passing each outcome to a
 * BookRelatedOthersView. Both methods build an anonymous request whose callbacks report to the
 * view only while getView() is non-null, then POST a parameter map and execute. For the related
 * list, a non-negative code delivers the data and a negative code is turned into an error message.
 * The download reply is returned to the view together with the caller's url, tag and BookInfo, so
 * the view can tell which item it belongs to.
 */
package cn.jalnotia.costoon.book.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.BookAndMultiVideoList;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.book.presenter.BookRelatedOthersPresenter;
import cn.jalnotia.costoon.book.view.BookRelatedOthersView;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BookRelatedOthersPresenterImpl extends
		AbsViewPresenter<BookRelatedOthersView> implements BookRelatedOthersPresenter{
	
	public BookRelatedOthersPresenterImpl(BookRelatedOthersView view) {
		super(view);
	}
	
	@Override
	public void bookRelatedOthers(int bookId, int btype) {
		
		Request<ApiBean<BookAndMultiVideoList>> request = new Request<ApiBean<BookAndMultiVideoList>>(
				new TypeToken<ApiBean<BookAndMultiVideoList>>() {
				}.getType()) {

			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<BookAndMultiVideoList> result) {
				if (getView() != null) {
					// A negative code such as -2 is reported to loadFailMsg as "-2", the same path
					// a transport error takes.
					if (result.getCode() >= 0) {
						getView().bookRelatedOthers(result.getData());
					} else {
						onError(String.valueOf(result.getCode()));
					}

				}
			}

			@Override
			protected void onError(String error) {
				if (getView() != null) {
					getView().loadFailMsg(error);
				}
			}

		};
		String url = UrlHelper
				.getApiUrl("api30/book/book_service/getRelatedBookAndVideoListByBookId");
		Map<String, Object> params = new HashMap<String, Object>();
		// Only bookId is sent; the server chooses which related books and videos to return.
		params.put("bookId", bookId);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}
	
	@Override
	public void bookDownload(final String url, final int tag,
			final BookInfo mBookInfo) {
		// Only the result and error callbacks are overridden, so the view gets no progress call
		// when this download starts.
		StringRequest request = new StringRequest(String.class) {

			@Override
			protected void onPostExecute(String result) {
				if (getView() != null) {
					// The url, tag and BookInfo captured from the call are passed back unchanged,
					// because the reply string alone does not identify the item.
					getView().bookDownload(result, url, tag, mBookInfo);
				}
			}

			@Override
			protected void onError(String error) {
				if (getView() != null) {
					getView().downloadFailMsg(error);
				}
			}
		};

		// Tag 0 is sent as type 1, tag 1 as type 2, and any other tag as type 0.
		int type = 0;
		if (tag == 0) {

			type = 1;
		} else if (tag == 1) {

			type = 2;
		}
		String requestUrl = UrlHelper.getApiUrl("api20/costoon/download");
		Map<String, Object> params = new HashMap<String, Object>();
		// mBookInfo must be non-null, because its id is read here to build the request.
		params.put("itemId", mBookInfo.getBookID());
		params.put("type", type);
		request.setRequest(Request.Method.POST, requestUrl, params);
		request.execute();
	}
}
