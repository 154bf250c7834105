/*
 * View callbacks for the advert presenter: a non-empty advert list arrives through getAdsense.
 */
package cn.jalnotia.costoon.adverttask.view;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.common.view.ICodeView;

import java.util.List;

public interface IAdvertView extends ICodeView {
    public void getAdsense(List<Adsense> result);
}
