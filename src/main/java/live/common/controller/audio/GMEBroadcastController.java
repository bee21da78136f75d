/*
 * Finds a running GME audio source over Android broadcasts and reports its state to a
 * GMEBroadcastCallback. registerReceivers posts two receiver registrations to the main looper (one
 * for responses, one for mic-use events), then posts a query broadcast. Both runnables share that
 * queue, so registration runs first and mIsRegister is already set when the query goes out. A
 * response with the recording and socket-ready flags set reports true with the port and audio
 * format. A mic-use event either re-sends the query or reports false.
 */
package live.common.controller.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import live.DYLog;
import live.common.configuration.GMEConfiguration;

public class GMEBroadcastController {
    private static final String MY_ACTION_STRING = "MyBroadcast";
    private static final String GME_MIC_USE_EVENT_ACTION_STRING = "GMEMicUseEventBroadcast";
    private static final String GME_PERMISSION = ".permission.GME_AUDIO";

    /**
     * Held weakly so the controller does not keep the Context alive; each posted runnable returns
     * early once the Context has been collected.
     */
    private WeakReference<Context> contextWeakReference;
    private GMEUseMicEventBroadcast mGMEUseMicEventBroadcast;
    private GMEResponseBroadcast mGMEResponseBroadcast;
    /**
     * Read and written only inside runnables on the main looper, so it needs no synchronization.
     */
    private boolean mIsRegister =false;
    private GMEBroadcastCallback callback;
    private Handler mMainHandler;

