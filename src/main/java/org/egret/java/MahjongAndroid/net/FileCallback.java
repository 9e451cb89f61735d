/*
 * Streams a response body into a file with a chosen directory and name, reporting progress along
 * the way. parseNetworkResponse delegates to saveFile. HttpUtils therefore writes the file on
 * OkHttp's callback thread and then passes the File to onResponse. Each chunk written queues an
 * inProgress call through TaskExecutor.
 */
package org.egret.java.MahjongAndroid.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/*
 * 文件下载请求回调抽象类，带进度
 */
public abstract class FileCallback extends ResultCallback<File> {
    private String destFileDir;//文件下载目录
    private String destFileName;//文件下载名称

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /*
     * 保存到指定路径destFileDir、destFileName
     */
    public File saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        File file;
        try {
            is = response.body().byteStream();
            final long total = response.body().contentLength();
            long sum = 0;

            File dir = new File(destFileDir);
            if (!dir.exists()) {
                // Missing directories are created, and an existing file of the same name is
                // deleted so the download replaces it.
                dir.mkdirs();
            }
            file = new File(dir, destFileName);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                sum += len;
                // The Runnable runs later, so it needs this final copy of sum: after three full
                // 2048-byte chunks next is 6144, and with total 10240 the progress is 0.6.
                final long next = sum;
                fos.write(buf, 0, len);

                //回调进度
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(next * 1.0f / total, total);
                    }
                });
            }
            fos.flush();
        } finally {
            // Close errors are ignored, so an exception thrown by the write loop is the one that
            // reaches the caller.
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

        return file;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        return saveFile(response);
    }
}
