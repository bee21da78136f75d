/*
 * Builds a colour filter from a resource directory and draws it on top of FramebufferFilter.
 * checkResource picks one of two loaders by TextureUtils.isParamsResource. Each loader reads a
 * JSON description, turns every listed image into a texture, reads or decrypts the fragment shader
 * named in the JSON, sets a fixed vertex shader and takes the starting strength. onInit then looks
 * up the strength uniform and one sampler uniform per image. shouldSkip lets drawing happen only
 * when both the load and that lookup succeeded, and onPreDraw uploads strength and binds the
 * images each frame. onInit reads imageTextureIds, so it needs to run after checkResource.
 */
package com.dy.beautysdk.lut;

import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.util2.EncryptUtils;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.util.FileUtil;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class LutFilter extends FramebufferFilter {
    private static final String TAG = "DYGLLUTFiltersFilter";

    /**
     * Uniform location of "strength", or -1 when the linked program does not declare it.
     */
    protected int strengthLocation;
    /**
     * Parallel to imageTextureIds: entry i holds the location of sampler "inputImageTexture(2+i)".
     */
    protected int[] textureLocations = null;
    /**
     * Texture names created by the loaders; a -1 entry marks an image that failed to load.
     */
    protected int[] imageTextureIds = null; //资源图片纹理
    /**
     * Blend amount sent to the shader. The JSON "android_strength" value replaces it, and a type-1
     * updateFaces call replaces it too.
     */
    protected float strength = 0.5f;
    /**
     * Both flags must be true for shouldSkip to return false: loaded is set by checkResource and
     * uniformsReady by onInit.
     */
    private boolean loaded = false;
    private boolean uniformsReady = false;

    /**
     * Any exception inside a loader leaves its result false, so this returns false and the filter
     * stays skipped.
     */
    @Override
    public boolean checkResource(String resourcePath) {
        DYBeautyLog.debugTagged(TAG, "onLoadResource : resourcePath=" + resourcePath);
        if (TextUtils.isEmpty(resourcePath)) {
            return false;
        }

        if(TextureUtils.isParamsResource(resourcePath)){
            loaded = loadParamsResource(resourcePath);
        } else {
            loaded = loadLegacyResource(resourcePath);
        }

        return loaded;
    }

    /**
     * Resolves the uniforms that onPreDraw writes and records whether all of them exist in the
     * program.
     */
    @Override
    protected void onInit() {
        super.onInit();

        // A zero programHandle means there is no program to query, so no uniform lookups are made.
        if (programHandle == 0) {
            uniformsReady = false;
            return;
        }

        strengthLocation = GLES20.glGetUniformLocation(programHandle, "strength");
        if (strengthLocation == -1) {
            uniformsReady = false;
            return;
        }

        // With no images, only the strength uniform has to exist for uniformsReady to become true.
        if (imageTextureIds != null && imageTextureIds.length > 0) {
            int textureCount = imageTextureIds.length;
            textureLocations = new int[textureCount];
            Arrays.fill(textureLocations, -1);
            for (int i = 0; i < textureCount; i++) {
                textureLocations[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (2 + i));
            }
            for (int i = 0; i < textureCount; i++) {
                // A shader that lacks the sampler for any listed image leaves uniformsReady false,
                // so the filter is skipped.
                if (textureLocations[i] == -1) {
                    uniformsReady = false;
                    return;
                }
            }
        }

        uniformsReady = true;
    }

    /**
     * Clearing both flags makes shouldSkip true until checkResource and onInit succeed again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loaded = false;
        uniformsReady = false;

        if (imageTextureIds != null && imageTextureIds.length > 0) {
            GLES20.glDeleteTextures(imageTextureIds.length, imageTextureIds, 0);
            // Nulling the array after deleting keeps a second onDestroy from deleting the same
            // texture names again.
            imageTextureIds = null;
        }
    }


    @Override
    protected boolean shouldSkip() {
        return !loaded || !uniformsReady;
    }

    /**
     * Only type 1 changes strength: the first entry of points is read as a percentage.
     */
    @Override
    public void updateFaces(int type, int[] points, boolean split) {
        super.updateFaces(type, points, split);
        if (type != 1) {
            return;
        }

        if (points != null) {
            // Integer percent to a fraction, for example points[0] = 75 gives 75 / 100 = 0.75f.
            strength = (float)points[0] / 100;
            Log.e(TAG, "mStrengthPos = " + strength);
        }

    }

    /**
     * Runs only when shouldSkip is false, so strengthLocation and textureLocations are valid here.
     */
    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        GLES20.glUniform1f(strengthLocation, strength);

        if (imageTextureIds != null && imageTextureIds.length > 0) {
            for (int i = 0; i < imageTextureIds.length; i++) {
                // Image i uses texture unit 5 + i and that unit number goes into sampler location
                // i. With two images, units 5 and 6 feed inputImageTexture2 and
                // inputImageTexture3.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureIds[i]);
                GLES20.glUniform1i(textureLocations[i], 5 + i);
            }
        }
    }

    @Override
    public void setCameraInfo(CameraYuvBean cameraYuvBean, FaceFrameBuffers faceFrameBuffers) {
        super.setCameraInfo(cameraYuvBean, faceFrameBuffers);
        // A null cameraYuvBean takes the same branch as portrait and passes 0.
        if(cameraYuvBean != null && cameraYuvBean.isLandscape){
            setStrength(1);
        } else {
            setStrength(0);
        }
    }

    /*
     * 加载旧目录结构（n / n1 / n2 子目录）的滤镜资源
     */
    private boolean loadLegacyResource(String resourcePath) {
        // ret becomes true only after every step below finishes without throwing.
        boolean ret = false;
        try {
            String v2Path = resourcePath + File.separator + "n";
            String v3Path = resourcePath + File.separator + "n1";
            String v4Path = resourcePath + File.separator + "n2";
            File v2File =  new File(v2Path);
            File v3File =  new File(v3Path);
            File v4File =  new File(v4Path);
            String folderPath =  resourcePath;
            // The later checks override the earlier ones, so n2 wins over n1 and n1 wins over n.
            // With only n and n1 present, folderPath ends in n1; with none present, resourcePath
            // itself is used.
            if(v2File.exists()){
                folderPath = resourcePath + File.separator + "n";
            }

            if(v3File.exists()){
                folderPath = resourcePath + File.separator + "n1";
            }

            boolean isEncrypt = false;
            if(v4File.exists()){
                folderPath = resourcePath + File.separator + "n2";
                // isEncrypt only picks the JSON file name, params.json rather than param.json.
                // Whether the shader gets decrypted depends on the JSON "encrypt" value.
                isEncrypt = true;
            }

            // 解析json
            String jsonContent = FileUtil.readText(folderPath + File.separator + (isEncrypt ? "params.json" : "param.json"));
            JSONObject jsonObject = new JSONObject(jsonContent);
            // getString throws a JSONException when a key is missing, and the catch below turns
            // that into a false result.
            jsonObject.getString("name");
            String glslPath = jsonObject.getString("android_glsl");
            String encrypt = jsonObject.getString("encrypt");
            String strengthString = jsonObject.getString("android_strength");
            JSONArray images = jsonObject.getJSONArray("imgs");
            ArrayList<String> textureList = new ArrayList<>();
            for (int index = 0; index < images.length(); index++) {
                textureList.add(images.getString(index));
            }

            if (textureList.size() > 0) {
                imageTextureIds = new int[textureList.size()];
                Arrays.fill(imageTextureIds, -1);
                for (int index = 0; index < textureList.size(); index++) {
                    // Image paths are resolved against resourcePath, not against the chosen
                    // subfolder. The shader path below uses folderPath instead.
                    String path = resourcePath + File.separator +  textureList.get(index);
                    imageTextureIds[index] = TextureUtils.loadTexture(path);
                }
            }

            String path = folderPath + File.separator + glslPath;

            // Passes the texture coordinate through and builds eight offset coordinates at ±4 and
            // ±2 steps of singleStepOffset = (imageWidthFactor, imageHeightFactor) * gauss. For
            // example, factors 1/720 and 1/1280 with gauss 1 give blurCoordinates0 = coord +
            // (-4/720, -4/1280).
            vertexShader = "precision lowp float;\n" +
                    "attribute lowp vec4 position;\n" +
                    "attribute lowp vec4 inputTextureCoordinate;\n" +
                    "uniform float imageWidthFactor;\n" +
                    "uniform float imageHeightFactor;\n" +
                    "uniform float gauss;\n" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    "varying lowp vec2 blurCoordinates0;\n" +
                    "varying lowp vec2 blurCoordinates1;\n" +
                    "varying lowp vec2 blurCoordinates2;\n" +
                    "varying lowp vec2 blurCoordinates3;\n" +
                    "varying lowp vec2 blurCoordinates4;\n" +
                    "varying lowp vec2 blurCoordinates5;\n" +
                    "varying lowp vec2 blurCoordinates6;\n" +
                    "varying lowp vec2 blurCoordinates7;\n" +
                    "void main()\n" +
                    "{\n" +
                    "\ttextureCoordinate =  inputTextureCoordinate.xy;\n" +
                    "\tgl_Position = position;\n" +
                    "   vec2 singleStepOffset = vec2(imageWidthFactor,imageHeightFactor)*gauss;\n" +
                    "\tblurCoordinates0 = textureCoordinate.xy + singleStepOffset * vec2(-4.,-4.);\n" +
                    "   blurCoordinates1 = textureCoordinate.xy + singleStepOffset * vec2(4.,-4.);\n" +
                    "\tblurCoordinates2 = textureCoordinate.xy + singleStepOffset * vec2(-4.,4.);\n" +
                    "   blurCoordinates3 = textureCoordinate.xy + singleStepOffset * vec2(4.,4.);\n" +
                    "\tblurCoordinates4 = textureCoordinate.xy + singleStepOffset * vec2(-2.,-2.);\n" +
                    "   blurCoordinates5 = textureCoordinate.xy + singleStepOffset * vec2(2.,-2.);\n" +
                    "\tblurCoordinates6 = textureCoordinate.xy + singleStepOffset * vec2(2.,2.);\n" +
                    "\tblurCoordinates7 = textureCoordinate.xy + singleStepOffset * vec2(-2.,2.);\n" +
                    "}";
            // Any casing of "true" selects decryption; every other value reads the shader file as
            // plain text.
            if ("true".equalsIgnoreCase(encrypt)) {
                fragmentShader =  EncryptUtils.create().initDecrypt().decryptFileToString(path);
            } else {
                fragmentShader = TextureUtils.readShaderFile(path);
            }

            // A non-numeric string makes Float.valueOf throw, so the method returns false even
            // though both shaders are already assigned.
            strength = Float.valueOf(strengthString);

            ret = true;
            // Textures already created stay in imageTextureIds even when this returns false; onDestroy
            // deletes them.
            if (textureList.size() > 0) {
                for (int index = 0; index < textureList.size(); index++) {
                    if (imageTextureIds[index] == -1) {
                        ret = false;
                    }
                }
            }

        } catch (Exception ignore) {
        }
        return ret;
    }

    /**
     * 加载 params.json 中 obj 节点描述的滤镜资源
     */
    private boolean loadParamsResource(String resourcePath) {
        // Expects params.json directly under resourcePath, with everything nested in an "obj"
        // node; paths for images and shader are both resolved against resourcePath.
        boolean ret = false;
        try {
            String jsonContent = FileUtil.readText(resourcePath + File.separator + "params.json");
            JSONObject jsonObject = new JSONObject(jsonContent);
            // Without an "obj" node, the method returns false and leaves shaders, textures and
            // strength untouched.
            if (jsonObject.has("obj")) {
                JSONObject obj = jsonObject.getJSONObject("obj");
                obj.getString("name");
                String glslPath = obj.getString("android_glsl");
                String encrypt = obj.getString("encrypt");
                String strengthString = obj.getString("android_strength");
                JSONArray images = obj.getJSONArray("imgs");
                ArrayList<String> textureList = new ArrayList<>();
                for (int index = 0; index < images.length(); index++) {
                    textureList.add(images.getString(index));
                }

                if (textureList.size() > 0) {
                    imageTextureIds = new int[textureList.size()];
                    Arrays.fill(imageTextureIds, -1);
                    for (int index = 0; index < textureList.size(); index++) {
                        String path = resourcePath + File.separator +  textureList.get(index);
                        imageTextureIds[index] = TextureUtils.loadTexture(path);
                    }
                }

                String path = resourcePath + File.separator + glslPath;

                vertexShader = "precision lowp float;\n" +
                        "attribute lowp vec4 position;\n" +
                        "attribute lowp vec4 inputTextureCoordinate;\n" +
                        "uniform float imageWidthFactor;\n" +
                        "uniform float imageHeightFactor;\n" +
                        "uniform float gauss;\n" +
                        "varying lowp vec2 textureCoordinate;\n" +
                        "varying lowp vec2 blurCoordinates0;\n" +
                        "varying lowp vec2 blurCoordinates1;\n" +
                        "varying lowp vec2 blurCoordinates2;\n" +
                        "varying lowp vec2 blurCoordinates3;\n" +
                        "varying lowp vec2 blurCoordinates4;\n" +
                        "varying lowp vec2 blurCoordinates5;\n" +
                        "varying lowp vec2 blurCoordinates6;\n" +
                        "varying lowp vec2 blurCoordinates7;\n" +
                        "void main()\n" +
                        "{\n" +
                        "\ttextureCoordinate =  inputTextureCoordinate.xy;\n" +
                        "\tgl_Position = position;\n" +
                        "   vec2 singleStepOffset = vec2(imageWidthFactor,imageHeightFactor)*gauss;\n" +
                        "\tblurCoordinates0 = textureCoordinate.xy + singleStepOffset * vec2(-4.,-4.);\n" +
                        "   blurCoordinates1 = textureCoordinate.xy + singleStepOffset * vec2(4.,-4.);\n" +
                        "\tblurCoordinates2 = textureCoordinate.xy + singleStepOffset * vec2(-4.,4.);\n" +
                        "   blurCoordinates3 = textureCoordinate.xy + singleStepOffset * vec2(4.,4.);\n" +
                        "\tblurCoordinates4 = textureCoordinate.xy + singleStepOffset * vec2(-2.,-2.);\n" +
                        "   blurCoordinates5 = textureCoordinate.xy + singleStepOffset * vec2(2.,-2.);\n" +
                        "\tblurCoordinates6 = textureCoordinate.xy + singleStepOffset * vec2(2.,2.);\n" +
                        "\tblurCoordinates7 = textureCoordinate.xy + singleStepOffset * vec2(-2.,2.);\n" +
                        "}";
                // Same rule as the other loader: only a case-insensitive "true" decrypts the
                // shader.
                if ("true".equalsIgnoreCase(encrypt)) {
                    fragmentShader =  EncryptUtils.create().initDecrypt().decryptFileToString(path);
                } else {
                    fragmentShader = TextureUtils.readShaderFile(path);
                }

                strength = Float.valueOf(strengthString);

                ret = true;
                // A -1 from loadTexture for any image fails the whole load, and the textures that
                // did load stay in imageTextureIds.
                if (textureList.size() > 0) {
                    for (int index = 0; index < textureList.size(); index++) {
                        if (imageTextureIds[index] == -1) {
                            ret = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged here, unlike in loadLegacyResource, and the method returns false.
            DYBeautyLog.debugTagged(TAG, "onLoadResource failure : e=" + e.toString());
        }
        return ret;
    }

    public void setStrength(float strengthPos) {
    }
}
