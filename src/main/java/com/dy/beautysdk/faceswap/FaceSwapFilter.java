/*
 * Blends a face-swapped image over each camera frame on the GPU. Each call to setCameraInfo starts
 * async model loads in FaceTracker and FaceSwapHelper until both are ready, then asks the helper
 * for a swapped RGBA image and stores it with a flag. shouldSkip reads that stored state to bypass
 * the pass. onPreDraw pushes the flag, orientation, camera facing and blur strength as uniforms,
 * and uploads the image to texture unit 2. updateFaces sets the blur strength, which is kept in a
 * volatile field so the draw sees a write made on another thread.
 */
package com.dy.beautysdk.faceswap;

import android.opengl.GLES20;

import com.dy.beautysdk.filter.FramebufferFilter;
import com.dy.beautysdk.face.FaceTracker;
import com.dy.beautysdk.math.TextureUtils;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

import live.dymobileapi.ImageBean;

public class FaceSwapFilter extends FramebufferFilter {

	private static final String TAG = "DYGLMeiZhuangFilter";


	protected int faceSwapLocation;
	protected int blurLocation;
	protected int faceSwapResLocation;
	protected int landscapeLocation;
	protected int facingLocation;

	/**
	 * -1 means no texture is allocated; onInit creates the texture, and onDestroy and destroy
	 * delete it and reset this to -1 so it is deleted only once.
	 */
	protected int textureId = -1;
	
	/**
	 * A fraction from updateFaces; the shader scales it by 0.7, so 1.0 gives the blended face a
	 * 70% weight.
	 */
	private volatile float blurStrength = 1.0f;

	/**
	 * 1 when the last setCameraInfo had a frame index above zero and ran the swap, 0 otherwise;
	 * shouldSkip and onPreDraw read it together with faceImage.
	 */
	private int hasFaceData = 0;
	private ImageBean faceImage = null;

	public FaceSwapFilter() {
		// When faceSwapRes is 1, the fragment shader swaps and flips the sample coordinate
		// according to landscape and facing. It puts the swap image over the frame as fs.rgb plus
		// the frame times (1 - fs.a), then mixes back toward the frame by 0.7*blur; for example,
		// blur 0.5 keeps 65% of the frame and 35% of the composite. When faceSwapRes is not 1, the
		// frame passes through with alpha forced to 1.
		super("" +
						"precision highp float;\n" +
						"attribute vec4 position;\n" +
						"attribute vec4 inputTextureCoordinate;\n" +
						" \n" +
						"varying vec2 textureCoordinate;\n" +
						" \n" +
						"void main()\n" +
						"{\n" +
						"    gl_Position = position;\n" +
						"    textureCoordinate = inputTextureCoordinate.xy;\n" +
						"}",
				"" +
						"precision mediump  float;\n" +
						"varying vec2 textureCoordinate;\n" +
						"uniform sampler2D inputImageTexture;\n" +
						"uniform sampler2D faceSwap;\n" +
						"uniform float blur;\n" +
						"uniform float faceSwapRes;\n"+
						"uniform float facing;\n"+
						"uniform float landscape;\n"+
						"\n" +
						"void main()\n" +
						"{\n" +
						"    vec4 centralColor = texture2D(inputImageTexture, textureCoordinate);\n" +
						"   if(1.0 == faceSwapRes)\n " +
						" {\n" +
            "      float x = textureCoordinate.x;"+
            "      float y = textureCoordinate.y;"+
            "      if(0.0 == landscape && 0.0 == facing) "+
            "      {\n" +
            "           x = textureCoordinate.y;\n" +
            "           y = 1.0 - textureCoordinate.x;\n" +
            "      } else if(1.0 == landscape && 0.0 == facing) {\n" +
            "           x = 1.0 - textureCoordinate.x;\n" +
            "           y = 1.0 - textureCoordinate.y;\n" +
            "      } else if(0.0 == landscape && 1.0 == facing) {\n" +
            "           x = 1.0 - textureCoordinate.y;\n" +
            "           y = 1.0 - textureCoordinate.x;\n" +
            "      }else if(1.0 == landscape && 1.0 == facing) {\n" +
            "           x = textureCoordinate.x;\n" +
            "           y = 1.0 - textureCoordinate.y;\n" +
            "      }\n" +
						"      vec4 fs = texture2D(faceSwap, vec2(x, y));\n" +
						"      vec3 blend = fs.rgb + centralColor.rgb*(1.0 - fs.a);\n" +
						"      blend = mix(centralColor.rgb,blend,0.7*blur);\n" +
						"      gl_FragColor = vec4(blend,1.0);\n"+
						"  }\n" +
						"  else\n "+
						"  {\n" +
						"     gl_FragColor = vec4(centralColor.rgb,1.0);\n" +
						"  }\n"+
						"}\n");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (textureId != -1) {
			TextureUtils.deleteTexture(textureId);
			textureId = -1;
		}
	}

