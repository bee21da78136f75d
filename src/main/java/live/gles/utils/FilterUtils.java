/*
 * Wraps the filter life-cycle calls so that a stage held as null is skipped instead of throwing,
 * letting a renderer keep optional stages and still call each in the same order.
 */
package live.gles.utils;

import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;
import live.gles.IDYGLFilter;

/** Filter calls that skip a filter not (or no longer) there. */
public class FilterUtils {

    public static int drawFrameCheckNull(IDYGLFilter filter, int textureId, FloatBuffer vertex, FloatBuffer texture) {
        // A null stage gives back its input, so a chain such as t = draw(f1, t); t = draw(f2, t)
        // still works with f1 null.
        return filter == null ? textureId : filter.drawFrame(textureId, vertex, texture);
    }

    public static void destoryCheckNull(IDYGLFilter filter) {
        if (filter != null) {
            filter.destory();
        }
    }

    public static void initCheckNull(GLSurfaceView surfaceView, IDYGLFilter filter) {
        if (filter != null) {
            // The surface view is set before init, so init can already use it.
            filter.setGLSurfaceView(surfaceView);
            filter.init();
        }
    }

    public static void changeCheckNull(IDYGLFilter filter, int width, int height, CameraInfoBean info,
                                       VideoConfiguration configuration) {
        if (filter != null) {
            filter.change(width, height, info, configuration);
        }
    }
}
