/*
 * Stretches the lower part of each camera frame vertically in a GL fragment pass, placing the
 * stretched band from a leg detector that is also given a face-detection flag. setCameraInfo first
 * makes sure both detector singletons have loaded their models. It then hands a frame to a pool
 * thread about every two seconds; that thread runs face and then leg detection and stores a state
 * and a normalised band under this object's monitor. On each draw, onPreDraw ramps stretchRatio
 * toward maxStretchRatio or back to 1 according to stretchState, eases the band toward the latest
 * detection and writes the shader uniforms.
 */
package com.dy.beautysdk.effect.stretch;

import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;
import com.dy.beautysdk.util2.ThreadPoolManager;

public class StretchLegFilter extends FramebufferFilter {
    private static final String LOG_TAG = "DYGLStretchLegFilter";
    /**
     * Minimum gap between detection runs; setCameraInfo restarts this clock after each run it
     * dispatches.
     */
    private static final long DETECT_INTERVAL_MS = 2000L;

    /**
     * Uniform handles looked up in onInit. GL returns -1 for a name that is not active in the
     * linked program, and glUniform1f ignores location -1.
     */
    public int yStartLocation;
    public int yEndLocation;
    public int ratioLocation;
    public int switchParamLocation;

    /**
     * The band from y_start to y_end is tested against 1.0 minus each bound and split into hip
     * 1/4, thigh 3/8 and lower leg 3/8. The hip is stretched by 1 + (ratio-1)/4, the thigh by 1 +
     * (ratio-1)/2 and everything past the thigh by ratio. Example with ratio 2, y_start 0.5 and
     * y_end 0.9: the hip grows from 0.1 to 0.125, so y_hip_end is 0.625. Texture y 0.375 then
     * samples 0.375/1.25 + 0.2*0.5 = 0.4, the original hip end, and y 0.5 samples 0.5, so the
     * bands meet without a seam.
     */
    private static String SIMPLE_FRAGMENT_SHADER = " precision highp float;" +                     //设置float采用高精度
            "\r\n"+
            " varying highp vec2 textureCoordinate;\r\n" +
            "\r\n" +

            " uniform sampler2D inputImageTexture;\r\n" + //输入的图像纹理
            "\r\n" +

            " uniform  float y_start;\r\n" +              //拉伸开始点（归一化）
            " uniform  float y_end;\r\n" +                //拉伸结束点（归一化）
            " uniform  float ratio;\r\n" +                //拉伸率，1.0 为不拉伸

            " uniform  float switchParam;\r\n" +          //拉伸开关：1 开启，0 不开启
            "\r\n" +

            " void main() {\r\n" +

            "\r\n" +

            " gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\r\n" +

            " if (1.0 == switchParam) {\n" +

                "    float ratio_hip = (ratio - 1.0) / 4.0 + 1.0;\n" +
                "    float ratio_thigh = (ratio - 1.0) / 2.0 + 1.0;\n" +

                "    float hip = (y_end - y_start) / 4.0;\n" +
                "    float thigh = (y_end - y_start) * 3.0 / 8.0;\n" +

                "    float y_hip_end = hip * ratio_hip + y_start;\n" +

                "    float y_thigh_end = thigh * ratio_thigh + y_hip_end;\n" +
                "    float crus = (y_end - y_start) * 3.0 / 8.0;\n" +
                "    vec2 newCoord = textureCoordinate;\n" +


                "    if (textureCoordinate.y < 1.0 - y_start && textureCoordinate.y >= 1.0 - y_hip_end) {\n" +

                    "       newCoord.y = newCoord.y * 1.0 / ratio_hip;\n" +
                    "       newCoord.y = newCoord.y + (1.0 - 1.0 / ratio_hip) * (1.0 - y_start);\n" +

                "    } else if (textureCoordinate.y < 1.0 - y_hip_end && textureCoordinate.y >= 1.0 - y_thigh_end) {\n" +

                    "       newCoord.y = newCoord.y * 1.0 / ratio_thigh;\n" +
                    "       newCoord.y = newCoord.y + (1.0 - 1.0 / ratio_thigh) * (1.0 - y_hip_end) + hip * (ratio_hip - 1.0);\n" +

                "    } else if (textureCoordinate.y < 1.0 - y_thigh_end) {\n" +

