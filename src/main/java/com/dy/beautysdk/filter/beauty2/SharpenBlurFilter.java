/*
 * Second pass of the smoothing chain. inputImageTexture is the frame being drawn, and
 * inputImageTexture1 is the detail texture passed in through setTextureId and bound to texture
 * unit 3 in onPreDraw. The fragment shader averages nine detail samples, optionally sharpens the
 * frame by the clear amount, and blends pixels that pass a colour test toward a smoothed colour by
 * the blur amount. ContrastSaturationBrightness scales the colour by brt, mixes it with its
 * luminance by sat, and stretches it away from 0.5 grey by con. blur and clear start at 0 in
 * onInit and change only through updateFaces.
 */
package com.dy.beautysdk.filter.beauty2;

import android.opengl.GLES20;

import com.dy.beautysdk.filter.FramebufferFilter;

public class SharpenBlurFilter extends FramebufferFilter{
    /**
     * Uniform locations looked up in onInit. textureLocation is the sampler for the detail
     * texture.
     */
    protected int textureLocation;
    protected int blurLocation;
    protected int clearLocation;

    /**
     * -1 means no detail texture has been supplied, and onPreDraw then binds nothing.
     */
    private int textureId = -1;

    /**
     * Shader smoothing step: sampleColor = frame - 2*averaged detail + 1, so an average of 0.5
     * leaves a channel unchanged, and an average of 0.55 lowers 0.6 to 0.5. opacityLimit is 1 only
     * when r>=0.235, g>=0.157, b>=0.078, r-g>=0.039 and max-min>=0.039, and 0 otherwise. Pixels
     * failing any test keep their colour. Passing pixels move toward the smoothed colour by the
     * blur uniform, e.g. 0.6 of the way for blur 0.6.
     */
    public SharpenBlurFilter() {
        // The nine-tap average adds the centre and eight offset detail samples and divides by 9.
        // When clear is nonzero, usm_v = centre + 2*(centre - average). Each channel of usm_v is
        // then overlay-blended with the frame, so a neutral 0.5 leaves it unchanged: 0.4*0.5/0.5 =
        // 0.4 and 1-(0.2*0.5)/0.5 = 0.8. The result is mixed in at clear*0.6, and contrast is
        // stretched around 0.5 by 1+clear*0.2, e.g. clear 1 turns 0.8 into 0.86.
        super( "precision lowp float;\n" +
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
                        "}" ,

                "precision mediump  float; \n" +
                        "varying vec2 textureCoordinate; \n" +
                        "uniform sampler2D inputImageTexture; \n" +
                        "uniform sampler2D inputImageTexture1; \n" +
                        " \n" +
                        "uniform float blur; \n" +
                        "uniform float clear;\n" +
                        "\n" +
                        "varying vec2 blurCoordinates0; \n" +
                        "varying vec2 blurCoordinates1; \n" +
                        "varying vec2 blurCoordinates2; \n" +
                        "varying vec2 blurCoordinates3; \n" +
                        "varying vec2 blurCoordinates4; \n" +
                        "varying vec2 blurCoordinates5; \n" +
                        "varying vec2 blurCoordinates6; \n" +
                        "varying vec2 blurCoordinates7; \n" +
                        " \n" +
                        "lowp float factor1 = 2.782; \n" +
                        "lowp float factor2 = 1.131; \n" +
                        "lowp float factor3 = 1.158; \n" +
                        "lowp float factor4 = 2.901; \n" +
                        "lowp float factor5 = 0.979; \n" +
                        "lowp float factor6 = 0.639; \n" +
                        "lowp float blurOpacity = 0.80;  \n" +
                        "\n" +
                        "vec3 gaussianBlur(vec3 centralColor) \n" +
                        "{ \n" +
                        "\tvec3 sampleColor = centralColor;\n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates0).rgb; \n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates1).rgb; \n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates2).rgb; \n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates3).rgb; \n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates4).rgb; \n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates5).rgb; \n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates6).rgb; \n" +
                        "\tsampleColor += texture2D(inputImageTexture1, blurCoordinates7).rgb; \n" +
                        "\tsampleColor = sampleColor / 9.0; \n" +
                        "\treturn sampleColor; \n" +
                        "} \n" +
                        " \n" +
                        "lowp vec3 ContrastSaturationBrightness(lowp vec3 color, lowp float brt, lowp float sat, lowp float con) \n" +
                        "{ \n" +
                        "    const lowp vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721); \n" +
                        "    lowp vec3 AvgLumin = vec3(0.5); \n" +
                        "    lowp vec3 brtColor = color * brt; \n" +
                        "    lowp vec3 intensity = vec3(dot(brtColor, LumCoeff)); \n" +
                        "    lowp vec3 satColor = mix(intensity, brtColor, sat); \n" +
                        "    lowp vec3 conColor = mix(AvgLumin, satColor, con); \n" +
                        "    return conColor; \n" +
                        "}\n" +
                        " \n" +
                        "void main() \n" +
                        "{ \n" +
                        "\tvec4 centralColor = texture2D(inputImageTexture1, textureCoordinate); \n" +
                        "\n" +
                        "\tvec3 rgbColor = texture2D(inputImageTexture, textureCoordinate).rgb; \n" +
                        "\tvec3 sampleColor = gaussianBlur(centralColor.rgb);//高斯模糊\n" +
                        "\tif(clear != 0.0){\n" +
                        "\t\tfloat intensity = 3.0;\n" +
                        "\t\tvec3 usm_v = mix(sampleColor, centralColor.rgb, intensity);\n" +
                        "\t\tif (rgbColor.r > 0.5) {\n" +
                        "\t\t\tusm_v.r = 1.0 - ((1.0 - rgbColor.r) * (1.0 - usm_v.r)) / 0.5;\n" +
                        "\t\t}\n" +
                        "\t\telse {\n" +
                        "\t\t\tusm_v.r = rgbColor.r * usm_v.r / 0.5;\n" +
                        "\t\t}\n" +
                        "\t\tif (rgbColor.g > 0.5) {\n" +
                        "\t\t\tusm_v.g = 1.0 - ((1.0 - rgbColor.g) * (1.0 - usm_v.g)) / 0.5;\n" +
                        "\t\t}\n" +
                        "\t\telse {\n" +
                        "\t\t\tusm_v.g = rgbColor.g * usm_v.g / 0.5;\n" +
                        "\t\t}\n" +
                        "\t\tif (rgbColor.b > 0.5) {\n" +
                        "\t\t\tusm_v.b = 1.0 - ((1.0 - rgbColor.b) * (1.0 - usm_v.b)) / 0.5;\n" +
                        "\t\t}\n" +
                        "\t\telse {\n" +
                        "\t\t\tusm_v.b = rgbColor.b * usm_v.b / 0.5;\n" +
                        "\t\t}\n" +
                        "\t\tfloat opacity = clear * 0.6;\n" +
                        "\t\trgbColor = mix(rgbColor,usm_v,opacity);\n" +
                        "\t\trgbColor = mix(vec3(0.5), rgbColor, 1.0 + clear*0.2);\n" +
                        "\t}\n" +
                        "\n" +
                        "\tsampleColor = rgbColor - 2.0*sampleColor + vec3(1.0); \n" +
                        "\n" +
                        "\tvec3 resultColor = rgbColor;\n" +
                        "\tfloat opacityLimit = 1.0;\n" +
                        "\tfloat rgb_max = max(max(resultColor.r, resultColor.g), resultColor.b);\n" +
                        "\tfloat rgb_min = min(min(resultColor.r, resultColor.g), resultColor.b);\n" +
                        "\topacityLimit = step(0.235, resultColor.r)*step(0.157, resultColor.g)*step(0.078, resultColor.b)*step(0.039, resultColor.r-resultColor.g)*step(0.039, rgb_max-rgb_min);\n" +
                        "\tvec3 blurColor = sampleColor;\n" +
                        "\tlowp float cDist = distance(vec3(0.0), max(blurColor - resultColor, 0.0)) * factor1;\n" +
                        "\tlowp float dDist = distance(vec3(0.0), max(resultColor - blurColor, 0.0)) * factor4;\n" +
                        "\tlowp vec3 brightColor = ContrastSaturationBrightness(resultColor, factor2, 1.0, factor3);\n" +
                        "\tlowp vec3 mix11Color = mix(resultColor, brightColor, cDist);\n" +
                        "\tlowp vec3 darkColor = ContrastSaturationBrightness(resultColor, factor5, 1.0, factor6);\n" +
                        "\tlowp vec3 mix115Color = mix(mix11Color, darkColor, dDist);\n" +
                        "\tlowp vec3 mix116Color = mix(mix115Color, blurColor, opacityLimit);\n" +
                        "\tresultColor = mix(resultColor, mix116Color, opacityLimit*blur);\n" +
                        "\n" +
                        "\tresultColor= clamp(resultColor, 0.0, 1.0); \n" +
                        "\tgl_FragColor = vec4(resultColor, sampleColor.g); \n" +
                        "}");
    }

