/*
 * Base for views placed in a window through WindowManager that the user can drag and tap. onTouch
 * records the window position and raw touch point on down. It moves the window once the finger has
 * travelled 10 px, clamped to the long-side by short-side area. On up it saves the position and
 * treats a press under 150 ms as a tap. While dragging, isDragging makes the view intercept and
 * consume touches. setWindowParams must be called before use. The class also offers size updates,
 * removal from the window and an end-of-live feedback request.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.LiveFeedbackBean;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.i.IFloatUI;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.sdk.net.callback.APISubscriber;

/***
 *
 *Float基类UI
 *
 */

public abstract class FloatBaseView extends FrameLayout implements View.OnTouchListener {

    /**
     * Sentinel for updateViewSize, meaning keep the current width or height.
     */
    public static final int UNCHANGED_SIZE = -100;

    public WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;

    private static final String TAG = "ZC_FloatBaseView";
    /**
     * Stays at -1 until saveLocation or the setters store a position.
     */
    private int locationX = -1;
    private int locationY = -1;

    protected float viewStartX;
    protected float viewStartY;
    protected float touchDownX;
    protected float touchDownY;
    /**
     * Set by updatePosition once movement passes the threshold, and cleared on ACTION_UP.
     */
    protected boolean isDragging = false;
    protected boolean draggable = true;
    private long touchDownTime = 0;
    private float touchX;
    private float touchY;

    public FloatBaseView(Context context) {
        super(context);
        // Only this constructor registers the drag listener. Views built with the other two
        // constructors do not drag unless the listener is set elsewhere.
        setOnTouchListener(this);
    }

