/*
 * Caches a list row's inflated view and its child lookups so adapter rows can be recycled. get()
 * inflates and tags a new holder when there is no convertView, or returns the holder stored in the
 * recycled view's tag.
 */
package com.netease.cc.utils.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ccrecordlivesdk.R;

public final class ViewHolder {

    private SparseArray<View> views = new SparseArray<>();
    public View view;

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            holder.view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder.view.setTag(R.id.ccrlsdk_view_holder_convert_view, holder);

            return holder;
        } else {
            // Assumes convertView was created by get(); for any other view the tag lookup yields
            // null.
            return (ViewHolder) convertView.getTag(R.id.ccrlsdk_view_holder_convert_view);
        }
    }


    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = this.view.findViewById(viewId);
            // Later calls for the same id are answered from the cache instead of findViewById. The
            // unchecked cast lets the caller choose T.
            views.put(viewId, view);
        }
        return (T) view;
    }

}
