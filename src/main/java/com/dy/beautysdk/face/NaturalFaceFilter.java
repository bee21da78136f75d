/*
 * Reshapes up to two faces on the GPU by warping texture coordinates around facial landmarks. The
 * warps slim the face and chin, change eye spacing and the size of the nose, mouth, chin and
 * forehead, and enlarge and brighten the eyes. updateFaces records target strengths from integer
 * commands. isFaceValid moves the current per-slot values one smoothing step toward those targets
 * (or back toward neutral when a slot has no face) and reports whether both slots are neutral.
 * onPrepareDraw uploads the current values and landmark points derived from each face's point set
 * as shader uniforms, using the uniform locations that onProgramReady cached.
 */
package com.dy.beautysdk.face;

import android.opengl.GLES20;

import com.dy.beautysdk.DYBeautyConstants;
import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model.FaceFrameBuffers;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * 美型（瘦脸、大眼、眼距、瘦鼻、嘴型、下巴、额头）
 * 参数变化时按帧平滑过渡
 * */
public class NaturalFaceFilter extends BaseFaceFilter {
	/**
	 * Tag passed to DYBeautyLog for the parameter trace written in updateFaces.
	 */
	private static final String logTag = "DYGLNaturalOrNvFilter";

	/**
	 * Uniform locations filled by onProgramReady. glGetUniformLocation returns -1 for a name that
	 * is not an active uniform, and GL ignores glUniform calls made with location -1, so a
	 * mismatched name leaves that uniform at its default instead of failing.
	 */
	protected int faceParamLocation;   // 脸型参数
	/**
	 * Receives beautyLevel directly. The shader adds its extra chin pull only when this equals
	 * exactly 0.0 (ratio 0.90) or 1.0 (ratio 0.94); any other value skips that pull.
	 */
	protected int nvshenParamLocation; // 女神参数
	/**
	 * Despite its name, this receives faceOffsetYValues scaled by 1.2 in onPrepareDraw. In the
	 * shader it sets the eye enlargement radius and gates the eye brightening.
	 */
	protected int eyeParamLocation;    // 眼睛参数
	/**
	 * Receives eyeDisParamValues, which are stored centred on 0. The shader adds 0.5 back before
	 * comparing against its neutral point.
	 */
	protected int eyeDisParamLocation; // 眼睛间距参数

	/**
	 * Each locationN uniform is a vec2[2] array holding one point per face slot, and its matching
	 * landmarkNValues array supplies the four floats.
	 */
	protected int landmark16Location;
	protected int landmark17Location;
	protected int landmark18Location;
	protected int landmark19Location;
	protected int landmark20Location;
	protected int landmark21Location;
	protected int landmark22Location;
	protected int landmark23Location;
	protected int landmark24Location;
	protected int landmark25Location;
	protected int landmark26Location;
	protected int landmark27Location;
	protected int landmark28Location;
	protected int landmark29Location;
	protected int landmark30Location;

	/**
	 * Set to width and height, swapped when widthFirst is false; see the end of onPrepareDraw.
	 */
	protected int imageWidthFactorLocation;
	protected int imageHeightFactorLocation;

    /**
     * For these four parameters, 0.5 is neutral in both the shader and the smoothing code. Values
     * below 0.5 and above 0.5 select opposite warp directions.
     */
    protected int noseParamLocation;
    protected int mouthParamLocation;
	protected int chinParamLocation;
	protected int foreheadParamLocation;

	/**
	 * When false, the next updateSmoothing copies targets straight into the current values and
	 * then sets this back to true, so a non-delayed update takes effect in a single step.
	 */
	private boolean smoothingEnabled = true;
	/**
	 * Current values actually uploaded, indexed by face slot 0 or 1. They move toward the shared
	 * targets below only inside updateSmoothing.
	 */
	private float[] noseParamValues = new float[2];
	private float[] mouthParamValues = new float[2];
	private float[] chinParamValues = new float[2];
	private float[] foreheadParamValues = new float[2];
	private float[] eyeDisParamValues = new float[2];
	private float[] faceOffsetXValues = new float[2];
	private float[] faceOffsetYValues = new float[2];

	/**
	 * Uploaded unsmoothed as nvshenParam. The default 1.0 selects the 0.94 chin ratio in the
	 * shader.
	 */
	private float beautyLevel = 1.0f;
	/**
	 * Targets written by updateFaces, one value shared by both face slots. faceOffsetX/Y are
	 * neutral at 0.
	 */
	private float faceOffsetXTarget = 0f;
	private float faceOffsetYTarget = 0f;
	/**
	 * Neutral 0.5, matching the values filled in by destroy, onProgramReady and command 115.
	 */
	private float noseParamTarget = 0.5f;
	private float mouthParamTarget = 0.5f;
	private float chinParamTarget = 0.5f;
	private float foreheadParamTarget = 0.5f;
	/**
	 * Stored as value/100 - 0.5, so the neutral command value 50 maps to 0 here.
	 */
	private float eyeDisParamTarget = 0f;

	/**
	 * Four floats per array: x and y for slot 0, then x and y for slot 1. This layout matches
	 * glUniform2fv with count 2.
	 */
	private float[] landmark16Values = new float[4];
	private float[] landmark17Values = new float[4];
	private float[] landmark18Values = new float[4];
	private float[] landmark19Values = new float[4];
	private float[] landmark20Values = new float[4];
	private float[] landmark21Values = new float[4];
	private float[] landmark22Values = new float[4];
	private float[] landmark23Values = new float[4];
	private float[] landmark24Values = new float[4];
	private float[] landmark25Values = new float[4];
	private float[] landmark26Values = new float[4];
	private float[] landmark27Values = new float[4];
	private float[] landmark28Values = new float[4];
	private float[] landmark29Values = new float[4];
	private float[] landmark30Values = new float[4];


