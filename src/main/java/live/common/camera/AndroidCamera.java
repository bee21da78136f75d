/*
 * Wraps a legacy android.hardware.Camera behind ICamera and publishes each preview frame as a byte
 * array to Observer instances. mState orders the calls. openCamera picks a device by the
 * configured facing and moves to OPENED, startPreview needs OPENED plus a surface texture and
 * moves to PREVIEW, stopPreview returns to OPENED, and releaseCamera returns to INIT. switchCamera
 * flips the facing in the shared configuration and reopens through the same path. The zoom, focus,
 * exposure and flash methods act on the open device and do nothing, or report false or 0, when
 * none is open.
 */
package live.common.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import live.DYLog;
import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.CameraConfiguration;

/**
 * Android Camera
 * 
 */
public class AndroidCamera extends Observable  implements ICamera, Camera.PreviewCallback
{
	private static final String TAG = "AndroidCamera";
	/**
	 * Number of preview buffers kept in rotation. The camera drops frames while all of them are
	 * held.
	 */
	private static final int NUM_CAPTURE_BUFFERS = 4;
	private static final boolean ENABLE_CAMERA_BUFFER = true;
	/**
	 * Camera lists filled by openCamera and set to null by releaseCamera. switchCamera counts them
	 * to decide whether another camera exists.
	 */
	private List<CameraInfoBean> mFrontCameras = null;
    private List<CameraInfoBean> mBackCameras = null;
	/**
	 * Null until the first successful open.
	 */
	private CameraState		mState;
	private Camera			mCameraDevice;
	private SurfaceTexture	mSurfaceTexture;
	private CameraConfiguration mConfigure = CameraConfiguration.createDefault();
	private CameraInfoBean   mCurInfor;
	/**
	 * True unless the configured facing is FRONT; it decides which list openCamera tries first.
	 */
	private boolean 			isOpenBackFirst = false;
	
	@Override
	public void setConfiguration(CameraConfiguration configure)
	{
		mConfigure = configure;
		isOpenBackFirst = mConfigure.facing != CameraConfiguration.Facing.FRONT ;
	}
	
	@Override
	public int openCamera()
	{
		CameraInfoBean info = null;
		// Reopening releases the current device first, which also stops its preview.
		if(mCameraDevice != null)
		{
			releaseCamera();
		}

		// The lists are recreated here because releaseCamera sets them to null.
		if (mFrontCameras == null)
			mFrontCameras = new ArrayList<CameraInfoBean>();

		if (mBackCameras == null)
			mBackCameras = new ArrayList<CameraInfoBean>();
		AndroidCameraUtils.getAllCameras(mFrontCameras, mBackCameras);
		
		// The preferred facing is tried first, falling back to the first camera of the other
		// facing.
		if(isOpenBackFirst){
			if(mBackCameras != null && mBackCameras.size() > 0){
				info = mBackCameras.get(0);
			}else if(mFrontCameras != null && mFrontCameras.size() > 0){
				info = mFrontCameras.get(0);
			}
		}else{
			if(mFrontCameras != null && mFrontCameras.size() > 0){
				// On models whose name contains this marker, the second front camera is used when
				// there are two or more.
				if (Build.MODEL.contains("N9760")) {
					if (mFrontCameras.size() > 1)
						info = mFrontCameras.get(1);
					else
						info = mFrontCameras.get(0);
				}else{
					info = mFrontCameras.get(0);
				}
			}else if(mBackCameras != null && mBackCameras.size() > 0){
				info = mBackCameras.get(0);
			}
		}
		// Return codes are the camera id on success, -1 for no camera or failed parameter setup,
		// -2 when open throws, and -3 when open yields null.
		if(info == null)
		{
			return -1;
		}
		
		try{
			mCameraDevice = Camera.open(info.getCameraID());
		}catch(RuntimeException e){
			DYLog.log_e(TAG + "[openCamera]", e);
			return -2;
		}
		
		if (mCameraDevice == null) 
		{
			DYLog.log_e(TAG, "[openCamera]mCameraDevice is null");
			return -3;
		}
		
		// A device whose parameters cannot be set is released so it is not left held.
		if(-1 == AndroidCameraUtils.initCameraParams(mCameraDevice, info, mConfigure))
		{
			mCameraDevice.release();
			mCameraDevice = null;
			DYLog.log_e(TAG, "[openCamera]initCameraParams failure!");
			return -1;
		}
		
		mCurInfor = info;
	    mState = CameraState.OPENED;
	    DYLog.log_d(TAG, "[openCamera]Success, " + info);
		return info.getCameraID();
	}

