package com.netease.cc.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public final class FileUtils {

    public static final Charset ASCII_CHARSET = Charset.forName("US-ASCII"); // $NON-NLS-1$
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * 一般用于文件缓存的场合
     * 创建文件夹和文件
     *
     * @return 如果创建失败，返回null
     */
    public static File getOrCreateFile(String targetUrlDir, String filename) {
        File tagPathFile = new File(targetUrlDir);
        File realFile = new File(targetUrlDir + "/" + filename);

        if (!tagPathFile.exists()) {
            // The result of mkdirs is ignored; a failure shows up in the parent check below.
            tagPathFile.mkdirs();
        }

        if (realFile.exists()) {
            return realFile;
        } else {
            try {
                // A failed createNewFile returns null, so the returned File exists on disk.
                if (!realFile.createNewFile() && !realFile.exists()) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }

        // Returns the file when its parent is a directory, and null when the parent cannot be
        // made.
        if (realFile.getParentFile().isDirectory()) {
            return realFile;
        } else if (realFile.getParentFile().mkdirs()) {
            return realFile;
        } else {
            return null;
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param pathAndName 文件的绝对路径
     */
    public static boolean fileExists(String pathAndName) {
        // Any exception, including the NullPointerException from a null path, counts as "does not
        // exist".
        try {
            final File file = new File(pathAndName);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
