/*
 * Reads the capacity through reflection on the hidden PowerProfile class.
 */
package live.broadcast;

import android.content.Context;

/** The battery's design capacity as text, such as "3000 mAh" ("0 mAh" when unknown). */
public class BatteryUtils {

    public static String getBatteryCapacity(Context context) {
        double capacity = 0;
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            capacity = (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Throwable e) {
            capacity = 0;
        }
        // The cast truncates, so 3000.7 becomes "3000 mAh".
        return (long) capacity + " mAh";
    }
}
