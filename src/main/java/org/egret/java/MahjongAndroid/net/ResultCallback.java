/*
 * Base for request callbacks. HttpUtils calls validateReponse, then parseNetworkResponse to build
 * T, then onResponse, or onError on failure. inProgress is an optional hook.
 */
package org.egret.java.MahjongAndroid.net;

import okhttp3.Call;
import okhttp3.Response;

/*
 * 返回数据的回调接口
 */

public abstract class ResultCallback<T> {

    /*
     * 验证请求返回的数据是否合法
     */
    public boolean validateReponse(Response response) {
        // A null response is invalid; otherwise only 2xx status codes pass.
        return response == null ? false : response.isSuccessful();
    }

    /*
     * 处理请求返回的数据
     */
    public abstract void onResponse(T response);

    /*
     * 处理请求失败或者异常
     */
    public abstract void onError(Call call, Exception ex);

    /*
     * 转换请求返回的数据，子类去实现，将byte转换成对应的类型
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /*
     * 进度回调
     */
    public void inProgress(float progress, long total) {
    }
}
