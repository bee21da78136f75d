/*
 * Smooths two masked regions on up to two tracked faces: the pouch region with a blur that can
 * only brighten, and the nasolabial region with a plain blur. updateFaces sets pouchStrength and
 * nasolabialStrength. isFaceValid calls stepStrengths, which moves currentPouch and
 * currentNasolabial toward those targets per face slot. onPrepareDraw averages the current
 * strengths with DYBeautyConstants.mBlur and uploads them, and each call it re-uploads every
 * present face's mask bytes into texture unit 3 or 4. onProgramReady must run before
 * onPrepareDraw, since it creates the mask textures and looks up the uniform locations that
 * onPrepareDraw writes.
 */
package com.dy.beautysdk.face;

import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

public class FaceEyeBlackFilter extends BaseFaceFilter {

    private static final String TAG = "DYGLFaceEyeFaAndBlackFilter";

    protected int pouchParamLocation;
    protected int nasolabialParamLocation;
    protected int imageWidthLocation;
    protected int imageHeightLocation;
    protected int faceingLocation;

    protected int maskTextureLocation;
    protected int maskParamLocation;

    /**
     * When false, the next stepStrengths sets each present face straight to its targets;
     * updateFaces copies its faceReset argument here.
     */
    private boolean firstFrame = true;
    private float nasolabialStrength = 0.0f;
    private float pouchStrength =  0.0f;
    /**
     * Per-slot strengths actually drawn; stepStrengths moves them toward the targets, and
     * onPrepareDraw reads them.
     */
    private float[] currentNasolabial = new float[2];
    private float[] currentPouch = new float[2];
    /**
     * 1.0 for slots with a face ID on the latest onPrepareDraw, else 0.0; the shader applies masks
     * only where this is exactly 1.0.
     */
    private float[] maskEnabled = new float[2];
    /**
     * GL texture names for each slot's mask, created in onProgramReady and set to -1 once destroy
     * deletes them.
     */
    protected int[] maskTextureIds = new int[2];