	@Override
	public void releaseCamera()
	{
		DYLog.log_d(TAG, "[releaseCamera]");
		// Stopping preview first drops the state to OPENED, which the release branch below
		// requires.
		if (mState == CameraState.PREVIEW )
			stopPreview();

		// Make sure mCameraDevice is not null and also make sure that the camera's state hasn't changed.
		if (mCameraDevice != null && mState == CameraState.OPENED)
		{
			mCameraDevice.release();
			mCameraDevice = null;
			// The lists are dropped so the next open rebuilds them.
			if (mFrontCameras != null)
			{
				mFrontCameras.clear();
				mFrontCameras = null;
			}

			if (mBackCameras != null)
			{
				mBackCameras.clear();
				mBackCameras = null;
			}
			mState = CameraState.INIT;
		}
	}

	@Override
	public void startPreview()
	{
		DYLog.log_d(TAG, "[releaseCamera]");
		// Needs an open device and a texture from setSurfaceTexture; otherwise it returns with the
		// state unchanged.
		if (mState != CameraState.OPENED)
		{
			return;
		}
		
		if (mCameraDevice == null)
		{
			return;
		}
		
		if (mSurfaceTexture == null)
		{
		    return;
		}
		
		try
		{
			// Pre-allocate the buffers that preview frames are delivered in.
			if (ENABLE_CAMERA_BUFFER) {
				Camera.Parameters parameters = mCameraDevice.getParameters();
				int format = parameters.getPreviewFormat();
				int bpp = ImageFormat.getBitsPerPixel(format);
				// Buffer size is pixels times bits per pixel divided by 8. For example, 1280x720
				// in a 12-bit format gives 1280*720*12/8 = 1,382,400 bytes.
				int size = mCurInfor.getPreviewWidth() * mCurInfor.getPreviewHeight() * bpp / 8;
				for (int i=0; i<NUM_CAPTURE_BUFFERS; ++i) {
					byte[] buff = new byte[size];
					mCameraDevice.addCallbackBuffer(buff);
				}

				mCameraDevice.setPreviewCallbackWithBuffer(this);
			}
			mCameraDevice.setPreviewTexture(mSurfaceTexture);
			mCameraDevice.startPreview();
			mState = CameraState.PREVIEW;
		} catch (Exception except) {
			// On failure the state stays OPENED, which switchCamera checks to detect a start that
			// did not succeed.
			DYLog.log_e(TAG + "[startPreview]", except);
		}
	}

	@Override
	public void stopPreview()
	{
		// Only acts in PREVIEW; on success the device stays open in OPENED.
		if (mState != CameraState.PREVIEW)
			return;
		
		if (mCameraDevice == null)
			return;
		
		try{
            if (ENABLE_CAMERA_BUFFER) {
                mCameraDevice.setPreviewCallbackWithBuffer(null);
            }
            
            mCameraDevice.setPreviewCallback(null);
			mCameraDevice.stopPreview();
			mState = CameraState.OPENED;
		}
		catch (Exception except) {
			DYLog.log_e(TAG + "[stopPreview]", except);
		}
	}
	
	@Override
	public void setSurfaceTexture(SurfaceTexture surface) 
	{
		// The texture is always stored for the next startPreview. During preview it also replaces
		// the live target, sized to the current preview size.
		mSurfaceTexture = surface;
		if ((mState == CameraState.PREVIEW) && (mCameraDevice != null))
		{
			if ( mSurfaceTexture != null) {
				try 
				{
					if (mCurInfor != null) {
						mSurfaceTexture.setDefaultBufferSize(mCurInfor.getPreviewWidth(), mCurInfor.getPreviewHeight());
					}
					mCameraDevice.setPreviewTexture(mSurfaceTexture);
				} 
				catch (IOException except) 
				{
					DYLog.log_e(TAG + "[setSurfaceTexture]", except);
				}
			}
		}
	}
	