	/**
	 * Only assigns the two shader sources and modelType. In the fragment shader, each face slot
	 * applies its stages in this order: face slimming, eye distance, nose, chin, mouth, forehead,
	 * then eye enlargement and brightening. Each stage rewrites the same coordinate, so the warps
	 * compound. A slot samples the texture only at the end, and re-samples only if its coordinate
	 * moved. The second slot starts from the first slot's final coordinate and colour.
	 */
	public NaturalFaceFilter(){
		// Passes the vertex position through unchanged and forwards only the xy of the texture
		// coordinate. All reshaping happens per fragment.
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

		// faceStretch clamps the vector from origin to target to length radius and scales it by a
		// falloff of (1 - distance/radius) clamped to [0,1]. The caller subtracts the result, so
		// content near the origin is drawn toward the target. Example: radius 0.1, fragment 0.05
		// from the origin, falloff 0.5, so half the clamped vector is applied. stretchFun is the
		// same without clamping or curve. skinDetect returns 1 when RGB thresholds pass, else 0.
		// When switchParam is below 0.001, the unwarped sample is output. When horizontal is 1.0,
		// axis scales are swapped and eye-distance and nose radii grow.
		fragmentShaderSource = "precision highp float;\n" +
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

				"uniform lowp vec2 location16[2];\n" +
				"uniform lowp vec2 location17[2];\n" +
				"uniform lowp vec2 location18[2];\n" +
				"uniform lowp vec2 location19[2];\n" +
				"uniform lowp vec2 location20[2];\n" +
				"uniform lowp vec2 location21[2];\n" +
				"uniform lowp vec2 location22[2];\n" +
				"uniform lowp vec2 location23[2];\n" +
				"uniform lowp vec2 location24[2];\n" +
				"uniform lowp vec2 location25[2];\n" +
				"uniform lowp vec2 location26[2];\n" +
				"uniform lowp vec2 location27[2];\n" +
				"uniform lowp vec2 location28[2];\n" +
				"uniform lowp vec2 location29[2];\n" +
				"uniform lowp vec2 location30[2];\n" +

                "uniform float eyeDisParam[2];\n" +
                "uniform float faceParam[2];\n" +
                "uniform float noseParam[2];\n" +
				"uniform float mouthParam[2];\n" +
				"uniform float chinParam[2];\n" +
				"uniform float foreheadParam[2];\n" +
				"uniform float nvshenParam;\n" +
				"uniform float eyeParam[2];\n" +
                "uniform float switchParam;\n" +
                "uniform float aspect;\n" +
				"uniform float horizontal;\n" +
				"uniform float imageWidthFactor;\n" +
				"uniform float imageHeightFactor;\n" +
                "\n" +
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

				"vec2 stretchFun(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius)\n" +
				"{\n" +
					"vec2 offset = vec2(0.0);\n" +
					"vec2 result = vec2(0.0);\n" +
					"vec2 direction = targetPosition - originPosition;\n" +
					"float lengthA = length(direction);\n" +
					"float infect = distance(textureCoord, originPosition)/radius;\n" +
					"infect = clamp(1.0-infect, 0.0, 1.0);\n" +
					"offset = direction * infect;\n" +
					"result = textureCoord - offset;\n" +
					"return result;\n" +
				"}\n" +

				"vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
				"{\n" +
					"vec2 direction = targetPosition - originPosition;\n" +
					"float lengthA = length(direction);\n" +
					"float lengthB = min(lengthA, radius);\n" +
					"direction *= lengthB / lengthA;\n" +
					"float infect = distance(textureCoord, originPosition)/radius;\n" +
					"infect = clamp(1.0-infect, 0.0, 1.0);\n" +
					"infect = pow(infect, curve);\n" +
					"return direction * infect;\n" +
				"}\n" +

				"float skinDetect(vec3 currentColor)\n" +
				"{\n" +
					"float opacityLimit = 1.0;\n" +
					"float rgb_max = max(max(currentColor.r, currentColor.g), currentColor.b);\n" +
					"float rgb_min = min(min(currentColor.r, currentColor.g), currentColor.b);\n" +
					"opacityLimit = step(0.235, currentColor.r)*step(0.157, currentColor.g)*step(0.078, currentColor.b)*step(0.039, currentColor.r-currentColor.g)*step(0.039, rgb_max-rgb_min);\n" +
					"return opacityLimit; \n" +
				"}\n" +
				"void main()\n" +
				"{\n" +
					"gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
					"if (switchParam < 0.001)\n" +
					"{\n" +
						"return;\n" +
					"}\n" +
					"vec2 newCoord = textureCoordinate;\n" +
					"vec2 tmp_newCoord = textureCoordinate;\n" +
					"vec4 prevColor = gl_FragColor;\n" +
					"for(int i = 0; i < 2; ++i){\n" +
						"{\n" +
						"float  x_a = 0.72;\n" +
						"float  y_a = 1.28;\n" +
						"float  p_face_param = 0.97;\n" +
						"float  p_face_d_param = 0.98;\n" +
						"float  p_targetchin_param = 0.94;\n" +
						"float  p_chin_param = 0.9;\n" +
						"float  p_chin_u_param = 0.85;\n" +
						"float  p_chin_c_param = 0.7;\n" +
						"if(1.0 == horizontal) \n" +
						"{ \n" +
							"x_a = 1.28;\n" +
							"y_a = 0.72;\n" +
						"}\n" +
					"vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
					"vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
					"float face_width = distance(eyea, eyeb);\n" +

					"/*face normal*/\n" +
					"float radius = face_width*1.0;\n" +
					"if(faceParam[i] != 0.0){\n" +
						"vec2 leftF = vec2(p_faceleft[i].x, p_faceleft[i].y);\n" +
						"vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_param;\n" +
						"vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
						"newCoord = newCoord - leftFplus;\n" +

						"vec2 rightF = vec2(p_faceright[i].x, p_faceright[i].y);\n" +
						"vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_param;\n" +
						"vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
						"newCoord = newCoord - rightFplus;\n" +



						"{\n" +
							"vec2 leftF = vec2(p_faceleft_d[i].x, p_faceleft_d[i].y);\n" +
							"vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_d_param;\n" +
							"vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
							"newCoord = newCoord - leftFplus;\n" +

							"vec2 rightF = vec2(p_faceright_d[i].x, p_faceright_d[i].y);\n" +
							"vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_d_param;\n" +
							"vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
							"newCoord = newCoord - rightFplus;\n" +
						"}\n" +

						"if(0.0 == nvshenParam)" +        //zi rann
						"{\n" +
							"radius = face_width*1.5;\n" +
							"vec2 targetchin = p_nose[i] + (p_chin[i] - p_nose[i]) * 0.90;\n" +

							"vec2 chinplus = faceStretch(newCoord, p_chin[i], targetchin, radius, 1.0);\n" +
							"newCoord = newCoord - chinplus;\n" +
						"}\n" +
						"else if(1.0 == nvshenParam)" +   // nv shen
						"{\n" +
							"radius = face_width*1.5;\n" +
							"vec2 targetchin = p_nose[i] + (p_chin[i] - p_nose[i]) * p_targetchin_param;\n" +

							"vec2 chinplus = faceStretch(newCoord, p_chin[i], targetchin, radius, 1.0);\n" +
							"newCoord = newCoord - chinplus;\n" +
						"}\n" +

						"vec2 chinCenter = p_nose[i] + (p_chin[i] - p_nose[i]) * p_chin_c_param;\n" +
						"radius = face_width*1.2;\n" +

						"vec2 leftC = vec2(p_chinleft[i].x, p_chinleft[i].y);\n" +

						"vec2 targetleftC = chinCenter + (leftC - chinCenter) * p_chin_param;\n" +
						"vec2 leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
						"newCoord = newCoord - leftCplus;\n" +

						"vec2 rightC = vec2(p_chinright[i].x, p_chinright[i].y);\n" +
						"vec2 targetrightC = chinCenter + (rightC - chinCenter) * p_chin_param;\n" +
						"vec2 rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
						"newCoord = newCoord - rightCplus;\n" +

						"radius = face_width*1.2;\n" +
						"leftC = vec2(p_chinleft_u[i].x, p_chinleft_u[i].y);\n" +
						"targetleftC = chinCenter + (leftC - chinCenter) * p_chin_u_param;\n" +
						"leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
						"newCoord = newCoord - leftCplus;\n" +

						"rightC = vec2(p_chinright_u[i].x, p_chinright_u[i].y);\n" +
						"targetrightC = chinCenter + (rightC - chinCenter) * p_chin_u_param;\n" +
						"rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
						"newCoord = newCoord - rightCplus;\n" +

						"newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*faceParam[i]*0.8;\n" +
					"}\n" +
					"/*face normal*/\n" +

					"/*eye distance */\n" +
					"float eyeDisParam1 = eyeDisParam[i] + 0.5;\n" +
					"if(eyeDisParam1 != 0.5)\n" +
					"{\n" +
						"vec2 dis = (location25[i]-location26[i])*0.65; \n" +
						"vec2 dis1 = (location27[i]-location28[i])*0.65; \n" +
						"vec2 srcPoint = p_eyea[i] - dis;\n" +
						"radius = distance(location25[i],location26[i])*0.5;\n" +
						"float  radius1 = distance(location27[i],location28[i])*0.5;\n" +
						"float param = 0.15;\n" +
						"if(1.0 == horizontal)\n" +
						"{ \n" +
							"radius = distance(location25[i],location26[i])*1.5;\n" +
							"radius1 = distance(location27[i],location28[i])*1.5;\n" +
							"param = 0.1;\n" +
						"}\n" +
						"vec2 nose_center = (p_eyea[i] + p_eyeb[i])*0.5;\n" +
						"if(eyeDisParam1 > 0.5)\n" +
						"{\n" +
							"param = param*(eyeDisParam1 - 0.5 );\n" +
							"vec2 dstPoint = srcPoint-(nose_center-p_eyea[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
							"srcPoint = p_eyea[i] ;\n" +
							"dstPoint = srcPoint-(nose_center-p_eyea[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
							"srcPoint = p_eyea[i] + dis;\n" +
							"dstPoint = srcPoint-(nose_center-p_eyea[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
							"srcPoint = p_eyeb[i] - dis1;\n" +
							"dstPoint = srcPoint-(nose_center-p_eyeb[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
							"srcPoint = p_eyeb[i];\n" +
							"dstPoint = srcPoint-(nose_center-p_eyeb[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
							"srcPoint = p_eyeb[i] + dis1;\n" +
							"dstPoint = srcPoint-(nose_center-p_eyeb[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
						"}\n" +
						"else\n" +
						"{\n" +
							"param = param*(0.5 - eyeDisParam1)*0.5;\n" +
							"vec2 dstPoint = srcPoint+(nose_center-p_eyea[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
							"srcPoint = p_eyea[i] ;\n" +
							"dstPoint = srcPoint+(nose_center-p_eyea[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
							"srcPoint = p_eyea[i] + dis;\n" +
							"dstPoint = srcPoint+(nose_center-p_eyea[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
							"srcPoint = p_eyeb[i] - dis1;\n" +
							"dstPoint = srcPoint+(nose_center-p_eyeb[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
							"srcPoint = p_eyeb[i];\n" +
							"dstPoint = srcPoint+(nose_center-p_eyeb[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
							"srcPoint = p_eyeb[i] + dis1;\n" +
							"dstPoint = srcPoint+(nose_center-p_eyeb[i])*param;\n" +
							"newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
						"}\n" +
					"}\n" +
					"/*eye distance */\n" +

					"/*thin nose */ \n" +
					"if(noseParam[i] != 0.5)\n" +
					"{\n" +
						"radius = face_width*0.4;\n" +
						"vec2 srcPoint = location21[i];\n" +
						"float param = 0.3;\n" +
						"if(1.0 == horizontal)\n" +
						"{ \n" +
								"radius = face_width*0.6;\n" +
							"param = 0.4;\n" +
						"}\n" +
						"vec2 nose_center = (location21[i] + location22[i])*0.5;\n" +
						"if(noseParam[i] < 0.5)\n" +
						"{\n" +
							"param = param*(0.5 - noseParam[i]);\n" +
							"vec2 dstPoint = srcPoint - (nose_center-srcPoint)*param;\n" +

							"vec2 offset = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
							"srcPoint = location22[i];\n" +
							"dstPoint = srcPoint - (nose_center-srcPoint)*param;\n" +
							"offset = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
						"}\n" +
						"else\n" +
						"{\n" +
							"param = param*(noseParam[i]-0.5);\n" +
							"vec2 dstPoint = srcPoint + (nose_center-srcPoint)*param;\n" +
							"vec2 offset = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
							"srcPoint = location22[i];\n" +
							"dstPoint = srcPoint + (nose_center-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
						"}\n" +
					"} \n" +
					"/*thin nose */\n" +

					"/*scale chin */\n" +
					"if(chinParam[i] != 0.5)\n" +
					"{\n" +
						"float face_width = distance(p_nose[i],p_chin[i]);\n" +
						"radius = face_width*0.4;\n" +
						"vec2 srcPoint = location10[i];\n" +
						"float param = 0.05;\n" +
						"if(chinParam[i] < 0.5)\n" +
						"{\n" +
							"param = param*(0.5 - chinParam[i]);\n" +
							"vec2 dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location11[i];\n" +
							"dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location1[i];\n" +
							"dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
						"}\n" +
						"else\n" +
						"{\n" +
							"radius = face_width*0.3;\n" +
							"srcPoint = location29[i];\n" +
							"param = param*(chinParam[i] - 0.5);\n" +
							"vec2 dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location30[i];\n" +
							"dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location1[i];\n" +
							"dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
						"}\n" +
					"} \n" +
					"/*scale chin */\n" +

					"/*scale mouth */\n" +
					"if(mouthParam[i] != 0.5)\n" +
					"{\n" +
						"radius = face_width*0.4;\n" +
						"vec2 srcPoint = p_left[i];\n" +
						"float param = 0.2;\n" +
						"vec2 mouth_center =  (p_left[i] + p_right[i])*0.5;\n" +
						"if(mouthParam[i] < 0.5)\n" +
						"{\n" +
							"param = param*(0.5 - mouthParam[i]);\n" +
							"vec2 dstPoint = srcPoint - (mouth_center-srcPoint)*param;\n" +
							"vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = p_right[i];\n" +
							"dstPoint = srcPoint - (mouth_center-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

						"}\n" +
						"else\n" +
						"{\n" +
							"param = param*(mouthParam[i] - 0.5);\n" +
							"vec2 dstPoint = srcPoint + (mouth_center-srcPoint)*param;\n" +
							"vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = p_right[i];\n" +
							"dstPoint = srcPoint + (mouth_center-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
						"}\n" +
					"} \n" +
					"/*scale mouth */\n" +

					"/*scale forehead */\n" +
					"if(foreheadParam[i] != 0.5)\n" +
					"{\n" +
						"radius = face_width*0.6;\n" +
						"vec2 srcPoint = location18[i];\n" +
						"float param = 0.04;\n" +
						"if(foreheadParam[i] < 0.5)\n" +
						"{\n" +
							"param = param*(0.5 - foreheadParam[i]);\n" +
							"vec2 dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location19[i];\n" +
							"dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location20[i];\n" +
							"dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location23[i];\n" +
							"dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location24[i];\n" +
							"dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
						"}\n" +
						"else\n" +
						"{\n" +
							"param = param*(foreheadParam[i] - 0.5)*0.5;\n" +
							"vec2 dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location19[i];\n" +
							"dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location20[i];\n" +
							"dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location23[i];\n" +
							"dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +

							"srcPoint = location24[i];\n" +
							"dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
							"offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
							"newCoord = newCoord - offset;\n" +
						"}\n" +
					"} \n" +
					"/*scale forehead */\n" +

					"vec4 currentColor = (newCoord == tmp_newCoord) ? prevColor : texture2D(inputImageTexture, newCoord);\n" +
					"//gl_FragColor = currentColor; \n" +

					"/*eye */\n" +
					"if(eyeParam[i] != 0.0)\n" +
					"{\n" +
						"float weight = 0.0;\n" +
						"float eyedis = face_width;\n" +
						"vec2 pLeftEye = p_eyea[i]+(p_eyeb[i]-p_eyea[i])*0.035;\n" +
						"vec2 pRightEye = p_eyeb[i]+(p_eyea[i]-p_eyeb[i])*0.035;\n" +
						"float eyeRadius = eyedis*0.3*eyeParam[i];\n" +
						"float dis_eye1 = distance(vec2(newCoord.x*aspect,newCoord.y), vec2(pLeftEye.x*aspect,pLeftEye.y));\n" +
						"float dis_eye2 = distance(vec2(newCoord.x*aspect,newCoord.y), vec2(pRightEye.x*aspect,pRightEye.y));\n" +
						"if(1.0 == horizontal) \n" +
						"{ \n" +
						"dis_eye1 = distance(vec2(newCoord.x,newCoord.y*aspect), vec2(pLeftEye.x,pLeftEye.y*aspect));\n" +
						"dis_eye2 = distance(vec2(newCoord.x,newCoord.y*aspect), vec2(pRightEye.x,pRightEye.y*aspect));\n" +
						"}\n" +
						"if(dis_eye1 <= eyeRadius)\n" +
						"{\n" +
							"weight = pow(dis_eye1 / eyeRadius, 0.08);\n" +
							"newCoord = pLeftEye +(newCoord - pLeftEye) * weight;\n" +
						"}\n" +

						"// eye2\n" +
						"if(dis_eye2 <= eyeRadius)\n" +
						"{\n" +
							"weight = pow(dis_eye2 / eyeRadius,0.08);\n" +
							"newCoord = pRightEye +(newCoord - pRightEye) * weight;\n" +
						"}\n" +
						"currentColor = texture2D(inputImageTexture, newCoord);\n" +
						"// gl_FragColor = currentColor; \n" +

						"float eye_bright_radius = eyedis*0.08;\n" +
						"if(dis_eye1< eye_bright_radius|| dis_eye2 < eye_bright_radius)\n" +
						"{\n" +
							"float opacityLimit = skinDetect(currentColor.rgb);\n" +
							"highp vec2 step1 = vec2(0.00208, 0.0);\n" +
							"highp vec2 step2 = vec2(0.0, 0.00134);\n" +
							"highp vec3 sumColor = vec3(0.0, 0.0, 0.0);\n" +
							"for(float t = -2.0; t < 2.5; t += 1.0)\n" +
							"{\n" +
								"for(float p = -2.0;p < 2.5; p += 1.0)\n" +
								"{\n" +
									"sumColor += texture2D(inputImageTexture,newCoord + t * step1 + p * step2).rgb;\n" +
								"}\n" +
							"}\n" +
							"sumColor = sumColor * 0.04;\n" +
							"sumColor = clamp(sumColor + (currentColor.rgb - sumColor) * 3.0, 0.0, 1.0);\n" +
							"sumColor = max(currentColor.rgb, sumColor);\n" +
							"sumColor = mix(currentColor.rgb,sumColor,0.5*(1.0 - opacityLimit));\n" +
							"currentColor = vec4(sumColor, 1.0);\n" +
						"}\n" +
					"} \n" +
					"/*eye */\n" +
					"gl_FragColor = currentColor;\n" +
					"prevColor = currentColor;\n" +
					"tmp_newCoord = newCoord;\n" +
					"} }\n" +
				"}";

		modelType = 101;
	}

