/*
 * Reports wired headset plug events to a single listener. get returns a shared receiver instance,
 * and register subscribes it to the headset-plug broadcast and returns it so setListener can be
 * chained. onReceive maps the broadcast's state extra to notifyIn or notifyOut, and unregister
 * detaches the receiver from the given context.
 */
package live.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import live.DYLog;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	private final static String TAG = "HeadsetPlugReceiver";
	private final static String ACTION_HEADSET = "android.intent.action.HEADSET_PLUG";
	
	private Listener mListner;
	
	private static HeadsetPlugReceiver  mHeadsetPlugReceiver;
	
	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static HeadsetPlugReceiver get() {
		if(mHeadsetPlugReceiver == null ) {
			synchronized (HeadsetPlugReceiver.class) {
				mHeadsetPlugReceiver = new HeadsetPlugReceiver();
			}
		}
		return mHeadsetPlugReceiver;
	}
	
	private HeadsetPlugReceiver() {
	}
	
	public HeadsetPlugReceiver register(Context context) {
		if(context == null)
			return this;
		try {
			IntentFilter intent_filter = new IntentFilter();
			intent_filter.addAction(ACTION_HEADSET);
			// Registers the shared static instance, which is this object whenever it was obtained
			// through get.
			context.registerReceiver(mHeadsetPlugReceiver, intent_filter);
		} catch(Exception expt) {
			DYLog.e(TAG, "HeadsetPlugReceiver register exception！");
		}
		return this;
	}

	public void unregister(Context context) {
		
		if(context == null)
			return;
		try {
			context.unregisterReceiver(this);
		} catch(Exception expt) {
			DYLog.e(TAG, "HeadsetPlugReceiver unregister exception！");
		}		
	}
	
	/**
	 * Replaces any earlier listener; passing null silences notifications.
	 */
	public HeadsetPlugReceiver setListener(Listener l) {
		mListner = l;
		return this;
	}
	
	public void onReceive(Context context, Intent intent) {
		try {
			if(intent != null && intent.hasExtra("state")) {
				int state = intent.getIntExtra("state", 0);
		        // State 0 means unplugged and 1 means plugged in. Other values, and broadcasts
		        // without the extra, are ignored.
		        if(state == 0) {
		            if(mListner != null) {
		                mListner.notifyOut();
		            }
		        }else if(state == 1) {
		            if(mListner != null) {
		                mListner.notifyIn();
		            }
		        }

			}
			
		} catch(Exception expt) {
			DYLog.e(TAG, "HeadsetPlugReceiver onReceive exception！");
		}
	}
	
	/**
	 * Callbacks run on the main thread, because registration passes no handler.
	 */
	public interface Listener {
		public void notifyOut();
		public void notifyIn();
	}
}
