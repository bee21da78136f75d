/*
 * Per-ROM contract: checks the overlay permission, tells whether the ROM matches, and opens the
 * settings screen.
 */
package com.netease.cc.permission.interpreter;

import android.content.Context;

/**
 * Description:  机型区分,不同机型提供不同拉起设置界面的接口
 *
 */
public interface PermissionInterpreter {
    boolean hasPermission(Context context);

    boolean matchesRom();

    void applyPermission(Object object);
}
