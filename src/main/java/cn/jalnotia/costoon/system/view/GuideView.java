/*
 * Receives login progress, the logged-in user's info, or a failure string.
 */
package cn.jalnotia.costoon.system.view;

import cn.jalnotia.bean.UserInfo;

public interface GuideView {
    public void loginProgress();

    public void loginData(UserInfo userInfo);

    public void loginFail(String error);

}
