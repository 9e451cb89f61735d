/*
 * OkHttp interceptor that repeats a request until it gets a 2xx response or runs out of retries.
 * intercept makes a first attempt through buildChain, then loops while RetryChain.shouldRetry
 * holds, closing the previous response before each new attempt. RetryChain holds the latest
 * response, the request and the retry count.
 */
package org.egret.java.MahjongAndroid.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    /**
     * The constructor always overwrites this default.
     */
    private int maxRetries = 3;

    public RetryInterceptor(int max) {
        maxRetries = max;
    }

    private RetryChain buildChain(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();//获取请求
        RetryChain retryChain = new RetryChain(request, maxRetries);
        executeRequest(chain, request, retryChain);
        return retryChain;
    }

    private void executeRequest(Interceptor.Chain chain, Request request, RetryChain retryChain) throws IOException {
        try {
            // If proceed throws, the exception is only logged and the chain keeps the response
            // from the previous attempt, which is null on the first try.
            Response response = chain.proceed(request);
            retryChain.setResponse(response);
        } catch (Exception e){
            Log.d("RetryIntercepter", "", e);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RetryChain retryChain = buildChain(chain);
        // The first attempt is not counted, so with max 3 and a server that always answers 500
        // there are 4 attempts and the last 500 response is returned.
        while (retryChain.shouldRetry()) {//失败重试
            retryChain.retryCount ++;
            Log.e("RetryIntercepter", "retryNum = " + retryChain.retryCount);
            if (retryChain.response != null) {
                retryChain.response.close();
            }
            executeRequest(chain, retryChain.request, retryChain);
        }

        if (retryChain.response == null) {
            // If every attempt threw, one more plain attempt is made, and any exception it throws
            // reaches the caller.
            return chain.proceed(chain.request());
        }
        return retryChain.response;
    }


    private class RetryChain {

        private volatile int retryCount = 0;
        private Response response;
        private Request request;
        private int maxRetries;

        public RetryChain(Request request, int retries) {
            this.request = request;
            maxRetries = retries;
        }

        /* 添加是否需要重试的判断规则 */
        public boolean shouldRetry() {
            return (!isSuccessful() && retryCount < maxRetries);
        }

        /* 添加判断response是否成功的判断规则 */
        public boolean isSuccessful() {
            return response != null && response.isSuccessful();
        }

        public void setResponse(Response response) {
            this.response = response;
        }
    }
}
