/*
 * Ignores every model path and configuration file: an init or configure passes for any handle but
 * 0, so a missing or broken model goes unnoticed here, where the native library would first have
 * to load it.
 */
package live.jni;

import live.dymobileapi.FaceAttribute;
import live.dymobileapi.GestureAttribute;

/**
 * Stand-in for the native face tracker, face detector, gesture detector and face-swap library,
 * which cannot be loaded here. Each model opens (a handle, init 0) and then finds nothing: no face,
 * no gesture, no mask, no swap.
 */
public class JniDYMobile {
    private static long sNextHandle = 1;

    private static synchronized long newHandle() {
        return sNextHandle++;
    }

    public static long trackerCreate() {
        return newHandle();
    }

    public static int trackerInit(long handle, String modelPath) {
        return handle == 0 ? -1 : 0;
    }

    public static void trackerDestroy(long handle) {
    }

    public static int trackerTrack(long handle, byte[] data, int format, int width, int height, int stride,
                                   int rotation, FaceAttribute[] faces, int[] count) {
        count[0] = 0;
        return 0;
    }

    public static int trackerGetlandmark68(long handle, int[] count, FaceAttribute[] faces) {
        count[0] = 0;
        return 0;
    }

    public static int trackerGetMasks(long handle, int index, int width, int height, byte[] out, int[] outW, int[] outH) {
        return -1;
    }

    public static long detectCreate() {
        return newHandle();
    }

    public static int detectInitcnn(long handle, String modelPath) {
        return handle == 0 ? -1 : 0;
    }

    public static void detectDestroy(long handle) {
    }

    public static int detectProcess(long handle, byte[] data, int format, int width, int height, int stride,
                                    int rotation, int[] rects, int[] count) {
        count[0] = 0;
        return 0;
    }

    public static long GestureCreate() {
        return newHandle();
    }

    public static int GestureInit(long handle, String modelPath) {
        return handle == 0 ? -1 : 0;
    }

    public static void GestureDestroy(long handle) {
    }

    public static int GestureProcess(long handle, byte[] data, int format, int width, int height, int stride,
                                     int rotation, GestureAttribute[] gestures, int[] count) {
        count[0] = 0;
        return 0;
    }

    public static long faceSwapCreate() {
        return newHandle();
    }

    public static void faceSwapDestroy(long handle) {
    }

    public static int faceSwapConfigure(long handle, byte[] rgba, int width, int height, String txtPath, String triPath) {
        return handle == 0 ? -1 : 0;
    }

    public static int faceSwapProcess(long handle, byte[] data, int format, int width, int height, int stride,
                                      FaceAttribute[] faces, int faceNum, byte[] outRgba, int[] outW, int[] outH) {
        return -1;
    }
}
