/*
 * Asks the server for a download of one item and passes the plain string response to a
 * DownLoadView. The StringRequest posts type and itemId as form parameters. No progress callback
 * is overridden, and the response string is handed over unchanged, with no code check.
 */
package cn.jalnotia.costoon.mydatabase.presenter.impl;

import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.mydatabase.presenter.DownLoadPresenter;
import cn.jalnotia.costoon.mydatabase.view.DownLoadView;
import cn.jalnotia.network.Request;
import cn.jalnotia.network.StringRequest;
import cn.jalnotia.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

public class DownLoadPresenterImpl extends AbsViewPresenter<DownLoadView> implements DownLoadPresenter {
    public DownLoadPresenterImpl(DownLoadView view) {
        super(view);
    }

    @Override
    public void download(int type, int itemId) {
        Request<String> request=new StringRequest(String.class) {
            @Override
            protected void onPostExecute(String result) {
                // getView() can return null, so both callbacks skip the view in that case.
                if (getView()!=null){
                    getView().downLoadResult(result);
                }

            }

            @Override
            protected void onError(String error) {
                if (getView()!=null){
                    getView().downLoadFailMsg(error);
                }
            }
        };
        String url= UrlHelper.getApiUrl("api20/costoon/download");
        Map<String,Object> params=new HashMap<>();
        params.put("itemId",itemId);
        params.put("type",type);
        request.setRequest(Request.Method.POST,url,params);
        request.execute();
    }
}
