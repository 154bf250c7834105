/*
 * Loads adverts from the server and hands them to the attached IAdvertView. get builds a one-off
 * Request that posts the three ids as strings and parses the reply as a list of Adsense. Both
 * callbacks act only while getView() is non-null.
 */
package cn.jalnotia.costoon.adverttask.presenter.impl;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.common.presenter.AbsViewPresenter;
import cn.jalnotia.costoon.adverttask.presenter.IAdvertPresenter;
import cn.jalnotia.costoon.adverttask.view.IAdvertView;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertPresenterImpl extends AbsViewPresenter<IAdvertView> implements IAdvertPresenter {

    public AdvertPresenterImpl(IAdvertView view) {
        super(view);
    }

    @Override
    public void get(int positionId, int categoryId, int type) {
        Request<List<Adsense>> request = new Request<List<Adsense>>(new TypeToken<List<Adsense>>(){}.getType()) {

            @Override
            protected void onPostExecute(List<Adsense> result) {
                // An empty list is dropped: the view gets neither getAdsense nor onCode, so a view
                // waiting on this call sees no change.
                if (getView() != null && result.size() > 0) {
                    getView().getAdsense(result);
                }
            }

            @Override
            protected void onError(String error) {
                if (getView() != null) {
                    getView().onCode(error);
                }
            }
        };

        Map<String, Object> map = new HashMap<String, Object>();
        // Each int is sent as its decimal string, e.g. positionId 12 becomes "12".
        map.put("positionId", String.valueOf(positionId));//广告ID
        map.put("objId", String.valueOf(categoryId));//所属分类ID
        map.put("type", String.valueOf(type));
        request.setRequest(Request.Method.POST, UrlHelper.getApiUrl("api20/mySet/getAds"), map);
        request.execute();
    }
}
