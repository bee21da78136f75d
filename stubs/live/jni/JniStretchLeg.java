package live.jni;

/**
 * Stand-in for the native pose model behind leg stretching, which cannot be loaded here. The model
 * opens and finds no legs: every result slot is 0.
 */
public class JniStretchLeg {
    private static long sNextHandle = 1;

    public static synchronized long createNcnnModel() {
        return sNextHandle++;
    }

    public static void destoryNcnnModel(long handle) {
    }

    public static int initNcnnModel(String paramPath, String binPath, long handle) {
        return handle == 0 ? -1 : 0;
    }

    public static int runNcnnModel(byte[] data, int format, int width, int height, int stride, int[] out, long handle) {
        java.util.Arrays.fill(out, 0);
        return 0;
    }
}
