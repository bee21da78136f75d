/*
 * Path checks, text reads and zip extraction for item packages; unzip turns an archive into a
 * folder at the given path.
 */
package com.dy.beautysdk.util2;

import com.dy.beautysdk.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** File checks, reads and package unzip for the beauty items. */
public class FileUtils {

    public static boolean exists(String path, boolean isDir) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // isDir chooses between a directory test and a regular-file test; a missing path fails
        // both.
        return isDir ? file.isDirectory() : file.isFile();
    }

    public static String readFile(String dir, String fileName) {
        return FileUtil.readTextInDir(dir, fileName);
    }

    /**
     * A folder is ready as it is; a zip at path (or path.zip) is extracted into the folder path.
     * Existing files are kept unless overwrite.
     */
    public static boolean unzip(String path, boolean overwrite) {
        if (path == null) {
            return false;
        }
        File target = new File(path);
        if (target.isDirectory()) {
            return true;
        }
        // For the path /a/pkg, a file at /a/pkg is the archive, otherwise /a/pkg.zip is used, and
        // that zip stays in place after extraction.
        File zip = target.isFile() ? target : new File(path + ".zip");
        if (!zip.isFile()) {
            return false;
        }
        // An archive at the path itself cannot share its name with the folder, so it is extracted
        // beside it into path_dir first.
        File dir = target.isFile() ? new File(path + "_dir") : target;
        try (ZipFile zipFile = new ZipFile(zip)) {
            String dirPath = dir.getCanonicalPath();
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                // Any entry whose canonical target lies outside the folder, such as ../x, aborts
                // the whole extraction.
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the entry, which ends the copy.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure deletes the folder extracted so far and returns false.
            deleteRecursively(dir);
            return false;
        }
        if (target.isFile()) {
            // Swaps the archive for the extracted folder under the same name, and returns false if
            // either step fails.
            return target.delete() && dir.renameTo(target);
        }
        return true;
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
