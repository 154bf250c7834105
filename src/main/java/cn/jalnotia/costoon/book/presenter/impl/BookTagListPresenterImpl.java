/*
 * Pages through books that match a tag string and requests downloads, passing each outcome to a
 * BookTagListView. Each method builds an anonymous request whose callbacks report to the view only
 * while getView() is non-null, then POSTs a parameter map and executes it. For tag paging, a null
 * response or a negative code becomes an error message. A response that passes is handed to the
 * view as one BookPageBean page. The download reply is returned along with the caller's url, tag
 * and BookInfo.
 */
package cn.jalnotia.costoon.book.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.BookInfo;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.book.presenter.BookTagListPresenter;
import cn.jalnotia.costoon.book.view.BookTagListView;
import cn.jalnotia.costoon.mydatabase.entity.BookPageBean;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class BookTagListPresenterImpl extends AbsViewPresenter<BookTagListView> implements BookTagListPresenter{
	
	public BookTagListPresenterImpl(BookTagListView view) {
		super(view);
	}
	
	@Override
	public void bookTagList(String mTags, int pageNum, int type) {
		
		Request<ApiBean<BookPageBean>> request = new Request<ApiBean<BookPageBean>>(
				new TypeToken<ApiBean<BookPageBean>>() {
				}.getType()) {

			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<BookPageBean> result) {
				if (getView() != null) {
					// Unlike the other presenters, this one also guards against a null parsed
					// result before reading its code.
					if (result != null && result.getCode() >= 0) {
						getView().bookTagList(result.getData());
					} else {
						// A null result is reported as the literal text "null"; a code of -3 is
						// reported as "-3".
						onError(result == null ? "null" : String.valueOf(result.getCode()));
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
				.getApiUrl("api30/book/book_service/getRelatedBookPageByTags");
		Map<String, Object> params = new HashMap<String, Object>();
		// mTags is sent as a single string; no splitting or joining happens here.
		params.put("tags", mTags);
		params.put("pageNo", pageNum);
		// The argument named type is sent as the page size, so a caller passing 20 asks for 20
		// books per page.
		params.put("pageSize", type);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}
	
	@Override
	public void bookDownload(final String url, final int tag,
			final BookInfo mBookInfo) {
		StringRequest request = new StringRequest(String.class) {

			@Override
			protected void onPostExecute(String result) {
				if (getView() != null) {
					// The captured url, tag and BookInfo travel back with the reply so the view
					// can match it to the item that was tapped.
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

		// Tag 0 becomes type 1, tag 1 becomes type 2, and any other tag becomes 0.
		int type = 0;
		if (tag == 0) {

			type = 1;
		} else if (tag == 1) {

			type = 2;
		}
		String requestUrl = UrlHelper.getApiUrl("api20/costoon/download");
		Map<String, Object> params = new HashMap<String, Object>();
		// mBookInfo must be non-null, since its id is read when building the parameters.
		params.put("itemId", mBookInfo.getBookID());
		params.put("type", type);
		request.setRequest(Request.Method.POST, requestUrl, params);
		request.execute();
	}
}
