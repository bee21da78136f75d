/*
 * Renders a high-pass detail image of the input: each pixel's colour minus an edge-preserving
 * average of its neighbours, offset by 0.5 so flat areas come out mid-grey. The vertex shader
 * places eight sample points diagonally at 2 and 4 steps from the pixel, one step being one texel
 * scaled by radiusFactor. The fragment shader weights each sample by how close its colour is to
 * the centre colour. onInit looks up the uniform locations once, and onPreDraw sets their values
 * from the frame size before each draw.
 */
package com.dy.beautysdk.filter.beauty2;

import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.filter.FramebufferFilter;

public class BilateralBlurFilter extends FramebufferFilter {
    /**
     * Uniform locations filled by onInit. glGetUniformLocation gives -1 for a name the linked
     * program does not use, and glUniform calls on -1 are ignored.
     */
    protected int widthFactorLocation;
    protected int heightFactorLocation;
    protected int radiusLocation;
    protected int blurFactorLocation;

    /**
     * Both are kept in tenths: onPreDraw divides by 10 before upload, so 30 becomes 3.0.
     */
    private int blurParam = 0;
    private int blurRadius = 30;

    /**
     * Computing the eight coordinates in the vertex shader lets them be interpolated as varyings,
     * so the fragment shader reads them without per-pixel offset arithmetic.
     */
    public BilateralBlurFilter() {
        // In the fragment shader the centre gets weight 0.5, the four far samples 0.15 and the
        // four near ones 0.25, each scaled by 1 minus its colour distance times blurFactor, capped
        // at 1. With blurFactor 0 all weights stay full and total 2.1. A sample whose scaled
        // distance reaches 1 gets weight 0, which keeps strong edges out of the average. The
        // output subtracts the average from the centre and adds 0.5, so a flat region gives 0.5,
        // and alpha is always 1.
        super("precision lowp float;\n" +
                        "attribute lowp vec4 position;\n" +
                        "attribute lowp vec4 inputTextureCoordinate;\n" +
                        "uniform float imageWidthFactor;\n" +
                        "uniform float imageHeightFactor;\n" +
                        "uniform float radiusFactor;\n" +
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
                        "\ttextureCoordinate = (inputTextureCoordinate).xy;\n" +
                        "\tgl_Position = position;\n" +
                        "   vec2 singleStepOffset = vec2(imageWidthFactor,imageHeightFactor)*radiusFactor;\n" +
                        "\tblurCoordinates0 = textureCoordinate.xy + singleStepOffset * vec2(-4.,-4.);\n" +
                        "   blurCoordinates1 = textureCoordinate.xy + singleStepOffset * vec2(4.,-4.);\n" +
                        "\tblurCoordinates2 = textureCoordinate.xy + singleStepOffset * vec2(-4.,4.);\n" +
                        "   blurCoordinates3 = textureCoordinate.xy + singleStepOffset * vec2(4.,4.);\n" +
                        "\tblurCoordinates4 = textureCoordinate.xy + singleStepOffset * vec2(-2.,-2.);\n" +
                        "   blurCoordinates5 = textureCoordinate.xy + singleStepOffset * vec2(2.,-2.);\n" +
                        "\tblurCoordinates6 = textureCoordinate.xy + singleStepOffset * vec2(2.,2.);\n" +
                        "\tblurCoordinates7 = textureCoordinate.xy + singleStepOffset * vec2(-2.,2.);\n" +
                        "}",

                "#extension GL_OES_EGL_image_external : require\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                        " precision lowp  float;\n" +
                        " uniform float blurFactor;\n" +
                        " varying vec2 blurCoordinates0;\n" +
                        " varying vec2 blurCoordinates1;\n" +
                        " varying vec2 blurCoordinates2;\n" +
                        " varying vec2 blurCoordinates3;\n" +
                        " varying vec2 blurCoordinates4;\n" +
                        " varying vec2 blurCoordinates5;\n" +
                        " varying vec2 blurCoordinates6;\n" +
                        " varying vec2 blurCoordinates7;\n" +
                        "\n" +
                        " vec3 BilateralBlur(vec3 centralColor)\n" +
                        " {\n" +
                        "     float gaussianWeightTotal;\n" +
                        "     vec3 sum;\n" +
                        "     vec3 sampleColor;\n" +
                        "     float distanceFromCentralColor;\n" +
                        "     float gaussianWeight;\n" +
                        "     float distanceNormalizationFactor = blurFactor;\n" +
                        "     gaussianWeightTotal = 0.5;\n" +
                        "     sum = centralColor * 0.5;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates0).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.15 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates1).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.15 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates2).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.15 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates3).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.15 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates4).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.25 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates5).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.25 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates6).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.25 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     sampleColor =  texture2D(inputImageTexture, blurCoordinates7).rgb;\n" +
                        "     distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);\n" +
                        "     gaussianWeight = 0.25 * (1.0 - distanceFromCentralColor);\n" +
                        "     gaussianWeightTotal += gaussianWeight;\n" +
                        "     sum += sampleColor * gaussianWeight;\n" +
                        "     return sum / gaussianWeightTotal;\n" +
                        " }\n" +
                        " void main()\n" +
                        " {\n" +
                        "    vec3 rgbcolor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                        "    vec3 sampleColor = BilateralBlur(rgbcolor);\n" +
                        "    sampleColor = rgbcolor - sampleColor  + vec3(0.5);\n" +
                        "    gl_FragColor = vec4(sampleColor,1.0);\n" +
                        "\n" +
                        " }");
    }

