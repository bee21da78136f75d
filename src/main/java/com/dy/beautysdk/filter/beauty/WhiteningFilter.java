/*
 * Whitens and tones skin in one fragment pass by running each pixel through a gray curve and
 * several colour lookup tables held in five extra textures. The textures come from bundled assets
 * when checkResource is given "assets", or otherwise from a directory whose params.json maps index
 * numbers to image files. onInit fetches the uniform locations and onPreDraw binds each loaded
 * texture to units 4 through 8. needsReload stays true until every texture slot holds a handle
 * other than -1 and the uniforms are fetched. Strength arrives through updateFaces with tag 203
 * and starts at zero; onDestroy deletes the textures.
 */
package com.dy.beautysdk.filter.beauty;

import android.content.Context;
import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyApplication;
import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.util2.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美白
 *
 */
public class WhiteningFilter extends FramebufferFilter {

    private static final String TAG = "DYGLBeautyMeibaiFilter";

    /**
     * 美白
     */
    protected int meibaiLocation;

    protected int lookUpGrayLocation;

    protected int lookUpOriginLocation;

    protected int lookUpSkinLocation;

    protected int lookUpCustomLocation;

    protected int whiteLocation;

    /**
     * Each texture is kept in a one-element array so it can go straight to glDeleteTextures. null
     * means the texture was never requested, and -1 in slot 0 means no handle has been stored yet.
     */
    private int[] meibaiTexture;

    private int[] lookUpGrayTexture;

    private int[] lookUpOriginTexture;

    private int[] lookUpSkinTexture;

    private int[] lookUpCustomTexture;

    /**
     * Set by onInit once the uniform locations are fetched, and cleared when no program exists;
     * needsReload reads it.
     */
    private boolean uniformsReady = false;



    public WhiteningFilter() {
        super(kVertexShaderSource, kFragmentShaderSource);
    }

    /**
     * The literal path "assets", in any case, loads the five images from bundled assets; any other
     * value is treated as a directory holding params.json. A true result does not mean every
     * texture loaded, so needsReload remains the real readiness check.
     */
    @Override
    public boolean checkResource(String resourcePath) {
        DYBeautyLog.debugTagged(TAG, "onLoadResource : resourcePath=" + resourcePath);
        if ("assets".equalsIgnoreCase(resourcePath)) {
            return loadAssetResources(resourcePath);
        }

        return loadJsonResources(resourcePath);
    }

    @Override
    protected void onInit() {
        // With no program there are no uniform locations to fetch; uniformsReady stays false so the group
        // keeps reporting not ready.
        if (programHandle == 0) {
            uniformsReady = false;
            // 创建失败
            return;
        }
        // A name missing from the shader yields location -1, and GL silently ignores uniform calls
        // made with that location.
        meibaiLocation = GLES20.glGetUniformLocation(programHandle, "meibai");
        lookUpGrayLocation = GLES20.glGetUniformLocation(programHandle, "lookUpGray");
        lookUpOriginLocation = GLES20.glGetUniformLocation(programHandle, "lookUpOrigin");
        lookUpSkinLocation = GLES20.glGetUniformLocation(programHandle, "lookUpSkin");

        lookUpCustomLocation = GLES20.glGetUniformLocation(programHandle, "lookUpCustom");

        whiteLocation = GLES20.glGetUniformLocation(programHandle, "white");
        // With white at 0, both brightening lookups in the shader are mixed in at zero weight, so
        // the toned colour passes through unchanged until a strength arrives.
        setFloat(whiteLocation,0.0f);

        uniformsReady = true;
    }

    @Override
    public void updateFaces(int facesCount, int[] facePoints, boolean isDrawPoint) {
        super.updateFaces(facesCount, facePoints, isDrawPoint);

        // Only a count of 2 with exactly [203, value] sets the strength; any other shape or tag is
        // ignored.
        if (2 == facesCount) {
            if (facePoints != null && (facePoints.length == 2)) {
                if (facePoints[0] != 203) {
                    return;
                }
                // For example, 75 gives 0.75, the mix weight of both brightening lookups. No clamp
                // is applied here, so the range depends on what callers send.
                float strength = facePoints[1] / 100.0f;
                setFloat(whiteLocation, strength);
            }
        }
    }

    /**
     * Checks in order for slots never requested, then slots still holding -1, then a program whose
     * uniforms were never fetched. Any one of these keeps the composite group reporting not ready.
     */
    public boolean needsReload() {

        boolean reload = (meibaiTexture == null || lookUpGrayTexture == null || lookUpOriginTexture == null || lookUpSkinTexture == null || lookUpCustomTexture == null);

        if (reload) {
            return true;
        }

        if (meibaiTexture == null || meibaiTexture[0] == -1
                || lookUpGrayTexture == null || lookUpGrayTexture[0] == -1
                || lookUpOriginTexture == null || lookUpOriginTexture[0] == -1
                || lookUpSkinTexture == null || lookUpSkinTexture[0] == -1
                || lookUpCustomTexture == null || lookUpCustomTexture[0] == -1) {
            return true;
        }

        if (!uniformsReady) {
            // 首先要等待资源加载完
            return true;
        }

        return false;
    }

