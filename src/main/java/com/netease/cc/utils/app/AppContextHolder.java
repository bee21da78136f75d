/*
 * Gives SDK code static access to the host app's Application, its main and worker Handlers, and
 * the top Activity. Access goes through a ContextProvider that must be installed with setProvider
 * before any getter is used. Each getter forwards to the provider. The asserts fire only when
 * assertions are enabled; otherwise a missing provider shows up as a NullPointerException. The two
 * is-checks build on getTopActivity to tell whether the live-setting screen, as an activity or a
 * dialog fragment, is in front.
 */
package com.netease.cc.utils.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.netease.cc.common.ui.DialogUtils;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.activity.VoiceLiveActivity;
import com.netease.ccrlsdk.live.fragment.LiveSettingDialogFragment;
import com.netease.ccrlsdk.live.fragment.VoiceLiveDialogFragment;

public class AppContextHolder {
    /**
     * Shared by all the static methods and replaced outright on each setProvider call.
     */
    static private ContextProvider provider;

    /**
     * 提供context
     */
    public interface ContextProvider {
        Application getApplication();

        void recordActivity(Activity activity);

        Activity getTopActivity();

        Handler getMainHandler();

        Handler getWorkerHandler();
    }

    /**
     * The singleton holds no state, since every method is static.
     */
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static void setProvider(ContextProvider provider) {
        AppContextHolder.provider = provider;
    }

    public static String getPackageName() {
        assert provider != null;
        return provider.getApplication().getPackageName();
    }

    public static Application getApplication() {
        assert provider != null;
        return provider.getApplication();
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Handler getMainHandler() {
        assert provider != null;
        return provider.getMainHandler();
    }

    public static Handler getWorkerHandler() {
        assert provider != null;
        return provider.getWorkerHandler();
    }

    public static Activity getTopActivity() {
        assert provider != null;
        return provider.getTopActivity();
    }

    public static void recordActivity(Activity activity) {
        assert provider != null;
        provider.recordActivity(activity);
    }

    public static boolean isLiveSettingPage() {
        // True when the top activity is the live-setting or the voice-live activity; a null top
        // activity yields false.
        return getTopActivity() instanceof LiveSettingActivity || getTopActivity() instanceof VoiceLiveActivity;
    }

    public static boolean isSettingDialogShowing() {
        // Returns false instead of failing when there is no top activity or it has no fragment
        // manager. getTopActivity is called again for each use, so the provider is queried several
        // times.
        if (AppContextHolder.getTopActivity() == null || AppContextHolder.getTopActivity().getFragmentManager() == null) {
            return false;
        }
        return DialogUtils.isDialogShowing(AppContextHolder.getTopActivity().getFragmentManager(), LiveSettingDialogFragment.class)
                || DialogUtils.isDialogShowing(AppContextHolder.getTopActivity().getFragmentManager(), VoiceLiveDialogFragment.class);
    }
}
