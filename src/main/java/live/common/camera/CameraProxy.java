package live.common.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Observer;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.CameraConfiguration;

/**
 * <p class="note">
 * Camera代理类，将调用加锁后转发给当前设置的 ICamera 实现
 * </p>
 */
public class CameraProxy implements ICamera {

	/**
	 * Every public call below is forwarded to this delegate. The proxy owns no camera state of its
	 * own.
	 */
	private ICamera mCamera;
	/**
	 * Every forwarded call holds this lock, so two threads never call into the delegate at the
	 * same time.
	 */
	private Object mLock = new Object();

	public static CameraProxy getInstance() {
		return CameraProxyHolder.mInstance;
	}

	/**
	 * The holder class is initialised on the first getInstance call. JVM class initialisation
	 * makes that single creation thread-safe without explicit locking.
	 */
	private static class CameraProxyHolder {
		public static final CameraProxy mInstance = new CameraProxy();
	}

	/**
	 * Replaces the delegate without taking mLock. It returns the singleton even when called on
	 * another instance. Passing null turns every call into a no-op that returns a default.
	 */
	public CameraProxy setCamera(ICamera camera) {
		mCamera = camera;
		return getInstance();
	}

	@Override
	public void setConfiguration(CameraConfiguration configuration) {
		// The null check reads mCamera before locking. Every method follows this pattern and
		// returns a neutral default when no delegate is set.
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.setConfiguration(configuration);
		}

	}

	@Override
	public int openCamera() {
		if (mCamera == null) {
			// With no delegate this returns -1, not a camera result.
			return -1;
		}
		synchronized (mLock) {
			return mCamera.openCamera();
		}
	}

	@Override
	public void releaseCamera() {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.releaseCamera();
		}
	}

	@Override
	public void startPreview() {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.startPreview();
		}
	}

	@Override
	public void stopPreview() {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.setSurfaceTexture(surfaceTexture);
		}
	}

	@Override
	public boolean switchCamera() {
		if (mCamera == null) {
			return false;
		}
		synchronized (mLock) {
			return mCamera.switchCamera();
		}
	}

	@Override
	public boolean isSupportFlashTorch() {
		if (mCamera == null) {
			return false;
		}
		synchronized (mLock) {
			return mCamera.isSupportFlashTorch();
		}
	}

	/**
	 * This method holds the proxy's own monitor as well as mLock. No other method here takes that
	 * monitor.
	 */
	@Override
	public synchronized boolean isSupprotAutoFocus() {
		if (mCamera == null) {
			return false;
		}
		synchronized (mLock) {
			return mCamera.isSupprotAutoFocus();
		}

	}

	@Override
	public int getZoom() {
		if (mCamera == null) {
			// Zoom reads as 0 with no delegate, so 0 cannot mean "delegate reported zoom 0" on its
			// own.
			return 0;
		}
		synchronized (mLock) {
			return mCamera.getZoom();
		}
	}

	@Override
	public int getMaxZoom() {
		if (mCamera == null) {
			return 0;
		}
		synchronized (mLock) {
			return mCamera.getMaxZoom();
		}
	}

	@Override
	public void setZoom(int value) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.setZoom(value);
		}
	}

	@Override
	public void setFocusMetering(ArrayList<Camera.Area> focusAreas, ArrayList<Camera.Area> meteringAreas, AutoFocusCallback callback, boolean isManual) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.setFocusMetering(focusAreas, meteringAreas, callback, isManual);
		}
	}

	@Override
	public void autoFocus(Camera.AutoFocusCallback cb) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.autoFocus(cb);
		}
	}

	@Override
	public void cancelAutoFocus() {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.cancelAutoFocus();
		}
	}

	@Override
	public void setFocusMode(String focusMode) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.setFocusMode(focusMode);
		}
	}

	@Override
	public boolean setExposureCompensation(int value) {
		if (mCamera == null) {
			return false;
		}
		synchronized (mLock) {
			return mCamera.setExposureCompensation(value);
		}
	}

	@Override
	public boolean setCameraParams(String key, Object value) {
		if (mCamera == null) {
			return false;
		}
		synchronized (mLock) {
			return mCamera.setCameraParams(key, value);
		}
	}

	@Override
	public boolean getAutoExposureLock() {
		if (mCamera == null) {
			return false;
		}
		synchronized (mLock) {
			return mCamera.getAutoExposureLock();
		}
	}

	@Override
	public void setAutoExposureLock(boolean toggle) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.setAutoExposureLock(toggle);
		}
	}

	@Override
	public boolean switchFlash() {
		if (mCamera == null) {
			return false;
		}
		synchronized (mLock) {
			return mCamera.switchFlash();
		}
	}

	@Override
	public CameraInfoBean getCameraInfor() {
		if (mCamera == null) {
			// Callers must handle null here whenever no delegate is set.
			return null;
		}
		synchronized (mLock) {
			return mCamera.getCameraInfor();
		}
	}

	@Override
	public CameraState getCameraState() {
		if (mCamera == null) {
			// Null means no delegate was set, not a camera state.
			return null;
		}
		synchronized (mLock) {
			return mCamera.getCameraState();
		}
	}

	@Override
	public void addDataObserver(Observer observer) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.addDataObserver(observer);
		}
	}

	@Override
	public void deleteDataObserver(Observer observer) {
		if (mCamera == null) {
			return;
		}
		synchronized (mLock) {
			mCamera.deleteDataObserver(observer);
		}
	}

}
