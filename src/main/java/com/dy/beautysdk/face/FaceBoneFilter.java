/*
 * Warps the image so up to two tracked faces are drawn narrower at the cheeks, with a per-face
 * strength that eases toward a target set through updateFaces. updateFaces stores the target in
 * checkboneStrength. isFaceValid calls stepStrengths, which moves checkboneCurrent toward that
 * target for each face slot that has a face ID and fades it toward zero for slots that have none.
 * onPrepareDraw uploads checkboneCurrent to the shader's checkboneParam array, and a slot at 0.0
 * leaves its pixels unwarped.
 */
package com.dy.beautysdk.face;

import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class FaceBoneFilter extends BaseFaceFilter {

    private static final String TAG = "DYGLFaceEyeQuanGuFilter";
    protected int checkboneLocation;
    /**
     * Per-slot strength actually drawn, indexed like the shader's two-element uniform arrays;
     * stepStrengths moves each entry toward checkboneStrength and clamps it so it never passes the
     * target.
     */
    float[] checkboneCurrent = new float[2];
    /**
     * Target strength as a fraction; updateFaces turns an amount of 70 into 0.7.
     */
    float checkboneStrength = 0.0f;
    /**
     * When false, the next stepStrengths sets each present face straight to the target instead of
     * stepping, then sets this back to true; updateFaces copies its faceReset argument here.
     */
    private boolean firstFrame = true;

    public FaceBoneFilter() {
        vertexShaderSource =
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
        // For each slot with checkboneParam at least 0.001, faceStretch pulls coordinates near the
        // cheek points (location14, location15) toward the nose point (location3). A cheek at x
        // 0.3 and nose at 0.5 give a target of 0.306, a shift of 0.006. A pixel half a radius from
        // the cheek gets weight 1 - 0.5 = 0.5 and samples 0.003 further out, and pixels beyond the
        // radius stay put. The radius is half the distance between the eye points after scaling by
        // 0.72 and 1.28, or the whole distance when horizontal is 1.0. The shift is scaled by the
        // slot's strength, and slot 1 builds on slot 0's result.
        fragmentShaderSource =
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
                        "uniform lowp vec2 location14[2];\n" +
                        "uniform lowp vec2 location15[2];\n" +
                        "uniform float checkboneParam[2];\n" +
                        "uniform float switchParam;\n" +
                        "uniform float aspect;\n" +
                        "uniform float faceNum;\n" +
                        "uniform float horizontal;\n" +
                        "#define p_faceleft location14\n" +
                        "#define p_chin location1\n" +
                        "#define p_faceright location15\n" +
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
                        "\n" +
                        "    return direction * infect;\n" +
                        "}\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                        "    if (switchParam < 0.001) {\n" +
                        "        return;\n" +
                        "    }\n" +
                        "    vec2 newCoord = textureCoordinate;\n" +
                        "    vec2 tmp_newCoord = textureCoordinate;\n" +
                        "    for(int i = 0; i < 2; ++i) {\n" +
                        "        if(checkboneParam[i] < 0.001)\n" +
                        "        {\n" +
                        "            continue;\n" +
                        "        }\n" +
                        "        // if(location3[i].x>0.03 && location3[i].y>0.03)\n" +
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
                        "            float radius = face_width*0.5;\n" +
                        "            if(1.0 == horizontal) \n" +
                        "            { \n" +
                        "                radius = face_width*1.0;\n" +
                        "            }\n" +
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
                        "            newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*checkboneParam[i];\n" +
                        "            gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
                        "            tmp_newCoord = newCoord;\n" +
                        "        }\n" +
                        "    }\n" +
                        "}";

        modelType = 104;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears target and current strengths so the instance starts again with no warp.
        checkboneStrength = 0.0f;
        Arrays.fill(checkboneCurrent, 0.0f);
    }

    @Override
    public void onProgramReady(int programHandle) {
        checkboneLocation = GLES20.glGetUniformLocation(programHandle, "checkboneParam");
    }

    @Override
    public void onPrepareDraw(int programHandle, FaceFrameBuffers frameBuffers) {
        // Sends both slots' current strengths in one call; the values are those left by the latest
        // stepStrengths, which runs only from isFaceValid.
        GLES20.glUniform1fv(checkboneLocation, 2, FloatBuffer.wrap(checkboneCurrent));
    }

    @Override
    public boolean isFaceValid(FaceFrameBuffers frameBuffers) {
        // Missing frame data, or a landmark array whose length is not 2, returns true without
        // stepping, so checkboneCurrent keeps its last values.
        if (frameBuffers == null) return true;
        if (frameBuffers.landmarkBuffers == null) return true;
        if (frameBuffers.landmarkBuffers.length != 2) return true;
        // Stepping happens here once per call, so ramp and fade speeds are counted in isFaceValid
        // calls.
        stepStrengths(frameBuffers);
        boolean b = true;
        // True only when both slots are exactly 0.0; the clamps in stepStrengths let the value
        // land on zero exactly.
        for (int i = 0; i < 2; i++) {
            b &= (checkboneCurrent[i] == 0.0f);
        }
        return b;
    }

    @Override
    public void updateFaces(int modelType, int[] value, boolean faceReset) {
        // Only modelType 3 messages are handled; this parameter hides the field of the same name.
        if (modelType != 3)
            return;

        if (value == null)
            return;

        // value must be exactly {code, amount}, because value[1] is read below.
        if (value != null && value.length != 2)
            return;

        switch (value[0]) {
            case 104:
                // Code 104 sets the target from a percentage: an amount of 50 gives 0.5.
                checkboneStrength = value[1] / 100f;
                break;
            case 115:
                // Code 115 zeroes both current strengths but keeps the target, so the warp builds
                // up again from zero.
                Arrays.fill(checkboneCurrent, 0.0f);
                break;
        }
        // Set for every accepted message, even an unrecognised code; false makes the next
        // stepStrengths jump to the target.
        firstFrame = faceReset;
        DYBeautyLog.debugTagged(TAG, "setValue:[values[0]=" + value[0] + ", values[1]=" + value[1] + "]");
    }

    // Moves the current strength toward its target, or fades it out when the face is lost
    private void stepStrengths(FaceFrameBuffers frameBuffers) {
        // Jump path: slots without a face ID keep their current value, and firstFrame goes back to
        // true so later calls ramp instead.
        if (!firstFrame) {
            for (int i = 0; i < 2; i++) {
                if (-1 != DYBeautyConstants.getfaceID(i,frameBuffers)) {
                    checkboneCurrent[i] = checkboneStrength;
                }
            }
            firstFrame = true;
            return;
        }
        for (int i = 0; i < 2; ++i) {
            if (-1 != DYBeautyConstants.getfaceID(i,frameBuffers)) {
                // A present face moves 0.1 per call toward the target and is clamped onto it: from
                // 0.0 to a target of 0.35 takes four calls (0.1, 0.2, 0.3, 0.35).
                if (checkboneCurrent[i] < checkboneStrength) {
                    checkboneCurrent[i] += 0.1f;
                    if (checkboneCurrent[i] > checkboneStrength)
                        checkboneCurrent[i] = checkboneStrength;
                }
                // Runs after the upward step, but that clamp leaves the value equal to the target,
                // so at most one branch changes it per call.
                if (checkboneCurrent[i] > checkboneStrength) {
                    checkboneCurrent[i] -= 0.1f;
                    if (checkboneCurrent[i] < checkboneStrength)
                        checkboneCurrent[i] = checkboneStrength;
                }
            } else {
                // A slot without a face fades by 0.001 per call, so 1.0 takes 1000 calls to reach
                // zero; when frameIndex lies strictly between 0 and 2 the step is 1.0, dropping
                // any strength up to 1.0 to zero at once.
                float offset = 0.001f;
                if (frameBuffers.frameIndex > 0 && frameBuffers.frameIndex < 2) {
                    offset = 1.0f;
                }
                if (0.0f < checkboneCurrent[i]) {
                    checkboneCurrent[i] -= offset;
                    if (checkboneCurrent[i] < 0.0f)
                        checkboneCurrent[i] = 0.0f;
                }
            }
        }
    }
}
