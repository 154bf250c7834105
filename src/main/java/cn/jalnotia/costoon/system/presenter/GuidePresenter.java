/*
 * Declares a single login request that takes a ticket string.
 */
package cn.jalnotia.costoon.system.presenter;

public interface GuidePresenter {
    public void login(String ticket);
}
