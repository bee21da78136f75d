package live.utils;

/** Device models treated as low end (no PBO readback). */
public class DeviceLibrary {
    private static final String[] LOW_END_MODELS = {};

    public static boolean isLowEndDevice(String model) {
        for (String lowEnd : LOW_END_MODELS) {
            if (lowEnd.equalsIgnoreCase(model)) {
                return true;
            }
        }
        return false;
    }
}
