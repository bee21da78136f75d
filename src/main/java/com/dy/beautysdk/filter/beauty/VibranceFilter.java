/*
 * Applies a vibrance and brightness adjustment to each pixel in one fragment pass, driven by a
 * single float uniform. The uniform starts at zero, which makes the shader pass colours through
 * unchanged. It changes only when updateFaces receives a two-element array tagged 204.
 */
package com.dy.beautysdk.filter.beauty;

import android.opengl.GLES20;

import com.dy.beautysdk.filter.FramebufferFilter;

// 鲜亮滤镜
public class VibranceFilter extends FramebufferFilter {

    /**
     * Location of the hongrun uniform; meaningful only after onInit has looked it up from the
     * linked program.
     */
    protected int hongrunLocation;

    public VibranceFilter() {
        super(kVertexShaderSource, kFragmentShaderSource);
    }

    @Override
    protected void onInit() {
        super.onInit();
        hongrunLocation = GLES20.glGetUniformLocation(programHandle, "hongrun");
        setFloat(hongrunLocation,0.0f);
    }

    @Override
    public void updateFaces(int facesCount, int[] facePoints, boolean isDrawPoint) {
        super.updateFaces(facesCount, facePoints, isDrawPoint);

        // The face callback also carries parameters: a count of 2 with a two-element array [204,
        // value] sets the strength, and any other shape or tag leaves it as it was.
        if (2 == facesCount) {
            if (facePoints != null && (facePoints.length == 2)) {
                if (facePoints[0] != 204) {
                    return;
                }
                // Centres the value on 50: 50 gives 0, which disables the effect, 0 gives -0.5 and
                // 100 gives 0.5.
                float hongrun = (facePoints[1] - 50.0f) * 1.0f / 100.0f;
                setFloat(hongrunLocation,hongrun);
            }
        }
    }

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
     * When hongrun is non-zero, each channel moves toward the pixel's largest channel by |max -
     * half the channel sum| * -2 * hongrun. The result is then scaled by 1 + hongrun * 0.1 and
     * clamped, and alpha is forced to 1.
     */
    private final static String kFragmentShaderSource = "precision mediump  float; \n" +
            "varying vec2 textureCoordinate; \n" +
            "uniform sampler2D inputImageTexture; \n" +
            "uniform float hongrun;\n" +
            "\n" +
            "vec3 vibrance(vec3 inputColor, float fRed)  \n" +
            "{  \n" +
            "\tfloat color_avg = dot(inputColor.rgb, vec3(0.5, 0.5, 0.5)); \n" +
            "\tfloat color_max = max(max(inputColor.r, inputColor.g), inputColor.b); \n" +
            "\tfloat AmtVal = abs(color_max - color_avg) * -2.0 * fRed; \n" +
            "\tinputColor = inputColor + (vec3(color_max) - inputColor)* AmtVal; \n" +
            "\tinputColor = clamp(inputColor, 0.0, 1.0); \n" +
            "\treturn inputColor; \n" +
            "} \n" +
            "\n" +
            "void main() \n" +
            "{ \n" +
            "\tvec4 centralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\n" +
            "\tvec3 satColor = centralColor.rgb; \n" +
            "\tif(hongrun != 0.0)\n" +
            "\t{ \n" +
            "\t\tsatColor = vibrance(satColor,hongrun);\n" +
            "\t\tsatColor = satColor * (hongrun*0.1 + 1.0);\n" +
            "\t\tsatColor= clamp(satColor, 0.0, 1.0); \n" +
            "\t} \n" +
            "\tgl_FragColor = vec4(satColor, 1.0); \n" +
            "}";
}
