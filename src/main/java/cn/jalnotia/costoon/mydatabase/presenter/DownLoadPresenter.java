/*
 * Declares one download request that takes a type and an item id.
 */
package cn.jalnotia.costoon.mydatabase.presenter;

public interface DownLoadPresenter {
    void download(int type,int itemId);
}
