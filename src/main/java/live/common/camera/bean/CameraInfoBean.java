/*
 * Holds one camera's properties in mutable fields with plain getters and setters and no checks, so
 * every field stays at 0 or false until set. toString prints every field for logging.
 */
package live.common.camera.bean;

/**
 * <p class="note">
 * 摄像头信息
 * </p>
 */
public class CameraInfoBean {

	/**
	 * Copied as given; the bean does not check it against any camera list.
	 */
	private int cameraID;
	// 预览宽高
	private int previewWidth;
	private int previewHeight;
	// 横竖屏
	private boolean isLandscape;
	// 预览角度
	private int previewOrientation;

	// 前置 or 后置
	private int facing;

	// 是否有闪光灯
	private boolean hasLight;

	public int getCameraID() {
		return cameraID;
	}

	public void setCameraID(int cameraID) {
		this.cameraID = cameraID;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public void setPreviewWidth(int previewWidth) {
		this.previewWidth = previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	public void setPreviewHeight(int previewHeight) {
		this.previewHeight = previewHeight;
	}

	public int getPreviewOrientation() {
		return previewOrientation;
	}

	public void setPreviewOrientation(int previewOrientation) {
		this.previewOrientation = previewOrientation;
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	public void setLandscape(boolean landscape) {
		isLandscape = landscape;
	}

	public int getFacing() {
		return facing;
	}

	public void setFacing(int facing) {
		this.facing = facing;
	}

	/**
	 * Reads the hasLight field, which is false until setHasLight(true) is called.
	 */
	public boolean isHasLight() {
		return hasLight;
	}

	public void setHasLight(boolean hasLight) {
		this.hasLight = hasLight;
	}

	@Override
	public String toString() {
		return "CameraInfoBean{" +
				"cameraID=" + cameraID +
				", previewWidth=" + previewWidth +
				", previewHeight=" + previewHeight +
				", previewOrientation=" + previewOrientation +
				", isLandscape=" + isLandscape +
				", facing=" + facing +
				", hasLight=" + hasLight +
				'}';
	}
}