                    "       newCoord.y = newCoord.y * 1.0 / ratio;\n" +
                    "       newCoord.y = newCoord.y + (1.0 - 1.0 / ratio) * (1.0 - y_thigh_end) + hip * (ratio_hip - 1.0) + thigh * (ratio_thigh - 1.0);\n" +

                "    } \n" +

                "    gl_FragColor = texture2D(inputImageTexture, newCoord);\r\n" +


            " }\r\n" +
            " }\r\n";


    /**
     * Extended variant: after the lower-leg band it repeats a thigh band and a hip band in mirror
     * order. It clamps each sampled y to at most 1.0 and each band's lower bound to at least 0.0.
     * It also paints pixels within 0.002 of the y_start line red and within 0.002 of the y_end
     * line green.
     */
    private static String FRAGMENT_SHADER = " precision highp float;" +                     //设置float采用高精度
            "\r\n"+
            " varying highp vec2 textureCoordinate;\r\n" +

            " uniform sampler2D inputImageTexture;\r\n" + //输入的图像纹理

            " uniform  float y_start;\r\n" +              //拉伸开始点（归一化）
            " uniform  float y_end;\r\n" +                //拉伸结束点（归一化）
            " uniform  float ratio;\r\n" +                //拉伸率，1.0 为不拉伸

            " uniform  float switchParam;\r\n" +          //拉伸开关：1 开启，0 不开启

            " void main() {\r\n" +
            " gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\r\n" +

            " if (1.0 == switchParam) {\r\n" +

            " float ratio_hip = (ratio - 1.0) / 4.0 + 1.0;\r\n" +
            " float ratio_thigh = (ratio - 1.0) / 2.0 + 1.0;\r\n" +

            " float hip = (y_end - y_start) / 4.0;\r\n" +
            " float thigh = (y_end - y_start) * 3.0 / 8.0;\r\n" +
            " float crus = (y_end - y_start) * 3.0 / 8.0;\r\n" +

            " float y_hip_end = hip * ratio_hip + y_start;\r\n" +
            " float y_thigh_end = thigh * ratio_thigh + y_hip_end;\r\n" +
            " float y_crus_end = crus * ratio + y_thigh_end;\r\n" +


            " float y_thigh_end_1 = thigh * ratio_thigh + y_crus_end;\r\n" +
            " float y_hip_end_1 = hip * ratio_hip + y_thigh_end_1;\r\n" +


            " vec2 newCoord = textureCoordinate;\r\n" +

            " float tmp = 1.0 - y_hip_end;\r\n" +
            " if (tmp < 0.0 ) {\r\n" +
                "     tmp = 0.0;\r\n" +
            " }\r\n" +
            " if (textureCoordinate.y < 1.0 - y_start && textureCoordinate.y >= tmp) {\r\n" +
            "     tmp = newCoord.y * 1.0 / ratio_hip + (1.0 - 1.0 / ratio_hip) * (1.0 - y_start);\r\n" +
                "     newCoord.y = (tmp > 1.0) ? 1.0 : tmp;\r\n" +
            " }\r\n" +

            " tmp = 1.0 - y_thigh_end;\r\n" +
            " if (tmp < 0.0 ) {\r\n" +
                "     tmp = 0.0;\r\n" +
            " }\r\n" +
            " if (textureCoordinate.y < 1.0 - y_hip_end && textureCoordinate.y >= tmp) {\r\n" +
            "     tmp = newCoord.y * 1.0 / ratio_thigh + (1.0 - 1.0 / ratio_thigh) * (1.0 - y_hip_end) + hip * (ratio_hip - 1.0);\r\n" +
                "     newCoord.y = (tmp > 1.0) ? 1.0 : tmp;\r\n" +
            " }\r\n" +

            " tmp = 1.0 - y_crus_end;\r\n" +
            " if (tmp < 0.0 ) {\r\n" +
                "     tmp = 0.0;\r\n" +
            "  }\r\n" +
            " if (textureCoordinate.y < 1.0 - y_thigh_end && textureCoordinate.y >= tmp) {\r\n" +
            " tmp = newCoord.y * 1.0 / ratio + (1.0 - 1.0 / ratio) * (1.0 - y_thigh_end) + hip * (ratio_hip - 1.0) + thigh * (ratio_thigh - 1.0);\r\n" +
                " newCoord.y = (tmp > 1.0) ? 1.0 : tmp;\r\n" +
            "  }\r\n" +

