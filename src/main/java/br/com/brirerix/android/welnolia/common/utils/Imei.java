/*
 * Persists a string in a file named IMEI in the app's files directory and caches it in a static
 * field. After the first save or load, reads come from the cache and skip the disk. Both public
 * methods synchronize on the class, so the file and the cache change together.
 */
package br.com.brirerix.android.welnolia.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class Imei {

    private static final String IMEI = "IMEI";
    private static String value;

    public static synchronized void save(Context context, String imei) {
        File file = new File(context.getFilesDir(), IMEI);
        try {
            writeFileContent(imei, file);
            // The cache is set only after the write succeeds, and any failure is rethrown as a
            // RuntimeException.
            value = imei;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized String get(Context context) {
        if (value != null) {
            return value;
        }
        File file = new File(context.getFilesDir(), IMEI);
        try {
            // A missing file yields null and leaves the cache empty, so the next call checks the
            // disk again.
            if (!file.exists()) {
                return null;
            }

            value = readFileContent(file);
            return value;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String readFileContent(File file) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] content = new byte[(int) f.length()];
            f.readFully(content);
            // Decodes with the platform default charset, which is also the charset the writer uses
            // to encode.
            return new String(content);
        }
    }

    private static void writeFileContent(String formatted, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(formatted.getBytes());
        fos.close();
    }
}
