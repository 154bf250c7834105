/*
 * Fetches app information for a category and reports it to a SystemSettingsView. The response is
 * parsed into ApiBean<AppInfo> through a Gson TypeToken, progress is shown first, and the data
 * goes to the view's getCategory when the code is zero or above. A negative code is passed to
 * onError in its string form, so it reaches getCategoryFail just like a transport error message.
 */
package cn.jalnotia.costoon.system.presenter.impl;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.system.bean.AppInfo;
import cn.jalnotia.costoon.system.presenter.SystemSettingsPresenter;
import cn.jalnotia.costoon.system.view.SystemSettingsView;
import cn.jalnotia.network.Request;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SystemSettingsPresenterImpl extends AbsViewPresenter<SystemSettingsView> implements SystemSettingsPresenter {
    public SystemSettingsPresenterImpl(SystemSettingsView view) {
        super(view);
    }

    @Override
    public void getCategory(int category) {
        Type type = new TypeToken<ApiBean<AppInfo>>() {}.getType();
        Request<ApiBean<AppInfo>> request = new Request<ApiBean<AppInfo>>(type) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().progress();
                }
            }

            @Override
            protected void onPostExecute(ApiBean<AppInfo> result) {
                if (getView() != null) {
                    if (result.getCode() >= 0) {
                        getView().getCategory(result.getData());
                    } else {
                        // A code of -2, for instance, reaches the view as getCategoryFail("-2").
                        onError(String.valueOf(result.getCode()));
                    }

                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().getCategoryFail(error);
                }
            }
        };

        String url = UrlHelper.getApiUrl("api30/dq/index_service/getAppInfo");
        Map<String, Object> params = new HashMap<>();
        // The category argument travels as examId, alongside the app id from MotoonApplication and
        // the fixed osType and verNum of 1 that login also sends.
        params.put("examId", category);
        params.put("appId", MotoonApplication.getAppid());
        params.put("osType", 1);
        params.put("verNum", 1);
        request.setRequest(Request.Method.POST, url, params);
        request.execute();
    }
}
