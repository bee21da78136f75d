package live.dymobileapi;

import android.graphics.Rect;

/** One tracked face as the native tracker fills it: box, angles, score and landmark x/y pairs. */
public class FaceAttribute {
    public static final int MAX_POINTS = 70;

    public int left;
    public int top;
    public int right;
    public int bottom;
    public float eye_dist;
    public float pitch;
    public float yaw;
    public float roll;
    public float score;
    public boolean move;
    public int ID;
    public float[] points_array = new float[MAX_POINTS * 2];

    public Rect getRect() {
        return new Rect(left, top, right, bottom);
    }
}
