package live.bean;

import android.graphics.Bitmap;

/** A mark image and its place in the encoded frame, in pixels from the top left. */
public class WatermarkBean {
    public int originX;
    public int originY;
    public int width;
    public int height;
    public Bitmap markImg;

    public WatermarkBean(int originX, int originY, int width, int height, Bitmap markImg) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.markImg = markImg;
    }

    @Override
    public String toString() {
        return "WatermarkBean{" + originX + "," + originY + " " + width + "x" + height + "}";
    }
}
