package cn.jalnotia.common;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * FileDownloader listener shared by the download screens. pending, progress, completed, paused,
 * error and warn stay abstract; the steps a screen may not show (start, connect, block complete,
 * retry) are only logged here.
 */
public abstract class BaseDownLoadListener extends FileDownloadListener {

    private static final String TAG = "BaseDownLoadListener";

    @Override
    protected void started(BaseDownloadTask task) {
        Log.d(TAG, "started " + task.getUrl());
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        Log.d(TAG, "connected " + task.getUrl() + " continue=" + isContinue + " " + soFarBytes + "/" + totalBytes);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
        Log.d(TAG, "blockComplete " + task.getPath());
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        Log.d(TAG, "retry " + retryingTimes + " " + task.getUrl(), ex);
    }
}
