/* Stand-in for the DanmakuFlameMaster danmaku library (not served by Maven Central): only the members the live SDK calls. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** Keeps the danmaku added to it and draws their texts, newest at the bottom, while shown and started. */
public class DanmakuView extends View {

    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext context;
    private long startTime = -1;
    private boolean shown = true;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The parser's danmaku are fetched but never kept, so only addDanmaku puts anything on screen
     * in this stub, unlike DanmakuFlameMaster, which loads the parsed danmaku for playback.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        IDanmakus initial = parser.getDanmakus();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * Does nothing in this stub, unlike DanmakuFlameMaster, which turns its drawing cache on or
     * off.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /** Stops drawing and drops the danmaku and the prepared context. */
    public void release() {
        startTime = -1;
        context = null;
        danmakus.clear();
        invalidate();
    }

    public boolean isPrepared() {
        return context != null;
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    public boolean isDanmakuShown() {
        return shown;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
        if (callback != null) {
            callback.danmakuShown(danmaku);
        }
        invalidate();
    }

    public List<BaseDanmaku> getDanmakus() {
        return danmakus;
    }

    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown || startTime < 0) {
            return;
        }
        float y = getHeight();
        for (int i = danmakus.size() - 1; i >= 0 && y > 0; i--) {
            BaseDanmaku d = danmakus.get(i);
            paint.setColor(d.textColor);
            paint.setTextSize(d.textSize > 0 ? d.textSize : 24);
            canvas.drawText(String.valueOf(d.text), d.padding, y - d.padding, paint);
            y -= paint.getTextSize() + d.padding * 2;
        }
    }
}