    /**
     * Each loaded texture gets its own unit from 4 to 8, and its sampler uniform is pointed at
     * that unit. A slot that is null, empty or -1 is skipped, leaving its sampler unset for this
     * draw.
     */
    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        if (meibaiTexture != null && meibaiTexture.length > 0 && meibaiTexture[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, meibaiTexture[0]);
            GLES20.glUniform1i(meibaiLocation, 4);
        }
        if (lookUpGrayTexture != null && lookUpGrayTexture.length > 0 && lookUpGrayTexture[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookUpGrayTexture[0]);
            GLES20.glUniform1i(lookUpGrayLocation, 5);
        }
        if (lookUpOriginTexture != null && lookUpOriginTexture.length > 0 && lookUpOriginTexture[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookUpOriginTexture[0]);
            GLES20.glUniform1i(lookUpOriginLocation, 6);
        }
        if (lookUpSkinTexture != null && lookUpSkinTexture.length > 0 && lookUpSkinTexture[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookUpSkinTexture[0]);
            GLES20.glUniform1i(lookUpSkinLocation, 7);
        }
        if (lookUpCustomTexture != null && lookUpCustomTexture.length > 0 && lookUpCustomTexture[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookUpCustomTexture[0]);
            GLES20.glUniform1i(lookUpCustomLocation, 8);
        }
    }

    /**
     * Textures are released after the base teardown, and the slots return to null, so a later
     * checkResource call loads them again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTextures();
    }

    private void releaseTextures() {
        if (meibaiTexture != null) {
            GLES20.glDeleteTextures(1, meibaiTexture, 0);
            meibaiTexture = null;
        }
        if (lookUpGrayTexture != null) {
            GLES20.glDeleteTextures(1, lookUpGrayTexture, 0);
            lookUpGrayTexture = null;
        }
        if (lookUpOriginTexture != null) {
            GLES20.glDeleteTextures(1, lookUpOriginTexture, 0);
            lookUpOriginTexture = null;
        }
        if (lookUpSkinTexture != null) {
            GLES20.glDeleteTextures(1, lookUpSkinTexture, 0);
            lookUpSkinTexture = null;
        }
        if (lookUpCustomTexture != null) {
            GLES20.glDeleteTextures(1, lookUpCustomTexture, 0);
            lookUpCustomTexture = null;
        }
    }

    /**
     * Reads five fixed asset images, filling each slot only while it is still null, so repeated
     * calls do not reload them. The method returns false only when there is no application
     * context. Whatever TextureUtils returns, including a failed load, is stored as the handle.
     */
    private boolean loadAssetResources(String resourcePath) {
        Context applicationContext = DYBeautyApplication.getInstance().getContext();
        if (applicationContext == null) {
            return false;
        }

        // The slot is created holding -1 before the load, so it reads as requested but not yet
        // loaded until a handle is written.
        if (lookUpCustomTexture == null) {
            lookUpCustomTexture = new int[]{-1};
            lookUpCustomTexture[0] = TextureUtils.loadAssetTexture(applicationContext, "filter/lookUpCustom.png");
        }

        if (lookUpGrayTexture == null) {
            lookUpGrayTexture = new int[]{-1};
            lookUpGrayTexture[0] = TextureUtils.loadAssetTexture(applicationContext, "filter/lookUpGray.png");
        }
        if (lookUpOriginTexture == null) {
            lookUpOriginTexture = new int[]{-1};
            lookUpOriginTexture[0] = TextureUtils.loadAssetTexture(applicationContext, "filter/lookUpOrigin.png");
        }
        if (lookUpSkinTexture == null) {
            lookUpSkinTexture = new int[]{-1};
            lookUpSkinTexture[0] = TextureUtils.loadAssetTexture(applicationContext, "filter/lookUpSkin.png");
        }
        if (meibaiTexture == null) {
            meibaiTexture = new int[]{-1};
            meibaiTexture[0] = TextureUtils.loadAssetTexture(applicationContext, "filter/meibai.png");
        }

        return true;
    }

    /**
     * Expects params.json in the directory with obj.arrays entries of the form {index, png}.
     * Indexes 2 to 6 fill lookUpCustom, lookUpGray, lookUpOrigin, lookUpSkin and meibai; index 1
     * is accepted but loads nothing. A missing directory or a JSON error returns false, while a
     * file without obj returns true with nothing loaded.
     */
    private boolean loadJsonResources(String jsonPath) {
        if (!FileUtils.exists(jsonPath, true)) {
            return false;
        }

        boolean ret = true;

        String jsonStr = FileUtils.readFile(jsonPath, "params.json");
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("obj")) {
                JSONObject objObj = jsonObj.getJSONObject("obj");
                JSONArray arrays = objObj.getJSONArray("arrays");
                for (int i = 0; i < arrays.length(); i++) {
                    JSONObject subObj = arrays.getJSONObject(i);
                    String index = subObj.getString("index");
                    String png = subObj.getString("png");
                    // Image names are resolved inside the same directory that holds params.json.
                    String pngPath = jsonPath + File.separator + png;
                    // a missing image stops loading but still reports success
                    if (!FileUtils.exists(pngPath, false)) {
                        break;
                    }

                    if ("1".equalsIgnoreCase(index)) {

                    } else if ("2".equalsIgnoreCase(index)) {
                        // Only an empty slot is filled, so for a duplicate index the first entry
                        // wins and a texture loaded earlier is kept.
                        if (lookUpCustomTexture == null) {
                            lookUpCustomTexture = new int[]{-1};
                            lookUpCustomTexture[0] = TextureUtils.loadFileTexture(pngPath);
                        }
                    } else if ("3".equalsIgnoreCase(index)) {
                        if (lookUpGrayTexture == null) {
                            lookUpGrayTexture = new int[]{-1};
                            lookUpGrayTexture[0] = TextureUtils.loadFileTexture(pngPath);
                        }
                    } else if ("4".equalsIgnoreCase(index)) {
                        if (lookUpOriginTexture == null) {
                            lookUpOriginTexture = new int[]{-1};
                            lookUpOriginTexture[0] = TextureUtils.loadFileTexture(pngPath);
                        }
                    } else if ("5".equalsIgnoreCase(index)) {
                        if (lookUpSkinTexture == null) {
                            lookUpSkinTexture = new int[]{-1};
                            lookUpSkinTexture[0] = TextureUtils.loadFileTexture(pngPath);
                        }
                    } else if ("6".equalsIgnoreCase(index)) {
                        if (meibaiTexture == null) {
                            meibaiTexture = new int[]{-1};
                            meibaiTexture[0] = TextureUtils.loadFileTexture(pngPath);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // A missing key or a wrong type inside any array entry also ends here, and textures
            // loaded before it stay in place.
            DYBeautyLog.errorTagged(TAG, "onLoadResource failure: e=" + e.toString());
            ret = false;
        }
        return ret;
    }
    /**
     * Passes vertex positions through unchanged and hands the xy of the texture coordinate to the
     * fragment stage.
     */
    private final static String kVertexShaderSource = "precision highp float;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";



    /**
     * The colour is levelled with levelBlack and levelRangeInv, and each channel is mapped through
     * the lookUpGray row. That result is blended half with the levelled colour, then at alpha over
     * the source, and passed through lookUpOrigin. This is blended at alpha with the levelled
     * colour and mapped through lookUpSkin, both using 4x4 grids of 16 blue slices. Lookup uses an
     * 8x8 grid of 64 slices: blue 0.5 gives 31.5, which blends tile 31 (column 7, row 3) and tile
     * 32 (column 0, row 4) equally. lookUpCustom, then meibai only when white is non-zero, are
     * each mixed in by white.
     */
    private final static String kFragmentShaderSource = "precision mediump  float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D meibai;\n" +
            "uniform sampler2D lookUpGray;\n" +
            "uniform sampler2D lookUpOrigin;\n" +
            "uniform sampler2D lookUpSkin;\n" +
            "uniform sampler2D lookUpCustom;\n" +
            "\n" +
            "uniform float white;\n" +
            "\n" +
            "const float levelRangeInv = 1.02657;\n" +
            "const float levelBlack = 0.0258820;\n" +
            "const float alpha = 0.7;\n" +
            "\n" +
            "vec3 Lookup(vec3 textureColor, float intensity,float white)\n" +
            "{\n" +
            "\tfloat blueColor = textureColor.b * 63.0;\n" +
            "\thighp vec2 quad1,quad2; \n" +
            "\tquad1.y = floor(floor(blueColor) * 0.125); \n" +
            "\tquad1.x = floor(blueColor) - (quad1.y * 8.0); \n" +
            "\tquad2.y = floor(ceil(blueColor) * 0.125); \n" +
            "\tquad2.x = ceil(blueColor) - (quad2.y * 8.0); \n" +
            "\thighp vec2 texPos1,texPos2;\n" +
            "\tfloat  param = 0.5/512.0 ;\n" +
            "\tfloat  param1 = 1.0/512.0 ;\n" +
            "\ttexPos1.x = (quad1.x * 0.125) + param + ((0.125 - param1) * textureColor.r); \n" +
            "\ttexPos1.y = (quad1.y * 0.125) + param + ((0.125 - param1) * textureColor.g); \n" +
            "\ttexPos2.x = (quad2.x * 0.125) + param + ((0.125 - param1) * textureColor.r); \n" +
            "\ttexPos2.y = (quad2.y * 0.125) + param + ((0.125 - param1) * textureColor.g); \n" +
            "\tlowp vec4 newColor1,newColor2;\n" +
            "\tif(1.0 == white)\n" +
            "\t{ \n" +
            "\t\tnewColor1 = texture2D(meibai, vec2(texPos1.x,texPos1.y)); \n" +
            "\t\tnewColor2 = texture2D(meibai, vec2(texPos2.x,texPos2.y)); \n" +
            "\t}\n" +
            "\telse  \n" +
            "\t{ \n" +
            "\t\tnewColor1 = texture2D(lookUpCustom, vec2(texPos1.x,texPos1.y)); \n" +
            "\t\tnewColor2 = texture2D(lookUpCustom, vec2(texPos2.x,texPos2.y)); \n" +
            "\t}\n" +
            "\tlowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor)); \n" +
            "\treturn mix(textureColor, newColor.rgb, intensity); \n" +
            "} \n" +
            "\n" +
            "vec3 LookupSmall(vec3 texel, float white) \n" +
            "{ \n" +
            "\tfloat blueColor = texel.b * 15.0; \n" +
            "\tvec2 quad1,quad2; \n" +
            "\tquad1.y = floor(floor(blueColor) * 0.25); \n" +
            "\tquad1.x = floor(blueColor) - (quad1.y * 4.0); \n" +
            "\tquad2.y = floor(ceil(blueColor) * 0.25); \n" +
            "\tquad2.x = ceil(blueColor) - (quad2.y * 4.0); \n" +
            "\tvec2 texPos2 = texel.rg * 0.234375 + 0.0078125; \n" +
            "\tvec2 texPos1 = quad1 * 0.25 + texPos2; \n" +
            "\ttexPos2 = quad2 * 0.25 + texPos2; \n" +
            "\tvec3 newColor1Origin,newColor2Origin ; \n" +
            "\tif(1.0 == white) \n" +
            "\t{ \n" +
            "\t\tnewColor1Origin = texture2D(lookUpOrigin, texPos1).rgb; \n" +
            "\t\tnewColor2Origin = texture2D(lookUpOrigin, texPos2).rgb; \n" +
            "\t} \n" +
            "\telse  \n" +
            "\t{ \n" +
            "\t\tnewColor1Origin = texture2D(lookUpSkin, texPos1).rgb; \n" +
            "\t\tnewColor2Origin = texture2D(lookUpSkin, texPos2).rgb; \n" +
            "\t} \n" +
            "\treturn mix(newColor1Origin, newColor2Origin, fract(blueColor)); \n" +
            "} \n" +
            "\n" +
            "void main() \n" +
            "{ \n" +
            "\tvec4 centralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\n" +
            "\tvec3 resultColor = centralColor.rgb; \n" +
            "\tfloat hPass = centralColor.g - centralColor.a + 0.5; \n" +
            "\tfloat flag = step(0.5, hPass); \n" +
            "\thighp vec3 color = mix(max(vec3(0.0), (2.0*hPass + resultColor - 1.0)), min(vec3(1.0), (resultColor + 2.0*hPass - 1.0)), flag); \n" +
            "\n" +
            "\tcolor = clamp((resultColor - vec3(levelBlack)) * levelRangeInv, 0.0, 1.0); \n" +
            "\tlowp vec3 texel = vec3(texture2D(lookUpGray, vec2(color.r, 0.5)).r, texture2D(lookUpGray, vec2(color.g, 0.5)).g, texture2D(lookUpGray, vec2(color.b, 0.5)).b); \n" +
            "\ttexel = mix(color, texel, 0.5); \n" +
            "\ttexel = mix(resultColor, texel, alpha); \n" +
            "\n" +
            "\tvec3 colorOrigin = LookupSmall(texel,1.0); \n" +
            "\ttexel = mix(colorOrigin, color, alpha); \n" +
            "\n" +
            "\tcolor = LookupSmall(texel,0.0); \n" +
            "\n" +
            "\tvec3 brightColor = Lookup(color,white,2.0); \n" +
            "\tif(white != 0.0) \n" +
            "\t{ \n" +
            "\t\tbrightColor = Lookup(brightColor,white,1.0); \n" +
            "\t\tbrightColor= clamp(brightColor, 0.0, 1.0); \n" +
            "\t} \n" +
            "\t\n" +
            "\tgl_FragColor = vec4(brightColor, 1.0); \n" +
            "}";
}
