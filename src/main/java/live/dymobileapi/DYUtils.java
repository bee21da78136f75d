package live.dymobileapi;

import android.graphics.PointF;

/**
 * Turns a landmark from sensor pixels (w x h, as passed: h first) into 0..1 screen coordinates
 * for each way the camera is held.
 */
public class DYUtils {

    /** Same orientation: only normalised. */
    public static PointF RotateDeg(PointF point, int h, int w) {
        return new PointF(point.x / w, point.y / h);
    }

    /** Turned 180 degrees. */
    public static PointF RotateDegV(PointF point, int h, int w) {
        return new PointF(1f - point.x / w, 1f - point.y / h);
    }

    /** Turned 90 degrees: sensor x runs down the screen. */
    public static PointF RotateDegLand90(PointF point, int h, int w) {
        return new PointF(point.y / h, point.x / w);
    }

    /** Turned 90 degrees and flipped. */
    public static PointF RotateDegLand90V(PointF point, int h, int w) {
        return new PointF(1f - point.y / h, point.x / w);
    }
}
