/*
 * Ties the pending-dot cache to the app lifecycle. A repeating work task asks the manager to merge
 * and upload cached dots, going to the background saves pending dots, and returning to the
 * foreground restores them. Each step goes through getInstance, so init must already have run.
 */
package com.evmeto.sdk.dot2;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;

class DotCacheObserver implements AppStatusObserver {
    @Override
    public void onStart() {
        DYWorkManager.with(DYEnvConfig.application).schedule(new NamedRunnable("DotCacheObserver") {
            @Override
            protected void runTask() {
                //从缓存读取未上传打点数据
                DYPointManager.getInstance().requestLoadCache();
            }
            //延迟15s，且120s轮询一次去加载缓存待发的打点任务上传
        }, 15000, 2 * 60 * 1000);
    }

    @Override
    public void onBackground() {
        //保存未上传打点到缓存
        DYPointManager.getInstance().requestSaveCache();
    }

    @Override
    public void onForeground() {//上传缓存的打点
        DYPointManager.getInstance().requestUploadCache();
    }
}
