/*
 * Slims up to two faces by chaining nine landmark-driven coordinate pulls in a fragment shader.
 * The face sides and lower face sides are pulled towards the nose, the chin is pulled towards the
 * nose, and two pairs of chin-side points are pulled towards a point between nose and chin. Each
 * face's strength eases towards a target. updateFaces sets the target and the jump-or-step mode,
 * isFaceValid advances the strengths one step and reports whether both are zero, and onPrepareDraw
 * uploads them to smallfaceParam. onProgramReady must supply that uniform's location before
 * drawing.
 */
package com.dy.beautysdk.face;

import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;
import java.util.Arrays;

public class SmallFaceFilter extends BaseFaceFilter {

    private static final String TAG = "DYGLFaceEyeXiaoLianFilter";

    /**
     * Forwards position unchanged and passes only the xy of the texture coordinate to the fragment
     * stage.
     */
    private static final String VERTEX_SHADER =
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
     * faceStretch returns a landmark-to-target displacement, capped at radius in length and scaled
     * linearly by closeness; for example, a pixel 0.25 radius from the landmark receives 0.75 of
     * it, and one beyond the radius receives nothing. main returns the plain sample when
     * switchParam is below 0.001 and skips face slots whose strength is below 0.001. Each pull
     * starts from the coordinate the previous one produced, so their order matters. Subtracting
     * each displacement makes a pixel sample from further out, which moves the contour inward.
     * Face width is the eye distance after scaling by 0.72/1.28, swapped when horizontal is 1.0.
     */
    private static final String FRAGMENT_SHADER =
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
                    "uniform float smallfaceParam[2];\n" +
                    "uniform float switchParam;\n" +
                    "uniform float aspect;\n" +
                    "uniform float faceNum;\n" +
                    "uniform float horizontal;\n" +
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
                    "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                    "    if (switchParam < 0.001) {\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    vec2 newCoord = textureCoordinate;\n" +
                    "    vec2 tmp_newCoord = textureCoordinate;\n" +
                    "    for(int i = 0; i < 2; ++i) {\n" + // 获得人脸数写死为2
                    "        if(smallfaceParam[i] < 0.001)\n" +
                    "        {\n" +
                    "            continue;\n" +
                    "        }\n" +
                    "        //if(location3[i].x>0.03 && location3[i].y>0.03)\n" +
                    "        {\n" +
                    "            float  x_a = 0.72;\n" +
                    "            float  y_a = 1.28;\n" +
                    "            float  p_face_param = 0.97;\n" +
                    "            float  p_face_d_param = 0.98;\n" +
                    "            float  p_targetchin_param = 0.94;\n" +
                    "            float  p_chin_param = 0.9;\n" +
                    "            float  p_chin_u_param = 0.85;\n" +
                    "            float  p_chin_c_param = 0.7;\n" +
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
                    "            vec2 leftF = vec2(p_faceleft[i].x, p_faceleft[i].y);\n" +
                    "            vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_param;\n" +
                    "            vec2 leftFplus = vec2(0.0);\n" +
                    "            leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
                    "            newCoord = newCoord - leftFplus;\n" +
                    "            vec2 rightF = vec2(p_faceright[i].x, p_faceright[i].y);\n" +
                    "            vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_param;\n" +
                    "            vec2 rightFplus = vec2(0.0);\n" +
                    "            rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
                    "            newCoord = newCoord - rightFplus;\n" +
                    "            {\n" +
                    "                vec2 leftF = vec2(p_faceleft_d[i].x, p_faceleft_d[i].y);\n" +
                    "                vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_d_param;\n" +
                    "                vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
                    "                newCoord = newCoord - leftFplus;\n" +
                    "                vec2 rightF = vec2(p_faceright_d[i].x, p_faceright_d[i].y);\n" +
                    "                vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_d_param;\n" +
                    "                vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
                    "                newCoord = newCoord - rightFplus;\n" +
                    "            }\n" +
                    "            radius = face_width*1.5;\n" +
                    "            vec2 targetchin = nose + (chin - nose) * p_targetchin_param;\n" +
                    "            vec2 chinplus = vec2(0.0);\n" +
                    "            chinplus = faceStretch(newCoord, chin, targetchin, radius, 1.0);\n" +
                    "            newCoord = newCoord - chinplus;\n" +
                    "            vec2 chinCenter = p_nose[i] + (p_chin[i] - p_nose[i]) * p_chin_c_param;\n" +
                    "            radius = face_width*1.2;\n" +
                    "            vec2 leftC = vec2(p_chinleft[i].x, p_chinleft[i].y);\n" +
                    "            vec2 targetleftC = chinCenter + (leftC - chinCenter) * p_chin_param;\n" +
                    "            vec2 leftCplus = vec2(0.0);\n" +
                    "            leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
                    "            newCoord = newCoord - leftCplus;\n" +
                    "            vec2 rightC = vec2(p_chinright[i].x, p_chinright[i].y);\n" +
                    "            vec2 targetrightC = chinCenter + (rightC - chinCenter) * p_chin_param;\n" +
                    "            vec2 rightCplus = vec2(0.0);\n" +
                    "            rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
                    "            newCoord = newCoord - rightCplus;\n" +
                    "            radius = face_width*1.2;\n" +
                    "            leftC = vec2(p_chinleft_u[i].x, p_chinleft_u[i].y);\n" +
                    "            targetleftC = chinCenter + (leftC - chinCenter) * p_chin_u_param;\n" +
                    "            leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
                    "            newCoord = newCoord - leftCplus;\n" +
                    "            rightC = vec2(p_chinright_u[i].x, p_chinright_u[i].y);\n" +
                    "            targetrightC = chinCenter + (rightC - chinCenter) * p_chin_u_param;\n" +
                    "            rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
                    "            newCoord = newCoord - rightCplus;\n" +
                    "            newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*smallfaceParam[i]*0.4;\n" +
                    "            gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
                    "            tmp_newCoord = newCoord;\n" +
                    "        }\n" +
                    "    }\n" +
                    "}";


    /**
     * Strength per face slot, sent as smallfaceParam. The shader blends the chained warp by
     * strength*0.4 before moving to the next face, and the second face starts from the first one's
     * result.
     */
    private float[] strengths = new float[2];
    /**
     * Set to values[1]/100 in updateFaces with no clamping; for example, 50 gives 0.5.
     */
    private float targetStrength = 0.0f;
    /**
     * Read and reset by updateStrengths; false makes the next call copy the target into each
     * detected slot.
     */
    private boolean instantApply = true;
    /**
     * Filled in by onProgramReady and read on every onPrepareDraw upload.
     */
    protected int smallfaceLocation;

    @Override
    public void destroy() {
        // Zeroing the target and strengths after base teardown keeps any later draw from reusing
        // an old warp.
        super.destroy();
        this.targetStrength = 0;
        Arrays.fill(strengths, 0.0f);
    }

    public SmallFaceFilter() {
        vertexShaderSource = VERTEX_SHADER;
        fragmentShaderSource = FRAGMENT_SHADER;
        // Same value that updateFaces accepts in values[0] to change this filter's target.
        modelType = 105;
    }

    @Override
    public void onProgramReady(int glProgram) {
        smallfaceLocation = GLES20.glGetUniformLocation(glProgram, "smallfaceParam");
        // Starts each newly linked program from zero strength, so the first frames ease in.
        Arrays.fill(strengths, 0.0f);
    }

    @Override
    public void onPrepareDraw(int glProgram, FaceFrameBuffers faces) {
        // The wrapped buffer shares the strengths array, so this uploads the values left by the
        // most recent isFaceValid call.
        FloatBuffer fb = FloatBuffer.wrap(strengths);
        // The count of 2 must equal the size of smallfaceParam in the fragment shader.
        GLES20.glUniform1fv(smallfaceLocation, 2, fb);
    }

    @Override
    public boolean isFaceValid(FaceFrameBuffers faces) {
        // Any frame without exactly two landmark buffers returns true early, so strengths stay
        // frozen on such frames.
        if (faces == null) {
            return true;
        }
        if (faces.landmarkBuffers == null) {
            return true;
        }
        if (faces.landmarkBuffers.length != 2) {
            return true;
        }
        // The strength animation advances here rather than in onPrepareDraw, one step per call.
        updateStrengths(faces);
        boolean valid = true;
        // The result is true only when both slots have reached exactly 0.0; any remaining strength
        // makes it false.
        for (int i = 0; i < 2; i++) {
            valid &= strengths[i] == 0.0f;
        }
        return valid;
    }

    @Override
    public void updateFaces(int modelType, int values[], boolean instant) {
        // Messages are ignored unless modelType is 3 and values holds exactly two entries, leaving
        // the target and instantApply untouched.
        if (modelType != 3) {
            return;
        }
        if (null == values) {
            return;
        }
        if (values != null && values.length != 2) {
            return;
        }
        // 105 sets the target. 115 clears the current strengths but not the target, so detected
        // faces ease back up on later calls. Any other code still stores the instant flag.
        switch (values[0]) {
            case 105:
                targetStrength = values[1] / 100.0f;
                break;
            case 115:
                Arrays.fill(strengths, 0);
                break;
        }
        this.instantApply = instant;
        DYBeautyLog.debugTagged(TAG, "setValue:[values[0]=" + values[0] + ", values[1]=" + values[1] + "]");
    }

    // Moves each detected face's strength towards the target in steps of 0.1 (or at once when
    // not in smooth mode); strengths of faces no longer detected decay towards zero.
    private void updateStrengths(FaceFrameBuffers faces) {

        // Only slots that getfaceID reports as detected take the target; the flag is then reset,
        // so only this one call jumps.
        if (!instantApply) {
            for (int i = 0; i < 2; i++) {
                if (-1 != DYBeautyConstants.getfaceID(i, faces)) {
                    strengths[i] = targetStrength;
                }
            }
            instantApply = true;
            return;
        }

        // For detected slots, at most one of the two branches moves the strength. Example:
        // strength 0.9 with target 0.5 becomes 0.8, then 0.7, 0.6 and 0.5 over four calls, with
        // the clamp absorbing float error.
        for (int i = 0; i < 2; i++) {
            if (-1 != DYBeautyConstants.getfaceID(i, faces)) {
                if (strengths[i] < targetStrength) {
                    strengths[i] += 0.1f;
                    if (strengths[i] > targetStrength) strengths[i] = targetStrength;
                }
                if (strengths[i] > targetStrength) {
                    strengths[i] -= 0.1f;
                    if (strengths[i] < targetStrength) strengths[i] = targetStrength;
                }
            } else {
                // Undetected slots lose 0.001 per call, so 0.3 fades over 300 calls. When
                // frameIndex lies strictly between 0 and 2, the step is 1, which clears any
                // strength up to 1 at once. Clamping at 0 keeps strengths from going negative.
                float step = 0.001f;
                if (faces.frameIndex > 0 && faces.frameIndex < 2) {
                    step = 1;
                }
                if (0 < strengths[i]) {
                    strengths[i] -= step;
                    if (strengths[i] < 0.0f) strengths[i] = 0.0f;
                }
            }
        }
    }
}
