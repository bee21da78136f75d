/*
 * Process-wide wrapper around the native face-swap engine, with a three-state load flag. init
 * creates the engine, setModelPath configures it, and loadModelAsync loads it on a pool thread.
 * isInitialized reports readiness, swapFace uses the engine, and release destroys it. Creation,
 * loading and release share one lock, and once a load has started or finished, modelState makes
 * loadModelAsync return early.
 */
package com.dy.beautysdk.faceswap;

import android.text.TextUtils;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.util2.ThreadPoolManager;

import live.dymobileapi.DYMobileMeiZhuang;
import live.dymobileapi.FaceAttribute;
import live.dymobileapi.ImageBean;

public class FaceSwapHelper {
	private static final String TAG = "DYMobileMeiZhuangHelper";

	private enum FaceModelState
	{
		STATE_FACEMODEL_NO,
		STATE_FACEMODEL_LOADING,
		STATE_FACEMODEL_FINISHED,
	}

	private String modelPath = null;
	private Object lock = new Object();

	private DYMobileMeiZhuang engine;
	private FaceModelState modelState = FaceModelState.STATE_FACEMODEL_NO;

	private FaceSwapHelper() {
	}

	public static FaceSwapHelper getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void init() {
		DYBeautyLog.debugTagged(TAG, "init");
		synchronized (lock)
		{
			engine = new DYMobileMeiZhuang();
		}
	}

	public void setModelPath(String path) {
		DYBeautyLog.debugTagged(TAG, "setTrackerModelPath = " + path);
		// Empty or unchanged paths are ignored; a new path resets modelState to NO so the next
		// loadModelAsync loads again.
		if(TextUtils.isEmpty(path))
			return;

		if(path.equals(this.modelPath))
			return;

		this.modelPath = path;
		if(engine != null)
		{
			engine.setModelPath(path);
		}
		modelState = FaceModelState.STATE_FACEMODEL_NO;
	}

	public void release() {
		DYBeautyLog.debugTagged(TAG, "release start");

		synchronized (lock)
		{
			if(engine != null)
			{
				engine.destory();
			}
			engine = null;
			modelState = FaceModelState.STATE_FACEMODEL_NO;
		}
		DYBeautyLog.debugTagged(TAG, "release end");
	}

	public void loadModelAsync()
	{
		if(modelState != FaceModelState.STATE_FACEMODEL_NO)
			return;

		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				modelState = FaceModelState.STATE_FACEMODEL_LOADING;
				synchronized (lock) {
					if(engine != null)
					{
						if(!engine.isInit())
						{
							// init returning 0 marks success; any other code sets the state back
							// to NO so a later call retries.
							if(engine.init() == 0)
							{
								modelState = FaceModelState.STATE_FACEMODEL_FINISHED;
							} else {
								modelState = FaceModelState.STATE_FACEMODEL_NO;
							}
						}
					}
					else
					{
						// If init() has not created the engine, the load does nothing and the
						// state returns to NO.
						modelState = FaceModelState.STATE_FACEMODEL_NO;
					}
				}
			}
		});
	}

	public boolean isInitialized()
	{
		// Reads the engine without taking the lock; readiness comes from the engine's own isInit,
		// not from modelState.
		if(engine != null && engine.isInit())
			return true;

		return false;
	}

	public ImageBean swapFace(byte[] yuv, int width, int height, int rowBytes, FaceAttribute[] attrs, int num) {
		// After release, or before loading finishes, this returns null, which callers treat as
		// having no swap image.
		if(engine == null || !isInitialized())
			return null;

		return engine.swap(yuv, width, height, rowBytes, attrs, num);
	}

	/**
	 * The holder class defers creating the singleton until getInstance is first called, and JVM
	 * class initialization ensures it is created only once.
	 */
	private static class InstanceHolder {
		private static FaceSwapHelper INSTANCE = new FaceSwapHelper();
	}
}
