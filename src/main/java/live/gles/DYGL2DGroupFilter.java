/*
 * Chains several filters into one: each lifecycle call is forwarded to every member in list order,
 * and drawFrame feeds each filter's returned texture into the next. Subclasses fill the list in
 * onAddFilters, which init calls before initializing the members, and can bypass the whole chain
 * through skipDrawFrame. destory tears down the members and empties the list, so it must be filled
 * again by the next init.
 */
package live.gles;

import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import live.common.camera.bean.CameraInfoBean;
import live.common.configuration.VideoConfiguration;

public class DYGL2DGroupFilter implements IDYGLFilter {
    /**
     * List order is the draw order and the order of every forwarded call.
     */
    protected LinkedList<IDYGLFilter> mFilterList = new LinkedList<>();

    /**
     * Null filters and filters whose simple class name is already present are dropped silently.
     */
    public void addFilter(IDYGLFilter filter) {
        if (isNeedAddFilter(filter) && mFilterList != null) {
            mFilterList.addLast(filter);
        }
    }

    public boolean isNeedAddFilter(IDYGLFilter filter) {
        if (filter == null) {
            return false;
        }
        if (mFilterList == null) {
            return false;
        }

        // An empty list accepts any non-null filter without scanning.
        if (mFilterList != null && mFilterList.size() == 0) {
            return true;
        }

        boolean isNeedAdd = true;

        for (int i = 0; i < mFilterList.size(); i++) {
            IDYGLFilter tempFilter = mFilterList.get(i);
            // Compares simple names, so a second instance of one class is refused, and so is a
            // class that shares a simple name with another in a different package.
            if (tempFilter.getClass().getSimpleName().equals(filter.getClass().getSimpleName())) {
                isNeedAdd = false;
            }
        }

        return isNeedAdd;
    }

    /**
     * Returns the live list, so changes made by callers affect what the group draws.
     */
    public LinkedList getFilterList() {
        return mFilterList;
    }

    public IDYGLFilter getFilterByClass(Class<?> clazz) {
        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter dyglFilter = mFilterList.get(i);
                // Returns the first filter with an equal simple name; a subclass of clazz does not
                // match. Returns null when nothing matches.
                if (clazz.getSimpleName().equals(dyglFilter.getClass().getSimpleName())) {
                    return dyglFilter;
                }
            }
        }

        return null;
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                filter.setGLSurfaceView(surfaceView);
            }
        }
    }

    @Override
    public void init() {
        // Filters are added before the loop so newly added ones are initialized too; after destory
        // empties the list, the next init refills it here.
        onAddFilters();

        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                filter.init();
            }
        }
    }

    @Override
    public void change(int width, int height, CameraInfoBean cameraInfoBean, VideoConfiguration videoConfiguration) {
        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                filter.change(width, height, cameraInfoBean, videoConfiguration);
            }
        }
    }

    @Override
    public void destory() {
        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                filter.destory();
            }

            // The list is emptied only after every member has been destroyed.
            mFilterList.clear();
        }
    }

    @Override
    public void setTransformMatrix(float[] transformMatrix) {
        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                filter.setTransformMatrix(transformMatrix);
            }
        }
    }

    @Override
    public int drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Returning true bypasses every member and returns the input texture, for example 5 in and
        // 5 out.
        boolean isSkipDrawFrame = skipDrawFrame();
        if (isSkipDrawFrame) {
            return textureId;
        }

        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                // The returned id becomes the next filter's input, while the same vertex and
                // texture buffers go to every filter, with null letting each use its own.
                textureId = filter.drawFrame(textureId, vertexBuffer, textureBuffer);
            }
        }

        return textureId;
    }

    @Override
    public void changeCameraMirror(boolean rv) {
        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                filter.changeCameraMirror(rv);
            }
        }
    }

    @Override
    public void setValue(int key, int[] values, boolean isRecordEnd) {
        if (mFilterList != null && mFilterList.size() > 0) {
            for (int i = 0; i < mFilterList.size(); i++) {
                IDYGLFilter filter = mFilterList.get(i);
                filter.setValue(key, values, isRecordEnd);
            }
        }
    }

    /**
     * Hook for subclasses, called at the start of init; empty by default.
     */
    public void onAddFilters() {

    }

    /**
     * Hook for subclasses, checked once per frame before any member draws.
     */
    public boolean skipDrawFrame() {
        return false;
    }

}
