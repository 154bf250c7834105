/*
 * Request contract adding a chainable post to the cancel operation.
 */
package cn.jalnotia.common.http;

import cn.jalnotia.common.presenter.Cancel;

/**
 * 请求调度类。
 */
public interface Call extends Cancel {

    Call post();

}
