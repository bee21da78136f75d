/*
 * Holds one video frame's raw bytes together with its width, height, rotation and frame index as
 * plain public fields.
 */
package live.bean;

public class VideoFrame {
	public byte[] data = null;
	public int width = 0;
	public int height = 0;
	public int rotation = 0;
	public long index = 0;
	
	public VideoFrame(byte[] buffer, int wid, int high, int rotate, long frameIndex) {
		data = buffer;
		width = wid;
		height = high;
		rotation = rotate;
		index = frameIndex;
	}
}
