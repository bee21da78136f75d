/*
 * Wraps a native audio library that runs echo, SoundTouch and denoise processing on blocks of
 * audio and updates their parameters. Only init triggers loading the library, so it must run
 * before the other calls. Every other method first checks isLoaded and becomes a no-op, returns
 * false, or returns -1 while the library is not loaded.
 */
package com.dy.module.audio;

import android.util.Log;

import java.nio.ByteBuffer;

public class DYAudioProcess {
	private static String TAG = DYAudioProcess.class.getSimpleName();
	private static final String LIBRARY_AUDIO_PROCEE = "audioprocess";

	/**
	 * Guards libraryLoaded; static, so the library loads once per process and all instances share
	 * it.
	 */
	private static Object lock = new Object();
	private static boolean libraryLoaded = false;

	private native void nativeInit(int sampleRate, int channelCount, int bufferSize);
	private native void nativeRelease();
	private native int nativeIsProcessEcho();
	private native int nativeIsProcessSoundTouch();

	private native int nativeProcessEchoBlock(ByteBuffer in, ByteBuffer out, int size);
	private native int nativeProcessSTBlock(ByteBuffer in, ByteBuffer out,  int size);
	private native int nativeProcessDenoiseBlock(byte[] in, int size);
	private native void nativeUpdateDelayParams(double delay);
	private native void nativeUpdateDecayParams(double decay);
	private native void nativeUpdatePitchParams(double pitch);
	private native void nativeUpdateRateParams(double rate);
	private native void nativeUpdateTempoParams(double tempo);

	public DYAudioProcess() {
	}

	public void init(int sampleRate, int channelCount, int bufferSize) {
		initialize(LIBRARY_AUDIO_PROCEE);
		if (!isLoaded()) {
			return;
		}
		nativeInit(sampleRate, channelCount, bufferSize);
	}
	public void release() {
		if (!isLoaded()) {
			return;
		}
		nativeRelease();
	}

	public boolean isProcessEcho(){
		if (!isLoaded()) {
			return false;
		}
		// The native side reports yes as 0, so any other value reads as false.
		return nativeIsProcessEcho() == 0;
	}

	public boolean isProcessSoundTouch(){
		if (!isLoaded()) {
			return false;
		}
		return nativeIsProcessSoundTouch() == 0;
	}

	public int processEchoBlock(ByteBuffer in, ByteBuffer out, int size){
		if (!isLoaded()) {
			return -1;
		}
		// Native code receives the buffer objects themselves, so heap-backed buffers are rejected
		// here rather than passed through.
		if(!in.isDirect() || !out.isDirect()){
			throw new RuntimeException("inBuffer or outBuffer is not Direct");
		}
		return nativeProcessEchoBlock(in, out, size);
	}

	public int processSoundTouchBlock(ByteBuffer in, ByteBuffer out, int size){
		if (!isLoaded()) {
			return -1;
		}
		if(!in.isDirect() || !out.isDirect()){
			throw new RuntimeException("inBuffer or outBuffer is not Direct");
		}
		// Negative native results clamp to 0, e.g. -3 becomes 0, so -1 still means only that the
		// library is not loaded.
		return Math.max(0, nativeProcessSTBlock(in, out, size));
	}

	public int processDenoiseBlock(byte[] in, int size){
		if (!isLoaded()) {
			return -1;
		}
		// Same clamping as the SoundTouch path; the array is passed without a direct-buffer check.
		return Math.max(0, nativeProcessDenoiseBlock(in, size));
	}

	public void updateDelayParams(double delay){
		if (!isLoaded()) {
			return;
		}
		nativeUpdateDelayParams(delay);
	}

	public void updateDecayParams(double decay){
		if (!isLoaded()) {
			return;
		}
		nativeUpdateDecayParams(decay);
	}

	public void updatePitchParams(double pitch){
		if (!isLoaded()) {
			return;
		}
		nativeUpdatePitchParams(pitch);
	}

	public void updateRateParams(double rate){
		if (!isLoaded()) {
			return;
		}
		nativeUpdateRateParams(rate);
	}

	/**
	 * The int is widened to double for the native call, so fractional tempos cannot be passed
	 * through here.
	 */
	public void updateTempoParams(int tempo){
		if (!isLoaded()) {
			return;
		}
		nativeUpdateTempoParams(tempo);
	}

	/**
	 * Catches UnsatisfiedLinkError and returns false, so a missing library leaves every wrapper on
	 * its fallback result instead of crashing.
	 */
	private static boolean loadLibrary(String loadLibraryName) {
		Log.d(TAG, "Loading library: " + loadLibraryName);
		try {
			System.loadLibrary(loadLibraryName);
			return true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "Failed to load native library: " + loadLibraryName, e);
			return false;
		}
	}

	private static void initialize(String loadLibraryName) {
		synchronized (lock) {
			if (libraryLoaded) {
				Log.d(TAG, "Native library has already been loaded.");
				return;
			}

			Log.d(TAG, "Loading native library: " + loadLibraryName);
			// A failed load leaves the flag false, so the next init tries again.
			libraryLoaded = loadLibrary(loadLibraryName);
		}
	}

	public static boolean isLoaded() {
		// Reads under the same lock as the write in initialize, so a load finished on another
		// thread is seen here.
		synchronized (lock) {
			return libraryLoaded;
		}
	}
}
