/*
 * Holds the floating window as static, process-wide state: one view, its layout params, an added
 * flag and a cached WindowManager. FloatWinController builds the view and params and adds the
 * view. The shown check and removal live here, so every caller sees the same state.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindow;

public final class FloatWinManager {


    // 悬浮窗小窗口
    public static LivingFloatWindow smallView;
    // 悬浮窗小窗口参数
    public static WindowManager.LayoutParams layoutParams;
    // 是否addview成功
    public static boolean viewAdded;
    // 系统的WindowManager
    private static WindowManager windowManager;

    /**
     * 返回悬浮窗是否已经被添加到窗口上(只判断是否已经被添加，不判断此时屏幕上是否看得到)
     *
     * @return true：已经显示，false：没有显示
     */
    public static boolean isWindowShown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the view must also be attached, so a view detached by other
            // means is not counted as shown even while viewAdded is still true.
            return (smallView != null && smallView.isAttachedToWindow() && viewAdded);
        } else {
            return (smallView != null && viewAdded);
        }
    }

    /**
     * 懒加载一个系统的WindowManager
     *
     * @param context 需要context
     * @return 系统的 WindowManager
     */
    static WindowManager getWindowManager(Context context) {
        // The first caller's context decides which WindowManager is cached; contexts passed later
        // are ignored.
        if (windowManager == null) {
            windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 将小悬浮窗口从屏幕上移除。
     *
     * @param context    用于获取WindowManager的Context
     * @param releaseWin 为true时移除后释放悬浮窗对象，为false时只移除view
     */
    public static void removeFloatWindow(Context context, boolean releaseWin) {
        CLog.i("TAG_FLOAT_WIN","FloatWindowSmallView removeFloatWindow releaseWin = " + releaseWin, true);
        if (smallView != null) {
            // removeView runs only for a shown view. releaseWin then drops the view, so the next
            // show rebuilds it with fresh params.
            if (isWindowShown()) {
                getWindowManager(context).removeView(smallView);
                viewAdded = false;
            }
            if (releaseWin) {
                smallView = null;
            }
        }
    }
}
