/*
 * Reads an entire stream as text.
 */
package org.egret.java.MahjongAndroid.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
    public static String readStream(InputStream inputStream)  {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            // Each line gets a "\n", so "a\r\nb" becomes "a\nb\n" and an empty stream gives "";
            // the bytes are decoded with the platform default charset.
            while ((line = br.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            // After an IOException the text read so far is still returned, and the stream is
            // closed in either case.
            Log.e("FileUtil", "", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
