package live.dymobileapi;

import android.graphics.PointF;
import android.graphics.Rect;

/** A face rotated into screen space: angles, box, the landmark points and the face mask. */
public class DYMobile68 {
    /** Room for the largest mask the tracker writes (256x256, two bytes a pixel). */
    public static final int MASK_BYTES = 256 * 256 * 2;

    public float eye_dist;
    public float pitch;
    public float yaw;
    public float roll;
    public float score;
    public boolean move;
    public int ID;
    public Rect faceRect = new Rect();
    public PointF[] mPoints = new PointF[FaceAttribute.MAX_POINTS];
    public ImageBean mMaskInfo = new ImageBean(0, 0, new byte[MASK_BYTES], 0);

    public DYMobile68() {
        for (int i = 0; i < mPoints.length; i++) {
            mPoints[i] = new PointF();
        }
    }
}
