/*
 * Declares a single request for app information keyed by a category number.
 */
package cn.jalnotia.costoon.system.presenter;

public interface SystemSettingsPresenter {
    public void getCategory(int category);
}
