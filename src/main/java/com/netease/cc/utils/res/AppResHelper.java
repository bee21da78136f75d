package com.netease.cc.utils.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;

/**
 * Wrappers around the application's Resources that log errors and return a fallback value instead
 * of throwing.
 */
@SuppressWarnings("deprecation")
public final class AppResHelper {

    /**
     * 获取字符串。当可变参数存在时，可变参数个数需要跟format一致才能正常显示，%s也不能用错。
     *
     * @param id       res id
     * @param objArray format arguments
     * @return string value, return empty string if it`s not found.
     */
    public static String getString(int id, Object... objArray) {
        // The fallback for a missing id or a bad format is the empty string.
        String strings = "";
        try {
            // With no arguments, getString(id) is used without formatting, so a literal % in the
            // resource is shown as-is. An explicit null array throws here and is caught below,
            // returning "".
            if (objArray.length == 0) {
                strings = AppContextHolder.getApplication().getResources().getString(id);
            } else {
                // A specifier that does not match its argument throws IllegalFormatException; it
                // is caught below and "" is returned.
                strings = AppContextHolder.getApplication().getResources().getString(id, objArray);
            }
        } catch (Resources.NotFoundException e) {
            CLog.e("AppResHelper", "getStr(%d) id not found!", e, id, true);
        } catch (Exception e) {
            CLog.e("AppResHelper", "getStr(%d) exception!", e, id, true);
        }
        return strings;
    }

    /**
     * @param resId app R id
     * @return text value, return empty string if it`s not found.
     */
    public static CharSequence getText(int resId) {
        CharSequence strings = "";
        try {
            strings = AppContextHolder.getApplication().getResources().getText(resId);
        } catch (Resources.NotFoundException e) {
            CLog.e("AppResHelper", "getText(%d) id not found!", e, resId, true);
        } catch (Exception e) {
            CLog.e("AppResHelper", "getText(%d) exception!", e, resId, true);
        }
        return strings;
    }

    /**
     * @param resId app R id
     * @return string array, return string array or null.
     */
    public static String[] getStringArray(int resId) {
        // The fallback is null, so callers must check the result.
        String[] strArray = null;
        try {
            strArray = AppContextHolder.getApplication().getResources().getStringArray(resId);
        } catch (Resources.NotFoundException e) {
            CLog.e("AppResHelper", "getStrArray(%d) id not found!", e, resId, true);
        } catch (Exception e) {
            CLog.e("AppResHelper", "getStrArray(%d) exception!", e, resId, true);
        }
        return strArray;
    }

    /**
     * @param resId app R id
     * @return drawable, return drawable or null.
     */
    public static Drawable getDrawable(int resId) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(AppContextHolder.getApplication(), resId);
        } catch (Exception e) {
            CLog.e("AppResHelper", "getDrawable(%d) exception!", e, resId, true);
        }
        return drawable;
    }

    /**
     * @param resId app R id
     * @return bitmap, return bitmap or null.
     */
    public static Bitmap getBitmap(int resId) {
        Bitmap bitmap = null;
        try {
            // decodeResource also returns null without throwing when the data cannot be decoded.
            bitmap = BitmapFactory.decodeResource(AppContextHolder.getApplication().getResources(), resId);
        } catch (Exception e) {
            CLog.e("AppResHelper", "getBitmap(%d) exception!", e, resId, true);
        }
        return bitmap;
    }

    /**
     * 获取颜色值
     *
     * @param resId id
     * @return 整个颜色值
     */
    public static int getColor(int resId) {
        // -1 is 0xFFFFFFFF, opaque white, so a failure cannot be told apart from a real white
        // color resource.
        int color = -1;
        try {
            color = ContextCompat.getColor(AppContextHolder.getApplication(), resId);
        } catch (Exception e) {
            CLog.e("AppResHelper", "getColor(%d) exception!", e, resId, true);
        }
        return color;
    }

    /**
     * 取得某资源对应的维度，并根据dimen创建尺寸规范。返回指定资源的在当前屏幕位密度下的尺寸（单位为像素）
     *
     * @param resId resourceId
     * @return 维度尺寸值
     */
    public static int getDimensionPixelOffset(int resId) {
        // -1 marks a failure, but a real resource can also resolve to a negative offset.
        int dimenOffset = -1;
        try {
            dimenOffset = AppContextHolder.getApplication().getResources().getDimensionPixelOffset(resId);
        } catch (Resources.NotFoundException e) {
            CLog.e("AppResHelper", "getDimensionPixelOffset(%d) id not found!", e, resId, false);
        } catch (Exception e) {
            CLog.e("AppResHelper", "getDimensionPixelOffset(%d) exception!", e, resId, true);
        }
        return dimenOffset;
    }

    /**
     * Returns null when no application is set yet; getDisplayMetrics then returns null as well.
     */
    public static Resources getResources() {
        return AppContextHolder.getApplication() != null ? AppContextHolder.getApplication()
                .getResources() : null;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources() != null ? getResources().getDisplayMetrics() : null;
    }
}
