/*
 * Logs in with a ticket plus device details and reports the outcome to a GuideView. The request is
 * typed by a Gson TypeToken so the response parses into ApiBean<UserInfo>. It posts the channel,
 * the Android build brand, model and release, two fixed values and the ticket. A non-negative code
 * delivers the user info through loginData, while a negative one is rerouted through onError, so
 * server rejections and transport errors both reach loginFail.
 */
package cn.jalnotia.costoon.system.presenter.impl;

import android.os.Build;

import cn.jalnotia.bean.ApiBean;
import cn.jalnotia.bean.UserInfo;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.system.presenter.GuidePresenter;
import cn.jalnotia.costoon.system.view.GuideView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.ChannelUtil;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GuidePresenterImpl extends AbsViewPresenter<GuideView> implements GuidePresenter {
    public GuidePresenterImpl(GuideView view) {
        super(view);
    }

    @Override
    public void login(String ticket) {
        // The anonymous TypeToken subclass keeps the generic argument that a plain class literal
        // would lose, so the nested UserInfo gets parsed.
        Type type = new TypeToken<ApiBean<UserInfo>>() {
        }.getType();
        Request<ApiBean<UserInfo>> request = new Request<ApiBean<UserInfo>>(type) {
            @Override
            protected void onPreExecute() {
                if (getView() != null) {
                    getView().loginProgress();
                }
            }

            @Override
            protected void onPostExecute(ApiBean<UserInfo> result) {
                if (getView() != null) {
                    if (result.getCode() >= 0) {
                        getView().loginData(result.getData());
                    } else {
                        // For example, a code of -1 becomes loginFail("-1"), so the view sees a
                        // numeric string rather than a server message.
                        onError(String.valueOf(result.getCode()));
                    }

                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().loginFail(error);
                }
            }
        };

        String url = UrlHelper.getApiUrl("api30/user/login_register_service/loginByUUID");
        Map<String, Object> params = new HashMap<>();
        params.put("channel", ChannelUtil.getChannel());
        params.put("deviceBrand", Build.BRAND);
        params.put("deviceModel", Build.MODEL);
        params.put("osInfo", Build.VERSION.RELEASE);
        params.put("osType", 1);
        params.put("verNum", 1);
        params.put("ticket", ticket);
        // Unlike the other presenters here, this one sends via setRequestWithoutToken instead of
        // setRequest.
        request.setRequestWithoutToken(Request.Method.POST, url, params);
        request.execute();
    }
}
