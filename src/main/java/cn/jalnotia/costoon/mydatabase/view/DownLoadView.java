/*
 * Screen callbacks for a download: the failure message or the result string.
 */
package cn.jalnotia.costoon.mydatabase.view;

public interface DownLoadView {
    void downLoadFailMsg(String error);
    void downLoadResult(String url);
}
