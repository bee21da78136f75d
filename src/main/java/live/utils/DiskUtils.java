package live.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Free-space checks for local recording, and file copy. */
public class DiskUtils {
    /** Below this much free space on external storage the local recording stops. */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;
    /** Free space is read again after this many bytes were written. */
    private static final long CHECK_STEP_BYTES = 1024 * 1024;

    private static long sWrittenSinceCheck = -1;
    private static boolean sNotEnough;

    public static synchronized void reset() {
        sWrittenSinceCheck = -1;
        sNotEnough = false;
    }

    public static synchronized boolean diskNotEnough(int bytesToWrite) {
        if (sWrittenSinceCheck < 0 || sWrittenSinceCheck >= CHECK_STEP_BYTES) {
            sWrittenSinceCheck = 0;
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                sNotEnough = stat.getAvailableBytes() < MIN_FREE_BYTES;
            } catch (Exception e) {
                sNotEnough = false;
            }
        }
        sWrittenSinceCheck += bytesToWrite;
        return sNotEnough;
    }

    public static void copyFile(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
