/*
 * Warps the camera image toward a narrower face for up to two tracked faces, with a strength for
 * each face that eases toward a requested level. updateFaces records the requested level and
 * whether to ease or jump. Each isFaceValid call advances both current strengths by one step
 * against the tracking result. onPrepareDraw uploads both strengths to the fragment shader's
 * narrowfaceParam array. The shader pulls four cheek landmarks per face slightly toward the nose
 * and scales that shift by the face's strength, with the current strengths held in one two-slot
 * array indexed by face slot 0 or 1.
 */
package com.dy.beautysdk.face;

import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Description :窄脸滤镜
 */
public class FaceEyeZhaiLianFilter extends BaseFaceFilter
{
    private static final String TAG = "DYGLFaceEyeZhaiLianFilter";

    /**
     * Uniform location of the two-element narrowfaceParam array, looked up in onProgramReady and
     * used by every onPrepareDraw.
     */
    protected int narrowFaceLocation;

    /**
     * Current strength for each face slot as the shader sees it; slot i drives the i-th iteration
     * of the shader loop.
     */
    private float[] narrowFaceValues = new float[2];

    /**
     * Requested strength shared by both slots, set from the updateFaces percentage divided by 100.
     */
    private float targetValue = 0.0f;
    // 为 true 时逐步平滑过渡到目标值，为 false 时下一帧直接生效
    private boolean smoothTransition = true;

    private static final String vertexShaderStringZhail =
            "attribute lowp vec4 position;\n" +
                    "attribute lowp vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    /**
     * For each face whose strength is at least 0.001, each of four cheek points is pulled 3% of
     * the way toward the nose, e.g. x 0.30 with the nose at 0.50 targets 0.306. faceStretch turns
     * that into a shift fading linearly to zero at one radius, the eye distance after scaling x by
     * 0.72 and y by 1.28, swapped when horizontal is 1.0. The shift is blended by the strength and
     * carried into the next face, so the second warp stacks on the first; with switchParam below
     * 0.001 the plain sample is kept.
     */
    private static final String fragmentShaderStringZhail =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +

                    "uniform lowp vec2 location0[2];\n" +
                    "uniform lowp vec2 location1[2];\n" +
                    "uniform lowp vec2 location2[2];\n" +
                    "uniform lowp vec2 location3[2];\n" +

                    "uniform lowp vec2 location4[2];\n" +
                    "uniform lowp vec2 location5[2];\n" +
                    "uniform lowp vec2 location6[2];\n" +
                    "uniform lowp vec2 location7[2];\n" +

                    "uniform lowp vec2 location8[2];\n" +
                    "uniform lowp vec2 location9[2];\n" +
                    "uniform lowp vec2 location10[2];\n" +
                    "uniform lowp vec2 location11[2];\n" +

                    "uniform lowp vec2 location12[2];\n" +
                    "uniform lowp vec2 location13[2];\n" +
                    "uniform float narrowfaceParam[2];\n" +

                    "uniform float switchParam;\n" +    // 判断是否执行美型
                    "uniform float aspect;\n" +    // 高宽比
                    "uniform float faceNum;\n" +   // 人脸数目
                    "uniform float horizontal; // is landscape\n" +

                    "#define p_faceleft location0\n" +
                    "#define p_chin location1\n" +
                    "#define p_faceright location2\n" +
                    "#define p_nose location3\n" +
                    "#define p_eyea location4\n" +
                    "#define p_eyeb location5\n" +
                    "#define p_left location6\n" +
                    "#define p_right location7\n" +
                    "#define p_chinleft location8\n" +
                    "#define p_chinright location9\n" +

                    "#define p_chinleft_u location10\n" +
                    "#define p_chinright_u location11\n" +
                    "#define p_faceleft_d location12\n" +
                    "#define p_faceright_d location13\n" +

                    "vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
                    "{\n" +
                    "    vec2 direction = targetPosition - originPosition;\n" +
                    "    float lengthA = length(direction);\n" +
                    "    float lengthB = min(lengthA, radius);\n" +
                    "    direction *= lengthB / lengthA;\n" +