    @Override
    protected void onInit() {
        // Reads programHandle, so it follows super.onInit(). The names must match the uniforms
        // declared in the shaders above.
        super.onInit();
        widthFactorLocation = GLES20.glGetUniformLocation(programHandle, "imageWidthFactor");
        heightFactorLocation = GLES20.glGetUniformLocation(programHandle, "imageHeightFactor");
        // radiusFactor scales the sampling offsets in the vertex shader, while blurFactor sets the
        // colour sensitivity of the weights in the fragment shader.
        radiusLocation = GLES20.glGetUniformLocation(programHandle, "radiusFactor");
        blurFactorLocation = GLES20.glGetUniformLocation(programHandle, "blurFactor");
    }

    @Override
    protected void onPreDraw() {
        // super.onPreDraw() runs first. The glUniform calls below apply to whichever program is
        // current at this point.
        super.onPreDraw();
        // Recomputes both parameters from the current width and height on every draw, replacing
        // whatever was last passed to setBlurParams.
        setBlurParams(DYBeautyConstants.getBlurParam(width, height), DYBeautyConstants.getBlurRadius(width, height));
        // One texel in normalised texture coordinates, e.g. 1/720 for a 720-wide frame. A zero
        // size would give an infinite step.
        GLES20.glUniform1f(widthFactorLocation, 1.0f / width);
        GLES20.glUniform1f(heightFactorLocation, 1.0f / height);
        if(blurParam == 0){
            blurParam = DYBeautyConstants.getBlurParam(width,height);
        }
        if(blurRadius == 0){
            blurRadius = DYBeautyConstants.getBlurRadius(width,height);
        }
        // Converts tenths to the shader scale. For example, blurParam 40 gives blurFactor 4.0, so
        // a colour distance of 0.25 or more already zeroes a sample's weight.
        GLES20.glUniform1f(blurFactorLocation, blurParam * 1.0f/10);
        // blurRadius 30 gives radiusFactor 3.0, placing the near samples 6 texels and the far ones
        // 12 texels away along each axis.
        GLES20.glUniform1f(radiusLocation, blurRadius * 1.0f/10);
    }

    /**
     * Takes both values in tenths. onPreDraw overwrites them from the frame size before each draw.
     */
    public void setBlurParams(int blurParam, int blurRadius) {
        this.blurParam = blurParam;
        this.blurRadius = blurRadius;
    }
}
