/*
 * Receives progress, fetched app information, or a failure string for the settings request.
 */
package cn.jalnotia.costoon.system.view;

import cn.jalnotia.costoon.system.bean.AppInfo;

public interface SystemSettingsView {
    public void progress();
    public void getCategory(AppInfo info);
    public void getCategoryFail(String error);

}
