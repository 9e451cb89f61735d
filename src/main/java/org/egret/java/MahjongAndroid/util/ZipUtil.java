/*
 * Works with zip files on disk through java.util.zip: one method returns the text of a named
 * entry, and the other extracts every entry into a directory. Extraction resolves each name
 * through resolveEntry, which keeps output inside the target directory. It handles entries one at
 * a time, so a failing entry is logged and skipped.
 */
package org.egret.java.MahjongAndroid.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    private static String normalizePath(String path) {
        return path.replace('\\', '/');
    }

    /**
     * Uses the same containment check as the stream extractor: the canonical path must equal the
     * base or start with the base plus a separator, otherwise an IOException is thrown.
     */
    private static File resolveEntry(String destDir, String name) throws IOException {
        String basePath = new File(destDir, ".").getCanonicalPath();
        File target = new File(destDir, normalizePath(name));
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    /**
     * Appends every line of each entry with a matching name, without line separators, so "a\nb"
     * comes back as "ab". Returns an empty string when no entry matches and null when the archive
     * cannot be read.
     */
    public static String readZipEntryText(File zipFile, String targetEntryName) {
        ZipFile zip = null;
        StringBuilder builder = new StringBuilder();
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().equals(targetEntryName)) {
                    Scanner scanner = new Scanner(zip.getInputStream(entry));
                    while (scanner.hasNextLine()) {
                        builder.append(scanner.nextLine());
                    }
                    scanner.close();
                }
            }
            return builder.toString();
        }
        catch (Exception e) {
            Log.e("ZipUtil", "", e);
        }
        finally {
            if (zip != null) {
                try {
                    zip.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Throws when the directory is missing and cannot be created; an existing directory passes
     * untouched.
     */
    private static void ensureDirectory(File dir) throws Exception {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new Exception("");
        }
    }

    /**
     * Returns true only when the bytes written across all entries add up to a non-zero total, so
     * an archive holding only directories or empty files reports false even though it was
     * extracted.
     */
    public static boolean extractZip(File zipFile, String destDir) {
        boolean result = false;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                entries.nextElement().getSize();
            }
            entries = zip.entries();
            int extractedBytes = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                int entryBytes = extractEntry(zip, entry, destDir);
                extractedBytes += entryBytes;
            }
            if (extractedBytes != 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("ZipUtil", e.toString());
        }
        return result;
    }

    /**
     * Any exception, including an entry name that escapes destDir, is logged, and the method
     * returns the bytes written so far, so extractZip goes on with the next entry.
     */
    private static int extractEntry(ZipFile zip, ZipEntry entry, String destDir) {
        int written = 0;
        try {
            File target = resolveEntry(destDir, entry.getName());
            if (entry.isDirectory()) {
                ensureDirectory(target);
            } else {
                File parent = target.getParentFile();
                ensureDirectory(parent);
                try (InputStream in = zip.getInputStream(entry);
                     FileOutputStream out = new FileOutputStream(target)) {
                    int bufferSize = 4096;
                    byte[] buffer = new byte[bufferSize];
                    int read = 0;
                    while ((read = in.read(buffer, 0, bufferSize)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ZipUtil", e.toString());
        }
        return written;
    }
}