	/**
	 * Besides the base teardown, returns targets, beautyLevel and the current per-slot values to
	 * neutral and zeroes the derived landmarks, so a reused instance draws no reshaping until new
	 * commands arrive. smoothingEnabled is left as it was.
	 */
	@Override
	public void destroy() {
		super.destroy();

		faceOffsetXTarget = 0;
		faceOffsetYTarget = 0;
		beautyLevel = 1.0f;
		noseParamTarget = 0.5f;
		mouthParamTarget = 0.5f;
		chinParamTarget = 0.5f;
		foreheadParamTarget = 0.5f;
		eyeDisParamTarget = 0;

		Arrays.fill(noseParamValues, 0.5f);
		Arrays.fill(mouthParamValues, 0.5f);
		Arrays.fill(chinParamValues, 0.5f);
		Arrays.fill(foreheadParamValues, 0.5f);
		Arrays.fill(eyeDisParamValues, 0f);
		Arrays.fill(faceOffsetXValues, 0f);
		Arrays.fill(faceOffsetYValues, 0f);

		// Zeroes both slots' x and y in every derived landmark array.
		for(int i = 0; i < 4; ++i){
			landmark16Values[i] = 0;
			landmark17Values[i] = 0;
			landmark18Values[i] = 0;
			landmark19Values[i] = 0;
			landmark20Values[i] = 0;
			landmark21Values[i] = 0;
			landmark22Values[i] = 0;
			landmark23Values[i] = 0;
			landmark24Values[i] = 0;
			landmark25Values[i] = 0;
			landmark26Values[i] = 0;
			landmark27Values[i] = 0;
			landmark28Values[i] = 0;
			landmark29Values[i] = 0;
			landmark30Values[i] = 0;
		}
	}