    public GMEBroadcastController(Context context, GMEBroadcastCallback callback){
        this.contextWeakReference = new WeakReference<>(context);
        this.callback = callback;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called on the main thread, since the receivers are registered without a scheduler Handler;
     * configuration is null when enable is false.
     */
    public interface GMEBroadcastCallback {
        void eventGMEMicState(final boolean enable,final GMEConfiguration configuration);
    }

    /**
     * If registration throws, mIsRegister becomes false and the query posted after it is skipped.
     */
    public synchronized void registerReceivers(){
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (contextWeakReference == null) {
                        return;
                    }
                    Context context = contextWeakReference.get();
                    if (context == null) {
                        return;
                    }
                    DYLog.e("registerReceivers");
                    try {
                        mGMEResponseBroadcast = new GMEResponseBroadcast();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(MY_ACTION_STRING);
                        registerExported(context, mGMEResponseBroadcast, filter);

                        mGMEUseMicEventBroadcast = new GMEUseMicEventBroadcast();
                        IntentFilter micFilter = new IntentFilter();
                        micFilter.addAction(GME_MIC_USE_EVENT_ACTION_STRING);
                        registerExported(context, mGMEUseMicEventBroadcast, micFilter);

                        mIsRegister = true;
                    }catch (Exception e){
                        DYLog.e("registerReceivers exception"+e);
                        mIsRegister = false;
                    }
                }
            });
        }

        sendBroadcast();
    }

    /**
     * The game voice engine's broadcasts come from outside this receiver's package, and from
     * Android 14 a receiver for such custom actions must say it is exported. Only a sender holding
     * the app's signature permission GME_PERMISSION (declared in the manifest) reaches it.
     */
    private static void registerExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The permission name is the package name plus the suffix, so package a.b requires
        // a.b.permission.GME_AUDIO.
        String permission = context.getPackageName() + GME_PERMISSION;
        // TIRAMISU and newer use the overload that takes the exported flag; older releases fall
        // back to the four-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, permission, null);
        }
    }

    /**
     * Does nothing unless registration succeeded. Each receiver field is nulled once it is
     * unregistered, so a repeated call skips it. An exception from the first unregister skips the
     * second.
     */
    public synchronized void unregisterReceivers(){
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (contextWeakReference == null) {
                        return;
                    }
                    Context context = contextWeakReference.get();
                    if (context == null) {
                        return;
                    }
                    DYLog.e("unregisterReceivers : mIsRegister="+mIsRegister);
                    if (mIsRegister) {
                        try {
                            if (mGMEResponseBroadcast != null) {
                                context.unregisterReceiver(mGMEResponseBroadcast);
                                mGMEResponseBroadcast = null;
                            }

                            if (mGMEUseMicEventBroadcast != null) {
                                context.unregisterReceiver(mGMEUseMicEventBroadcast);
                                mGMEUseMicEventBroadcast = null;
                            }
                        }catch (Exception e) {
                            DYLog.e("unregisterReceivers exception = "+e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The query goes out only after a successful registration and carries no receiver permission.
     * Its from_action extra names MY_ACTION_STRING, the action GMEResponseBroadcast listens for.
     */
    private synchronized void sendBroadcast(){
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DYLog.d("sendBroadcast : " + contextWeakReference);
                    if (contextWeakReference == null) {
                        return;
                    }
                    Context context = contextWeakReference.get();
                    if (context == null) {
                        return;
                    }

                    if (mIsRegister) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("GMEAudioBroadcast");
                            intent.putExtra("from_action", MY_ACTION_STRING);
                            context.sendBroadcast(intent, null);
                        } catch (Exception e) {
                            DYLog.e("sendBroadcast : e" + e);
                        }
                    }
                }
            });
        }
    }

    protected class GMEResponseBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both flags default to false, so an intent missing either one is only logged. Missing
            // values default to -1 for the port and to 0 for rate, channels and bits, and are
            // passed on as they are. For example, recording true with socket-ready false logs the
            // flags and reports nothing.
            boolean gmeRecording = intent.getBooleanExtra("gme_recording",false);
            boolean gmeServerSocketReady = intent.getBooleanExtra("gme_server_socket_ready",false);
            if (gmeRecording && gmeServerSocketReady) {//gme已经开启
                int gmeServerPort = intent.getIntExtra("gme_server_port",-1);
                int gmeAudioSampleRate = intent.getIntExtra("gme_audio_sample_rate",0);
                int gmeAudioChannel = intent.getIntExtra("gme_audio_channel",0);
                int gmeAudioBit = intent.getIntExtra("gme_audio_bit",0);

                GMEConfiguration configuration = new GMEConfiguration();
                configuration.gmeRecording = gmeRecording;
                configuration.gmeServerSocketReady = gmeServerSocketReady;
                configuration.gmeServerPort = gmeServerPort;
                configuration.gmeAudioSampleRate = gmeAudioSampleRate;
                configuration.gmeAudioChannel = gmeAudioChannel;
                configuration.gmeAudioBit = gmeAudioBit;

                if (callback != null) {
                    callback.eventGMEMicState(true,configuration);
                }

                DYLog.d("GMEResponseBroadcast onReceive = " + configuration.toString());
            }else {
                DYLog.d("GMEResponseBroadcast onReceive = " + "gmeRecording="+gmeRecording+", gmeServerSocketReady="+gmeServerSocketReady);
            }
        }
    }

    protected class GMEUseMicEventBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isGMEUseMicEnable = intent.getBooleanExtra("gme_mic_use_event",false);
            // A true event triggers a fresh query, so the state arrives later through
            // GMEResponseBroadcast rather than here. A false event reports the mic as released
            // with a null configuration.
            if(isGMEUseMicEnable){//gme上报过来，声音事件正在使用
                sendBroadcast();
            }else {//gme上报过来，声音事件取消掉了
                if (callback != null) {
                    callback.eventGMEMicState(false,null);
                }
            }

            DYLog.d("GMEUseMicEventBroadcast onReceive isGMEUseMicEnable = " + isGMEUseMicEnable);
        }
    }

    /**
     * Clears callback and mMainHandler, so receivers still registered stop reporting and later
     * register, unregister and send calls post nothing. unregisterReceivers therefore has to be
     * called before this.
     */
    public synchronized void destory() {
        callback = null;
        mMainHandler = null;
    }
}
