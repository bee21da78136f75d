/*
 * Stores and fetches strings as UTF-8 files in a folder under the app cache directory, one file
 * per key. get builds an instance for a folder name, and the constructor creates that folder.
 * getAsString, put and remove all derive the same file name from the key's hashCode. They
 * synchronize on the instance, so calls through one instance never interleave. A read failure
 * yields null, and a write failure is dropped.
 */
package live.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** A string cache kept as one file per key under the app cache folder. */
public class ACache {
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context, String dirName) {
        return new ACache(new File(context.getCacheDir(), dirName));
    }

    public synchronized String getAsString(String key) {
        // The file name is the decimal hashCode of the key, so key "a" maps to file "97". A null
        // key throws NullPointerException here.
        File file = new File(mDir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length, and the loop repeats because read may return
            // fewer bytes than asked. At end of stream it stops, and only the off bytes actually
            // read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void put(String key, String value) {
        // FileOutputStream truncates an existing file, so put replaces the old value.
        try (FileOutputStream out = new FileOutputStream(new File(mDir, String.valueOf(key.hashCode())))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // the cache is best effort
        }
    }

    public synchronized boolean remove(String key) {
        return new File(mDir, String.valueOf(key.hashCode())).delete();
    }
}
