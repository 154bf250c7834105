/*
 * Single-method contract for stopping a request; may throw IOException.
 */
package cn.jalnotia.common.presenter;

import java.io.IOException;

public interface Cancel {

    /**
     * 取消请求
     */
    void cancel() throws IOException;

}