    @Override
    public boolean checkResource(String key) {
        return super.checkResource(key);
    }

    @Override
    protected void onInit() {
        // Reads programHandle, so it follows super.onInit(). The sampler name must match
        // inputImageTexture1 in the fragment shader.
        super.onInit();
        textureLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture1");
        clearLocation = GLES20.glGetUniformLocation(programHandle, "clear");
        blurLocation = GLES20.glGetUniformLocation(programHandle, "blur");
        // Starts both effects off: blur 0 makes the final mix weight zero, and clear 0 skips the
        // sharpening branch.
        setFloat(blurLocation,0);
        setFloat(clearLocation,0);
    }

    @Override
    public void updateFaces(int faceCount, int[] params, boolean ab) {
        super.updateFaces(faceCount, params, ab);
        // only parameter type 2 is handled here
        if(2 != faceCount) {
            return;
        }

        // params: {id, value in percent}; 201 = blur, 205 = clear
        if(null != params && params.length == 2) {
            // Only these two ids are acted on. For example, {205, 50} sets clear to 0.5, giving a
            // 0.3 sharpening blend and a 1.1 contrast stretch.
            if(201 == params[0]){
                setFloat(blurLocation,params[1] * 1.0f / 100);
            }
            if(205 == params[0]) {
                setFloat(clearLocation,params[1] * 1.0f / 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPreDraw() {
        // Runs after super.onPreDraw(), so the detail texture is bound just before the draw that
        // samples it.
        super.onPreDraw();
        // The sampler uniform takes the unit index 3, not the texture id. When textureId is -1
        // nothing is bound, and the sampler keeps its previous unit.
        if(textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureLocation, 3);
        }
    }

    /**
     * Called by the group before each drawFrame with the previous pass's output. The id is bound
     * only at the next onPreDraw.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }
}
