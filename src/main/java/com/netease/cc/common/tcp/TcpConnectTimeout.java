/*
 * Arms and cancels per-request timeouts as AlarmManager broadcasts. start schedules an RTC alarm
 * whose broadcast carries sid, cid and the request data, and cancel or cancelAll withdraws it.
 * Pending intents are remembered in mTimeoutMap under a "sid_cid" key so cancelAll can clear every
 * armed timer, and each pair gets its own request code so pairs do not replace each other.
 * Quick-list pairs wait 5 seconds; the rest use a stored preference or TcpConstants.TCPTIMEOUT.
 */
package com.netease.cc.common.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.text.StringUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TcpConnectTimeout {
	private static final int QUICK_TIMEOUT_INTERVAL = 5 * 1000;// 5秒

	// 在这里配置特定的接口5秒超时
	private static HashSet<String> whiteList = new HashSet<>();
	static {
		// Entries use getKey's "sid_cid" form, e.g. 0x1800/5 is "6144_5", and start checks keys
		// against this set.
		whiteList.add(getKey(0, 0));// tcp信号长连接
		whiteList.add(getKey(0x1800, 5));// 心跳
		whiteList.add(getKey(0x1800, 105));// 获取rc4
	}

	/**
	 * Concurrent map from "sid_cid" to the PendingIntent last armed for that pair; start adds
	 * entries, and cancel and cancelAll remove them.
	 */
	private static final Map<String, PendingIntent> mTimeoutMap = new ConcurrentHashMap<>();

	private static PendingIntent buildAndAddIntent(final Context context, final int sid, final int cid, final String data) {
        final PendingIntent alarmIntent = createTcpReConnectIntent(context, sid, cid, data);
        if (sid == 0 && cid == 0){
            Log.d("TAG_CONNECT", "CONNECT_TCP:create tcp connect broadcast", true);
        }
		// Replaces any earlier entry for the same pair, so the map holds only the newest intent.
		mTimeoutMap.put(getKey(sid, cid), alarmIntent);
		return alarmIntent;
	}

    private static PendingIntent buildCancelIntent(final Context context, final int sid, final int cid){
        if (sid == 0 && cid == 0){
            Log.d("TAG_CONNECT", "CONNECT_TCP: cancel tcp connect broadcast", true);
        }
        // Rebuilds an intent with the same action and request code as the armed one;
        // FLAG_CANCEL_CURRENT also cancels the earlier PendingIntent for that request code.
        return createTcpReConnectIntent(context, sid, cid, null);
    }

    private static PendingIntent createTcpReConnectIntent(final Context context, final int sid, final int cid, final String data) {
        Intent aimIntent = new Intent("com.netease.cc.tcp.re-connect");
        // Packs the pair, e.g. sid 6144 and cid 5 give (6144 << 16) | 5 = 402653189, so different
        // pairs stay different PendingIntents.
        int requestCode = getRequestCode(sid, cid);
        aimIntent.putExtra("param_sid", sid);
        aimIntent.putExtra("param_cid", cid);
        aimIntent.putExtra("param_data", data == null ? "" : data);
        // With FLAG_CANCEL_CURRENT, re-arming a pair discards the previous intent along with its
        // old data.
        return PendingIntent.getBroadcast(context, requestCode, aimIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

	/**
	 * 启动超时监听
	 */
	public static void start(Context context, int sid, int cid, String data) {
		final String key = getKey(sid, cid);
		long delayMilliis;

		// A stored "tcpconnecttimeout" preference overrides TcpConstants.TCPTIMEOUT for pairs off
		// the quick list.
		long defaultTimeout = PreferenceManager.getDefaultSharedPreferences(context).getLong("tcpconnecttimeout", TcpConstants.TCPTIMEOUT);
		long timeout = whiteList.contains(key) ? QUICK_TIMEOUT_INTERVAL : defaultTimeout;
		// Absolute wall-clock time, e.g. a heartbeat armed at time t fires at t + 5000 ms;
		// AlarmManager.RTC does not wake a sleeping device.
		delayMilliis = System.currentTimeMillis() + timeout;

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, delayMilliis, buildAndAddIntent(context, sid, cid ,data));
	}

	/**
	 * 取消超时监听
	 */
	public static void cancel(Context context, int sid, int cid) {
        final String key = getKey(sid, cid);
        // The map entry goes only after cancelIntent accepts the rebuilt intent, which it does for
        // any non-empty key.
        if (cancelIntent(context, buildCancelIntent(context, sid, cid), key)){
            mTimeoutMap.remove(key);
        }
	}

    /**
     * Returns true whenever intent and key are present, whether or not an alarm was actually
     * pending.
     */
    private static boolean cancelIntent(final Context context, final PendingIntent intent, final String key) {
        if (intent != null && StringUtil.isValid(key)) {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(intent);
            return true;
        }
        return false;
    }

	public static void cancelAll(Context context){
		try {
			// Removing through the iterator is allowed on this concurrent key view; entries added
			// meanwhile by another thread may or may not be visited, and an exception ends the
			// loop after logging.
			Set<String> keys = mTimeoutMap.keySet();
			Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				//输出要取消的定时的key值
				Log.i("TAG_CONNECT", "cancelAll mTimeoutMap key: " + key , true);
                boolean cancelResult = cancelIntent(context, mTimeoutMap.get(key), key);
                Log.i("TAG_CONNECT", String.format("cancelAll cancelResult: %s key = %s  ", cancelResult, key), false);
                if (cancelResult){
                    iterator.remove();
                }
			}
		}catch (Exception e){
			Log.e("TAG_CONNECT", "cancelAll error: " + e.getMessage() , false);
			e.printStackTrace();
		}
	}

	private static void postRegistedTcpTimeoutEvent(String key) {
	    int[] sids = getSid_Cid(key);
	    int sid = sids[0];
	    int cid = sids[1];
        //输出要取消的定时的key值
        Log.i("TAG_CONNECT", "cancelAll sid: " + sid + " cid: " + cid, true);

        if (sid == 0 && cid == 0 || 6144 == sid && 105 == cid || 6144 == sid && 5 == cid){
            //tcp连接超时、获取Rc4key超时、注册设备超时、心跳超时 或者sid cid值异常，不需要模拟tcp超时event
            Log.i("TAG_CONNECT", "tcp连接超时、获取Rc4key超时、注册设备超时、心跳超时 或者sid cid值异常，不需要模拟tcp超时event"
                    + "  ==sid: " + sid + " cid: " + cid, true);
            return;
        }
        TcpConnectTimeoutHelper.sendTcpTimeoutEvent(sid, cid, new JsonData());
    }

    /**
     * Inverse of getKey: "6144_5" gives {6144, 5}, while an empty key, a key without exactly two
     * parts or a parse exception gives {0, 0}.
     */
    private static int[] getSid_Cid(String key) {
	    int[] sids = {0, 0};
        try {
            if (StringUtil.isValid(key)) {
                String[] keySect = key.split("_");
                if (keySect.length == 2) {
                    int sid = StringUtil.parseInt(keySect[0]);
                    int cid = StringUtil.parseInt(keySect[1]);

                    sids[0] = sid;
                    sids[1] = cid;
                }
            }
        }catch (Exception e){//解析失败时直接返回默认值
            Log.e("TAG_CONNECT", "getSid_Cid error" +e.getMessage(), true);
            e.printStackTrace();
            return sids;
        }
        return sids;
    }

	private static String getKey(int sid, int cid) {
		return sid + "_" + cid;
	}

	private static int getRequestCode(int sid, int cid) {
        // A sid or cid of -1 maps to request code 0, the same code as the 0/0 connect timer.
        return (sid == -1 || cid == -1) ? 0 : (sid << 16) | (cid & 0xFFFF);
	}

}
