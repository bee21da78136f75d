/*
 * Holds one input frame as a plain mutable value: its pixel bytes, its width and height, and a
 * numeric format code.
 */
package live.dymobileapi;

public class ImageBean {
    public int width;       // 输入帧图像宽度
    public int height;      // 输入帧图像高度
    public byte[] data;     // 输入帧图像数据
    public int format;      // 输入帧图像格式

    public ImageBean() {
    }

    public ImageBean(int width, int height, byte[] data, int format) {
        this.width = width;
        this.height = height;
        this.data = data;
        this.format = format;
    }

    @Override
    public String toString() {
        // Prints the length of data rather than its bytes, so a null data array makes this throw a
        // NullPointerException.
        return "ImageBean{" +
                "width=" + width +
                ", height=" + height +
                ", data=" + data.length +
                ", format=" + format +
                '}';
    }
}