    public FaceEyeBlackFilter() {
        vertexShaderSource = "attribute lowp vec4 position;\n" +
                "attribute lowp vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying lowp vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";

        // For each slot with maskParam 1.0, two values are read from the slot's mask texture: the
        // upper half (y/2) weights the pouch pass and the lower half (0.5 + y/2) the nasolabial
        // pass. horizontal swaps x and y, and faceing flips the axis, so with horizontal 0 and
        // faceing 1 a pixel at y 0.2 reads rows 0.4 and 0.9. Each pass mixes the pixel with blur()
        // by mask value times strength. A zero mask or a zero strength skips that pass.
        fragmentShaderSource = "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D maskTexture[2];\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float maskParam[2];\n" +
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
                "uniform float pouchParam[2];\n" +
                "uniform float nasolabialFoldsParam[2];\n" +
                "uniform float switchParam;\n" +
                "uniform float aspect;\n" +
                "uniform float horizontal;\n" +
                "uniform float faceing;\n" +
                "uniform float imageWidthFactor;\n" +
                "uniform float imageHeightFactor;\n" +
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
                "vec4 blur(vec4 sum,vec2 newCoord,float eye,float face_width)\n" +
                "{\n" +
                "    float width = face_width;\n" +
                "    if(face_width > 0.15)\n" +
                "    {\n" +
                "        width = 0.15;\n" +
                "    }\n" +
                "    int blurSize = int(100.0*width);\n" +
                "    vec4 currentColor = sum;\n" +
                "    vec2 singleStepOffset = vec2(imageWidthFactor, imageHeightFactor);\n" +
                "    vec4 blurShiftCoordinates[15];\n" +
                "    for (int i = 0; i < 15; i++) {\n" +
                "        if (i >= blurSize) break;\n" +
                "        blurShiftCoordinates[i] = vec4(newCoord.xy - float(i + 1) * singleStepOffset,newCoord.xy + float(i + 1) * singleStepOffset);\n" +
                "        sum += texture2D(inputImageTexture, blurShiftCoordinates[i].xy);\n" +
                "        sum += texture2D(inputImageTexture, blurShiftCoordinates[i].zw);\n" +
                "    }\n" +
                "    sum = sum * 1.0 / float(2 * blurSize + 1);\n" +
                "    if(1.0 == eye)\n" +
                "    {\n" +
                "        vec4 imDiff = clamp((sum - currentColor) * 1.3 + 0.03 * sum, 0.0, 0.2);\n" +
                "        imDiff = min(currentColor + imDiff, 1.0);\n" +
                "        return imDiff;\n" +
                "    }\n" +
                "    else\n" +
                "    {\n" +
                "        return sum;\n" +
                "    }\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 newCoord = textureCoordinate;\n" +
                "    vec4 currentColor = texture2D(inputImageTexture, newCoord);\n" +
                "    gl_FragColor = currentColor; \n" +

                "    if (switchParam < 0.001)\n" +
                "    {\n" +
                "        return;\n" +
                "    }\n" +
                "    for(int i = 0; i < 2; ++i) {\n" +
                "        //if(location3.x > 0.03 && location3.y > 0.03)\n" +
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
                "            float face_width = distance(eyea,eyeb);\n" +
                "            if(maskParam[i] == 1.0)\n" +
                "            {\n" +
                "                vec2 newCoord_r1;\n" +
                "                vec2 newCoord_g1;\n" +
                "                if(0.0 == horizontal && 0.0 == faceing){\n" +
                "                    newCoord_r1 = vec2(textureCoordinate.x, (textureCoordinate.y)/2.0);\n" +
                "                    newCoord_g1 = vec2(textureCoordinate.x, 0.5 + (textureCoordinate.y)/2.0);\n" +
                "                } else if(1.0 == horizontal && 0.0 == faceing) {\n" +
                "                    newCoord_r1 = vec2(textureCoordinate.y,  0.5 - (textureCoordinate.x)/2.0);\n" +
                "                    newCoord_g1 = vec2(textureCoordinate.y,  1.0 - (textureCoordinate.x)/2.0);\n" +
                "                } else if(0.0 == horizontal && 1.0 == faceing) {\n" +
                "                    newCoord_r1 = vec2(textureCoordinate.x,  (1.0-textureCoordinate.y)/2.0);\n" +
                "                    newCoord_g1 = vec2(textureCoordinate.x,  0.5 + (1.0-textureCoordinate.y)/2.0);\n" +
                "                }else if(1.0 == horizontal && 1.0 == faceing) {\n" +
                "                    newCoord_r1 = vec2(textureCoordinate.y,  0.5 - (1.0 - textureCoordinate.x)/2.0);\n" +
                "                    newCoord_g1 = vec2(textureCoordinate.y,  1.0 - (1.0 - textureCoordinate.x)/2.0);\n" +
                "                }\n" +
                "                float mask_r = texture2D(maskTexture[i], newCoord_r1).r;\n" +
                "                float mask_g = texture2D(maskTexture[i], newCoord_g1).r;\n" +
                "                if(pouchParam[i] != 0.0 && mask_r != 0.0)\n" +
                "                {\n" +
                "                    currentColor = mix(currentColor, blur(currentColor, newCoord, 1.0, face_width), mask_r*pouchParam[i]);\n" +
                "                } \n" +
                "                if(nasolabialFoldsParam[i] != 0.0 && mask_g != 0.0)\n" +
                "                {\n" +
                "                    currentColor = mix(currentColor,blur(currentColor, newCoord, 0.0, face_width), mask_g*nasolabialFoldsParam[i]);\n" +
                "                }\n" +
                "                gl_FragColor = currentColor;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "}";

