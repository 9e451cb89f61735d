/*
 * Extracts a zip archive read from a stream, optionally password-protected, into a target
 * directory using zip4j. extractZipStream opens the stream and basicExtract walks the entries in
 * order. resolveEntry maps each entry name to a file inside the target directory.
 */
package org.egret.java.MahjongAndroid.util;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUnzipper {

    private static String normalizePath(String path) {
        return path.replace('\\', '/');
    }

    /**
     * Rejects names whose canonical path leaves destDir. Example: with destDir /data/x, "../y"
     * resolves to /data/y and throws, and the trailing separator in the prefix stops /data/xy from
     * passing as inside /data/x.
     */
    private static File resolveEntry(File destDir, String name) throws IOException {
        String basePath = new File(destDir, ".").getCanonicalPath();
        // Backslashes become slashes first, so "a\b.txt" lands in subfolder a.
        File target = new File(destDir, normalizePath(name));
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    /**
     * Returns false if the stream cannot be opened or any entry fails, and files written before
     * the failure remain. An Error is not caught by the outer Exception handler and propagates to
     * the caller.
     */
    public static boolean extractZipStream(InputStream inputStream, File destDir, char[] password) {
        ZipInputStream zipIn;
        try {
            zipIn = new ZipInputStream(inputStream, password);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            try {
                basicExtract(destDir, zipIn);
            } catch (Throwable t) {
                try {
                    zipIn.close();
                } catch (Throwable ignored) {
                }
                throw t;
            }
            zipIn.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each inner read loop consumes only the current entry's bytes, since zipIn reports -1 at the
     * end of that entry.
     */
    private static void basicExtract(File destDir, ZipInputStream zipIn) throws Exception {
        LocalFileHeader header;
        while ((header = zipIn.getNextEntry()) != null) {
            File target = resolveEntry(destDir, header.getFileName());
            if (!header.isDirectory()) {
                File parent = target.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (Throwable t) {
                    try {
                        out.close();
                    } catch (Throwable ignored) {
                    }
                    throw t;
                }
                out.close();
            } else if (!target.exists()) {
                target.mkdirs();
            }
        }
    }
}
