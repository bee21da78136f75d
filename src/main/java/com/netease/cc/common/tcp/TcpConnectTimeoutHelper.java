/*
 * Wraps TcpConnectTimeout and turns an expired request into a timeout report and a
 * TCPTimeoutEvent, which TCPClient.onEvent uses to log the timed-out request. A blacklist read
 * from online config on first use suppresses only the report; the event and cancel still happen.
 */
package com.netease.cc.common.tcp;

import android.content.Context;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TcpConnectTimeoutHelper {
	private static boolean isInitBlackTcpTimeOut = false;
	/**
	 * Holds "sid-cid" strings, hyphenated unlike TcpConnectTimeout's "sid_cid" keys.
	 */
	private static List<String> blackTimeOut = new ArrayList<String>();

	private static void initBlackTcpTimeOut() {
		try {
			// 黑名单
			String black = OnlineAppConfig.getDBValue("tcp_time_out_black", "");
			// The config value is split on commas into entries, then each entry on hyphens.
			String[] sids = black.split(",");
			for (String sid : sids) {
				String[] keys = sid.split("-");
				if (keys.length == 2) {
					// Each part is narrowed to short, so "6144-5" stays "6144-5" while values
					// above 32767 wrap negative; entries without exactly two parts are skipped.
					String key = (short) StringUtil.parseIntOrZero(keys[0]) + "-" + (short) StringUtil.parseIntOrZero(keys[1]);
					blackTimeOut.add(key);
				}
			}
		} catch (Exception e) {
			CLog.w("TcpConnectTimeoutHelper", "黑名单", e);
		}
	}


    //启动
	public static void start(int sid, int cid, Context context , JsonData data) {
        TcpConnectTimeout.start(context, sid, cid, data.toString());
    }
    //取消
	public static void cancelTcpTimeoutAlarm(int sid, int cid, Context context) {
		TcpConnectTimeout.cancel(context, sid, cid);
	}


	public static void reportAndSendTcpRequestTimeout(Context context, int sid, int cid, String req, int code, JsonData jsonData) {
		if (!isInitBlackTcpTimeOut) {
			// The flag is set before loading, so a load that fails partway is not retried and
			// keeps whatever entries it added.
			isInitBlackTcpTimeOut = true;
			initBlackTcpTimeOut();
		}
		String key = sid + "-" + cid;
		if (!blackTimeOut.contains(key)) {
			// 判断tcp没有断开才发
			if (TCPClient.getInstance().isConnected()) {
				ReportUtil.sendTcpTimeoutReport(context, sid, cid, req, code);
			}
		}
		sendTcpTimeoutEvent(sid, cid, jsonData);
		cancelTcpTimeoutAlarm(sid, cid, context);
	}

	/**
	 * eventbus通知超时事件
	 */
	static void sendTcpTimeoutEvent(int sid, int cid, JsonData jsonData){
		// TCPClient.onEvent, subscribed in BACKGROUND mode, receives this off the main thread and
		// logs the template stored for this pair.
		TCPTimeoutEvent timeoutEvent = new TCPTimeoutEvent();
		timeoutEvent.sid = sid;
		timeoutEvent.cid = cid;
		timeoutEvent.jsonData = jsonData;
		EventBus.getDefault().post(timeoutEvent);
	}
}
