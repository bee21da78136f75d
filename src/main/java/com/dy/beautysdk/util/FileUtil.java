/*
 * Static helpers for the filesystem and Android assets: listing directories, recursively copying
 * asset or plain directory trees, reading text and JSON fields, and decoding images into a Bitmap
 * or an ImageBean pixel buffer. copyAssetDir and copyDir walk a tree and hand each entry to
 * copyAssetFile or copyFile, and both of those push bytes through copyStream. Most helpers catch
 * exceptions, log them under TAG and return null or false. loadBitmap, readExternalText and
 * readText let exceptions reach the caller instead. No state is shared apart from the log tag.
 */
package com.dy.beautysdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import live.dymobileapi.ImageBean;

import org.json.JSONObject;

/**
 * 文件工具类
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 列出目录下的文件列表
     */
    public static String[] listFiles(String dir) {
        File file = new File(dir);
        // File.list returns null, not an empty array, when dir is missing or is not a directory,
        // so callers must check for null.
        return file.list();
    }

    /**
     * 将Assets目录下的某个文件夹或者文件复制到外部存储或者内部存储中
     */
    public static boolean copyAssetDir(AssetManager assets, String sourceDir, String destDir) {
        try {
            boolean result = true;
            String[] fileList = assets.list(sourceDir); // 遍历该目录下的文件和文件夹
            // mkdirs also creates missing parents; its result is ignored, so a failure here only
            // shows up when the per-entry copies fail.
            new File(destDir).mkdirs(); // 创建文件夹
            for (String file : fileList) {
                // The dot test is the only file-versus-folder rule, so source trees must give
                // every file a dot in its name and no folder one.
                if (file.contains(".")) { // 根据文件名后缀判断是文件还是文件夹
                    // Using &= keeps copying after a failed entry but leaves result false, so one
                    // failure anywhere in the tree makes the whole call return false.
                    result &= copyAssetFile(assets, sourceDir + "/" + file, destDir + "/" + file);
                } else {
                    result &= copyAssetDir(assets, sourceDir + "/" + file, destDir + "/" + file);
                }
            }
            return result;
        } catch (Exception e) {
            // Any exception during listing or recursion gives false; entries already copied stay
            // on disk.
            return false;
        }
    }

    /**
     * 复制文件夹
     */
    public static boolean copyDir(String sourceDir, String destDir) {
        try {
            boolean result = true;
            // If sourceDir is not a directory, list returns null and the for-each throws a
            // NullPointerException, which the catch turns into false.
            String[] fileList = new File(sourceDir).list(); // 遍历该目录下的文件和文件夹
            new File(destDir).mkdirs(); // 创建文件夹
            for (String file : fileList) {
                if (file.contains(".")) { // 根据文件名后缀判断是文件还是文件夹
                    result &= copyFile(sourceDir + "/" + file, destDir + "/" + file);
                } else {
                    result &= copyDir(sourceDir + "/" + file, destDir + "/" + file);
                }
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 读取图片
     */
    public static Bitmap loadBitmap(String path) throws IOException {
        File file = new File(path);
        FileInputStream is = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }

    /**
     * 复制文件
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean copyFile(String sourceFile, String targetFile) {
        // True only when the target did not exist before and the whole source was written to it.
        boolean result = false;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(new File(sourceFile));
            File dstFile = new File(targetFile);
            // createNewFile returns false for an existing target, so existing files are never
            // overwritten and the call reports failure.
            if (dstFile.createNewFile()) {
                output = new FileOutputStream(targetFile);
                copyStream(input, output);
                output.flush();
                result = true;
            }
        } catch (Exception ignored) {
        } finally {
            // Each stream is closed in its own try, so an error closing input still lets output be
            // closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * 复制文件（Assets下）
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static boolean copyAssetFile(AssetManager assets, String sourceFile, String targetFile) {
        // Same create-only, no-overwrite rule as copyFile, but the source is opened through the
        // AssetManager.
        boolean result = false;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = assets.open(sourceFile);
            File dstFile = new File(targetFile);
            if (dstFile.createNewFile()) {
                output = new FileOutputStream(targetFile);
                copyStream(input, output);
                output.flush();
                result = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * 复制流
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Neither stream is closed here; the caller owns both.
        byte[] buffer = new byte[1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
            // Only count bytes are written because the last read can fill the buffer partly, e.g.
            // a 2500-byte file is written as 1024, 1024, then 452.
            output.write(buffer, 0, count);
        }
    }

    /**
     * 列出目录下的文件列表
     */
    public static String[] listAppFiles(Context context, String path) {
        // path is resolved against the app's private files directory; the result is null when that
        // entry is not a directory.
        File fm = new File(context.getFilesDir(), path);
        return fm.list();
    }

    /**
     * 列出外部存储的文件列表
     */
    public static String[] listExternalFiles(String path) {
        // path is resolved against the external storage root; the result is null when that entry
        // is not a directory.
        File fm = new File(Environment.getExternalStorageDirectory(), path);
        return fm.list();
    }

    /**
     * 读取外部存储文件
     */
    public static String readExternalText(Context context, String path) throws Exception {
        // Joins the external storage root and path with the platform separator, then reads the
        // file through readText.
        String pathname = Environment.getExternalStorageDirectory() + File.separator + path;
        return readText(pathname);
    }

    /**
     * 将文件流读成字符串
     */
    private static String readStream(InputStream inputStream) throws Exception {
        // Bytes are decoded with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line);
            // Every line, the last one included, gets a trailing newline and original line endings
            // are normalised, so "a\r\nb" comes back as "a\nb\n".
            sb.append("\n");
        }
        br.close();
        return sb.toString();
    }

    /**
     * 读取文件
     */
    public static String readText(String pathname) throws Exception {
        File file = new File(pathname);
        FileInputStream inputStream = new FileInputStream(file);
        // Any nonempty result therefore ends with a newline.
        String content = readStream(inputStream);
        inputStream.close();
        return content;
    }

    /**
     * 读取目录下的指定文件
     */
    public static String readTextInDir(String sourceDir, String file) {
        try {
            // Each check returns null instead of throwing: an empty dir, a dir that is missing or
            // is not a directory, a missing file, or a read error that is logged.
            if(TextUtils.isEmpty(sourceDir)){
                return null;
            }
            File file1 =new File(sourceDir);
            if(!file1.exists() || !file1.isDirectory()){
                return null;
            }
            // file is appended after the separator as it is, so it may itself contain subpath
            // segments.
            String pathname = sourceDir + File.separator + file;
            if (!new File(pathname).exists()) {
                return null;
            }
            return readText(pathname);
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
            return null;
        }
    }

    /**
     * 解析Json字符串
     */
    public static String getJsonString(String jsonStr, String name) {
        // An empty input or name returns null before any parsing.
        if(TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(name)) return null;
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // getString throws when the key is absent; the catch below logs that, so malformed
            // JSON and missing keys both give null.
            return jo.getString(name);
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
            return null;
        }
    }

    /**
     * 读取图片数据
     */
    public static ImageBean loadImageBean(String path) {
        try {
            if (new File(path).exists()) {
                // 读取文件
                FileInputStream is = new FileInputStream(path);
                // 转成Bitmap
                Bitmap bitmap;
                // The finally closes the stream even if decoding throws.
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
                // decodeStream returns null for data it cannot decode, and that case gives null
                // here too.
                if (bitmap == null) {
                    return null;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width == 0 || height == 0) {
                    return null;
                }
                // 讲Bitmap转成byte数据
                ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
                // The buffer is sized by getByteCount, so the copy fills it exactly in the
                // bitmap's own pixel layout; at four bytes per pixel a 100x50 image gives 20000
                // bytes.
                bitmap.copyPixelsToBuffer(byteBuffer);
                // 生成Image数据
                ImageBean imageBean = new ImageBean();
                imageBean.width = width;
                imageBean.height = height;
                // allocate creates a heap buffer, so array hands over its backing array without
                // another copy.
                imageBean.data = byteBuffer.array();
                imageBean.format = 1;
                return imageBean;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
            return null;
        }
    }

    /**
     * 读取图片，图片不存在，返回空
     */
    public static Bitmap loadBitmapSafe(String path) {
        try {
            if (new File(path).exists()) {
                // decodeFile returns null for undecodable data; the exists check skips decoding
                // for a missing path.
                return BitmapFactory.decodeFile(path);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
            return null;
        }
    }

    /**
     * 读取图片，图片不存在，返回空
     */
    public static Bitmap loadBitmapIfExists(String path) {
        File f = new File(path);
        if(!f.exists()){
            return null;
        }
        // result turns false only when an IOException is thrown while opening or decoding; a null
        // decode still falls through and returns null via bitmap.
        boolean result = true;
        Bitmap bitmap = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            result = false;
        }finally {
            // is stays null if the FileInputStream constructor threw, so the close is skipped in
            // that case.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(result) {
            return bitmap;
        }else {
            return null;
        }
    }
}
