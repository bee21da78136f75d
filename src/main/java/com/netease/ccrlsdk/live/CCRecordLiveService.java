/*
 * A bound Android service hosts a live-stream room: the static bind passes a RecordLiveParam in
 * the intent, onBind reads it, sets the controller mode from its live type and starts the
 * RoomControllerManager, and onUnbind tells the controllers to exit. Configuration changes,
 * trimmed memory and a removed task are forwarded to the manager as resume, preview and pause.
 * Creation and destruction are announced on the default EventBus as StartServiceEvent codes 1 and
 * 2. Every bind and unbind goes through one shared static ServiceConnection that only logs.
 */
package com.netease.ccrlsdk.live;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DeviceInfo;
import com.netease.cc.utils.device.OrientationFixer;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.model.StartServiceEvent;
import com.netease.ccrlsdk.live.roomcontrollers.base.ControllerHost;
import com.netease.ccrlsdk.live.roomcontrollers.base.RoomControllerManager;

import org.greenrobot.eventbus.EventBus;

public class CCRecordLiveService extends Service implements ControllerHost {

    /**
     * Shared by bind and unbind because Android's unbindService needs the very connection object
     * that was passed to bindService.
     */
    public static final ServiceConnection SERVICE_CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CLog.i("TAG_ROOM", "CCRecordLiveService onServiceConnected  name = " + name + " hashcode = " + hashCode() + " service =" + service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CLog.i("TAG_ROOM", "CCRecordLiveService onServiceDisconnected  name = " + name + " hashcode = " + hashCode());
        }
    };

    protected RoomControllerManager roomController = new RoomControllerManager(this);
    public int orientation = 0;
    public RecordLiveParam liveParam = new RecordLiveParam();

    private IBinder binder = new LocalBinder();

    /**
     * Binds with the application context and BIND_AUTO_CREATE, so the service is created if not
     * running; a failure is logged instead of thrown.
     */
    public static void bind(RecordLiveParam liveParam) {
        Intent i = new Intent(AppContextHolder.getApplication(), CCRecordLiveService.class);
        i.putExtra("live_param", liveParam);
        try {
            AppContextHolder.getApplication().bindService(i, SERVICE_CONNECTION, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e("UIHelper", "bindService error", e, true);
        }
    }

    /**
     * Android throws when unbinding a connection that is not bound; that is caught and logged
     * here.
     */
    public static void unbind() {
        try {
            AppContextHolder.getApplication().unbindService(SERVICE_CONNECTION);
        } catch (Exception e) {
            CLog.w("TAG_ROOM", "unbindService(CCRecordLiveService.SERVICE_CONNECTION) error", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TAG_ROOM", "CCRecordLiveService onCreate " + this, true);
        EventBus.getDefault().post(new StartServiceEvent(1));

    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("TAG_ROOM", "CCRecordLiveService onBind " + this, true);
        // With a null intent the field's default RecordLiveParam is kept.
        if (intent != null) {
            liveParam = (RecordLiveParam) intent.getSerializableExtra("live_param");
        }
        roomController.mode = liveParam.liveType;
        // The manager is initialised with its mode set before the start event is dispatched with
        // the intent and param.
        roomController.init();
        roomController.dispatchStart(intent, liveParam);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("TAG_ROOM", "CCRecordLiveService onUnbind " + this, true);
        // Service's default onUnbind returns false; that result is passed on so the controllers
        // can see whether a rebind was requested.
        boolean result = super.onUnbind(intent);
        roomController.dispatchExit(intent, result);
        return result;
    }

    @Override
    public void onDestroy() {
        Log.i("TAG_ROOM", "CCRecordLiveService onDestroy " + this, true);
        super.onDestroy();
        EventBus.getDefault().post(new StartServiceEvent(2));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int realOrientation = newConfig.orientation;
        // A reported landscape is replaced by portrait when DeviceInfo says the device is
        // portrait, otherwise by undefined; example: landscape with isPortrait true gives
        // ORIENTATION_PORTRAIT.
        if (realOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = DeviceInfo.isPortrait(AppContextHolder.getApplication()) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_UNDEFINED;
        } else {
            orientation = realOrientation;
        }
        int request = DeviceInfo.getRequestedOrientation(AppContextHolder.getTopActivity());
        CLog.i("TAG_ROOM", "onConfigurationChanged() screenOrientation:%d, request:%d", orientation, request);
        // The value is then reconciled with the top activity's requested orientation before being
        // stored and pushed to DeviceInfo.
        orientation = OrientationFixer.fixOrientation(orientation, request);
        DeviceInfo.setScreenOrientation(orientation);
        roomController.dispatchResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        roomController.dispatchPreview();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        roomController.dispatchPause();
    }

    /**
     * Empty binder: clients get no methods from it, only a binding that keeps the service alive.
     */
    public final class LocalBinder extends Binder {
    }
}