	@Override
	public boolean switchCamera() 
	{
		if(mState != CameraState.PREVIEW)
			return false;
		
		DYLog.log_d(TAG, "[switchCamera]");

		// A switch needs at least two cameras across both lists.
		int count = 0;
		if (mFrontCameras != null)
			count += mFrontCameras.size();

		if (mBackCameras != null)
			count += mBackCameras.size();
		
		if (count < 2 ) 
		{
			return false;
		}
			
		try 
		{
			// Flipping the facing mutates the configuration object passed to setConfiguration, so
			// the caller's configuration changes too.
			if(mCurInfor != null) {
				if(mCurInfor.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					isOpenBackFirst = true;
					mConfigure.facing = CameraConfiguration.Facing.BACK;
				}
				if(mCurInfor.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
					isOpenBackFirst = false;
					mConfigure.facing = CameraConfiguration.Facing.FRONT;
				}
			}
			// A failed open or a preview that does not start reports failure.
			if (openCamera() < 0)
			{
				DYLog.log_e(TAG, "[switchCamera]openCamera failure!");
				return false;
			}
			startPreview();
			if (mState != CameraState.PREVIEW)
			{
				DYLog.log_e(TAG, "[switchCamera]startPreview failure!");
				return false;
			}
			DYLog.log_d(TAG, "[switchCamera]Success");
		} 
		catch (Exception except) 
		{
			DYLog.log_e(TAG + "[switchCamera]", except);
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isSupportFlashTorch() 
	{
		if(mCameraDevice == null)
			return false;
			
		return AndroidCameraUtils.supportFlash(mCameraDevice);
	}
	
	@Override
	public boolean isSupprotAutoFocus()
	{
		if(mCameraDevice == null)
			return false;
		
		return AndroidCameraUtils.supprotAutoFocus(mCameraDevice);
	}
	
	@Override
	public int getZoom()
	{
		// While no device is open, the zoom getters report 0 and setZoom does nothing.
		if(mCameraDevice == null)
			return 0;
		
		return AndroidCameraUtils.getZoom(mCameraDevice);
	}
	
	@Override
	public int getMaxZoom()
	{
		if(mCameraDevice == null)
			return 0;
		
		return AndroidCameraUtils.getMaxZoom(mCameraDevice);
	}
	
	@Override
	public void setZoom(int zoom)
	{
		if(mCameraDevice == null)
			return;
		
		AndroidCameraUtils.setZoom(mCameraDevice, zoom);
	}
	
	private Camera.AutoFocusCallback autoFocusCallback;
	
	@Override
	public void setFocusMetering(ArrayList<Camera.Area> focusAreas, ArrayList<Camera.Area> meteringAreas, final AutoFocusCallback callback, boolean manual)
	{
		if(mCameraDevice == null)
			return;
		
		// Existing areas are cleared before the new focus and metering areas are set.
		AndroidCameraUtils.clearFocusAndMetering(mCameraDevice);
		AndroidCameraUtils.setFocusAndMeteringArea(mCameraDevice, focusAreas, meteringAreas, manual);
		if (isSupprotAutoFocus()) {
			// The wrapper is built once and reused. It forwards the result with the current device
			// rather than the camera passed in.
			if (autoFocusCallback == null) {
				autoFocusCallback = new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (callback != null)
							callback.onAutoFocus(success, mCameraDevice);
					}
				};
			}
			autoFocus(autoFocusCallback);
		} else {
			// Without autofocus the caller still gets one callback, which reports failure.
			if (callback != null) {
				callback.onAutoFocus(false, mCameraDevice);
			}
		}
	}
	
	@Override
	public void autoFocus(Camera.AutoFocusCallback callback)
	{
		if(mCameraDevice == null)
			return;

		try {
			DYLog.log_d(TAG, "autoFocus isSupprotAutoFocus = " + isSupprotAutoFocus());
			mCameraDevice.autoFocus(callback);
		} catch (Exception except) {
			DYLog.log_e(TAG + "[autoFocus failure]", except);
		}
	}
	
	@Override
	public void cancelAutoFocus()
	{
		if(mCameraDevice == null)
			return;

		try {
			mCameraDevice.cancelAutoFocus();
		} catch (Exception except) {
			DYLog.log_e(TAG + "[cancelAutoFocus failure]", except);
		}
	}
	
	@Override
	public void setFocusMode(String mode)
	{
		if(mCameraDevice == null)
			return;
				
		AndroidCameraUtils.setFocusValue(mCameraDevice, mCurInfor, mode);
	}
	
	@Override
	public boolean setExposureCompensation(int exposureLevel) {
		if(mCameraDevice == null)
			return false;
		
		try {
			Camera.Parameters mParameters = mCameraDevice.getParameters();
			int min = mParameters.getMinExposureCompensation();
			int max = mParameters.getMaxExposureCompensation();
			if (min == 0 && max == 0)
				// it seems this phone does not support it
				return false;
			float minEV = min*0.3f;
			float maxEV = max*0.3f;
			// Devices of this brand use a 0.2 factor instead of 0.3.
			if (Build.BRAND.equalsIgnoreCase("vivo")) {
				minEV = min*0.2f;
				maxEV = max*0.2f;
			}
			// exposureLevel from 0 to 100 is mapped linearly from minEV to maxEV. With min -12 and
			// max 12, minEV is -3.6 and maxEV is 3.6, so level 75 gives 2.7 - 0.9 = 1.8, rounded
			// up to 2.
			float targetEV = maxEV*exposureLevel/100f+minEV*(1f-exposureLevel/100f);
			DYLog.log_d(TAG, "setExposureCompensation exposure="+exposureLevel+", min="+minEV+", max="+maxEV
					+", minE="+min+", maxE="+max+", convertValue="+targetEV);
			int newExp = (int)Math.ceil(targetEV);
			// ensure change
			if (newExp != mParameters.getExposureCompensation()) {
				// The value is clamped to the device range. True is returned only when a new value
				// was written.
				if (newExp < min)
					newExp = min;
				else if (newExp > max)
					newExp = max;
				mParameters.setExposureCompensation(newExp);				
				mCameraDevice.setParameters(mParameters);	
				return true;
			}
		} catch (Exception e) {
			DYLog.log_e(TAG + "[setExposureCompensation]", e);
		}
		
		return false;
	}

