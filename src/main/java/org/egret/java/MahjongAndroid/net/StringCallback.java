/*
 * ResultCallback that hands onResponse the whole response body, read into memory as a String.
 */
package org.egret.java.MahjongAndroid.net;

import okhttp3.Response;

public abstract class StringCallback extends ResultCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        // 转化为String类型（具体业务根据需要，这里transform)
        return response.body().string();
    }
}
