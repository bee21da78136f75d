/*
 * Checks DYDeviceUtils against Robolectric shadows: whether a package is installed, the maximum
 * brightness, and device id and subscriber id reads that depend on READ_PHONE_STATE. Each test
 * first sets DYEnvConfig's application and context fields to the test application before calling
 * DYDeviceUtils.
 */
package com.evmeto.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.evmeto.lib.base.DYEnvConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DYDeviceUtilsTest {

    @Test
    public void readsPackagesBrightnessAndTheDeviceIdOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        DYEnvConfig.application = app;
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        PackageInfo client = new PackageInfo();
        client.packageName = "air.tv.douyu.android";
        // Registering a PackageInfo with the shadow package manager is enough for the package to
        // count as installed.
        shadowOf(app.getPackageManager()).installPackage(client);
        assertTrue(DYDeviceUtils.isPackageInstalled("air.tv.douyu.android"));
        assertFalse(DYDeviceUtils.isPackageInstalled("no.such.app"));
        assertTrue(DYDeviceUtils.getMaxBrightness(app) > 0);

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000001");
        // Without READ_PHONE_STATE the id must come back as an empty string, not as an exception.
        assertEquals("", DYDeviceUtils.getImei());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000001", DYDeviceUtils.getImei());
    }

    @Test
    public void readsNoSubscriberIdWhenThePlatformRefusesIt() {
        Application app = RuntimeEnvironment.getApplication();
        DYEnvConfig.application = app;
        DYEnvConfig.context = DYEnvConfig.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001");
        // The app holds the permission, but the shadow is told to refuse the read; that refusal is
        // expected to give an empty string.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("", DYDeviceUtils.getImsi());
    }
}
