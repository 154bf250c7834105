/*
 * Builds a POST to the getAds endpoint with positionId, categoryId and type, and has the response
 * parsed as a List of Adsense through the TypeToken. Results and errors go straight to the
 * listener, which is called without a null check.
 */
package cn.jalnotia.costoon.adverttask;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.network.Request;
import cn.jalnotia.utils.UrlHelper;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertTask extends Request<List<Adsense>> {
	private AdsenseListener mListener;

	public AdvertTask(int positionId, int categoryId, int type, AdsenseListener listener) {
		super(new TypeToken<List<Adsense>>() {
		}.getType());
		mListener = listener;

		String url = UrlHelper.getApiUrl("api20/mySet/getAds");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("positionId", positionId);
		params.put("categoryId", categoryId);
		params.put("type", type);

		// Called from the constructor, so the request is fully configured once the task is built.
		setRequest(Method.POST, url, params);
	}

	/**
	 * 获取数据
	 */
	@Override
	public void onPostExecute(List<Adsense> result) {
		mListener.onPostExecute(result);
	}

	@Override
	public void onError(String error) {
		mListener.onError(error);
	}

	// 业务对象监听器，供调用者使用
	public interface AdsenseListener {
		public void onPostExecute(List<Adsense> adsense);

		public void onError(String error);
	}

}
