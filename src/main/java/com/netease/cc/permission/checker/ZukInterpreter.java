/*
 * On ZUK ROMs, opens the app's system details page rather than the overlay screen on any Android
 * version, and keeps the base permission check.
 */
package com.netease.cc.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.netease.cc.utils.device.RomUtils;

public final class ZukInterpreter extends BaseRomInterpreter {
    @Override
    public boolean hasPermission(Context context) {
        return super.hasPermission(context);
    }

    @Override
    public void applyPermission(Object object) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity(object).getPackageName(), null));
        // As with the other screens, the result returns to the host with request code 1.
        startIntentForResult(object, intent);
    }

    @Override
    public boolean matchesRom() {
        return RomUtils.isRom("ZUK");
    }
}
