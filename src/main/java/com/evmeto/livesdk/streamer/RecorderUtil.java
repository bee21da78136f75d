/*
 * Drives one screen-capture live session: it asks for capture permission, starts the live service
 * with the result, fetches a push address, builds and starts the recorder, mirrors the screen into
 * it and opens the live room once recording begins. Outcomes go to the SimpleResult callback as
 * codes: 0 with the category id on success, or 2001, 2002, 2003, -100, -101 or -107 on failure.
 * Upload speed reaches the speed callback through a LiveUploadSpeedCalc. The recorder, projection,
 * virtual display, watermark and speed calculator are held here and torn down together by release,
 * which stop also calls.
 */
package com.evmeto.livesdk.streamer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Size;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.livesdk.ApplyProjectionPermissionActivity;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.DouyuLiveService;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.custombiz.NetEaseMarvelBiz;
import com.evmeto.livesdk.i.IRecorder;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import live.DYConstant;
import live.DYMediaRecorder;
import live.DYMediaRecorderInterfaceOnInfoListener;
import live.callback.IQosCallback;
import live.common.configuration.AudioConfiguration;
import live.common.configuration.VideoConfiguration;

/**
 * 包装了底层录制器内核的工具逻辑，
 * 负责申请截屏权限、启动推流器、开启和关闭直播间
 */
public class RecorderUtil implements IRecorder {

    /**
     * Fetched from the Application in requestCapturePermission and nulled on release.
     */
    private MediaProjectionManager projectionManager;
    /**
     * Obtained once from the permission result and reused when the recorder restarts; only release
     * stops it.
     */
    private MediaProjection mediaProjection;
    /**
     * Null before startRecorder, after release and after a -107 error, so each public query checks
     * it first.
     */
    private DYMediaRecorder recorder;
    private StreamWaterLogo waterLogo;
    private LiveUploadSpeedCalc speedCalc;
    /**
     * Created lazily by getKernelApiManager; supplies the push addresses and the fms code that
     * startRecorder uses.
     */
    private RtmpKernelApiManager kernelApiManager;
    /**
     * 隐私模式下推送的黑屏图片
     */
    private Bitmap privacyBitmap;

    // 录制结果回调
    private final IKernelApi.SimpleResult resultCallback;
    private final IKernelApi.onSpeedCallback speedCallback;

    public RecorderUtil(final IKernelApi.SimpleResult resultCallback, final IKernelApi.onSpeedCallback speedCallback) {
        this.resultCallback = resultCallback;
        this.speedCallback = speedCallback;
    }

