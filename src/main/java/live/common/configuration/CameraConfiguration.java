/*
 * Holds the camera settings that are fixed when a configuration is built: which camera, how it is
 * held, and the preview size and frame rate. Instances come only from Builder, so a default build
 * is front, portrait and the video defaults. The fields are public and not final, so any holder
 * can still change them after build.
 */
package live.common.configuration;

/** Which camera to open, how it is held, and the preview size and rate. */
public class CameraConfiguration {
    /**
     * The defaults come from VideoConfiguration, so an unchanged builder asks the camera for the
     * same size and rate the video side starts with.
     */
    public static final int DEFAULT_WIDTH = VideoConfiguration.DEFAULT_WIDTH;
    public static final int DEFAULT_HEIGHT = VideoConfiguration.DEFAULT_HEIGHT;
    public static final int DEFAULT_FPS = VideoConfiguration.DEFAULT_FPS;

    public enum Facing {
        FRONT, BACK
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    public Facing facing;
    public Orientation orientation;
    public int previewWidth;
    public int previewHeight;
    public int previewFPS;

    /**
     * Private, so build() is the only way in; each builder value is copied once at that moment,
     * and later builder changes do not reach this object.
     */
    private CameraConfiguration(Builder builder) {
        facing = builder.facing;
        orientation = builder.orientation;
        previewWidth = builder.width;
        previewHeight = builder.height;
        previewFPS = builder.fps;
    }

    /**
     * Same as new Builder().build(): FRONT, PORTRAIT, DEFAULT_WIDTH x DEFAULT_HEIGHT at
     * DEFAULT_FPS.
     */
    public static CameraConfiguration createDefault() {
        return new Builder().build();
    }

    @Override
    public String toString() {
        return "CameraConfiguration{" + facing + " " + orientation + " " + previewWidth + "x" + previewHeight
                + "@" + previewFPS + "}";
    }

    /**
     * Each setter returns the builder for chaining; no value is checked, so a zero or negative
     * size passes through to previewWidth and previewHeight unchanged.
     */
    public static class Builder {
        private Facing facing = Facing.FRONT;
        private Orientation orientation = Orientation.PORTRAIT;
        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;
        private int fps = DEFAULT_FPS;

        public Builder setPreview(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
