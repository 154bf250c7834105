package cn.jalnotia.costoon.adverttask.interfaces;

import android.content.Context;

import cn.jalnotia.bean.Adsense;

/**
 * 根据类型获取广告事件接口
 */
public interface AdvertType {

    /**
     * 根据类型获取广告事件
     * @param context       Activity上下文引用
     * @param adsense       广告实体
     */
    public void getAdvertByType(Context context, Adsense adsense);

}