                    "    float infect = distance(textureCoord, originPosition)/radius;\n" +
                    "    infect = clamp(1.0-infect,0.0,1.0);\n" +
                    "    infect = pow(infect, curve);\n" +

                    "    return direction * infect;\n" +
                    "}\n" +

                    "void main()\n" +
                    "{\n" +
                    // 这里提前采样
                    "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                    "    if (switchParam < 0.001) {\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    vec2 newCoord = textureCoordinate;\n" +
                    "    vec2 tmp_newCoord = textureCoordinate;\n" +
                    "    for (int i = 0; i < 2; ++i) {\n" +
                    "        if(narrowfaceParam[i] < 0.001)\n" +
                    "        {\n" +
                    "            continue;\n" +
                    "        }\n" +

                    "        //if(location3[i].x>0.03 && location3[i].y>0.03)\n" +
                    "        {\n" +
                    "            float  x_a = 0.72;\n" +
                    "            float  y_a = 1.28;\n" +
                    "            if(1.0 == horizontal) \n" +
                    "            { \n" +
                    "                x_a = 1.28;\n" +
                    "                y_a = 0.72;\n" +
                    "            }\n" +

                    "            vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
                    "            vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
                    "            float weight = 0.0;\n" +
                    "            float face_width = distance(eyea,eyeb);\n" +

                    "            vec2 nose = vec2(p_nose[i].x, p_nose[i].y);\n" +
                    "            vec2 chin = vec2(p_chin[i].x, p_chin[i].y);\n" +

                    "            float radius = face_width*1.0;\n" +

                    //脸颊
                    "            vec2 leftF = vec2(p_faceleft[i].x, p_faceleft[i].y);\n" +
                    "            vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * 0.97;\n" +
                    "            vec2 leftFplus = vec2(0.0);\n" +
                    "            leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
                    "            newCoord = newCoord - leftFplus;\n" +

                    "            vec2 rightF = vec2(p_faceright[i].x, p_faceright[i].y);\n" +
                    "            vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * 0.97;\n" +
                    "            vec2 rightFplus = vec2(0.0);\n" +
                    "            rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
                    "            newCoord = newCoord - rightFplus;\n" +

                    "            {\n" +
                    //下侧脸颊
                    "                vec2 leftF = vec2(p_faceleft_d[i].x, p_faceleft_d[i].y);\n" +
                    "                vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * 0.97;\n" +
                    "                vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
                    "                newCoord = newCoord - leftFplus;\n" +

                    "                vec2 rightF = vec2(p_faceright_d[i].x, p_faceright_d[i].y);\n" +
                    "                vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * 0.97;\n" +
                    "                vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
                    "                newCoord = newCoord - rightFplus;\n" +
                    "            }\n" +

                    "            newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*narrowfaceParam[i];\n" +
                    "            gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +

                    "            tmp_newCoord = newCoord;\n" +

                    "        }\n" +
                    "    }\n" +
                    "}";

    /**
     * Uses the shaders above; 107 is also the operation code that updateFaces treats as a strength
     * change.
     */
    public FaceEyeZhaiLianFilter()
    {
        this.vertexShader = vertexShaderStringZhail;
        this.fragmentShader = fragmentShaderStringZhail;
        this.modelType = 107;
    }

    /**
     * Clearing the target and both strengths after the base teardown means a reused instance shows
     * no warp until a new level arrives.
     */
    @Override
    public void destroy(){
        super.destroy();
        targetValue = 0.0f;
        Arrays.fill(narrowFaceValues, 0.0f);
    }

    /**
     * Strengths are reset whenever the program is built, so a fresh program never starts with a
     * warp left from earlier frames.
     */
    @Override
    public void onProgramReady(int programID){
        narrowFaceLocation = GLES20.glGetUniformLocation(programID, "narrowfaceParam");
        Arrays.fill(narrowFaceValues, 0.0f);
    }

    /**
     * Sends whatever strengths the latest isFaceValid call left; both slots are uploaded every
     * frame, including zeros for absent faces.
     */
    @Override
    public void onPrepareDraw(int programID, FaceFrameBuffers result)
    {
        GLES20.glUniform1fv(narrowFaceLocation, 2, FloatBuffer.wrap(narrowFaceValues));
    }

    /**
     * Returns true without touching the strengths when the result is null, has no landmark
     * buffers, or has a buffer count other than 2.
     */
    @Override
    public boolean isFaceValid(FaceFrameBuffers result)
    {
        if(result == null) {
            return true;
        }
        if(result.landmarkBuffers == null) {
            return true;
        }
        if (result.landmarkBuffers.length != 2) {
            return true;
        }

        // Each call advances the easing by one step, so how often this is called sets how fast the
        // strengths move.
        smoothFaceValues(result);// 处理平滑

        // True only when both slots are exactly 0.0; a residue such as 0.0005 still counts as
        // active.
        boolean threshold = true;
        for (int i = 0; i < 2; ++i) {
            threshold &= narrowFaceValues[i] == 0.0f;
        }
        return threshold;
    }

    /**
     * 设置美型参数
     * @param type      参数类型，仅处理 3
     * @param values    [操作, 数值]
     * @param smooth    是否平滑过渡
     */
    @Override
    public void updateFaces(int type, int[] values, boolean smooth) {
        // Only parameter type 3 is handled; other types leave all state unchanged, including the
        // smooth flag.
        if (3 != type) {
            return;
        }

        if (values == null) {
            return;
        }

        // values is known non-null here; anything other than exactly [operation, value] is
        // ignored.
        if (values != null && values.length != 2) {
            return;
        }

        switch (values[0]) {
            case 107:
                // Integer percentage to a float factor, e.g. 50 gives 0.5 and 0 gives 0.0; the
                // value is not clamped.
                targetValue = values[1]/100.0f;
                break;

            case 115:

                // Zeroes the current strengths but keeps targetValue, so while faces are present,
                // easing climbs back to the target in 0.1 steps.
                Arrays.fill(narrowFaceValues, 0.0f);
                break;

            default:
                break;
        }
        // Stored for any accepted call, including operations other than 107 and 115, so it decides
        // whether the next step eases or jumps.
        this.smoothTransition = smooth;
        DYBeautyLog.debugTagged("DYGLFaceEyeZhaiLianFilter", "setValue:[values[0]=" + values[0] + ", values[1]=" + values[1] + "]");
    }

    // 美型平滑处理
    private void smoothFaceValues(FaceFrameBuffers result){
        // Easing path: each present face moves 0.1 toward the target per call, clamped to it, e.g.
        // from 0 to a target of 0.25 it goes 0.1, 0.2, 0.25 over three calls.
        if(smoothTransition){
            for (int i = 0; i < 2; i++){
                if (-1 != DYBeautyConstants.getfaceID(i, result)) {
                    if (narrowFaceValues[i] < targetValue){
                        // 处理平滑
                        narrowFaceValues[i] += 0.1f;
                        if (narrowFaceValues[i] > targetValue){
                            narrowFaceValues[i] = targetValue;
                        }
                    }

                    if (narrowFaceValues[i] > targetValue){
                        // 处理平滑
                        narrowFaceValues[i] -= 0.1f;
                        if (narrowFaceValues[i] < targetValue){
                            narrowFaceValues[i] = targetValue;
                        }
                    }
                } else {
                    // 未检测到该人脸时效果逐渐消失
                    float step = 0.001f;
                    // frameIndex holds the detected face count, so with exactly one face a missing
                    // slot drops to 0 in one call; otherwise it fades by 0.001 per call.
                    if (result.frameIndex > 0 && result.frameIndex < 2) {
                        step = 1.0f;
                    }
                    // A zero strength stays zero, and the clamp keeps a value like 0.0005 from
                    // going negative.
                    if (0.0f < narrowFaceValues[i]) {
                        narrowFaceValues[i] -=  step;
                        if (narrowFaceValues[i] < 0.0f) {
                            narrowFaceValues[i] = 0.0f;
                        }
                    }
                }
            }
        } else {
            // Jump path: present faces take the target at once and absent faces keep their value;
            // the flag is then set back so only this one call skips easing.
            for (int i = 0; i < 2; i++){
                if (-1 != DYBeautyConstants.getfaceID(i, result)) {
                    narrowFaceValues[i] = targetValue;
                }
            }
             // 下次在处理平滑过渡
            this.smoothTransition = true;
        }
    }
}
