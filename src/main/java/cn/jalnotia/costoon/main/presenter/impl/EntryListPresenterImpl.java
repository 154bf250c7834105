/*
 * Loads the ModuleResources of one subject and reports to an EntryListView. getEntryList builds a
 * one-off Request, posts subjectId to the index-resources endpoint and executes it. The callbacks
 * run showProgress first, then either getEntryList or showLoadFailMsg. Each callback does nothing
 * when getView() returns null.
 */
package cn.jalnotia.costoon.main.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.main.entry.ModuleResources;
import cn.jalnotia.costoon.main.presenter.EntryListPresenter;
import cn.jalnotia.costoon.main.view.EntryListView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryListPresenterImpl extends AbsViewPresenter<EntryListView>
		implements EntryListPresenter {
	public EntryListPresenterImpl(EntryListView view) {
		super(view);
	}

	public void getEntryList(int category) {
		// The anonymous TypeToken subclass keeps the full generic type
		// ApiBean<List<ModuleResources>>, so the reply can be parsed into that shape.
		Request<ApiBean<List<ModuleResources>>> request = new Request<ApiBean<List<ModuleResources>>>(
				new TypeToken<ApiBean<List<ModuleResources>>>() {
				}.getType()) {

			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<List<ModuleResources>> result) {
				if (getView() != null) {
					// Zero counts as success. A negative code such as -3 is passed on as the text
					// "-3".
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
		String url = UrlHelper.getApiUrl("api30/dq/index_service/getIndexResources");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subjectId", category);
		request.setRequest(Request.Method.POST, url, params);
		request.execute();
	}

}
