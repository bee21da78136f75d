/*
 * Wraps the legacy android.hardware.Camera API in static helpers. They list cameras as
 * CameraInfoBean records, configure preview format, frame rate, size, orientation, antibanding,
 * white balance and focus, and turn preview touch points into focus and metering areas.
 * initCameraParams is the main entry point: it runs setPreviewFormat, setPreviewFps and
 * setPreviewSize in that order and stops at the first -1, then applies orientation and records
 * flash and landscape state on the bean. Most setters read Camera.Parameters, change one field,
 * write them back with setParameters, and log and swallow exceptions. The area helpers share two
 * static Matrix fields that getAreas recomputes on every call, so they only ever hold the latest
 * call's mapping.
 */
package live.common.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import live.DYLog;
import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.CameraConfiguration;

public class AndroidCameraUtils {
	private static final String TAG = "CameraUtils";

	/**
	 * Pairs the mode list a camera reports with the mode chosen from it; checkModeIsSupported
	 * builds it, and it is null when the camera reports fewer than two modes.
	 */
	public static class SupportedValues
	{
		public final List<String> values;
		public final String selected_value;

		SupportedValues(List<String> values, String selected_value)
		{
			this.values = values;
			this.selected_value = selected_value;
		}
	}

	/**
	 * 获取所有的摄像头信息
	 *
	 * @param frontLast 为true时后置摄像头排在前面，前置摄像头排在后面；为false时相反
	 * @return 返回所有摄像头信息的数组
	 */
	public static List<CameraInfoBean> getAllCameras(boolean frontLast)
	{
		ArrayList<CameraInfoBean> mCameraInfo = new ArrayList<CameraInfoBean>();
		// One CameraInfo is reused across iterations; its fields are copied into a new bean before
		// the next getCameraInfo overwrites them.
		Camera.CameraInfo mInfo = new Camera.CameraInfo();
		for (int i = 0, cameraCount = Camera.getNumberOfCameras(); i < cameraCount; i++)
		{
			Camera.getCameraInfo(i, mInfo);
			CameraInfoBean mBean = new CameraInfoBean();
			mBean.setCameraID(i);
			mBean.setFacing(mInfo.facing);
			mBean.setPreviewOrientation(mInfo.orientation);
			// Cameras whose facing is neither front nor back are skipped. With frontLast true and
			// ids 0 back, 1 front, 2 back, the list grows [0], then [0,1], then [2,0,1]: back
			// cameras go to the head and front cameras to the tail.
			if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				if (frontLast)
					mCameraInfo.add(mBean);
				else
					mCameraInfo.add(0, mBean);
			}
			else if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				if (frontLast)
					mCameraInfo.add(0, mBean);
				else
					mCameraInfo.add(mBean);
			}
		}//end of for
		return mCameraInfo;
	}

	/**
	 * 获取所有的前后摄像头信息
	 */
	public static void getAllCameras(List<CameraInfoBean> front, List<CameraInfoBean> back)
	{
		// Both lists are filled in place and must be non-null, otherwise nothing is added;
		// existing entries stay and are sorted together with the new ones.
		if (front == null || back == null)
			return;
		Camera.CameraInfo mInfo = new Camera.CameraInfo();
		for (int i = 0, cameraCount = Camera.getNumberOfCameras(); i < cameraCount; i++)
		{
			Camera.getCameraInfo(i, mInfo);
			CameraInfoBean mBean = new CameraInfoBean();
			mBean.setCameraID(i);
			mBean.setFacing(mInfo.facing);
			mBean.setPreviewOrientation(mInfo.orientation);
			if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				if (front != null)
					front.add(mBean);
			}
			else if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				if (back != null)
					back.add(mBean);
			}
		}//end of for
		// The loop already appends in ascending id order, so sorting only reorders entries that
		// were in the lists before the call; ids are indices from 0 to count-1, so the subtraction
		// comparator cannot overflow.
		if (front != null && front.size() > 1)
			Collections.sort(front, new Comparator<CameraInfoBean>() {       //从小到大进行排序
				public int compare(CameraInfoBean obj, CameraInfoBean newObj)
				{
					return obj.getCameraID() - newObj.getCameraID();
				}
			});
		if (back != null && back.size() > 1)
			Collections.sort(back, new Comparator<CameraInfoBean>() {       //从小到大进行排序
				public int compare(CameraInfoBean obj, CameraInfoBean newObj)
				{
					return obj.getCameraID() - newObj.getCameraID();
				}
			});
	}

	public static int initCameraParams(Camera mCamera, CameraInfoBean cur_cameraBean,
									   CameraConfiguration mParams)
	{
		boolean isLandscape = (mParams.orientation != CameraConfiguration.Orientation.PORTRAIT);
		// Normalizes so width is the long side: a configuration of 720x1280 gives width 1280 and
		// height 720 whatever the orientation.
		int width = Math.max(mParams.previewHeight, mParams.previewWidth);
		int height = Math.min(mParams.previewHeight, mParams.previewWidth);
		//  初始化预览格式
		int ret = setPreviewFormat(mCamera);
		// Returns -1 at the first failing step; settings applied by earlier steps stay on the
		// camera.
		if (ret == -1)
		{
			return ret;
		}
		//  初始化fps
		ret = setPreviewFps(mCamera, mParams.previewFPS);
		if (ret == -1)
		{
			return ret;
		}
		//  初始化预览尺寸
		ret = setPreviewSize(mCamera, cur_cameraBean, width, height);
		if (ret == -1)
		{
			return ret;
		}
		// 设置摄像头方向
		setOrientation(cur_cameraBean, isLandscape, mCamera);
		// 当前的摄像头是否支持闪光灯
		cur_cameraBean.setHasLight(supportFlash(mCamera));
		// 是否是横屏采集数据
		cur_cameraBean.setLandscape(isLandscape);

		// The results of these three mode setters are not checked, so an unsupported mode does not
		// change the returned 0.
		setAntiBanding(mCamera, Camera.Parameters.ANTIBANDING_AUTO);
		setWhiteBalance(mCamera, Camera.Parameters.WHITE_BALANCE_AUTO);
		setFocusValue(mCamera, cur_cameraBean, Camera.Parameters.FOCUS_MODE_AUTO);

		return ret;
	}

	/**
	 * 检查是否支持传入的模式，如果不支持则选择另一个模式
	 */
	private static SupportedValues checkModeIsSupported(List<String> supported_modes,
														String desired_value_d, String desired_value_2)
	{
		SupportedValues supported_values = null;
		// A list with a single entry also yields null. Example: supported [auto, 50hz], desired
		// 60hz, fallback auto selects auto; if neither is present, the first listed mode is used.
		if (supported_modes != null && supported_modes.size() > 1)
		{
			String selected_mode = desired_value_d;
			if (!supported_modes.contains(desired_value_d))
			{
				if (supported_modes.contains(desired_value_2))
				{
					selected_mode = desired_value_2;
				}
				else
					selected_mode = supported_modes.get(0);
			}
			supported_values = new SupportedValues(supported_modes, selected_mode);
		}
		return supported_values;
	}

	/**
	 * 设置抗条纹模式
	 */
	public static SupportedValues setAntiBanding(Camera camera, String value)
	{
		if (camera == null)
			return null;
		try {
			Camera.Parameters parameters = camera.getParameters();
			SupportedValues supported = checkModeIsSupported(parameters.getSupportedAntibanding(),
					value, Camera.Parameters.ANTIBANDING_AUTO);
			// Only applies the mode when the selected value is the requested one; a fallback is
			// returned to the caller but not written. setParameters is skipped when the camera
			// already uses that value.
			if (supported != null && supported.selected_value.equals(value))
			{
				String old_value = parameters.getAntibanding();
				if (old_value == null || !old_value.equals(supported.selected_value))
				{
					parameters.setAntibanding(supported.selected_value);
					camera.setParameters(parameters);
				}
			}
			return supported;
		} catch (Exception e) {
			DYLog.log_e(TAG, "setAntiBanding failure:e=" + e.toString());
		}
		return null;
	}

	/**
	 * 是否支持自动对焦（当前对焦模式为auto或macro）
	 */
	public static boolean supprotAutoFocus(Camera camera)
	{
		// Checks the current focus mode, not the supported list, so a camera in a continuous mode
		// reports false.
		boolean isSuprot = false;
		if (camera == null)
			return isSuprot;
		try {
			Camera.Parameters params = camera.getParameters();
			String focusModes = params.getFocusMode();
			if (focusModes != null) {
				isSuprot = (focusModes.equals(Camera.Parameters.FOCUS_MODE_AUTO)
						|| focusModes.equals(Camera.Parameters.FOCUS_MODE_MACRO));
			}
		} catch (RuntimeException e) {
			DYLog.log_e(TAG, "" + e.toString());
		}
		return isSuprot;
	}

	/**
	 * 获取摄像机当前设置的缩放倍数
	 *
	 * @return 摄像机缩放倍数
	 */
	public static int getZoom(Camera camera)
	{
		// Returns the current zoom index, or 0 for a null camera or when reading parameters
		// throws.
		if (camera == null)
			return 0;
		Camera.Parameters mParams;
		try {
			mParams = camera.getParameters();
		} catch (Exception e) {
			DYLog.log_e(TAG, e);
			return 0;
		}
		return mParams != null ? mParams.getZoom() : 0;
	}

	/**
	 * 获取摄像机最大的缩放倍数
	 *
	 * @return 摄像机最大缩放倍数
	 */
	public static int getMaxZoom(Camera mCamera)
	{
		if (mCamera == null)
			return 0;
		Camera.Parameters mParams;
		try {
			mParams = mCamera.getParameters();
		} catch (Exception e) {
			DYLog.log_e(TAG, e);
			return 0;
		}
		return mParams != null ? mParams.getMaxZoom() : 0;
	}

	public static void setZoom(Camera camera, int zoom)
	{
		if (camera == null)
			return;
		Camera.Parameters mParams = null;
		try {
			mParams = camera.getParameters();
		} catch (Exception e) {
			DYLog.log_e(TAG, e);
			return;
		}
		if (mParams != null) {
			// Only the upper bound is clamped: a request of 40 on a camera whose maximum is 30
			// sets 30.
			mParams.setZoom(((mParams.getMaxZoom() < zoom) ? mParams.getMaxZoom() : zoom));
			try {
				camera.setParameters(mParams);
			} catch (Exception e) {
				DYLog.log_e(TAG, "setZoom failure:e=" + e.toString());
			}
		}
	}

	/**
	 * 判断摄像机是否支持闪光灯
	 *
	 * @return 是否支持闪光灯
	 */
	public static boolean supportFlash(Camera mCamera)
	{
		// Flash counts as supported only when torch mode is listed; a null camera throws inside
		// the try and yields false.
		try {
			Camera.Parameters mParams = mCamera.getParameters();
			List<String> mFlashModeList = mParams.getSupportedFlashModes();
			if (mFlashModeList == null)
				return false;
			for (String mMode : mFlashModeList)
			{
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(mMode))
				{
					return true;
				}
			}
		} catch (Exception e) {
			DYLog.log_e(TAG, e);
			return false;
		}
		return false;
	}

	/**
	 * 获取显示方向
	 *
	 * @param cameraId 摄像头ID
	 */
	public static int getDisplayOrientation(int cameraId)
	{
		Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, mCameraInfo);
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			// Front cameras invert the sensor angle to compensate for mirroring: orientation 270
			// gives 90, and orientation 0 gives (360-0)%360 = 0. Back cameras keep the angle, e.g.
			// 90 stays 90.
			return (360 - mCameraInfo.orientation % 360) % 360;
		}
		else
		{
			return (mCameraInfo.orientation + 360) % 360;
		}
	}

	/**
	 * 设置摄像头的方向
	 */
	private static void setOrientation(CameraInfoBean cameraInfo, boolean isLandscape, Camera camera)
	{
		// 获取正确的显示方向
		int degrees = getDisplayOrientation(cameraInfo.getCameraID());
		//设置摄像头图像传感器的角度、方向
		if (isLandscape)     //手机为横屏采集数据，摄像头方向需要调整
		{
			// Landscape capture removes a quarter turn: 90 becomes 0, and 0 becomes 270, because
			// adding 360 keeps the value non-negative before the modulo.
			camera.setDisplayOrientation((degrees - 90 + 360) % 360);
		}
		else
		{
			camera.setDisplayOrientation(degrees);
		}
	}

	/**
	 * 查找最接近目标尺寸的预览尺寸
	 */
	public static Size getOptimalPreviewSize(Camera camera, int w, int h)
	{
		Size result = null;
		try {
			Camera.Parameters p = camera.getParameters();
			List<Camera.Size> sizes = p.getSupportedPreviewSizes();
			if (null == sizes) return null;
			// Two passes. The first finds the smallest width distance to w. The second picks,
			// among sizes at exactly that distance, the smallest height distance to h. For
			// 1280x720 with sizes 1280x960, 1280x720 and 1920x1080, the width distance is 0 and
			// 1280x720 wins. On ties the first listed size is kept.
			double ratio = Double.MAX_VALUE;
			double tolerance = Double.MAX_VALUE;
			for (Size size : sizes)
			{
				int width = size.width;
				if (Math.abs(width - w) < tolerance)
				{
					tolerance = Math.abs(width - w);
				}
			}
			for (Size size : sizes)
			{
				int width = size.width;
				if (Math.abs(width - w) == tolerance && Math.abs(size.height - h) < ratio)
				{
					ratio = Math.abs(size.height - h);
					result = size;
				}
			}
		} catch (Exception e) {
			DYLog.log_e(TAG, e);
		}
		return result;
	}

	/**
	 * 设置预览尺寸
	 */
	public static int setPreviewSize(Camera camera, CameraInfoBean cameraBean, int width, int height)
	{
		if (width <= 0 || height <= 0)
			return -1;
		// Clamps the request: a short side under 480 becomes 640x480, then a long side over 1920
		// becomes 1920x1080, so 320x240 gives 640x480 and 2560x1440 gives 1920x1080.
		int in_width = Math.max(width, height);
		int in_height = Math.min(width, height);
		if (in_height < 480)
		{
			in_width = 640;
			in_height = 480;
		}
		if (in_width > 1920)
		{
			in_width = 1920;
			in_height = 1080;
		}
		Size mSize = getOptimalPreviewSize(camera, in_width, in_height);
		if (mSize == null)
		{
			DYLog.log_e(TAG, "setPreviewSize - Camera.Size size can't null!");
			return -1;
		}
		// Edits the Size object the camera returned in place, so the replacement values are what
		// gets stored and sent to setPreviewSize.
		if (mSize.width == 1080 && mSize.height == 1080)
		{   //1080*1080改成1280*720
			mSize.width = 1280;
			mSize.height = 720;
		}
		// On devices whose Build.BRAND contains the checked string, a chosen long side from 641 to
		// 1279 (e.g. 960x540) is replaced with 1280x720.
		if (Build.BRAND.contains("OnePlus") && Math.max(mSize.width, mSize.height) > 640
				&& Math.max(mSize.width, mSize.height) < 1280)
		{         //一加手机上如果是小于1280的尺寸，则改成1280*720
			mSize.width = 1280;
			mSize.height = 720;
		}
		// The bean is updated before setParameters, so if that call throws, the bean still holds
		// the new size and -1 is returned.
		cameraBean.setPreviewWidth(mSize.width);        //保存预览尺寸，如果不匹配，修改为最接近的尺寸
		cameraBean.setPreviewHeight(mSize.height);        //保存预览尺寸，如果不匹配，修改为最接近的尺寸
		DYLog.log_d(TAG, "[setPreviewSize]size={" + mSize.width + "," + mSize.height + "}");
		try {
			Camera.Parameters mParams = camera.getParameters();
			mParams.setPreviewSize(mSize.width, mSize.height);
			camera.setParameters(mParams);
		} catch (Exception e) {
			DYLog.log_e(TAG, "setPreviewSize failure:e=" + e.toString());
			return -1;
		}
		return 0;
	}

	/**
	 * 设置预览格式
	 */
	public static int setPreviewFormat(Camera camera)
	{
		// The preview format is always NV21; no other format is tried.
		int format = ImageFormat.NV21;
		try {
			Camera.Parameters mParams = camera.getParameters();
			mParams.setPreviewFormat(format);
			camera.setParameters(mParams);
		} catch (Exception e) {
			DYLog.log_e(TAG, "setPreviewFormat failure:e=" + e.toString());
			return -1;
		}
		return 0;
	}

	private static int[] adaptPreviewFps(int expectedFps, List<int[]> fpsList)
	{
		// Camera fps ranges are in thousandths, so 30 becomes 30000. The first range is the
		// default and is replaced only by a range containing the target with a smaller summed
		// distance. With [15000,15000], [15000,30000], [30000,30000], the measure goes from 30000
		// to 15000 to 0, picking [30000,30000]. An empty list throws, which setPreviewFps turns
		// into -1.
		expectedFps *= 1000;
		int[] closestRange = fpsList.get(0);
		int measure = Math.abs(closestRange[0] - expectedFps) + Math.abs(closestRange[1] - expectedFps);
		for (int[] range : fpsList)
		{
			if (range[0] <= expectedFps && range[1] >= expectedFps)
			{
				int curMeasure = Math.abs(range[0] - expectedFps) + Math.abs(range[1] - expectedFps);
				if (curMeasure < measure)
				{
					closestRange = range;
					measure = curMeasure;
				}
			}
		}
		return closestRange;
	}

	public static int setPreviewFps(Camera camera, int fps)
	{
		if (fps <= 0)
			return -1;
		try {
			Camera.Parameters mParams = camera.getParameters();
			// Sets both the single frame rate and the fps range on the same Parameters object
			// before one setParameters call.
			mParams.setPreviewFrameRate(fps);//fps
			List<int[]> fpsList = mParams.getSupportedPreviewFpsRange();
			int[] closestRange = adaptPreviewFps(fps, fpsList);
			DYLog.log_d(TAG, "[setPreviewFps]range={" + closestRange[0] + "," + closestRange[1] + "}");
			mParams.setPreviewFpsRange(closestRange[0], closestRange[1]);// fps
			camera.setParameters(mParams);
		} catch (Exception e) {
			DYLog.log_e(TAG, "setPreviewFps failure:e=" + e.toString());
			return -1;
		}
		return 0;
	}

	/**
	 * 检查当前的相机功能是否可使用
	 *
	 * @param mcontext Context
	 * @return 错误码。
	 * 0：可以使用<br/>
	 * -1：相机设备被禁用或没有可用的摄像头<br/>
	 */
	public static int checkCameraService(Context mcontext)
	{
		//检查相机设备是否被禁用
		DevicePolicyManager dpm = (DevicePolicyManager) mcontext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Passing null asks DevicePolicyManager whether any admin has disabled the camera.
		boolean disabled = dpm.getCameraDisabled(null);
		if (disabled)
		{
			DYLog.log_e(TAG, "checkCameraService - Camera Disable");
			return -1;
		}
		//检查是否有可用的相机设备
		List<CameraInfoBean> mList = getAllCameras(false);
		if (mList == null || mList.size() == 0)
		{
			DYLog.log_e(TAG, "checkCameraService - No Camera can use");
			return -1;
		}
		return 0;
	}

	/**
	 * camera_to_preview_matrix maps driver area coordinates (-1000..1000 on both axes) to preview
	 * pixels, and preview_to_camera_matrix holds its inverse. Both are static and are rewritten by
	 * each calculatePreviewToCameraMatrix call.
	 */
	private static Matrix camera_to_preview_matrix = new Matrix();
	private static Matrix preview_to_camera_matrix = new Matrix();

	private static void calculatePreviewToCameraMatrix(int previewWidth, int previewHeight, CameraInfoBean cameraBean)
	{
		// Built in order: mirror X for front cameras, rotate by the display orientation (less 90
		// in landscape), scale the 2000-unit span to the preview size, and move the origin to the
		// preview centre. For a 1000x1000 preview on a back camera at 0 degrees, camera (1000,0)
		// maps to (1000,500), and a tap at (500,500) inverts to (0,0).
		camera_to_preview_matrix.reset();
		boolean mirror = cameraBean.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
		camera_to_preview_matrix.setScale(mirror ? -1 : 1, 1);
		int display_orientation = getDisplayOrientation(cameraBean.getCameraID());
		if (cameraBean.isLandscape())
		{
			display_orientation = display_orientation - 90;
		}
		camera_to_preview_matrix.postRotate(display_orientation);
		camera_to_preview_matrix.postScale(previewWidth / 2000f, previewHeight / 2000f);
		camera_to_preview_matrix.postTranslate(previewWidth / 2f, previewHeight / 2f);
		camera_to_preview_matrix.invert(preview_to_camera_matrix);
	}

	@SuppressWarnings("deprecation")
	public static ArrayList<Area> getFocusAreas(CameraInfoBean cameraBean,
												float x, float y, int previewWidth, int previewHeight)
	{
		// The half-size is a fifth of the short preview side for focus and a third for exposure.
		// It comes from pixels but is applied in camera units: a 1080x1920 preview gives 216, i.e.
		// an area 432 units wide.
		int focus_width = Math.min(previewWidth, previewHeight) / 5;
		return getAreas(cameraBean, x, y, previewWidth, previewHeight, focus_width);
	}

	public static ArrayList<Area> getExposureAreas(CameraInfoBean cameraBean,
												   float x, float y, int previewWidth, int previewHeight)
	{
		int exposure_width = Math.min(previewWidth, previewHeight) / 3;
		return getAreas(cameraBean, x, y, previewWidth, previewHeight, exposure_width);
	}

	public static ArrayList<Area> getAreas(CameraInfoBean cameraBean, float x, float y,
										   int previewWidth, int previewHeight, int areaSize)
	{
		if (cameraBean == null)
			return null;
		float[] coords = {x, y};
		calculatePreviewToCameraMatrix(previewWidth, previewHeight, cameraBean);
		preview_to_camera_matrix.mapPoints(coords);
		float focus_x = coords[0];
		float focus_y = coords[1];
		Rect rect = new Rect();
		// Builds a square of 2*areaSize camera units centred on the mapped point.
		rect.left = ((int) focus_x) - areaSize;
		rect.right = ((int) focus_x) + areaSize;
		rect.top = ((int) focus_y) - areaSize;
		rect.bottom = ((int) focus_y) + areaSize;

		// Out-of-range rectangles are shifted back inside, not shrunk: focus_x -950 with areaSize
		// 100 gives left -1050, which becomes left -1000, right -800. Only one side per axis is
		// corrected.
		if (rect.left < -1000)
		{
			rect.left = -1000;
			rect.right = rect.left + 2 * areaSize;
		}
		else if (rect.right > 1000)
		{
			rect.right = 1000;
			rect.left = rect.right - 2 * areaSize;
		}
		if (rect.top < -1000)
		{
			rect.top = -1000;
			rect.bottom = rect.top + 2 * areaSize;
		}
		else if (rect.bottom > 1000)
		{
			rect.bottom = 1000;
			rect.top = rect.bottom - 2 * areaSize;
		}
		ArrayList<Area> list = new ArrayList<Area>();
		// Uses weight 1000, the top of the Camera.Area weight range.
		list.add(new Area(rect, 1000));
		return list;
	}

	private static SupportedValues setWhiteBalance(Camera camera, String value)
	{
		if (camera == null)
			return null;
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> values = parameters.getSupportedWhiteBalance();
			if (values != null)
			{
				// Removes every "manual" entry (remove drops one occurrence per pass) from the
				// list the parameters returned, so manual can never be selected.
				while (values.contains("manual"))
				{
					values.remove("manual");
				}
			}
			SupportedValues supported = checkModeIsSupported(values, value,
					Camera.Parameters.WHITE_BALANCE_AUTO);
			if (supported != null)
			{
				String old_value = parameters.getWhiteBalance();
				// Unlike setAntiBanding, a fallback mode is applied too, but only when the current
				// value is known and differs; a null current value means nothing is written.
				if (old_value != null && !old_value.equals(supported.selected_value))
				{
					parameters.setWhiteBalance(supported.selected_value);
					camera.setParameters(parameters);
				}
			}
			return supported;
		} catch (Exception e) {
			DYLog.log_e(TAG, "setWhiteBalance failure:e=" + e.toString());
		}
		return null;
	}

	/**
	 * 去除自动对焦和计量区域
	 */
	public static void clearFocusAndMetering(Camera camera)
	{
		if (camera == null)
			return;
		try {
			Camera.Parameters params = camera.getParameters();
			boolean updated = false;
			// Passing null clears the areas. Only the area kinds the camera supports are touched,
			// and setParameters runs only if at least one changed.
			if (params.getMaxNumFocusAreas() > 0)
			{
				params.setFocusAreas(null);
				updated = true;
			}
			if (params.getMaxNumMeteringAreas() > 0)
			{
				params.setMeteringAreas(null);
				updated = true;
			}
			if (updated)
			{
				camera.setParameters(params);
			}
		} catch (RuntimeException e) {
			DYLog.log_e(TAG, "clearFocusAndMetering failure:e=" + e.toString());
		}
	}

	/**
	 * 设置自动对焦和计量区域
	 *
	 * @param camera               Camera
	 * @param focus_areas          自动对焦区域
	 * @param metering_areas       计量区域
	 * @param is_continuous_picure 是否同时设置计量区域
	 * @return true 设置自动对焦区域成功
	 */
	public static boolean setFocusAndMeteringArea(Camera camera, ArrayList<Area> focus_areas,
												  ArrayList<Area> metering_areas,
												  boolean is_continuous_picure)
	{
		if (camera == null)
			return false;
		// focus_areas and metering_areas must be non-null; these copy loops run outside the try,
		// so a null list throws to the caller.
		List<Area> focus = new ArrayList<Area>();
		for (Area area : focus_areas) {
			focus.add(new Camera.Area(area.rect, area.weight));
		}
		List<Area> metering = new ArrayList<Area>();
		for (Area area : metering_areas) {
			metering.add(new Camera.Area(area.rect, area.weight));
		}
		try {
			Camera.Parameters params = camera.getParameters();
			String currentFocusMode = params.getFocusMode();
			DYLog.log_d(TAG, "setFocusAndMeteringArea : focus_mode=" + currentFocusMode
					+ ", maxNumFocusAreas=" + params.getMaxNumFocusAreas()
					+ ", maxNumMeteringAreas=" + params.getMaxNumMeteringAreas());
			// Focus areas are applied only when the camera supports them and is in auto, macro or
			// a continuous mode; only this branch returns true. Metering areas are added only when
			// is_continuous_picure is set.
			if (params.getMaxNumFocusAreas() != 0 && currentFocusMode != null &&
					(currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
							|| currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)
							|| currentFocusMode
							.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
							|| currentFocusMode
							.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)))
			{
				//设置自动对焦区域
				params.setFocusAreas(focus);
				if (is_continuous_picure)
				{
					//设置计量区域
					if (params.getMaxNumMeteringAreas() == 0)
					{
						DYLog.log_d(TAG, "metering areas not supported");
					}
					else
					{
						params.setMeteringAreas(metering);
					}
				}
				camera.setParameters(params);
				return true;
			}
			else
			{
				//仅设置计量区域
				if (params.getMaxNumMeteringAreas() != 0 && is_continuous_picure)
				{
					params.setMeteringAreas(metering);
					camera.setParameters(params);
				}
			}
		} catch (Exception e) {
			DYLog.log_e(TAG, "metering areas not supported : " + e.toString());
		}
		return false;
	}

	/**
	 * 设置对焦值
	 *
	 * @param camera     Camera
	 * @param value      focusMode
	 * @param cameraBean CameraInfoBean
	 */
	public static void setFocusValue(Camera camera, CameraInfoBean cameraBean, String value)
	{
		if (camera == null)
		{
			return;
		}
		try {
			Camera.Parameters params = camera.getParameters();
			List<String> mFocusModes = params.getSupportedFocusModes();
			if (mFocusModes != null)
			{
				for (String mode : mFocusModes)
				{
					// The match ignores case, but the mode is set with the caller's spelling; if
					// nothing matches, the current focus mode stays and setParameters still runs.
					if (mode.equalsIgnoreCase(value))
					{
						params.setFocusMode(value);
						break;
					}
				}
			}
			// For front cameras on devices whose Build.BRAND equals the checked string, except the
			// excluded model, a vendor focus mode replaces the one chosen above if the camera
			// lists it.
			if (cameraBean.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT
					&& Build.BRAND.equals("Meitu")
					&& !Build.MODEL.equalsIgnoreCase("Meitu m4"))
			{
				//美图前置摄像头使用专用对焦模式（美图M4除外）
				if (mFocusModes != null
						&& mFocusModes.contains("continuous-picture-face"))
				{
					params.setFocusMode("continuous-picture-face");
				}
			}
			camera.setParameters(params);
		} catch (Exception e) {
			Log.e(TAG, "setFocusValue failure:value=" + value + ", e=" + e.toString());
		}
	}

	/**
	 * 获取自动对焦区域
	 *
	 * @param camera Camera
	 * @return 自动对焦区域数组
	 */
	public static List<Area> getFocusAreas(Camera camera)
	{
		if (camera == null)
		{
			return null;
		}
		// getParameters runs outside any try here, so its exceptions reach the caller; the areas
		// are copied into new Camera.Area objects before being returned.
		List<Area> area_list = camera.getParameters().getFocusAreas();
		if (area_list == null)
			return null;
		List<Area> list = new ArrayList<Area>();
		for (Area area : area_list) {
			list.add(new Camera.Area(area.rect, area.weight));
		}
		return list;
	}
}
