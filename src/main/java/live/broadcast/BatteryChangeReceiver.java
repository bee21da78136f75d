/*
 * Tracks battery state from the system battery-changed broadcast. register reads the rated
 * capacity and subscribes. onReceive turns each broadcast into a percentage level, plug state and
 * temperature, and estimates a discharge rate from the time between level changes. The getters
 * return the latest values, and unregister wipes all state so a later register starts fresh.
 */
package live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BatteryChangeReceiver extends BroadcastReceiver {
	private final static String TAG = "BatteryChangeReceiver";
	
	/**
	 * Rated capacity parsed in register. If it could not be parsed it stays zero, and every
	 * computed interval then rounds to 0 mAh, so the discharge rate stays at zero.
	 */
	private float		mBatteryCapacity = 0;
	/**
	 * Level and time of the last observed change. A level of zero means no reading yet.
	 */
	private int		mCurBatteryLevel = 0;
	private long		mBatteryLevelTime = 0;
	/**
	 * Set after the first level change, so the rate is only computed from the second change on,
	 * when a full interval between two changes has been timed.
	 */
	private boolean	mFirstBatteryChange = false;
	
	private float    mDischargeRate = 0.0f;
	private int		mPlugged = -1;      // 是否在充电
	private int        mTemperature = -1;   // 温度
	private int        mLevel = -1;  // 当前电量百分比
	
	public BatteryChangeReceiver() {
	}
	
	public void register(Context context) {
		if(context == null)
			return;
		// 初始化电池容量
		try {
			String batteryCapacity = BatteryUtils.getBatteryCapacity(context);
			// Keeps the text before the first 'm', so '3000 mAh' gives 3000. A parse failure is
			// logged and the capacity stays 0.
			mBatteryCapacity = Float.valueOf(batteryCapacity.substring(0, batteryCapacity.indexOf("m")).trim());
			Log.e(TAG, "batteryCapacity = "+batteryCapacity+"  mBatteryCapacity = "+mBatteryCapacity);
		}catch (NumberFormatException e) {
			Log.e(TAG, "mBatteryCapacity exception！");
		}
		try {
			IntentFilter intent_filter = new IntentFilter();
			intent_filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(this, intent_filter);
		} catch(Exception expt) {
			Log.e(TAG, "BatteryChangeReceiver register exception！");
		}
	}

	/**
	 * State is cleared even when context is null; only the unregister call itself is skipped.
	 */
	public void unregister(Context context) {
		mBatteryCapacity = 0;
		mCurBatteryLevel = 0;
		mBatteryLevelTime = 0;	
		mDischargeRate = 0.0f;
		mPlugged = -1;
		mTemperature = -1;
		mLevel = -1;
		mFirstBatteryChange = false;
		if(context == null)
			return;
		try {
			context.unregisterReceiver(this);
		} catch(Exception expt) {
			Log.e(TAG, "BatteryChangeReceiver unregister exception！");
		}		
	}
	
	public float getDischargeRate() {
		return mDischargeRate;
	}
	
	public int getPlugged() {
		// Any positive plug type collapses to 1, 0 means running on battery, and -1 means no
		// broadcast has arrived yet.
		return mPlugged > 0 ? 1 : mPlugged;
	}
	
	public int getTemperature() {
		return mTemperature;
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	public float getBatteryCapacity(){
		return mBatteryCapacity;
	}

	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            int level = -1;
            if (scale > 0) {
                // For example, level 45 with scale 50 gives 90. A missing or zero scale leaves the
                // level at -1.
                level = Math.round((rawlevel / (float) scale) * 100);
            } 
            if(mBatteryLevelTime ==0)
            	mBatteryLevelTime = System.currentTimeMillis();
           
            // A stored 0 counts as no reading yet, so this broadcast only records the level and
            // time; a real 0 percent level is treated the same way.
            if(mCurBatteryLevel == 0 ) {
            	mCurBatteryLevel = level;
            	mBatteryLevelTime = System.currentTimeMillis();
            }else if(mCurBatteryLevel != level) {
            	if(mFirstBatteryChange) {
            		long cost_time = (System.currentTimeMillis() - mBatteryLevelTime)/1000;
            		
            		// The rate is capacity divided by the mAh the rated capacity would spend over
            		// the interval. With 3000 mAh and 36 s this gives 30 mAh and a rate of 100.
            		// Intervals short enough to truncate to 0 mAh keep the previous rate.
            		long battery_costMAh = (long)(mBatteryCapacity * (cost_time/3600.0f));
            		
            		if(battery_costMAh != 0)
            			mDischargeRate = ((float)1 * mBatteryCapacity)/((float)(battery_costMAh*1));
            	}
            	
            	mCurBatteryLevel = level;
            	mBatteryLevelTime = System.currentTimeMillis();
            	mFirstBatteryChange = true;
            }
            
            mPlugged = intent.getIntExtra("plugged", 0);
            // The platform reports temperature in tenths of a degree Celsius. Missing extras read
            // as 0 for both plug state and temperature.
            mTemperature = intent.getIntExtra("temperature", 0);
            mLevel = level;
        }
	}	
}