    public FloatBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the first touch. onTouch and updatePosition use layoutParams and
     * windowManager without null checks.
     */
    public void setWindowParams(WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtil.error("BaseFloatView:onInterceptTouchEvent = " + (isDragging || super.onInterceptTouchEvent(ev)));
        // While a drag is in progress, children stop receiving the gesture and this view handles
        // it.
        return isDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtil.error("BaseFloatView:onTouchEvent = " + (isDragging || super.onTouchEvent(ev)));
        return isDragging || super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The raw screen point is read before the switch, so updatePosition sees this event's
        // position.
        touchX = event.getRawX();
        touchY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The window position at touch-down is the base for every offset during the
                // gesture.
                viewStartX = layoutParams.x;
                viewStartY = layoutParams.y;
                touchX = touchDownX = event.getRawX();
                touchY = touchDownY = event.getRawY();
                touchDownTime = System.currentTimeMillis();
                LogUtil.debug("startX" + touchDownX + "====startY"
                        + touchDownY);
                break;
            case MotionEvent.ACTION_UP:

                // Applies the last offset before saving, so the stored location matches where the
                // window stops.
                updatePosition();
                saveLocation();
                // Only time is checked, so a fast flick shorter than 150 ms still counts as a tap
                // even if the window moved.
                if (System.currentTimeMillis() - touchDownTime < 150) {
                    onTap();
                }
                touchDownTime = 0;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            default:
                break;
        }
        // Returning false lets the view's own onTouchEvent run as well.
        return false;
    }

    /**
     * 更新位置处理逻辑
     */
    private void updatePosition() {

        // Offsets from the touch-down point are truncated to int. For example, 6 px right and 7 px
        // down gives 36 + 49 = 85, which is under 100, so nothing moves. Dragging starts only once
        // the squared distance reaches 100, a 10 px radius.
        int changeX = (int) (touchX - touchDownX);
        int changeY = (int) (touchY - touchDownY);
        //如果change很小，不pending更新Ui
        if (!isDragging && (changeX * changeX + changeY * changeY) < 100) {
            return;
        }

        // Once set, small movements are no longer filtered for the rest of the gesture.
        isDragging = true;

        // For example, a start x of 50 and a change of -80 gives -30, which is clamped to 0.
        int paramsX = (int) (viewStartX + changeX);
        int paramsY = (int) (viewStartY + changeY);

        if (paramsX < 0) {
            paramsX = 0;
        }

        // x is bounded by FloatUtil's long side and y by its short side. With a width of 300 and a
        // long side of 1920, the largest x is 1620.
        if (paramsX > FloatUtil.getLongSide() - layoutParams.width) {
            paramsX = FloatUtil.getLongSide() - layoutParams.width;
        }
        if (paramsY < 0) {
            paramsY = 0;
        }
        if (paramsY > FloatUtil.getShortSide() - layoutParams.height) {
            paramsY = FloatUtil.getShortSide() - layoutParams.height;
        }
        layoutParams.x = paramsX;
        layoutParams.y = paramsY;
        LogUtil.error("[updateViewPosition]mViewX:" + viewStartX + ",mCurTouchX:" + touchX + ",mDownTouchX:" + touchDownX);
        LogUtil.error("[updateViewPosition]mViewY:" + viewStartY + ",mCurTouchY:" + touchY + ",mDownTouchY:" + touchDownY);
        LogUtil.error("[updateViewPosition]x:" + layoutParams.x + ",y:" + layoutParams.y);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 点击事件，子类实现
     */
    public void onTap() {
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setmLocationX(int mLocationX) {
        this.locationX = mLocationX;
    }

    public void setmLocationY(int mLocationY) {
        this.locationY = mLocationY;
    }

    /**
     * 用户拖动距屏幕左上角的位置
     */
    public void saveLocation() {
        // Does nothing until setWindowParams has supplied the layout params.
        if (layoutParams != null) {
            locationX = layoutParams.x;
            locationY = layoutParams.y;
        }
    }

    /**
     * 重置状态
     */
    public abstract void resetState();


    /**
     * 展示重力位置，实现类中覆盖。
     */
    public int getGravityPosition() {
        return Gravity.CENTER;
    }

    /**
     * 更新当次展示view的宽、高
     *
     * @param width
     * @param height
     */
    public void updateViewSize(int width, int height) {
        // Ignored until setWindowParams has been called. Pass UNCHANGED_SIZE for a dimension to
        // keep it as is.
        if (windowManager != null && layoutParams != null) {
            LogUtil.error("updateViewSize:" + width);
            if (width != UNCHANGED_SIZE)
                layoutParams.width = width;
            if (height != UNCHANGED_SIZE)
                layoutParams.height = height;

            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * 请求关播反馈信息
     */
    protected void getCloseInfo() {
        // On failure, the end-confirm view is hidden and feedback is shown with the error message.
        // On success, the same happens with the returned bean.
        StartLivingHelper.getInstance().getLiveFeedback().subscribe(new APISubscriber() {

            @Override
            public void onNext(Object o) {
                handleCloseSuccess((LiveFeedbackBean) o);
            }

            @Override
            protected void onError(int i, String s, Throwable throwable) {
                LogUtil.error("关播接口请求失败+code=" + i + "_message:" + s);
                FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.ENDCONFIRM);
                FloatUIManager.getInstance().showFeedback(s, null);
            }

            public void handleCloseSuccess(LiveFeedbackBean feedbackBean) {
                LogUtil.error("关播接口请求成功！");
                // A null bean leaves the end-confirm view on screen.
                if (feedbackBean != null) {
                    FloatUIManager.getInstance().hideTag(IFloatUI.FloatTag.ENDCONFIRM);
                    FloatUIManager.getInstance().showFeedback(null, feedbackBean);
                }
            }

        });
    }

    /**
     * 当configuration 变化时，会调用此方法
     *
     * @param newConfig 更新后的config
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtil.error("FloatBase转屏方法被调用拉！");
    }

    /**
     * 从window中移除自己
     */
    public void removeFromWindow() {
        // The parent check skips removal when this view is not attached, which WindowManager would
        // otherwise reject.
        if (windowManager != null && getParent() != null) {
            windowManager.removeView(this);
        }
    }

    public boolean canDismiss() {
        return true;
    }
}