            " tmp = 1.0 - y_thigh_end_1;\r\n" +
            " if (tmp < 0.0 ) {\r\n" +
                " tmp = 0.0;\r\n" +
            " }\r\n" +
            " if (textureCoordinate.y < 1.0 - y_crus_end && textureCoordinate.y >= tmp) {\r\n" +
                " tmp = newCoord.y * 1.0 / ratio_thigh + (1.0 - 1.0 / ratio_thigh) * (1.0 - y_crus_end) + crus * (ratio - 1.0) + hip * (ratio_hip - 1.0) + thigh * (ratio_thigh - 1.0);\r\n" +
                " newCoord.y = (tmp > 1.0) ? 1.0 : tmp;\r\n" +
            " }\r\n" +

            " tmp = 1.0 - y_hip_end_1;\r\n" +
            " if (tmp < 0.0 ) {\r\n" +
                " tmp = 0.0;\r\n" +
            " }\r\n" +
            " if (textureCoordinate.y < 1.0 - y_thigh_end_1 && textureCoordinate.y >= tmp) {\r\n" +
                " tmp = newCoord.y * 1.0 / ratio_hip + (1.0 - 1.0 / ratio_hip) * (1.0 - y_thigh_end_1) + crus * (ratio - 1.0) + hip * (ratio_hip - 1.0) + 2.0 * thigh * (ratio_thigh - 1.0);\r\n" +
                " newCoord.y = (tmp > 1.0) ? 1.0 : tmp;\r\n" +
            " }\r\n" +


            " if (textureCoordinate.y < 1.0 - y_hip_end_1) {\r\n" +
            " tmp = newCoord.y + crus * (ratio - 1.0) + 2.0* hip * (ratio_hip - 1.0) + 2.0 * thigh * (ratio_thigh - 1.0);\r\n" +
                " newCoord.y = (tmp > 1.0) ? 1.0 : tmp;\r\n" +
            " }\r\n" +

            " gl_FragColor = texture2D(inputImageTexture, newCoord);\r\n" +

            " tmp = textureCoordinate.y + y_start - 1.0;\r\n" +
            " if (tmp < 0.002 && tmp > -0.002) {\r\n" +
            " gl_FragColor = vec4(1.0,0.0,0.0, 1);\r\n" +
            " }\r\n" +

            " tmp = 1.0 - textureCoordinate.y - y_end;\r\n" +
            " if (tmp < 0.002 && tmp > -0.002) {\r\n" +
            " gl_FragColor = vec4(0.0,1.0,0.0, 1);\r\n" +
            " }\r\n" +
            " }\r\n" +
            " }\r\n";

    /**
     * The target ratio that updateFaces produces at strength 100.
     */
    private static final float STRETCH_LIMIT = 2.4f;
    /**
     * -1 未检测, 0 检测到腿，逐步拉伸, 2 没有腿，逐步还原
     */
    public volatile int stretchState = -1;
    /**
     * The band actually sent to the shader. It is eased a fixed step per frame toward
     * latestYStretchIndex and cleared whenever the ratio returns to 1.
     */
    public float[] smoothedYStretch = null;
    /**
     * The last detected band. The pool thread writes it and applyLegUniforms reads it, both while
     * holding this filter's monitor.
     */
    public float[] latestYStretchIndex = null;

    /**
     * 目标拉伸率，由强度参数换算
     */
    public float maxStretchRatio = 1.0f;
    /**
     * 当前产生的拉伸比例
     */
    public float stretchRatio = 1.0f;

    /**
     * A value of 0 means the throttle clock has not started; setCameraInfo resets it to 0 each
     * time it dispatches a detection.
     */
    private long lastDetectTimeMs = 0;
    /**
     * The detection task sets this for its whole run, so setCameraInfo queues no second task while
     * one is executing.
     */
    private volatile boolean detecting = false;

