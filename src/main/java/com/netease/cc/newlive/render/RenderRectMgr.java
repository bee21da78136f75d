/*
 * Composites an ordered list of RenderRect layers into one offscreen frame on each render call and
 * returns that frame's texture id. Changes made through addRect are queued as tasks under a lock
 * and applied at the start of render, so the lists are only changed on the rendering thread,
 * before drawing. The constructor queues a base rect in the primary list, a front rect in the
 * secondary list, and two bitmap rects of weight 1000 in the primary list. Only primaryRects is
 * drawn by render, and size changes are pushed only to primary rects.
 */
package com.netease.cc.newlive.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.netease.cc.newlive.RenderRect;
import com.netease.cc.newlive.gl.GLUtil;
import com.netease.cc.newlive.gl.TextureDrawer;
import com.netease.cc.newlive.gl.TextureFactory;
import com.netease.cc.newlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class RenderRectMgr {
    private final String tag = "RenderRectMgr";
    /**
     * Last frame size passed to render; it stays 0 until the first call, and render returns -1
     * while either dimension is not positive.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int secondaryWidth = 0;
    private int secondaryHeight = 0;

    private TextureDrawer drawer = null;
    private FrameRenderer renderer;
    private boolean ready = false;
    private List<RenderRect> primaryRects = new ArrayList<>();
    private List<RenderRect> secondaryRects = new ArrayList<>();

    /**
     * The constructor gives the front rects render type 1 and the back rects render type 2. The
     * front rect and its mask also get the NORMAL texture coordinates fetched with the third
     * argument true.
     */
    private RenderRect frontRect = new RenderRect.Builder().withType(1).build();
    private RenderRect backRect = new RenderRect.Builder().withType(1).build();
    private RenderRect frontMaskRect = new RenderRect.Builder().withType(2).build();
    private RenderRect backMaskRect = new RenderRect.Builder().withType(2).build();
    /**
     * Weight 1000 places these rects after any rect of lower weight in the weight-ordered list, so
     * they are drawn later and on top.
     */
    private RenderRect bitmapRectA = new RenderRect.Builder().withType(3).withWeight(1000).build();
    private RenderRect bitmapRectB = new RenderRect.Builder().withType(3).withWeight(1000).build();

    public interface RenderTask {
        void execute();
    }

    /**
     * Guarded by synchronizing on the list itself. postTask fills it from any thread, and
     * runPendingTasks drains it inside render.
     */
    private LinkedList<RenderTask> pendingTasks = new LinkedList<>();

    public RenderRectMgr() {

        frontRect.setRenderType(1);
        backRect.setRenderType(2);
        frontMaskRect.setRenderType(1);
        backMaskRect.setRenderType(2);
        bitmapRectA.setRenderType(2);
        bitmapRectB.setRenderType(2);

        frontRect.setBaseTextureArr(TextureFactory.getTextureCoords(TextureFactory.NORMAL, false, true));
        frontMaskRect.setBaseTextureArr(TextureFactory.getTextureCoords(TextureFactory.NORMAL, false, true));
        // These calls only queue tasks, so none of these rects is in a list until the first
        // render. bitmapRectB and bitmapRectA have equal weight, so A, queued last, lands after B
        // and is drawn over it.
        addRect(backRect, false, false);
        addRect(frontRect, false, true);
        LogUtil.LOGF(tag, "new rect " + bitmapRectB.getId()+" "+bitmapRectA.getId());
        addRect(bitmapRectB, false, false);
        addRect(bitmapRectA, false, false);
    }

    /**
     * Acts only when the size differs from the stored size. Rects added later receive the current
     * size in addRect, so every primary rect stays in step. If the renderer does not exist yet,
     * render creates it with the current size.
     */
    private void updateVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            for (RenderRect e: primaryRects) {
                e.setVideoSize(videoWidth, videoHeight);
            }
            if (renderer != null) {
                renderer.setSize(width, height);
            }
        }
    }

    /**
     * Queues an insert-or-move of rect into the secondary list (isSec) or the primary list;
     * nothing changes until the next render. With shouldCopy, a new rect of the same type is built
     * and filled through copy. It gets render type 1 for the secondary list or 2 for the primary
     * list, and a secondary type 3 copy also gets the NORMAL base coordinates.
     */
    public void addRect(RenderRect rect, boolean shouldCopy, boolean isSec) {
        postTask(new RenderTask() {
            @Override
            public void execute() {
                List<RenderRect> rects = isSec ? secondaryRects : primaryRects;
                RenderRect finalRect = rect;
                if (shouldCopy) {
                    finalRect = new RenderRect.Builder().withType(rect.getType()).build();
                    finalRect.setRenderType(isSec ? 1 : 2);
                    finalRect.copy(rect);
                    if (finalRect.getType() == 3 && isSec) {
                        finalRect.setBaseTextureArr(TextureFactory.getTextureCoords(TextureFactory.NORMAL, false, true));
                    }
                }
                finalRect.setVideoSize(isSec ? secondaryWidth : videoWidth, isSec ? secondaryHeight : videoHeight);

                // insertIndex ends just after the last rect whose weight is at most the new
                // weight. Example: weights [0, 500, 1000] with a new weight of 500 give 1 at i=0,
                // then 2 at i=1, and it stays 2 at i=2.
                int existIndex = -1;
                int insertIndex = 0;

                // keep the list ordered by weight, inserting after rects of equal or lower weight
                for (int i = 0; i < rects.size(); i++) {
                    if (finalRect.getWeight() >= rects.get(i).getWeight()) {
                        insertIndex = i + 1;
                    }
                    if (rects.get(i).getId() == finalRect.getId()) {
                        existIndex = i;
                    }
                }

                // A rect with the same id is removed first, which shifts later entries left by
                // one, so a target past the old slot is decremented. Example: existIndex 1 and
                // insertIndex 3 give removal, then insertion at 2.
                if(existIndex == -1) {
                    rects.add(insertIndex, finalRect);
                } else {
                    rects.remove(existIndex);
                    if(insertIndex > existIndex){
                        rects.add(insertIndex - 1, finalRect);
                    } else {
                        rects.add(insertIndex, finalRect);
                    }
                }
                LogUtil.LOGI(tag, "add "+finalRect.getId()+" type:"+finalRect.getType()+" bmpinfo "+finalRect.mBmpInfo);
            }
        });
    }

    public RenderRect getMainRect() {
        return backRect;
    }

    /**
     * Size is updated before the pending tasks run, so rects queued through addRect get the new
     * size. The size check comes after the tasks, so queued changes apply even when nothing is
     * drawn. drawer and renderer are created lazily on the calling GL thread.
     */
    public int render(int width, int height) {
        updateVideoSize(width, height);
        runPendingTasks();
        if (videoHeight <= 0 || videoWidth <=0 ) {
            return -1;
        }
        if (drawer == null) {
            drawer = new TextureDrawer();
        }
        if (renderer == null) {
            renderer = new FrameRenderer();
            renderer.setSize(videoWidth, videoHeight);
        }

        renderer.bind(true);

        int len = primaryRects.size();
        // The frame is cleared to transparent black only when more than one primary rect exists;
        // with a single rect, the previous contents are not cleared first.
        if (len > 1) {
            GLES20.glClearColor(0,0,0,0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        for (int i = 0; i < len; i++) {
            RenderRect rect = primaryRects.get(i);
            // Disabled rects are skipped, and so are rects whose texture id is still -1 after
            // updateFB.
            if (rect.isEnable()) {
                rect.updateFB();
                if (rect.getTextureId() != -1) {
                    drawer.draw(rect.getTextureId(), rect.getFBVertex(), rect.getFBTexture());
                }
            }
        }
        GLUtil.endRender();
        return renderer.getTextureId();
    }

    /**
     * Returns null until a render call has created the renderer.
     */
    public Bitmap getBitmap() {
        if (renderer != null) {
            return renderer.readBitmap();
        }
        return null;
    }

    private void postTask(RenderTask task) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(task);
        }
    }

    /**
     * The lock is held while tasks execute, so postTask from other threads blocks until the queue
     * is drained. The lock is reentrant, so a task posted from inside a running task is appended
     * and runs in the same loop.
     */
    private void runPendingTasks() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                try {
                    pendingTasks.removeFirst().execute();
                } catch (NoSuchElementException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the bitmap on the rect object directly, not through the task queue, so it applies
     * whether or not the rect's queued addRect has run yet.
     */
    public void setFirstBitmap(Bitmap bitmap, int width, int height, int color) {
        bitmapRectA.setBitmap(bitmap, width, height, color);
    }

    public void setSecondBitmap(Bitmap bitmap, int width, int height, int color) {
        bitmapRectB.setBitmap(bitmap, width, height, color);
    }
}
