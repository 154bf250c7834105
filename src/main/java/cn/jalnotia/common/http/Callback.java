package cn.jalnotia.common.http;

/**
 * <p/> Description: 请求回调的接口 </P>
 * >> 申明一个请求回调的对象时，应用 static 修饰词，避免应用ui对象造成内存泄露</p>
 */
public interface Callback<N, T> {

    /**
     * EasyHttpCall calls these only while the bound N object still passes None's lifecycle check.
     */
    void onResponse(N n, T response);

    /**
     * Failure carries either a message alone or a code and a message.
     */
    void onFailure(N n, Failure failure);

}
