/*
 * Holds one process-wide proxy that forwards each camera call to whichever ICamera delegate was
 * last passed to setCamera. Every method takes mLock, checks the delegate and calls it while still
 * holding the lock, so setCamera cannot swap the delegate during a call and calls from different
 * threads run one at a time. When no delegate is set, void methods do nothing and the others
 * return -1, 0, false or null. Callers therefore need setCamera before anything else, including
 * observer registration, for calls to have any effect.
 */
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
	 * Current delegate. It is read and written only inside synchronized (mLock), so every method
	 * sees the value set by the latest setCamera.
	 */
	private ICamera mCamera;
	/**
	 * Guards mCamera. Delegate calls run while holding it, so a slow delegate call blocks
	 * setCamera and every other proxy method until it returns.
	 */
	private Object mLock = new Object();

	/**
	 * Returns the holder's instance. The JVM initializes CameraProxyHolder only on first use and
	 * runs that once, so the instance is created lazily with no extra locking.
	 */
	public static CameraProxy getInstance() {
		return CameraProxyHolder.mInstance;
	}

	private static class CameraProxyHolder {
		public static final CameraProxy mInstance = new CameraProxy();
	}

	/**
	 * Replaces the delegate while holding mLock. It returns the singleton even when called on
	 * another instance. Passing null turns every call into a no-op that returns a default.
	 */
	public CameraProxy setCamera(ICamera camera) {
		synchronized (mLock) {
			mCamera = camera;
		}
		return getInstance();
	}

	@Override
	public void setConfiguration(CameraConfiguration configuration) {
		// The null check reads mCamera while holding the lock. Every method follows this pattern and
		// returns a neutral default when no delegate is set.
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.setConfiguration(configuration);
		}

	}

	@Override
	public int openCamera() {
		synchronized (mLock) {
			if (mCamera == null) {
				// -1 stands for "no delegate" here, so callers cannot tell it apart from a -1
				// returned by the delegate itself.
				return -1;
			}
			return mCamera.openCamera();
		}
	}

	@Override
	public void releaseCamera() {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.releaseCamera();
		}
	}

	@Override
	public void startPreview() {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.startPreview();
		}
	}

	@Override
	public void stopPreview() {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.stopPreview();
		}
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.setSurfaceTexture(surfaceTexture);
		}
	}

	@Override
	public boolean switchCamera() {
		// With no delegate, false means nothing was switched.
		synchronized (mLock) {
			if (mCamera == null) {
				return false;
			}
			return mCamera.switchCamera();
		}
	}

	@Override
	public boolean isSupportFlashTorch() {
		synchronized (mLock) {
			if (mCamera == null) {
				return false;
			}
			return mCamera.isSupportFlashTorch();
		}
	}

	/**
	 * Takes this instance's monitor first and then mLock, unlike the other methods, which take
	 * only mLock.
	 */
	@Override
	public synchronized boolean isSupprotAutoFocus() {
		synchronized (mLock) {
			if (mCamera == null) {
				return false;
			}
			return mCamera.isSupprotAutoFocus();
		}

	}

	@Override
	public int getZoom() {
		synchronized (mLock) {
			if (mCamera == null) {
				// Zoom and max zoom both read 0 without a delegate, so a range check such as value
				// <= getMaxZoom() only admits 0.
				return 0;
			}
			return mCamera.getZoom();
		}
	}

	@Override
	public int getMaxZoom() {
		synchronized (mLock) {
			if (mCamera == null) {
				return 0;
			}
			return mCamera.getMaxZoom();
		}
	}

	@Override
	public void setZoom(int value) {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.setZoom(value);
		}
	}

	@Override
	public void setFocusMetering(ArrayList<Camera.Area> focusAreas, ArrayList<Camera.Area> meteringAreas, AutoFocusCallback callback, boolean isManual) {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.setFocusMetering(focusAreas, meteringAreas, callback, isManual);
		}
	}

	@Override
	public void autoFocus(Camera.AutoFocusCallback cb) {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.autoFocus(cb);
		}
	}

	@Override
	public void cancelAutoFocus() {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.cancelAutoFocus();
		}
	}

	@Override
	public void setFocusMode(String focusMode) {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.setFocusMode(focusMode);
		}
	}

	@Override
	public boolean setExposureCompensation(int value) {
		synchronized (mLock) {
			if (mCamera == null) {
				return false;
			}
			return mCamera.setExposureCompensation(value);
		}
	}

	@Override
	public boolean setCameraParams(String key, Object value) {
		synchronized (mLock) {
			if (mCamera == null) {
				return false;
			}
			return mCamera.setCameraParams(key, value);
		}
	}

	@Override
	public boolean getAutoExposureLock() {
		synchronized (mLock) {
			if (mCamera == null) {
				return false;
			}
			return mCamera.getAutoExposureLock();
		}
	}

	@Override
	public void setAutoExposureLock(boolean toggle) {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.setAutoExposureLock(toggle);
		}
	}

	@Override
	public boolean switchFlash() {
		synchronized (mLock) {
			if (mCamera == null) {
				return false;
			}
			return mCamera.switchFlash();
		}
	}

	@Override
	public CameraInfoBean getCameraInfor() {
		synchronized (mLock) {
			if (mCamera == null) {
				// Returns null when no delegate is set, so callers must null-check before reading
				// the bean.
				return null;
			}
			return mCamera.getCameraInfor();
		}
	}

	@Override
	public CameraState getCameraState() {
		synchronized (mLock) {
			if (mCamera == null) {
				// Null here also means no delegate is set, not a particular camera state.
				return null;
			}
			return mCamera.getCameraState();
		}
	}

	@Override
	public void addDataObserver(Observer observer) {
		// Without a delegate the observer is dropped, not queued. Observers added to one delegate
		// are not carried over when setCamera installs another.
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.addDataObserver(observer);
		}
	}

	@Override
	public void deleteDataObserver(Observer observer) {
		synchronized (mLock) {
			if (mCamera == null) {
				return;
			}
			mCamera.deleteDataObserver(observer);
		}
	}

}
