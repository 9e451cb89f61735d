/*
 * Downloads an image with HTTP GET and decodes it to a Bitmap, running the download on a worker
 * thread while the caller waits for the result.
 */
package org.egret.java.MahjongAndroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BitmapNetUtil {

    private static Bitmap downloadBitmap(String url) {
        HttpURLConnection  conn = null ;
        Bitmap bm = null ;
        try {
            URL iconUrl = new URL(url) ;
            conn = (HttpURLConnection) iconUrl.openConnection() ;
            conn.setRequestMethod("GET");
            //设置请求过期的时间
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.connect();

            // Any status other than 200 returns null without reading the body.
            int stateCode = conn.getResponseCode();

            if(stateCode != HttpURLConnection.HTTP_OK){
                Log.d("dev--" ,"访问失败===responseCode："+stateCode);
                return null ;
            }

            InputStream is = conn.getInputStream() ;
            // decodeStream returns null when the body is not a decodable image, so null comes back
            // for that case as well as for any exception.
            bm = BitmapFactory.decodeStream(is) ;

        } catch (Exception e) {
            e.printStackTrace() ;
        } finally {
            if (conn!=null)  conn.disconnect();
        }
        return bm;
    }

    public static Bitmap fetchBitmap(final String url){

        // A new pool is made for each call and shut down right after submitting, which lets its
        // thread end once the download finishes.
        ExecutorService executor = Executors.newCachedThreadPool() ;
        Callable<Bitmap> task = new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return downloadBitmap(url);
            }
        };
        Future<Bitmap> future = executor.submit(task);
        executor.shutdown();

        Bitmap bi = null ;
        try {
            // get() blocks the caller until the download completes, for up to the 10-second
            // connect timeout plus read time; on interruption or failure null is returned.
            bi =  future.get();
            Log.d("BitmapNetUtil" ,"bitmap");
            return bi ;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bi;
    }
}