    public StretchLegFilter() {
        // Compiles SIMPLE_FRAGMENT_SHADER with a vertex shader that passes position through and
        // copies the texture coordinate's xy.
        super("precision highp float;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                SIMPLE_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        yStartLocation = GLES20.glGetUniformLocation(programHandle, "y_start");
        yEndLocation = GLES20.glGetUniformLocation(programHandle, "y_end");
        ratioLocation = GLES20.glGetUniformLocation(programHandle, "ratio");
        switchParamLocation = GLES20.glGetUniformLocation(programHandle, "switchParam");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the state and both bands cleared, nothing is stretched after re-init until a new
        // detection arrives; stretchRatio and maxStretchRatio keep their values.
        stretchState = -1;
        smoothedYStretch = null;
        latestYStretchIndex = null;
    }

    @Override
    protected boolean shouldSkip() {
        // 模型未就绪， 暂不处理
        if (! FaceDetectHelper.getInstance().isModelReady()) {
            return true;
        }

        if (! StretchLegHelper.getInstance().isModelReady()) {
            return true;
        }

        return false;
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // 根据检测状态逐帧更新拉伸率
        // 向上拉长
        if (stretchState == 0) {
            increaseStretch();
        } else if (stretchState == 1) {
            // 保持既有拉伸率
        } else if (stretchState == 2) {
            // 向下恢复
            decreaseStretch();
        }

        applyLegUniforms();
    }

    @Override
    public void updateFaces(int faceNum, int[] params, boolean front) {
        super.updateFaces(faceNum, params, front);
        switch (faceNum) {
            // Only faceNum 5 is handled, with params[0] read as a 0 to 100 strength. For example,
            // 0 gives a target of 1.0, 50 gives 1 + 0.5 * 1.4 = 1.7 and 100 gives 2.4. Values
            // outside that range are not clamped.
            case 5:
                // 100 对应0~1
                maxStretchRatio = params[0] / 100.0f * (STRETCH_LIMIT - 1) + 1.0f;
                break;
            default:
                break;
        }
    }

    /**
     * Until the first detection stores a band, nothing is written, so switchParam keeps its last
     * value, which is 0 right after the program links.
     */
    private void applyLegUniforms() {
        synchronized (this) {
            if (latestYStretchIndex == null) {
                return;
            }

            if (smoothedYStretch == null) {
                // The first band is taken as is rather than eased, so the stretch starts at the
                // detected position.
                smoothedYStretch = new float[2];
                smoothedYStretch[0] = latestYStretchIndex[0];
                smoothedYStretch[1] = latestYStretchIndex[1];
            } else {
                // 逐帧平滑过渡到最新的拉伸区间，避免抖动
                smoothTowards(smoothedYStretch, latestYStretchIndex);
            }
        }

        // 拉伸率接近 1 时不拉伸
        if (Math.abs(stretchRatio - 1.0) < 0.001f) {
            // Dropping the smoothed band makes the next stretch start directly from the latest
            // detection instead of sliding from an old band.
            smoothedYStretch = null;
            GLES20.glUniform1f(switchParamLocation, 0);
            return;
        }

        GLES20.glUniform1f(yStartLocation, smoothedYStretch[0]);
        GLES20.glUniform1f(yEndLocation, smoothedYStretch[1]);
        GLES20.glUniform1f(ratioLocation, stretchRatio);
        GLES20.glUniform1f(switchParamLocation, 1);
    }

    /**
     * Moves each edge 0.0005 per call and snaps it to the target once within 0.001; a target with
     * either edge near 0 is ignored. Example: an edge at 0.50 heading for 0.52 reaches it after
     * about 40 calls.
     */
    private void smoothTowards(float[] current, float[] target) {
        if (Math.abs(target[0]) < 0.001f ||
                Math.abs(target[1]) < 0.001f) {
            return;
        }

        final float STEP = 0.0005f;

        if (Math.abs(current[0] - target[0]) < 0.001f) {
            current[0] = target[0];
        } else if (current[0] < target[0]) {
            current[0] += STEP;
        } else if (current[0] > target[0]) {
            current[0] -= STEP;
        }

        if (Math.abs(current[1] - target[1]) < 0.001f) {
            current[1] = target[1];
        } else if (current[1] < target[1]) {
            current[1] += STEP;
        } else if (current[1] > target[1]) {
            current[1] -= STEP;
        }
    }

    /**
     * Raises the ratio 0.0005 per frame and clamps it to maxStretchRatio, which also drops it at
     * once if the target was lowered. Going from 1.0 to 1.7 takes 1400 frames.
     */
    private void increaseStretch() {
        DYBeautyLog.debugTagged(LOG_TAG, "processWithLeg stretchRatio:" + stretchRatio);
        if (stretchRatio < maxStretchRatio) {
            stretchRatio += 0.0005f;
        }
        if (stretchRatio > maxStretchRatio) {
            stretchRatio = maxStretchRatio;
        }
    }

    /**
     * Lowers the ratio 0.0005 per frame, never below 1.0. At 1.0, applyLegUniforms switches the
     * effect off.
     */
    private void decreaseStretch() {
        DYBeautyLog.debugTagged(LOG_TAG, "processNoLeg stretchRatio:" + stretchRatio);
        if (stretchRatio > 1.0f) {
            stretchRatio -= 0.0005f;
        }
        if (stretchRatio < 1.0f) {
            stretchRatio = 1.0f;
        }
    }

    @Override
    public void setCameraInfo(CameraYuvBean cameraInfo, FaceFrameBuffers faceFrameBuffers) {
        // Model loading starts lazily from the frame path. Until both detectors are initialised,
        // the frame is not passed to the base class either.
        if (!FaceDetectHelper.getInstance().isModelReady()) {
            FaceDetectHelper.getInstance().loadModelAsync();
            return;
        }
        if (!StretchLegHelper.getInstance().isModelReady()) {
            StretchLegHelper.getInstance().loadModelAsync();
            return;
        }

        super.setCameraInfo(cameraInfo, faceFrameBuffers);

        if (cameraInfo == null) {
            return;
        }

        if (detecting) {
            return;
        }

        long t_start = System.currentTimeMillis();

        // The first eligible frame only starts the clock, and dispatching a run resets it to 0.
        // Example: a dispatch at t, then a frame at t+33 that restarts the clock, means the next
        // dispatch comes at or after t+2033.
        if (lastDetectTimeMs == 0) {
            lastDetectTimeMs = t_start;
        }

        if (t_start - lastDetectTimeMs < DETECT_INTERVAL_MS) {
            return;
        }

        lastDetectTimeMs = 0;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the pool thread because either helper can be released after the
                // frame was accepted.
                if (!FaceDetectHelper.getInstance().isModelReady()) {
                    return;
                }

                if (!StretchLegHelper.getInstance().isModelReady()) {
                    return;
                }

                detecting = true;

                int orientation = cameraInfo.orientation;
                boolean isFrontCamera = cameraInfo.isFrontCamera;
                CameraYuvBean tmpInfo = new CameraYuvBean(cameraInfo.yuvBytes, cameraInfo.width, cameraInfo.height,
                        orientation, isFrontCamera, cameraInfo.isLandscape);

                // 检测标志：非横屏时为 1
                int isFrontCam = cameraInfo.isLandscape ? 0 : 1;
                // The face result reaches the leg detector only as the 0/1 value from getFaceFlag;
                // its rectangle is not used here.
                FaceDetectHelper.getInstance().detectFace(isFrontCam, tmpInfo);
                int face_flag = FaceDetectHelper.getInstance().getFaceFlag();
                int[] info = StretchLegHelper.getInstance().detectLegStretch(isFrontCam, tmpInfo, face_flag);
                if (info != null) {
                    DYBeautyLog.debugTagged(LOG_TAG, "face flag is :" + face_flag + ", info[0]=" + info[0] + ", info[1]=" + info[1]);
                }

                // A null result, or state 1, leaves the previous state and band untouched.
                if (info == null || info[0] == 1) {
                    detecting = false;
                    return;
                }

                synchronized (StretchLegFilter.this) {
                    if (latestYStretchIndex == null) {
                        latestYStretchIndex = new float[2];
                    }

                    stretchState = info[0];
                    // Both band edges are divided by the frame width; for example info[1] of 360
                    // and info[2] of 648 on a 720-wide frame give 0.5 and 0.9.
                    latestYStretchIndex[0] = (float) info[1] / cameraInfo.width;
                    latestYStretchIndex[1] = (float) info[2] / cameraInfo.width;
                }
                DYBeautyLog.debugTagged(LOG_TAG, "latestYStretchIndex[0] :" + latestYStretchIndex[0] + ", latestYStretchIndex[1]=" + latestYStretchIndex[1]);

                detecting = false;
            }
        });
    }

    /**
     * Resets only the ratio; if stretchState is still 0, the next draws ramp it up again.
     */
    public void resetStretchRatio(){
        //将拉腿效果还原
        stretchRatio = 1.0f;
    }
}
