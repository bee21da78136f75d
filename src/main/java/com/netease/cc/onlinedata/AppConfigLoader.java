/*
 * Writes each key/value pair in the "config.data" array into OnlineAppConfig, then applies
 * "log_level" (default 5) as the minimum level for logging to file. Any error returns false,
 * including a missing field or an array item that is not an object, so the caller does not record
 * the new version. Pairs written before the failure stay stored.
 */
package com.netease.cc.onlinedata;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用配置的解析
 * 使用在线参数的存储机制
 */
public class AppConfigLoader 
{
	private AppConfigLoader () {}
	
	private static AppConfigLoader instance = null;
	
	public static AppConfigLoader getInstance()
	{
		if (instance == null) {
			synchronized (AppConfigLoader.class) {
				if (instance == null)
					instance = new AppConfigLoader();
			}
		}
		
		return instance;
	}
	
	static boolean applyAppConfig(JSONObject jsonObject) {
		try {
			JSONObject config = jsonObject.getJSONObject("config");
			JSONArray array = config.getJSONArray("data");

			for (int index = 0; index < array.length(); index++) {
				JSONObject item = array.optJSONObject(index);
				OnlineAppConfig.setDBValue(item.getString("key"),
						item.getString("value"));
			}

			Log.setLogToFileMinLevel(OnlineAppConfig.getIntValue(
					"log_level", 5));
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