	/**
	 * Caches the location of every uniform this class writes. Each string must match a declaration
	 * in the fragment shader exactly. The current values are then reset to neutral, but the
	 * targets are kept, so after a program rebuild the smoothing climbs back from neutral toward
	 * the existing targets.
	 */
	@Override
	public void onProgramReady(int program){

	    faceParamLocation = GLES20.glGetUniformLocation(program, "faceParam");
		eyeParamLocation = GLES20.glGetUniformLocation(program, "eyeParam");
		nvshenParamLocation = GLES20.glGetUniformLocation(program, "nvshenParam");
        eyeDisParamLocation = GLES20.glGetUniformLocation(program, "eyeDisParam");
        noseParamLocation = GLES20.glGetUniformLocation(program, "noseParam");
        mouthParamLocation = GLES20.glGetUniformLocation(program, "mouthParam");
        chinParamLocation = GLES20.glGetUniformLocation(program, "chinParam");
        foreheadParamLocation = GLES20.glGetUniformLocation(program, "foreheadParam");

        imageWidthFactorLocation = GLES20.glGetUniformLocation(program, "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(program, "imageHeightFactor");

        landmark16Location = GLES20.glGetUniformLocation(program, "location16");
        landmark17Location = GLES20.glGetUniformLocation(program, "location17");
        landmark18Location = GLES20.glGetUniformLocation(program, "location18");
        landmark19Location = GLES20.glGetUniformLocation(program, "location19");
        landmark20Location = GLES20.glGetUniformLocation(program, "location20");
        landmark21Location = GLES20.glGetUniformLocation(program, "location21");
        landmark22Location = GLES20.glGetUniformLocation(program, "location22");
        landmark23Location = GLES20.glGetUniformLocation(program, "location23");
        landmark24Location = GLES20.glGetUniformLocation(program, "location24");
        landmark25Location = GLES20.glGetUniformLocation(program, "location25");
        landmark26Location = GLES20.glGetUniformLocation(program, "location26");
        landmark27Location = GLES20.glGetUniformLocation(program, "location27");
        landmark28Location = GLES20.glGetUniformLocation(program, "location28");
        landmark29Location = GLES20.glGetUniformLocation(program, "location29");
        landmark30Location = GLES20.glGetUniformLocation(program, "location30");

		// Resets both face slots to the same neutral values used by destroy.
		for(int i = 0; i < 2; ++i){
			noseParamValues[i] = 0.5f;
			mouthParamValues[i] = 0.5f;
			chinParamValues[i] = 0.5f;
			foreheadParamValues[i] = 0.5f;
			eyeDisParamValues[i] = 0f;
			faceOffsetXValues[i] = 0f;
			faceOffsetYValues[i] = 0f;
		}

		// Clears the derived landmarks so a slot with no face in the first frames uploads zeros.
		for(int i = 0; i < 4; ++i){
			landmark16Values[i] = 0;
			landmark17Values[i] = 0;
			landmark18Values[i] = 0;
			landmark19Values[i] = 0;
			landmark20Values[i] = 0;
			landmark21Values[i] = 0;
			landmark22Values[i] = 0;
			landmark23Values[i] = 0;
			landmark24Values[i] = 0;
			landmark25Values[i] = 0;
			landmark26Values[i] = 0;
			landmark27Values[i] = 0;
			landmark28Values[i] = 0;
			landmark29Values[i] = 0;
			landmark30Values[i] = 0;
		}
	}

	/**
	 * Runs per draw with the program in use. It uploads the smoothed parameters, then rebuilds the
	 * derived landmark points for each slot that has a face, then uploads those points and the
	 * image size. The smoothed values themselves are advanced only by isFaceValid.
	 */
	@Override
	public void onPrepareDraw(int program, FaceFrameBuffers frameBuffers) {
		// glUniform1f writes beautyLevel as is; see nvshenParamLocation for the two values the
		// shader branches on.
		GLES20.glUniform1f(nvshenParamLocation, beautyLevel);

		// One scratch array is reused for faceParam and eyeParam. This works because glUniform1fv
		// reads the buffer during the call.
		float[] scaledFaceParamValues = new float[2];

		for(int i = 0; i < 2; ++i){
			// Scales each slot's face value by 1.2, so a target of 0.6 reaches the shader as 0.72.
			// The shader then blends the slimming displacement by faceParam*0.8.
			scaledFaceParamValues[i] = faceOffsetXValues[i] * 1.2f;
		}
		GLES20.glUniform1fv(faceParamLocation, 2, FloatBuffer.wrap(scaledFaceParamValues));

		for(int i = 0; i < 2; ++i){
			scaledFaceParamValues[i] = faceOffsetYValues[i] * 1.2f;
		}
		GLES20.glUniform1fv(eyeParamLocation, 2, FloatBuffer.wrap(scaledFaceParamValues));

		GLES20.glUniform1fv(noseParamLocation, 2, FloatBuffer.wrap(noseParamValues));
		GLES20.glUniform1fv(mouthParamLocation, 2, FloatBuffer.wrap(mouthParamValues));
		GLES20.glUniform1fv(chinParamLocation, 2, FloatBuffer.wrap(chinParamValues));
		GLES20.glUniform1fv(foreheadParamLocation, 2, FloatBuffer.wrap(foreheadParamValues));
		GLES20.glUniform1fv(eyeDisParamLocation, 2, FloatBuffer.wrap(eyeDisParamValues));

		// 计算landmark位置
		for(int i = 0; i < 2; ++i){
			// getfaceID maps slot i to an index into landmarkBuffers. -1 means the slot has no
			// face, and the slot's landmark values keep whatever was last written.
			int faceID = DYBeautyConstants.getfaceID(i, frameBuffers);
			if(-1 == faceID){
				continue;
			}

			// location16 and location17 take points 31 and 35 unchanged.
			landmark16Values[2 * i] = frameBuffers.landmarkBuffers[faceID].mPoints[31].x;
			landmark16Values[2 * i + 1] = frameBuffers.landmarkBuffers[faceID].mPoints[31].y;

			landmark17Values[2 * i] = frameBuffers.landmarkBuffers[faceID].mPoints[35].x;
			landmark17Values[2 * i + 1] = frameBuffers.landmarkBuffers[faceID].mPoints[35].y;

			// Vector from point 33 to point 27. It sets both the offset direction and the scale
			// for the shifted points below.
			float nose_width = frameBuffers.landmarkBuffers[faceID].mPoints[27].x - frameBuffers.landmarkBuffers[faceID].mPoints[33].x;
			float nose_height = frameBuffers.landmarkBuffers[faceID].mPoints[27].y - frameBuffers.landmarkBuffers[faceID].mPoints[33].y;
			double nose_length = Math.sqrt(nose_width*nose_width + nose_height*nose_height);
			// acos gives an angle in [0, π]. Negating it when nose_height is negative yields the
			// signed angle of the vector, so nose_length times its cos and sin reproduce
			// nose_width and nose_height. Example: vector (0, -10) has length 10 and acos(0) =
			// π/2, negated to -π/2. The 1.2 offset is then (0, -12), which is 1.2 times the
			// vector.
			double nose_cos = Math.acos(nose_width/nose_length);
			if(nose_height < 0){
				nose_cos = -nose_cos;
			}

			// Midpoint of points 19 and 0. middle_down below is the midpoint of points 24 and 16.
			float middle_up_x = (float)((frameBuffers.landmarkBuffers[faceID].mPoints[19].x + frameBuffers.landmarkBuffers[faceID].mPoints[0].x)*0.5);
			float middle_up_y = (float)((frameBuffers.landmarkBuffers[faceID].mPoints[19].y + frameBuffers.landmarkBuffers[faceID].mPoints[0].y)*0.5);

			float middle_down_x = (float)((frameBuffers.landmarkBuffers[faceID].mPoints[24].x + frameBuffers.landmarkBuffers[faceID].mPoints[16].x)*0.5);
			float middle_down_y = (float)((frameBuffers.landmarkBuffers[faceID].mPoints[24].y + frameBuffers.landmarkBuffers[faceID].mPoints[16].y)*0.5);

			// location18 is the average of the two midpoints moved by 1.2 times the nose vector.
			// The shader's forehead stage moves location18, 19, 20, 23 and 24 along the line to
			// p_nose.
			float middle_x = (float)((middle_up_x + middle_down_x)*0.5+ 1.2*nose_length*Math.cos(nose_cos));
			float middle_y = (float)((middle_up_y + middle_down_y)*0.5+ 1.2*nose_length*Math.sin(nose_cos));

			landmark18Values[2 * i] = middle_x;
			landmark18Values[2 * i + 1] = middle_y;

			// location19 is middle_up moved by the same 1.2 offset. location20 below does the same
			// for middle_down.
			middle_x = (float)(middle_up_x + 1.2*nose_length*Math.cos(nose_cos));
			middle_y = (float)(middle_up_y + 1.2*nose_length*Math.sin(nose_cos));

			landmark19Values[2 * i] = middle_x;
			landmark19Values[2 * i + 1] = middle_y;

			middle_x = (float)(middle_down_x + 1.2*nose_length*Math.cos(nose_cos));
			middle_y = (float)(middle_down_y + 1.2*nose_length*Math.sin(nose_cos));

			landmark20Values[2 * i] = middle_x;
			landmark20Values[2 * i + 1] = middle_y;

			// location23 and location24 are midpoints between location18 and each side point,
			// giving five evenly spread forehead anchors.
			landmark23Values[2 * i] = (float)((landmark18Values[2 * i] + landmark19Values[2 * i])*0.5);
			landmark23Values[2 * i + 1] = (float)((landmark18Values[2 * i + 1] + landmark19Values[2 * i + 1])*0.5);

			landmark24Values[2 * i] = (float)((landmark18Values[2 * i] + landmark20Values[2 * i])*0.5);
			landmark24Values[2 * i + 1] = (float)((landmark18Values[2 * i + 1] + landmark20Values[2 * i + 1])*0.5);

			// location21 and location22 are points 31 and 35 moved by 0.2 times the nose vector.
			// The nose stage pushes these toward their midpoint when noseParam is above 0.5 and
			// away from it when below.
			landmark21Values[2 * i] = (float)(frameBuffers.landmarkBuffers[faceID].mPoints[31].x + nose_length*0.2*Math.cos(nose_cos));
			landmark21Values[2 * i + 1] = (float)(frameBuffers.landmarkBuffers[faceID].mPoints[31].y + nose_length*0.2*Math.sin(nose_cos));

			landmark22Values[2 * i] = (float)(frameBuffers.landmarkBuffers[faceID].mPoints[35].x + nose_length*0.2*Math.cos(nose_cos));
			landmark22Values[2 * i + 1] = (float)(frameBuffers.landmarkBuffers[faceID].mPoints[35].y + nose_length*0.2*Math.sin(nose_cos));

			// location25–28 copy points 36, 39, 42 and 45. The eye-distance stage uses 25/26 for
			// spacing and radius around p_eyea, and 27/28 around p_eyeb.
			landmark25Values[2 * i] = frameBuffers.landmarkBuffers[faceID].mPoints[36].x;
			landmark25Values[2 * i + 1] = frameBuffers.landmarkBuffers[faceID].mPoints[36].y;

			landmark26Values[2 * i] = frameBuffers.landmarkBuffers[faceID].mPoints[39].x;
			landmark26Values[2 * i + 1] = frameBuffers.landmarkBuffers[faceID].mPoints[39].y;

			landmark27Values[2 * i] = frameBuffers.landmarkBuffers[faceID].mPoints[42].x;
			landmark27Values[2 * i + 1] = frameBuffers.landmarkBuffers[faceID].mPoints[42].y;

			landmark28Values[2 * i] = frameBuffers.landmarkBuffers[faceID].mPoints[45].x;
			landmark28Values[2 * i + 1] = frameBuffers.landmarkBuffers[faceID].mPoints[45].y;

			// location29 and location30 are the midpoints of point 8 with points 7 and 9. The chin
			// stage pushes them away from p_nose only when chinParam is above 0.5.
			landmark29Values[2 * i] = (frameBuffers.landmarkBuffers[faceID].mPoints[8].x + frameBuffers.landmarkBuffers[faceID].mPoints[7].x)* 0.5f;
			landmark29Values[2 * i + 1] = (frameBuffers.landmarkBuffers[faceID].mPoints[8].y + frameBuffers.landmarkBuffers[faceID].mPoints[7].y)* 0.5f;

			landmark30Values[2 * i] = (frameBuffers.landmarkBuffers[faceID].mPoints[8].x + frameBuffers.landmarkBuffers[faceID].mPoints[9].x)* 0.5f;
			landmark30Values[2 * i + 1] = (frameBuffers.landmarkBuffers[faceID].mPoints[8].y + frameBuffers.landmarkBuffers[faceID].mPoints[9].y)* 0.5f;
		}

		// Count 2 makes each call read four floats, so one call sets the point for both slots.
		GLES20.glUniform2fv(landmark16Location, 2, FloatBuffer.wrap(landmark16Values));
		GLES20.glUniform2fv(landmark17Location, 2, FloatBuffer.wrap(landmark17Values));
		GLES20.glUniform2fv(landmark18Location, 2, FloatBuffer.wrap(landmark18Values));
		GLES20.glUniform2fv(landmark19Location, 2, FloatBuffer.wrap(landmark19Values));
		GLES20.glUniform2fv(landmark20Location, 2, FloatBuffer.wrap(landmark20Values));
		GLES20.glUniform2fv(landmark21Location, 2, FloatBuffer.wrap(landmark21Values));
		GLES20.glUniform2fv(landmark22Location, 2, FloatBuffer.wrap(landmark22Values));
		GLES20.glUniform2fv(landmark23Location, 2, FloatBuffer.wrap(landmark23Values));
		GLES20.glUniform2fv(landmark24Location, 2, FloatBuffer.wrap(landmark24Values));
		GLES20.glUniform2fv(landmark25Location, 2, FloatBuffer.wrap(landmark25Values));
		GLES20.glUniform2fv(landmark26Location, 2, FloatBuffer.wrap(landmark26Values));
		GLES20.glUniform2fv(landmark27Location, 2, FloatBuffer.wrap(landmark27Values));
		GLES20.glUniform2fv(landmark28Location, 2, FloatBuffer.wrap(landmark28Values));
		GLES20.glUniform2fv(landmark29Location, 2, FloatBuffer.wrap(landmark29Values));
		GLES20.glUniform2fv(landmark30Location, 2, FloatBuffer.wrap(landmark30Values));

		// Passes width and height in that order when widthFirst is true, swapped otherwise.
		if(widthFirst){
			GLES20.glUniform1f(imageWidthFactorLocation, width);
			GLES20.glUniform1f(imageHeightFactorLocation, height);
		}else{
			GLES20.glUniform1f(imageWidthFactorLocation, height);
			GLES20.glUniform1f(imageHeightFactorLocation, width);
		}
	}

	/**
	 * When smoothing is off, copies targets directly for present slots and turns smoothing back
	 * on. When it is on, each present slot's values move 0.1 toward their targets, clamped so they
	 * stop exactly on the target. Each slot with no face decays toward neutral instead.
	 */
	private void updateSmoothing(FaceFrameBuffers frameBuffers){

		boolean isdelay = smoothingEnabled;
		if(isdelay == false){
			// 直接赋值
			for(int i = 0; i < 2; ++i){
				int faceID = DYBeautyConstants.getfaceID(i, frameBuffers);
				if(-1 != faceID){
					faceOffsetXValues[i] = faceOffsetXTarget;
					faceOffsetYValues[i] = faceOffsetYTarget;
					noseParamValues[i] = noseParamTarget;
					mouthParamValues[i] = mouthParamTarget;
					chinParamValues[i] = chinParamTarget;
					foreheadParamValues[i] = foreheadParamTarget;
					eyeDisParamValues[i] = eyeDisParamTarget;
				}
			}

			smoothingEnabled = true;

		}else{
			// 平滑过度
			// 脸存在
			for(int i = 0; i < 2; ++i){
				int faceID = DYBeautyConstants.getfaceID(i, frameBuffers);

				if(-1 != faceID){
					// 美型参数
					if(faceOffsetXValues[i] < faceOffsetXTarget){
						faceOffsetXValues[i] += 0.1f;
						if(faceOffsetXValues[i] > faceOffsetXTarget){
							faceOffsetXValues[i] = faceOffsetXTarget;
						}
					}

					if(faceOffsetXValues[i] > faceOffsetXTarget){
						faceOffsetXValues[i] -= 0.1f;
						if(faceOffsetXValues[i] < faceOffsetXTarget){
							faceOffsetXValues[i] = faceOffsetXTarget;
						}
					}

					if(faceOffsetYValues[i] < faceOffsetYTarget){
						faceOffsetYValues[i] += 0.1f;
						if(faceOffsetYValues[i] > faceOffsetYTarget){
							faceOffsetYValues[i] = faceOffsetYTarget;
						}
					}

					if(faceOffsetYValues[i] > faceOffsetYTarget){
						faceOffsetYValues[i] -= 0.1f;
						if(faceOffsetYValues[i] < faceOffsetYTarget){
							faceOffsetYValues[i] = faceOffsetYTarget;
						}
					}

					// 瘦鼻参数
					if(noseParamValues[i] < noseParamTarget){
						noseParamValues[i] += 0.1f;
						if(noseParamValues[i] > noseParamTarget){
							noseParamValues[i] = noseParamTarget;
						}
					}

					if(noseParamValues[i] > noseParamTarget){
						noseParamValues[i] -= 0.1f;
						if(noseParamValues[i] < noseParamTarget){
							noseParamValues[i] = noseParamTarget;
						}
					}

					// 嘴巴参数
					if(mouthParamValues[i] < mouthParamTarget){
						mouthParamValues[i] += 0.1f;
						if(mouthParamValues[i] > mouthParamTarget){
							mouthParamValues[i] = mouthParamTarget;
						}
					}

					if(mouthParamValues[i] > mouthParamTarget){
						mouthParamValues[i] -= 0.1f;
						if(mouthParamValues[i] < mouthParamTarget){
							mouthParamValues[i] = mouthParamTarget;
						}
					}

					// 下颚参数
					if(chinParamValues[i] < chinParamTarget){
						chinParamValues[i] += 0.1f;
						if(chinParamValues[i] > chinParamTarget){
							chinParamValues[i] = chinParamTarget;
						}
					}

					if(chinParamValues[i] > chinParamTarget){
						chinParamValues[i] -= 0.1f;
						if(chinParamValues[i] < chinParamTarget){
							chinParamValues[i] = chinParamTarget;
						}
					}

					// 额头参数
					if(foreheadParamValues[i] < foreheadParamTarget){
						foreheadParamValues[i] += 0.1f;
						if(foreheadParamValues[i] > foreheadParamTarget){
							foreheadParamValues[i] = foreheadParamTarget;
						}
					}

					if(foreheadParamValues[i] > foreheadParamTarget){
						foreheadParamValues[i] -= 0.1f;
						if(foreheadParamValues[i] < foreheadParamTarget){
							foreheadParamValues[i] = foreheadParamTarget;
						}
					}

					// 眼距参数
					if(eyeDisParamValues[i] < eyeDisParamTarget){
						eyeDisParamValues[i] += 0.1f;
						if(eyeDisParamValues[i] > eyeDisParamTarget){
							eyeDisParamValues[i] = eyeDisParamTarget;
						}
					}

					if(eyeDisParamValues[i] > eyeDisParamTarget){
						eyeDisParamValues[i] -= 0.1f;
						if(eyeDisParamValues[i] < eyeDisParamTarget){
							eyeDisParamValues[i] = eyeDisParamTarget;
						}
					}
				}else{
					// 脸隐藏
					float smoothFactor = 0.05f;
					if(frameBuffers.frameIndex>0 && frameBuffers.frameIndex<2){
						smoothFactor = 1.0f;
					}

					// faceOffsetX drops by smoothFactor*0.1, a tenth of the other rates: 0.005 per
					// call, so 0.6 takes 120 calls. For faceOffsetX and faceOffsetY only positive
					// values are decreased here.
					if(0 < faceOffsetXValues[i]){
						faceOffsetXValues[i] -= smoothFactor * 0.1;
						if(faceOffsetXValues[i] < 0){
							faceOffsetXValues[i] = 0;
						}
					}

					if(0 < faceOffsetYValues[i]){
						faceOffsetYValues[i] -= smoothFactor;
						if(faceOffsetYValues[i] < 0){
							faceOffsetYValues[i] = 0;
						}
					}

					// Nose, mouth, chin and forehead approach 0.5 from either side and are clamped
					// to exactly 0.5f. Example: 0.8 reaches 0.5 after six calls of 0.05.
					if(0.5 < noseParamValues[i]){
						noseParamValues[i] -= smoothFactor;
						if(noseParamValues[i] < 0.5){
							noseParamValues[i] = 0.5f;
						}
					}else if(0.5 > noseParamValues[i]){
						noseParamValues[i] += smoothFactor;
						if(noseParamValues[i] > 0.5){
							noseParamValues[i] = 0.5f;
						}
					}

					if(0.5 < mouthParamValues[i]){
						mouthParamValues[i] -= smoothFactor;
						if(mouthParamValues[i] < 0.5){
							mouthParamValues[i] = 0.5f;
						}
					}else if(0.5 > mouthParamValues[i]){
						mouthParamValues[i] += smoothFactor;
						if(mouthParamValues[i] > 0.5){
							mouthParamValues[i] = 0.5f;
						}
					}

					if(0.5 < chinParamValues[i]){
						chinParamValues[i] -= smoothFactor;
						if(chinParamValues[i] < 0.5){
							chinParamValues[i] = 0.5f;
						}
					}else if(0.5 > chinParamValues[i]){
						chinParamValues[i] += smoothFactor;
						if(chinParamValues[i] > 0.5){
							chinParamValues[i] = 0.5f;
						}
					}

					if(0.5 < foreheadParamValues[i]){
						foreheadParamValues[i] -= smoothFactor;
						if(foreheadParamValues[i] < 0.5){
							foreheadParamValues[i] = 0.5f;
						}
					}else if(0.5 > foreheadParamValues[i]){
						foreheadParamValues[i] += smoothFactor;
						if(foreheadParamValues[i] > 0.5){
							foreheadParamValues[i] = 0.5f;
						}
					}

					// eyeDis decays toward its neutral 0 from either side.
					if(0.0 < eyeDisParamValues[i]){
						eyeDisParamValues[i] -= smoothFactor;
						if(eyeDisParamValues[i] < 0.0){
							eyeDisParamValues[i] = 0.0f;
						}
					}else if(0.0 > eyeDisParamValues[i]){
						eyeDisParamValues[i] += smoothFactor;
						if(eyeDisParamValues[i] > 0.0){
							eyeDisParamValues[i] = 0.0f;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when frameBuffers, its landmark array, or an array length other than 2 rules
	 * out the slot logic. These early returns do not advance smoothing. Otherwise it advances
	 * smoothing once and returns true only when every smoothed value in both slots is at neutral.
	 */
	@Override
	public boolean isFaceValid(FaceFrameBuffers frameBuffers){
		if(null == frameBuffers){
			return true;
		}

		if(null == frameBuffers.landmarkBuffers){
			return true;
		}

		if(frameBuffers.landmarkBuffers.length != 2){
			return true;
		}

		// Smoothing advances only here, so the speed of transitions depends on how often this
		// method is called.
		updateSmoothing(frameBuffers);

		// Combined with AND across both slots, so one slot still reshaping makes the result false.
		// The exact equality tests hold because updateSmoothing clamps values onto the neutral
		// constants. beautyLevel is not part of this check.
		boolean isFaceInvalid = true;
		for(int i = 0; i < 2; ++i){
			boolean isFaceIDInvalid = (faceOffsetXValues[i] == 0) && (faceOffsetYValues[i] == 0) && (noseParamValues[i] == 0.5f) &&
					(mouthParamValues[i] == 0.5f) && (chinParamValues[i] == 0.5f) &&(foreheadParamValues[i] == 0.5f) && (eyeDisParamValues[i] == 0);
			isFaceInvalid &= isFaceIDInvalid;
		}

		return isFaceInvalid;
	}

	/**
	 * Accepts only effect 3 with exactly two ints: a parameter code and its integer value. It
	 * updates one target, or for code 115 the current values, then sets whether the next smoothing
	 * step eases or jumps.
	 */
	@Override
	public void updateFaces(int effect, int[] values, boolean isdelay){
		if(effect != 3){
			return;
		}

		if(null == values){
			return;
		}

		// The null check above has already returned, so this only enforces the length of 2 that
		// the indexing below needs.
		if(values != null && values.length != 2){
			return;
		}

		DYBeautyLog.infoTagged(logTag, "setValue:[values[0]=" + values[0] + ", values[1]="+values[1]+"], isdelay: " + isdelay);

		// Codes other than 101 and 115 divide the value by 100 after a float cast, so 37 becomes
		// 0.37 rather than integer 0.
		switch (values[0]){
			case 101:
				// Stored without scaling. The shader reacts only to exactly 0 or 1.
				beautyLevel = values[1] * 1.0f;
				break;
			case 102:
				// Example: 60 gives 0.6, which onPrepareDraw uploads as faceParam 0.72.
				faceOffsetXTarget = (float)(values[1])/100;
				break;
			case 103:
				// Feeds eyeParam after the 1.2 scale. For example, 50 gives an eye radius of
				// 0.3*0.6 of the eye span.
				faceOffsetYTarget = (float)(values[1])/100;
				break;
			case 108:
				// 50 gives the neutral 0.5. 80 gives 0.8, so the shader's nose param is
				// 0.3*(0.8-0.5) = 0.09 in the vertical case.
				noseParamTarget = (float)(values[1])/100;
				break;
			case 109:
				mouthParamTarget = (float)(values[1])/100;
				break;
			case 110:
				chinParamTarget = (float)(values[1])/100;
				break;
			case 111:
				foreheadParamTarget = (float)(values[1])/100;
				break;
			case 114:
				// 50 gives 0, which is neutral. 80 gives 0.3, and the shader restores 0.8,
				// producing an eye-distance param of 0.15*0.3 = 0.045 in the vertical case.
				eyeDisParamTarget = (float)(values[1])/100 - 0.5f;
				break;
			// Resets only the current values of both slots. The targets are unchanged, so later
			// smoothing steps move the values back toward them.
			case 115:
				// 清除所有美型参数
				Arrays.fill(noseParamValues, 0.5f);
				Arrays.fill(mouthParamValues, 0.5f);
				Arrays.fill(chinParamValues, 0.5f);
				Arrays.fill(foreheadParamValues, 0.5f);
				Arrays.fill(eyeDisParamValues, 0f);
				Arrays.fill(faceOffsetXValues, 0f);
				Arrays.fill(faceOffsetYValues, 0f);
				break;
			// Unknown codes change no parameter, but smoothingEnabled is still updated below.
			default:
				break;
		}

		// A false isdelay makes the next updateSmoothing copy targets directly instead of stepping
		// by 0.1.
		smoothingEnabled = isdelay;
	}
}