        modelType = 101;
    }

    @Override
    public void destroy() {
        super.destroy();

        // Zeroes targets and current strengths and deletes each mask texture not already marked
        // -1; the -1 mark keeps a second destroy from deleting it again.
        pouchStrength = 0.0f;
        nasolabialStrength = 0.0f;
        Arrays.fill(currentNasolabial, 0.0f);
        Arrays.fill(currentPouch, 0.0f);

        for (int i = 0; i < 2; i++) {
            if (maskTextureIds[i] != -1) {
                TextureUtils.deleteTexture(maskTextureIds[i]);
                maskTextureIds[i] = -1;
            }
            maskEnabled[i] = 0;
        }
    }

    @Override
    public void onProgramReady(int programHandle) {
        pouchParamLocation = GLES20.glGetUniformLocation(programHandle, "pouchParam");
        nasolabialParamLocation = GLES20.glGetUniformLocation(programHandle, "nasolabialFoldsParam");
        imageWidthLocation = GLES20.glGetUniformLocation(programHandle, "imageWidthFactor");
        imageHeightLocation = GLES20.glGetUniformLocation(programHandle, "imageHeightFactor");
        faceingLocation = GLES20.glGetUniformLocation(programHandle, "faceing");
        maskTextureLocation = GLES20.glGetUniformLocation(programHandle, "maskTexture");
        maskParamLocation = GLES20.glGetUniformLocation(programHandle, "maskParam");

        // Each program setup creates fresh mask textures and zeroes all per-slot state, so
        // strengths ramp up from zero afterwards.
        for (int i = 0; i < 2; i++) {
            maskTextureIds[i] = TextureUtils.createTexture();
            maskEnabled[i] = 0;
            currentNasolabial[i] = 0;
            currentPouch[i] = 0;
        }

    }

    @Override
    public void onPrepareDraw(int programHandle, FaceFrameBuffers frameBuffers) {
        // Without frame data nothing is uploaded this call.
        if (frameBuffers == null)
            return;

        float[] pouchParam = new float[2];
        float[] nasoLabialParam = new float[2];
        for (int i = 0; i < 2; i++) {
            // The drawn strength is the mean of the slot's current strength and the global mBlur:
            // 0.6 and 0.4 give 0.5. With a non-zero mBlur, the shader pass stays active even when
            // the slot's own strength is 0.
            pouchParam[i] = (currentPouch[i] + DYBeautyConstants.mBlur) * 0.5f;
            nasoLabialParam[i] = (currentNasolabial[i] + DYBeautyConstants.mBlur) * 0.5f;
        }
        GLES20.glUniform1fv(pouchParamLocation, 2, FloatBuffer.wrap(pouchParam));
        GLES20.glUniform1fv(nasolabialParamLocation, 2, FloatBuffer.wrap(nasoLabialParam));

        // faceing is 0.0 when secondaryFlag is set and 1.0 otherwise; the shader's choice of mask
        // rows depends on it.
        GLES20.glUniform1f(faceingLocation, secondaryFlag ? 0.0f : 1.0f);
        // These set blur()'s diagonal step: with face_width capped at 0.15, it averages int(100 ×
        // width) samples on each side plus the centre, so 0.08 gives 17. For pouch, the result is
        // current + clamp((avg - current) × 1.3 + 0.03 × avg, 0, 0.2), capped at 1, so a current
        // value of 0.40 with an average of 0.50 becomes 0.545. When isMirrored is false, width and
        // height are swapped.
        if (isMirrored) {
            GLES20.glUniform1f(imageWidthLocation, texelWidth);
            GLES20.glUniform1f(imageHeightLocation, texelHeight);
        } else {
            GLES20.glUniform1f(imageWidthLocation, texelHeight);
            GLES20.glUniform1f(imageHeightLocation, texelWidth);
        }

        // Mask textures are bound to texture units 3 and 4
        int[] textureIds = new int[2];
        for (int i = 0; i < 2; i++) {
            textureIds[i] = i + 3;
            // A slot without a face ID has its mask disabled, and its texture keeps whatever it
            // last held.
            if (-1 == DYBeautyConstants.getfaceID(i,frameBuffers)) {
                maskEnabled[i] = 0.0f;
            } else {
                maskEnabled[i] = 1.0f;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureIds[i]);
                // The mask bytes are uploaded as one-byte luminance, width by twice the height,
                // holding the two mask halves the shader samples through .r.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                        GLES20.GL_LUMINANCE,
                        frameBuffers.landmarkBuffers[i].mMaskInfo.width, frameBuffers.landmarkBuffers[i].mMaskInfo.height * 2,
                        0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE,
                        TextureUtils.wrapBuffer(frameBuffers.landmarkBuffers[i].mMaskInfo.data,0));
            }
        }
        // maskEnabled feeds maskParam, and the sampler array is pointed at units 3 and 4 through
        // textureIds.
        GLES20.glUniform1fv(maskParamLocation, 2, FloatBuffer.wrap(maskEnabled));
        GLES20.glUniform1iv(maskTextureLocation, 2, IntBuffer.wrap(textureIds));
    }

    @Override
    public boolean isFaceValid(FaceFrameBuffers frameBuffers) {
        // Missing frame data, or a landmark array whose length is not 2, returns true without
        // stepping the strengths.
        if (frameBuffers == null) return true;
        if (frameBuffers.landmarkBuffers == null) return true;
        if (frameBuffers.landmarkBuffers.length != 2) return true;
        // Stepping happens here once per call, so ramp and fade speeds are counted in isFaceValid
        // calls.
        stepStrengths(frameBuffers);
        boolean b = true;
        // True only when pouch and nasolabial strengths are exactly zero in both slots.
        for (int i = 0; i < 2; i++) {
            b &= (currentPouch[i] == 0.0f) && (currentNasolabial[i] == 0.0f);
        }
        return b;
    }

    // Moves the current strengths toward their targets, or fades them out when the face is lost
    private void stepStrengths(FaceFrameBuffers frameBuffers) {
        // Jump path: slots without a face ID keep their values, and firstFrame goes back to true
        // so later calls ramp.
        if (!firstFrame) {
            for (int i = 0; i < 2; i++) {
                if (-1 != DYBeautyConstants.getfaceID(i,frameBuffers)) {
                    currentPouch[i] = pouchStrength;
                    currentNasolabial[i] = nasolabialStrength;
                }
            }
            firstFrame = true;
            return;
        }
        for (int i = 0; i < 2; ++i) {
            if (-1 != DYBeautyConstants.getfaceID(i,frameBuffers)) {
                {
                    // Each strength moves 0.1 per call toward its own target and is clamped onto
                    // it. Pouch and nasolabial step independently, so from zero, targets of 0.3
                    // and 0.05 are reached after three calls and one call.
                    if (currentPouch[i] < pouchStrength) {
                        currentPouch[i] += 0.1f;
                        if (currentPouch[i] > pouchStrength)
                            currentPouch[i] = pouchStrength;
                    }
                    if (currentPouch[i] > pouchStrength) {
                        currentPouch[i] -= 0.1f;
                        if (currentPouch[i] < pouchStrength)
                            currentPouch[i] = pouchStrength;
                    }
                }

                {
                    if (currentNasolabial[i] < nasolabialStrength) {
                        currentNasolabial[i] += 0.1f;
                        if (currentNasolabial[i] > nasolabialStrength)
                            currentNasolabial[i] = nasolabialStrength;
                    }

                    if (currentNasolabial[i] > nasolabialStrength) {
                        currentNasolabial[i] -= 0.1f;
                        if (currentNasolabial[i] < nasolabialStrength)
                            currentNasolabial[i] = nasolabialStrength;
                    }
                }
            } else {
                // A slot without a face fades by 0.01 per call, 100 calls from 1.0; when
                // frameIndex lies strictly between 0 and 2 the step is 1.0, dropping both
                // strengths to zero at once.
                float offset = 0.01f;
                if(frameBuffers.frameIndex > 0 && frameBuffers.frameIndex < 2) {
                    offset = 1.0f;
                }
                if(0.0f<currentPouch[i]){
                    currentPouch[i] -= offset;
                    if(currentPouch[i]<0.0f)
                        currentPouch[i] = 0.0f;
                }
                if(0.0f<currentNasolabial[i]){
                    currentNasolabial[i] -= offset;
                    if(currentNasolabial[i]<0.0f)
                        currentNasolabial[i] = 0.0f;
                }
            }
        }
    }

    @Override
    public void updateFaces(int modelType, int[] value, boolean faceReset) {
        // Only modelType 3 messages are handled; this parameter hides the field of the same name.
        if(modelType != 3)
            return;

        if (value == null)
            return;

        // value must be exactly {code, amount}, because value[1] is read below.
        if (value != null && value.length != 2)
            return;

        // Logged before dispatch, so unrecognised codes are logged too.
        DYBeautyLog.debugTagged(TAG, "setValue:[values[0]=" + value[0] + ", values[1]=" + value[1] + "]");
        switch (value[0]) {
            // Codes 112 and 113 set the pouch and nasolabial targets from a percentage: an amount
            // of 25 gives 0.25.
            case 112:
                pouchStrength = value[1] / 100f;
                break;
            case 113:
                nasolabialStrength = value[1] / 100f;
                break;
            case 115:
                // Code 115 zeroes both current strengths in both slots but keeps the targets.
                Arrays.fill(currentNasolabial, 0.0f);
                Arrays.fill(currentPouch, 0.0f);
                break;
        }
        // Set for every accepted message, even an unrecognised code; false makes the next
        // stepStrengths jump to the targets.
        firstFrame = faceReset;
    }
}
