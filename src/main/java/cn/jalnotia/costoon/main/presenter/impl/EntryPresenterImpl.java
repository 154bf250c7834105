/*
 * Loads the Sections of one subject and hands them to an EntryView. It works the same way as the
 * resources presenter but posts to the getIndexSections endpoint. Progress comes first, then
 * either data or a failure text, and nothing is called when getView() returns null.
 */
package cn.jalnotia.costoon.main.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.main.entry.Section;
import cn.jalnotia.costoon.main.presenter.EntryPresenter;
import cn.jalnotia.costoon.main.view.EntryView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryPresenterImpl extends AbsViewPresenter<EntryView> implements
		EntryPresenter {

	public EntryPresenterImpl(EntryView view) {
		super(view);
	}

	public void getEntryList(int category) {
		Request<ApiBean<List<Section>>> request = new Request<ApiBean<List<Section>>>(
				new TypeToken<ApiBean<List<Section>>>() {
				}.getType()) {

			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<List<Section>> result) {
				if (getView() != null) {
					// Any code of 0 or above delivers the data. A negative code becomes its
					// decimal text in showLoadFailMsg.
					if (result.getCode() >= 0) {
						getView().getEntryList(result.getData());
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
		// The category is sent as the form field subjectId.
		String url = UrlHelper.getApiUrl("api30/dq/index_service/getIndexSections");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subjectId", category);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

}