	@Override
	protected void onInit() {
		super.onInit();
		// Uniform locations are looked up once after super.onInit has set up the program;
		// onPreDraw writes to them on every frame.
		faceSwapLocation = GLES20.glGetUniformLocation(programHandle, "faceSwap");
		blurLocation = GLES20.glGetUniformLocation(programHandle, "blur");
		faceSwapResLocation = GLES20.glGetUniformLocation(programHandle, "faceSwapRes");
		landscapeLocation = GLES20.glGetUniformLocation(programHandle, "landscape");
		facingLocation = GLES20.glGetUniformLocation(programHandle, "facing");


		// The guard makes a repeated onInit reuse the existing texture instead of allocating
		// another.
		if (textureId == -1) {
			textureId = TextureUtils.generateTexture();
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, final CameraYuvBean cameraYuvBean) {
		// Drops the current framebuffer before the superclass handles the new size.
		releaseFramebuffer();
		super.onSizeChanged(width, height, cameraYuvBean);
	}

	@Override
	protected boolean shouldSkip() {
		// The pass is skipped until both models are loaded and a swap result with positive width
		// and height exists, so it only draws when there is an image to blend.
		if(!FaceTracker.getInstance().isReady()) return true;

		if(!FaceSwapHelper.getInstance().isInitialized())
			return true;

		if(hasFaceData == 0 || faceImage == null)
			return true;

		if(faceImage != null && (faceImage.width <= 0 || faceImage.height <= 0))
			return true;

		return false;
	}

	@Override
	protected void onPreDraw() {
		super.onPreDraw();
		// 1 only when a swap result is held; when it is 0, the shader passes the frame through
		// unchanged.
		setFloat(faceSwapResLocation, hasFaceData != 0 && faceImage != null ? 1.0f : 0.0f);
		setFloat(landscapeLocation, landscape ? 1.0f : 0);
		// The back camera maps to facing 1 and the front camera to 0; this picks one of the
		// shader's coordinate remaps.
		setFloat(facingLocation, frontCamera ? 0.0f : 1.0f);
		setFloat(blurLocation, blurStrength);

		if (textureId != -1 && faceImage != null && (faceImage.width > 0 || faceImage.height > 0)) {
			// Upload the swapped face image to texture unit 2
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			// The image is re-uploaded on every draw with glTexImage2D at the result's own size,
			// since each frame produces a new swap result.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, faceImage.width, faceImage.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, TextureUtils.toByteBuffer(faceImage.data, 0));

			// Sampler index 2 matches the GL_TEXTURE2 unit activated above.
			GLES20.glUniform1i(faceSwapLocation, 2);
		}
	}

	@Override
	public void updateFaces(int faceObjectType, int[] faceResults, boolean front) {
		// Only type 4 is handled; all other types are ignored.
		switch (faceObjectType) {
			// Type 4 carries the blur strength as a percentage
			case 4:
				if (faceResults == null)
					return;

				// Exactly one value is required; for example, [40] sets blurStrength to 0.4.
				// Out-of-range percentages are not clamped.
				if (faceResults != null && faceResults.length != 1)
					return;

				blurStrength = faceResults[0] * 1.0f / 100;

				break;
		}
	}

	@Override
	public void destroy() {
		super.destroy();

		if (textureId != -1) {
			GLES20.glDeleteTextures(1, new int[]{
							textureId
					}, 0);
			textureId = -1;
		}
		// After the texture is freed, the framebuffer and swap state are cleared, so a later frame
		// starts with no face data.
		releaseFramebuffer();
		faceImage = null;
		hasFaceData = 0;
	}

	@Override
	public void setCameraInfo(CameraYuvBean cameraYuvBean, FaceFrameBuffers framebuffers) {
		super.setCameraInfo(cameraYuvBean, framebuffers);
		
		// While a model is still loading, this requests an async load and returns without touching
		// hasFaceData or faceImage; shouldSkip keeps the pass off in the meantime.
		if(!FaceTracker.getInstance().isReady())
		{
			FaceTracker.getInstance().loadModelAsync();
			return;
		}

		if(!FaceSwapHelper.getInstance().isInitialized())
		{
			FaceSwapHelper.getInstance().loadModelAsync();
			return;
		}

		// frameIndex is passed to swapFace as its count argument, and a value of 0 or less clears
		// the stored result.
		if(framebuffers != null && framebuffers.frameIndex > 0)
		{
			hasFaceData = 1;
			// The row stride is given as the frame width, so the YUV buffer is read as unpadded
			// rows; a null return makes shouldSkip bypass the pass.
			faceImage = FaceSwapHelper.getInstance().swapFace(cameraYuvBean.yuvBytes, cameraYuvBean.width, cameraYuvBean.height, cameraYuvBean.width, framebuffers.currentFaces, framebuffers.frameIndex);
		} else {
			hasFaceData = 0;
			faceImage = null;
		}
	}
}
