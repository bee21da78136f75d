/*
 * Tracks battery state from ACTION_BATTERY_CHANGED broadcasts for QosManager's reports. register
 * parses the rated capacity and subscribes, and onReceive updates level, plug state, temperature
 * and a discharge rate that the getters return. unregister resets every field before detaching, so
 * a reused instance starts measuring afresh.
 */
package com.dy.livebusiness.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BatteryChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "BatteryChangeReceiver";
    /**
     * Stays 0 when parsing fails, and then the discharge rate never updates.
     */
    private float mBatteryCapacity = 0.0f;
    /**
     * A value of 0 means no reference level is stored yet; the next broadcast seeds it.
     */
    private int mCurBatteryLevel = 0;
    private long mBatteryLevelTime = 0;
    private boolean mFirstBatteryChange = false;
    private float mDischargeRate = 0.0f;
    private int mPlugged = -1;
    private int mTemperature = -1;
    private int mLevel = -1;

    public void register(Context context) {
        if (context == null) return;
        try {
            String batteryCapacity = BatteryUtils.getBatteryCapacity(context);
            // Takes the text before the first "m", so "3000 mAh" gives 3000.0.
            mBatteryCapacity = Float.valueOf(batteryCapacity.substring(0, batteryCapacity.indexOf("m")).trim());
            Log.e(TAG, "batteryCapacity = " + batteryCapacity + "  mBatteryCapacity = " + mBatteryCapacity);
        } catch (NumberFormatException e) {
            Log.e(TAG, "mBatteryCapacity exception！");
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
            // straight away.
            context.registerReceiver(this, filter);
        } catch (Exception e) {
            Log.e(TAG, "BatteryChangeReceiver register exception！");
        }
    }

    public void unregister(Context context) {
        mBatteryCapacity = 0.0f;
        mCurBatteryLevel = 0;
        mBatteryLevelTime = 0;
        mDischargeRate = 0.0f;
        mPlugged = -1;
        mTemperature = -1;
        mLevel = -1;
        mFirstBatteryChange = false;
        if (context == null) return;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Log.e(TAG, "BatteryChangeReceiver unregister exception！");
        }
    }

    public float getDischargeRate() {
        return mDischargeRate;
    }

    public int getPlugged() {
        // Any positive plugged source becomes 1. 0 means unplugged and -1 means no broadcast has
        // arrived yet.
        return mPlugged > 0 ? 1 : mPlugged;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public int getLevel() {
        return mLevel;
    }

    public float getBatteryCapacity() {
        return mBatteryCapacity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {

            int batteryLevel = -1;
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            if (scale > 0) {
                // The level is rounded to a percent of scale, so level 3 of scale 4 gives 75. A
                // missing or zero scale leaves -1.
                batteryLevel = Math.round(level / (float) scale * 100);
            }

            if (mBatteryLevelTime == 0) {
                mBatteryLevelTime = System.currentTimeMillis();
            }

            if (mCurBatteryLevel == 0) {
                mCurBatteryLevel = batteryLevel;
                mBatteryLevelTime = System.currentTimeMillis();
            } else if (mCurBatteryLevel != batteryLevel) {
                // A rate is computed only from the second level change on, so each measured
                // interval starts at a level change.
                if (mFirstBatteryChange) {
                    // This gives elapsed hours after truncating milliseconds to whole seconds, so
                    // 5400000 ms becomes 5400 s and then 1.5 h.
                    float intervalSeconds = (System.currentTimeMillis() - mBatteryLevelTime) / 1000 / 3600.0f;
                    long currentPower = (long) (mBatteryCapacity * intervalSeconds);
                    if (currentPower != 0) {
                        // For capacity 3000 over 1.5 h, the product is 4500 and the rate is about
                        // 0.667. A zero product, such as with zero capacity, keeps the old rate.
                        mDischargeRate = 1 * mBatteryCapacity / (currentPower * 1);
                    }
                }
                mCurBatteryLevel = batteryLevel;
                mBatteryLevelTime = System.currentTimeMillis();
                mFirstBatteryChange = true;
            }
            mPlugged = intent.getIntExtra("plugged", 0);
            // Temperature is in tenths of a degree Celsius, so 325 means 32.5 °C. Both this and
            // plugged default to 0 when the extra is missing.
            mTemperature = intent.getIntExtra("temperature", 0);
            mLevel = batteryLevel;
        }
    }
}