    /**
     * 发起截屏权限申请，用户确认后启动推流服务
     *
     * @return 是否成功发起申请
     */
    @Override
    public boolean requestCapturePermission() {
        LogUtil.debug("创建截屏权限申请");
        // The manager is fetched once and cached; release clears it, so the next request fetches
        // it again.
        if (projectionManager == null) {
            Application application = DouyuLiveSDK.getInstance().getApplication();
            if (application != null) {
                projectionManager = (MediaProjectionManager) application.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
        }
        if (projectionManager == null) {
            LogUtil.error("创建截屏权限申请 出错....");
            if (resultCallback != null) {
                resultCallback.onResult(2001, "获取截屏信息出错");
            }
            return false;
        }
        // 发起截屏权限申请
        LogUtil.debug("发起截屏权限申请");
        // The service starts only when the activity reports REQUEST_CODE_PROJECTION. Other results
        // are dropped without a callback.
        ApplyProjectionPermissionActivity.start(projectionManager.createScreenCaptureIntent(), new ApplyProjectionPermissionActivity.OnActivityResult() {
            @Override
            public void onResult(int code, int resultCode, Intent data) {
                // Only the projection request code starts the service. The capture intent, the
                // result code and a confirmed flag travel as extras.
                if (code == ApplyProjectionPermissionActivity.REQUEST_CODE_PROJECTION) {
                    LogUtil.error("========用户确认启用截屏服务后，调用此方法，SDK内部将启动推流=====");
                    Application application = DouyuLiveSDK.getInstance().getApplication();
                    if (application != null) {
                        Intent intent = new Intent(application, DouyuLiveService.class);
                        intent.putExtra("captureIntent", data);
                        intent.putExtra("resultCode", resultCode);
                        intent.putExtra("confirmed", true);
                        DouyuLiveService.startLiveService(application, intent);
                    }
                }
            }
        });
        // True means only that the permission screen was launched, not that the user agreed.
        return true;
    }

    @Override
    public void onActivityResult(final int code, final Intent data) {
        LogUtil.debug("RecorderUtil => startPushing: code = " + code + ",intent = " + data);
        // A push address must be fetched first; on failure the recorder is never built and -100 is
        // reported with the server's message.
        this.getKernelApiManager().requestRtmpUrl("", new IKernelApi.SimpleResult() {
            @Override
            public void onResult(int errCode, String errMsg) {
                if (errCode == 0) {
                    RecorderUtil.this.startRecorder(code, data);
                } else {
                    RecorderUtil.this.resultCallback.onResult(-100, errMsg);
                }
            }
        });
    }

    @Override
    public void stop() {
        LogUtil.debug("请求房间关闭接口");
        // The close request runs asynchronously; the recorder is stopped and released right away,
        // without waiting for the answer.
        this.getKernelApiManager().closeLiveRoom()
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onCloseSuccess((String) o);
                    }

                    public void onCloseSuccess(String cateId) {
                        LogUtil.debug("关闭直播间成功");
                    }

                    @Override
                    protected void onError(int errorCode, String message, Throwable cause) {
                        LogUtil.debug("关闭直播间失败, error = " + errorCode + ",msg = " + message);
                    }
                });
        // 释放录屏器
        DYMediaRecorder currentRecorder = recorder;
        // The recorder is stopped only when it exists. Resources are released in every case.
        if (currentRecorder != null) {
            currentRecorder.stop(true);
        }
        this.release();
    }

    @Override
    public void release() {
        // Releases the encoder, the watermark refresh, the virtual display, the projection, the
        // projection manager and the speed timer; each field is nulled, so a second call finds
        // nothing to release.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (waterLogo != null) {
            waterLogo.cancelRefresh();
            waterLogo = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (this.projectionManager != null) {
            this.projectionManager = null;
        }
        if (this.speedCalc != null) {
            this.speedCalc.release();
            this.speedCalc = null;
        }
    }

    // 设置静音
    @Override
    public void setMute(boolean mute) {
        if (recorder != null) {
            recorder.setMuteValue(mute);
        }
    }

    // 切换隐私（黑屏）模式
    @Override
    public void togglePrivacyMode() {
        if (recorder == null) {
            return;
        }
        if (!this.isPrivacyMode()) {
            // The curtain image is decoded when privacy mode turns on and recycled when it turns
            // off, so each switch to on decodes it again.
            if (privacyBitmap == null || privacyBitmap.isRecycled()) {
                privacyBitmap = BitmapFactory.decodeResource(DYEnvConfig.application.getResources(), R.drawable.screen_curtain_land);
            }
            //设置黑屏图片
            recorder.setPrivacyBitmap(privacyBitmap);
            //开启隐私模式
            recorder.setPrivacyMode(true);
        } else {
            //关闭黑屏
            if (privacyBitmap != null && !privacyBitmap.isRecycled()) {
                privacyBitmap.recycle();
                privacyBitmap = null;
            }
            recorder.setPrivacyMode(false);
        }
    }

    // 是否处于隐私模式
    @Override
    public boolean isPrivacyMode() {
        return recorder != null && recorder.isPrivacyMode();
    }

    // 录制器是否在推流
    @Override
    public boolean isPushing() {
        return recorder != null && recorder.isRecording();
    }

    // 是否静音
    @Override
    public boolean isMuted() {
        return recorder != null && recorder.isMute();
    }

    @Override
    public void sendPrivateData(int code, int index, String msg) {
        if (this.recorder == null) {
            return;
        }
        // Private data goes out only while recording, only for codes NetEaseMarvelBiz.isTargetType
        // accepts, and only once per message as tracked by checkAndSetToken.
        if (!this.recorder.isRecording()) {//录屏器未开始
            return;
        }
        //判断是否为目标业务类型
        if (!NetEaseMarvelBiz.isTargetType(code)) {
            return;
        }
        //已被处理的消息不再上报
        if (NetEaseMarvelBiz.checkAndSetToken(msg)) {
            return;
        }
        //按视频尺寸转换数据
        String data = NetEaseMarvelBiz.adaptCardsInfo(new Size(recorder.getVideoWidth(), recorder.getVideoHeight()), msg);
        // The message is adapted to the encoder's output size rather than the screen size.
        LogUtil.error("上报私有数据" + Arrays.asList((byte) 24, (byte) 0, data));

        recorder.uploadPrivacyAudioData((byte) 24, (byte) 0, data);

    }

    private VirtualDisplay virtualDisplay;

    /**
     * Builds a fresh recorder for one push address. onError also calls it again with the same
     * permission result to retry on the next address. A null permission intent returns before
     * anything is created.
     */
    private void startRecorder(int code, Intent data) {
        if (data == null) {
            return;
        }
        LogUtil.error("初始化推流器");
        recorder = new DYMediaRecorder(DYMediaRecorder.Type.SCREEN);
        recorder.setOnInfoListener(new DYMediaRecorderInterfaceOnInfoListener() {
            @Override
            public void onStartRecorder() {
                LogUtil.debug("推流器 => onStartRecorder");
                // The room is opened and speed sampling begins only once the encoder reports that
                // it started, so a failed prepare never opens a room.
                openLiveRoom();
                speedCalc = new LiveUploadSpeedCalc(DYEnvConfig.application, recorder, speedCallback);
                speedCalc.scheduleUpdates();
            }

            @Override
            public void onStopRecorder() {
                LogUtil.debug("推流器 => onStopRecorder");
            }

            @Override
            public void onInfo(int what, int arg1, int arg2) {
                LogUtil.debug("推流器 => onInfo: " + what + "," + arg1 + "," + arg2);
            }

            @Override
            public void onError(int what, int extra) {
                LogUtil.error("推流器 => onError: " + what + "," + extra);
                /***URL地址异常，切换分线路**/
                if (what == -100 && kernelApiManager.getNextUrl() != null) {
                    recorder.stop(false);
                    //释放失败的直播器
                    recorder.release();
                    recorder = null;
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                        virtualDisplay = null;
                    }
                    if (waterLogo != null) {
                        waterLogo.cancelRefresh();
                        waterLogo = null;
                    }
                    if (speedCalc != null) {
                        speedCalc.release();
                        speedCalc = null;
                    }
                    startRecorder(code, data);
                    return;
                }
                // -107 releases only the recorder and asks the user to start again; the other
                // parts wait for release or stop.
                if (what == -107) {
                    recorder.release();
                    recorder = null;
                    if (resultCallback != null) {
                        resultCallback.onResult(-107, "出现网络错误，请重新开播");
                    }
                    return;
                }
                if (resultCallback != null) {
                    resultCallback.onResult(-101, "推流错误");
                }
                LogUtil.error("推流错误[" + what + "," + extra + "]");
            }

            @Override
            public Bundle getBundleExtra(String s) {
                return new Bundle();
            }
        });
        recorder.setQosCallback(new IQosCallback() {
            @Override
            public void callback(Map<String, String> map) {

            }
        });
        //设置点位信息
        Map<String, String> map = new HashMap<>();
        // Reporting tags for the stream: the room id, a device id, the fms code and a fixed cdn
        // tag.
        map.put("key_rid", UserInfoManager.getInstance().getRoomId());
        // 抓取设备Id
        map.put("key_did", DYUUIDUtils.getUuid());
        // This call also creates kernelApiManager, which the direct field access further down
        // relies on.
        map.put("key_spc", this.getKernelApiManager().getFmsCode());
        map.put("key_cdn", "ws");
        recorder.setDotInfo(map);
        DYConstant.APP_NETWORK_NAME = DYNetUtils.getNetworkName();
        DYConstant.APP_NETWORK_TYPE = DYNetUtils.getNetworkType();

        //设置分辨率：读取缓存的值,屏幕的分辨率由于需要考虑到横屏，需要设置成真实可用的大小
        StreamDefinition definition = this.getStreamDefinition();
        int screenWidth = DYWindowUtils.getRealScreenWidth(DYEnvConfig.application);
        int screenHeight = DYWindowUtils.getRealScreenHeight(DYEnvConfig.application);
        // Example: a portrait 1080x2340 screen becomes 2340x1080, so the saved definition is
        // matched against landscape bounds.
        if (screenWidth < screenHeight) { // 始终认为宽具体更大，即使在竖屏的手机上
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
        // The saved definition is first limited to what the screen allows, then passed through
        // getVideoSize. That final size drives both the encoder and the virtual display.
        live.bean.Size validResolution = recorder.getValidResolution(definition.width, definition.height, screenWidth, screenHeight);
        live.bean.Size videoSize = DYMediaRecorder.getVideoSize(validResolution.getWidth(), validResolution.getHeight());
        // Example: a bitRate of 2000 is passed as 2,048,000. Audio is fixed at 44,100 Hz, one
        // channel and 98,304 bps.
        VideoConfiguration.Builder videoConfigBuilder = new VideoConfiguration.Builder()
                .setFps(definition.frameRate)
                .setSize(videoSize.getWidth(), videoSize.getHeight())
                .setBps(definition.bitRate * 1024);
        AudioConfiguration audioConfig = new AudioConfiguration.Builder()
                .setFrequency(44100).setBps(96 * 1024).setChannelCount(1).build();
        // Whatever address getAvailableUrl returns is the one this attempt pushes to.
        String rtmpUrl = this.kernelApiManager.getAvailableUrl();
        LogUtil.error("设置的推流地址url：" + rtmpUrl);
        recorder.setParameters(rtmpUrl, "",
                0, videoConfigBuilder.build(), audioConfig);
        Map<String, String> mc = new HashMap<>();
        mc.put("d_cate", "1");
        mc.put("d_client", "10001");
        //标记流带水印
        mc.put("hasWatermark", "1");
        recorder.setMetadata(mc);
        //准备推流
        int prepare = -1;
        // A NullPointerException releases everything and reports 2002 once.
        try {
            // Both prepare failure paths report 2002 and release everything, including the
            // projection, before returning.
            prepare = recorder.prepare();
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onResult(2002, "推流错误");
            }
            this.release();
            return;
        }
        if (prepare != 0) {
            LogUtil.error("推流器prepare失败 => res = " + prepare);
            this.release();
            if (resultCallback != null) {
                resultCallback.onResult(2002, "推流错误");
            }
            return;
        }
        // The projection is created once and reused when onError restarts the recorder.
        if (mediaProjection == null) {
            mediaProjection = projectionManager.getMediaProjection(code, data);
        }
        if (mediaProjection == null) {
            this.release();
            if (resultCallback != null) {
                resultCallback.onResult(2003, "推流错误");
            }
            return;
        }
        //String name, int width, int height, int density, int flags, Surface surface, VirtualDisplay.Callback callback, Handler handler
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "dy-display",
                videoSize.getWidth(),
                videoSize.getHeight(),
                1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                recorder.getInputSurface(), null, null);

        LogUtil.debug("推流器 => start()");
        // The watermark is set up before start, matching the hasWatermark metadata flag set above.
        setupWaterLogo();
        recorder.start();
    }

    private StreamDefinition getStreamDefinition() {
        // Reads the saved definition name under the key "mode", falling back to the default
        // definition's name.
        String def_str = DYKV.getInstance().getString("mode", StreamDefinition.DEFAULT.name);
        return StreamDefinition.getCurrDef(def_str);
    }

    private void setupWaterLogo() {
        // An existing watermark is reused and applied again; release and the retry path null it,
        // so a new recorder gets a new one.
        if (waterLogo == null) {
            waterLogo = new StreamWaterLogo(recorder);
        }
        waterLogo.applyWatermark();
        waterLogo.scheduleRefresh();
    }

    private void openLiveRoom() {
        LogUtil.debug("打开直播间");
        this.getKernelApiManager()
                .startPublish("", new APISubscriber() {

                    @Override
                    public void onNext(Object o) {
                        onOpenSuccess((String) o);
                    }

                    public void onOpenSuccess(String cateId) {
                        LogUtil.debug("打开直播间 => 成功");
                        // On success the code is 0, and the message slot carries the category id
                        // returned by the server.
                        resultCallback.onResult(0, cateId);
                    }

                    @Override
                    protected void onError(int errorCode, String message, Throwable cause) {
                        LogUtil.debug("打开直播间 => 失败：error = " + errorCode + ",msg = " + message);
                        if (resultCallback != null) {
                            // This uses the same code, 2003, as a missing projection, so callers
                            // cannot tell the two apart by code alone.
                            resultCallback.onResult(2003, "打开直播间失败");
                        }
                    }

                });
    }

    private RtmpKernelApiManager getKernelApiManager() {
        if (kernelApiManager == null) {
            // Created on first use; release does not reset it, so fetched addresses stay available
            // to later calls on this object.
            kernelApiManager = new RtmpKernelApiManager(false);
        }
        return kernelApiManager;
    }
}
