/*
 * Decides whether a touch point sits where a view hierarchy can no longer scroll up or down.
 * isAtTopBoundary and isAtBoundary walk from a target down to the visible child under the point,
 * asking canScrollUp or canScrollDown at each level. isPointInChild gives the shift into each
 * child's coordinates; the shared PointF is moved by it and moved back before returning. The first
 * visible level that can still scroll in that direction answers false.
 */
package com.evmeto.livesdk.utils;

import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class ScrollBoundaryUtil {

    /**
     * 触摸点是否在View顶部
     *
     * @param target
     * @param event
     * @return
     */
    public static boolean isAtTopBoundary(View target, PointF event) {
        // A visible view that can still scroll up ends the check. An invisible one is treated as
        // if it could not scroll, and its children are searched.
        if (canScrollUp(target) && target.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            if (target instanceof ViewGroup && event != null) {
                ViewGroup parent = (ViewGroup) target;
                int childCount = parent.getChildCount();
                PointF convertedEvent = new PointF();
                // Children are tried from last to first, so the one drawn on top wins when
                // siblings overlap. Only the first child that contains the point is descended
                // into.
                for (int i = childCount; i > 0; i--) {
                    View child = parent.getChildAt(i - 1);
                    if (isPointInChild(parent, child, event.x, event.y, convertedEvent)) {
                        // The point is moved into child coordinates for the recursive call and
                        // moved back afterwards, so the caller gets its PointF unchanged.
                        event.offset(convertedEvent.x, convertedEvent.y);
                        boolean isTop = isAtTopBoundary(child, event);
                        event.offset(-convertedEvent.x, -convertedEvent.y);
                        return isTop;
                    }
                }
                // No visible child contains the point, so this level counts as at its top.
                return true;
            }

            // A plain view, or any view when no point was given, counts as at its top once it
            // cannot scroll up.
            return true;
        }
    }


    /**
     * 触摸点是否在View底部
     *
     * @param target
     * @param event
     * @return
     */
    public static boolean isAtBoundary(View target, PointF event, boolean isCheckTop) {
        if (canScrollDown(target) && target.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            if (target instanceof ViewGroup && event != null) {
                ViewGroup parent = (ViewGroup) target;
                int childCount = parent.getChildCount();
                PointF convertedEvent = new PointF();
                // As in isAtTopBoundary, children are tried last to first here.
                for (int i = childCount - 1; i >= 0; i--) {
                    View child = parent.getChildAt(i);
                    if (isPointInChild(parent, child, event.x, event.y, convertedEvent)) {
                        event.offset(convertedEvent.x, convertedEvent.y);
                        boolean isBottom = isAtBoundary(child, event, isCheckTop);
                        event.offset(-convertedEvent.x, -convertedEvent.y);
                        return isBottom;
                    }
                }
            }
            // Reached when no child holds the point, the target is not a group, or no point was
            // given. With isCheckTop true the result is true; otherwise it is true only if the
            // target can still scroll up.
            return isCheckTop || canScrollUp(target);
        }
    }

    public static boolean canScrollUp(View view) {
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // On older list views, content lies above when the first visible item is not
                // position 0 or the first child's top is above the top padding, e.g. top -10 with
                // padding 0.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            // From API 14 the platform check is used; -1 asks about scrolling toward the top.
            return view.canScrollVertically(-1);
        }
    }

    public static boolean canScrollDown(View view) {
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                ViewGroup parent = (ViewGroup) view;
                AbsListView absListView = (AbsListView) view;
                int childCount = parent.getChildCount();
                if (childCount > 0) {
                    if (absListView.getLastVisiblePosition() >= childCount - 1
                            && parent.getChildAt(childCount - 1).getBottom() <= view.getPaddingBottom()) {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;
            } else {
                return view.getScrollY() < 0;
            }
        } else {
            // From API 14, the direction 1 asks about scrolling toward the bottom.
            return view.canScrollVertically(1);
        }
    }

    public static boolean isPointInChild(View parent, View child, float x, float y, PointF convertedPoint) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Converts from parent to child coordinates by adding the parent's scroll and subtracting
        // the child's left and top. For example, x 50 with parent scrollX 0 and child left 30
        // gives local x 20, which is inside when 0 <= 20 < width.
        final float[] localXY = {x, y};
        localXY[0] += parent.getScrollX() - child.getLeft();
        localXY[1] += parent.getScrollY() - child.getTop();
        final boolean isInView = localXY[0] >= 0 && localXY[1] >= 0
                && localXY[0] < child.getWidth() && localXY[1] < child.getHeight();
        if (isInView && convertedPoint != null) {
            // convertedPoint receives the shift, not the local point (-30 in that example);
            // callers apply it with PointF.offset and undo it with its negation.
            convertedPoint.set(localXY[0] - x, localXY[1] - y);
        }
        return isInView;
    }
}
