/*
 * Loads one page of multi-videos from the server and reports it to a MulitVideoDatabaseView. Each
 * public method builds a typed Request whose callbacks show progress before the call. A response
 * code of zero or more passes the page to the view, and any other code is reported as an error
 * string. The method then posts the query as form parameters and executes it. Unlike the book
 * lookups, no type filter is sent, only the id, page size and page number.
 */
package cn.jalnotia.costoon.mydatabase.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.mydatabase.entity.MultiVideoPageBean;
import cn.jalnotia.costoon.mydatabase.presenter.MultiVideoDatabasePresenter;
import cn.jalnotia.costoon.mydatabase.view.MulitVideoDatabaseView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class MultiVideoDatabasePresenterImpl extends AbsViewPresenter<MulitVideoDatabaseView> implements MultiVideoDatabasePresenter {

	public MultiVideoDatabasePresenterImpl(MulitVideoDatabaseView view) {
		super(view);
	}


	@Override
	public void getMultiVideosPageByPointId(int pointId,int pageSize,int pageNo) {
		// The anonymous TypeToken subclass preserves the generic type ApiBean<MultiVideoPageBean>
		// for parsing. Each callback first checks getView() for null.
		Request<ApiBean<MultiVideoPageBean>> request = new Request<ApiBean<MultiVideoPageBean>>(new TypeToken<ApiBean<MultiVideoPageBean>>() {}.getType()) {
			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<MultiVideoPageBean> result) {
				if (getView() != null) {
					// A code of 0 is success. A negative code, for example -2, reaches
					// showLoadFailMsg as the string "-2".
					if (result.getCode() >= 0) {
						getView().getMultiVideosPageById(result.getData());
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

		String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getMultiVideoPageByKnowledgeId");
		Map<String,Object> params = new HashMap<>();
		// The point id is sent as knowledgeId.
		params.put("knowledgeId",pointId);
		params.put("pageSize",pageSize);
		params.put("pageNo",pageNo);
		request.setRequest(Request.Method.POST,url,params);
		request.execute();
	}

	@Override
	public void getMultiVideosPageBySubjectId(int subjectId,int pageSize,int pageNo) {
		Request<ApiBean<MultiVideoPageBean>> request = new Request<ApiBean<MultiVideoPageBean>>(new TypeToken<ApiBean<MultiVideoPageBean>>() {
		}.getType()) {
			@Override
			protected void onPreExecute() {
				if (getView() != null) {
					getView().showProgress();
				}
			}

			@Override
			protected void onPostExecute(ApiBean<MultiVideoPageBean> result) {
				if (getView() != null) {
					if (result.getCode() >= 0) {
						getView().getMultiVideosPageById(result.getData());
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

		String url = UrlHelper.getApiUrl("api30/video/multi_video_service/getMultiVideoPageBySubjectId");
		Map<String,Object> params = new HashMap<>();
		// Keyed by subjectId, otherwise identical to the point lookup.
		params.put("subjectId",subjectId);
		params.put("pageSize",pageSize);
		params.put("pageNo",pageNo);
		request.setRequest(Request.Method.POST,url,params);
		request.execute();
	}

}