    private float getExposureCompensationStep()
    {
    	if(mCameraDevice == null)
    		return 0.0f;
    	
        float step = 0.33333334f;

        try {
            Camera.Parameters param = mCameraDevice.getParameters();
        	step = param.getExposureCompensationStep();

        } catch (Exception e) {
        }

        return step;
    }

	@Override
	public boolean switchFlash() 
	{
		if(mState != CameraState.PREVIEW || mCameraDevice == null)
		{
			return false;
		}
		
		// Needs a running preview and a current camera marked as having a light.
		if(mCurInfor != null) {
			if(!mCurInfor.isHasLight())
				return false;
		}else return false;
			
		try 
		{
			Camera.Parameters parameters = mCameraDevice.getParameters();
			// Toggles between off and torch. Returns true only when the torch was just turned on,
			// and false when it was turned off or nothing changed.
			if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF))
			{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCameraDevice.setParameters(parameters);
				return true;
			}
			else
			{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCameraDevice.setParameters(parameters);
				return false;
			}
		} 
		catch (Exception except) 
		{
			DYLog.log_e(TAG + "[switchFlash]", except);
			return false;
		}
	}
	
	@Override
	public CameraInfoBean getCameraInfor()
	{
		return mCurInfor;
	}
	
	@Override
	public CameraState getCameraState()
	{
		return mState;
	}
	
	@Override
	public void addDataObserver(Observer o) 
	{
		addObserver(o);
	}

	@Override
	public void deleteDataObserver(Observer o) 
	{
		deleteObserver(o);
	}
	
	@Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (data == null) {
            return;
        }
        
        // Observers run synchronously with the camera's own buffer. Any observer that keeps the
        // bytes must copy them before returning, because the buffer is queued for reuse below.
        setChanged();
        notifyObservers(data);
        if (ENABLE_CAMERA_BUFFER) {
            // Hands the buffer back once the observers have returned, otherwise preview stops
            // once all four are in use.
            if (mCameraDevice != null)
                mCameraDevice.addCallbackBuffer(data);
        }
    }
	
	@Override
	public boolean setCameraParams(String key, Object value)
	{
		if (TextUtils.isEmpty(key))
			return false;
		
		// Only 'fps' is acted on, and its value must be an Integer. Any other non-empty key is
		// ignored but still returns true.
		if ("fps".equals(key))
		{
			Integer fps = (Integer) value;
			AndroidCameraUtils.setPreviewFps(mCameraDevice, fps);
		}
		
		return true;
	}

	@Override
    public boolean getAutoExposureLock()
    {
        if (mCameraDevice == null)
            return false;
        
        Camera.Parameters param = mCameraDevice.getParameters();
        // Reports false when locking is unsupported, the same as an unlocked state.
        if (!param.isAutoExposureLockSupported())
            return false;
        
        return param.getAutoExposureLock();
    }
	
	@Override
    public void setAutoExposureLock(boolean lock)
    {
        if (mCameraDevice == null)
            return;
        
        Camera.Parameters param = mCameraDevice.getParameters();
        if (param.isAutoExposureLockSupported()) {
            param.setAutoExposureLock(lock);
            DYLog.log_d(TAG, "setAutoExposureLock setAutoExposureLock=" + lock 
                    + ", support=" + param.isAutoExposureLockSupported());
        } else {
            DYLog.log_d(TAG, "setAutoExposureLock setAutoExposureLock=" + false
                    + ", support=" + param.isAutoExposureLockSupported());
        }
        // Parameters are written back even when the lock is unsupported, in which case they are
        // unchanged.
        try {
            mCameraDevice.setParameters(param);
        } catch (Exception e) {
            DYLog.log_e(TAG + "[setAutoExposureLock]", e);
        }
    }
}
