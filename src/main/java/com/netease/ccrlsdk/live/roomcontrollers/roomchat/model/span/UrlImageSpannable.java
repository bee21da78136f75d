/*
 * A SpannableString whose images arrive by URL: images lists each range to fill, and pendingImages
 * maps URLs to a flag, where only entries flagged false are downloaded. attachTo binds a TextView
 * through a weak reference and its tag, measures the line count later on the main thread, and
 * starts one load per pending image. Each finished load builds a BitmapDrawable sized by image
 * type, removes its URL from pendingImages and calls applyImage, which sets a TextImageSpan over
 * the range; once pendingImages is empty the listener is told.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.span;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.image.ImageLoaderManager;
import com.netease.cc.image.listener.EmptyLoadingListener;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app2.DensityUtils;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.cc.utils.thread.MainThreadHelper;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.UrlImage;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.listener.ImageDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带图片的spannable
 */
public final class UrlImageSpannable extends SpannableString {

    // 图片信息
    public List<UrlImage> images;

    // 等待下载的图片
    public Map<String, Boolean> pendingImages = new HashMap<>();

    // 是否存在大表情
    public int hasLargeImage;

    // 绑定的TextView
    private WeakReference<TextView> textViewRef;

    /**
     * Cached line count of the bound TextView; 0 means not measured yet, which makes attachTo
     * schedule a measurement.
     */
    private int lineCount = 0;

    public UrlImageSpannable(CharSequence text) {
        super(text);
        hasLargeImage = 0;
        images = Collections.synchronizedList(new ArrayList<UrlImage>());
    }

    /**
     * Null when nothing has been attached or when the TextView has been garbage-collected.
     */
    @Nullable
    TextView getTextView() {
        if (textViewRef != null) {
            return textViewRef.get();
        } else {
            return null;
        }
    }

    /**
     * 给spannable添加图片span
     *
     * @param image
     * @param drawable
     * @param l
     */
    public void applyImage(final UrlImage image, final Drawable drawable, final ImageDownloadListener l) {
        if (image == null || drawable == null) {
            return;
        }

        // Mobile-gift images (TYPE_MGIFT) sit near the baseline in mode 1, and every other type is
        // centred on the text in mode 0; exclusive flags stop the span from growing when text is
        // inserted at its edges.
        setSpan(new TextImageSpan(drawable, image.type == UrlImage.TYPE_MGIFT ? 1 : 0), image.start, image.end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Reset so that the next attachTo measures the lines again with the new image in place.
        lineCount = 0; // 更新时重新计算

        // 每张图片应用后都刷新一次
        TextView tv = getTextView();
        if (tv != null) {
            // postInvalidate may be called from any thread, so it works from a loader callback.
            tv.postInvalidate();
        }

        if (pendingImages != null && l != null) {
            Log.d("UrlImageSpanned", "size = " + images.size() + ", restCount = " + pendingImages.size());
        }

        // 全部下载完成后通知
        if (pendingImages != null && pendingImages.size() == 0 && l != null) {
            Log.d("UrlImageSpanned", "listener.onImageDownloadFinish");
            l.onImageDownloadFinish(UrlImageSpannable.this);
        }
    }


    /**
     * 绑定到TextView
     *
     * @param tv
     * @param listener
     */
    public void attachTo(final TextView tv, final ImageDownloadListener listener) {
        if (tv != null) {
            // The tag lets load callbacks check that the view still shows this spannable before
            // they set its text again.
            tv.setText(this);
            tv.setTag(this);
            textViewRef = new WeakReference<TextView>(tv);
        }

        // Posted rather than read now because getLineCount returns 0 until the TextView has a
        // layout; if it still reads 0, lineCount stays 0 and the next attachTo tries again.
        if (lineCount == 0) {
            MainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    TextView tv = getTextView();
                    if (tv != null) {
                        lineCount = tv.getLineCount();
                        // When the text wraps, every image span gets a 2.5 dp offset, which
                        // TextImageSpan's alignment mode 2 reads.
                        if (lineCount > 1) {
                            TextImageSpan[] spans = getSpans(0, length(), TextImageSpan.class);

                            for (int i = 0, len = spans.length; i < len; i++) {
                                spans[i].verticalOffset = DensityUtils.dipToPx(AppContextHolder.getApplication(), 2.5f);
                            }
                        }
                    }
                }
            });
        }

        // With no pending images there is nothing to download, so no loads start.
        if (pendingImages == null || pendingImages.size() <= 0) {
            // 没有需要下载的图片
            return;
        }


        final BaseAdapter adapter = null;
        for (final UrlImage image : images) {
            // A load starts only for a URL that is in pendingImages with a false flag; an image
            // whose URL is not in the map gets no load.
            if (image.url != null && pendingImages.containsKey(image.url) && !pendingImages.get(image.url)) {
                EmptyLoadingListener il = new EmptyLoadingListener() {
                    @Override
                    public void onLoadingStarted() {
                        applyImage(image, null, listener);

                        TextView tv = getTextView();
                        if (tv != null && UrlImageSpannable.this == tv.getTag()) {
                            tv.setText(UrlImageSpannable.this);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, final Bitmap bitmap) {
                        // 加载实际的图片
                        BitmapDrawable drawable = null;
                        // Gift images are 17 dp square; the next check is a separate if, and none
                        // of its else-if branches match type 0, so this drawable is kept.
                        if (image.type == UrlImage.TYPE_GIFT) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            int size = DensityUtils.dipToPx(AppContextHolder.getApplication(), 17);
                            drawable.setBounds(0, 0, size, size);
                        }
                        if (image.type == UrlImage.TYPE_MGIFT) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            // 14 dp rounded to pixels, then doubled, giving about 28 dp square.
                            int size = DensityUtils.dipToPxRounded(AppContextHolder.getApplication(), 14) * 2;
                            drawable.setBounds(0, 0, size, size);
                        } else if (image.type == UrlImage.TYPE_NAMEPLATE) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            // Width follows the bitmap's aspect ratio at a height of 16 dp, capped
                            // at 78 dp: at density 2 a 3:1 bitmap is 32 px high and 96 px wide,
                            // while a 6:1 bitmap would be 192 px wide and is cut to 156 px. A zero
                            // intrinsic height gives ratio 0 and width 0.
                            float whrate = drawable.getIntrinsicHeight() != 0 ?
                                    (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : 0;
                            int size = DensityUtils.dipToPx(AppContextHolder.getApplication(), 16);
                            int width = (int) (size * whrate);
                            int maxwidth = DensityUtils.dipToPx(AppContextHolder.getApplication(), 78);
                            // 控制头衔宽度
                            if (width > maxwidth) {
                                width = maxwidth;
                            }
                            drawable.setBounds(0, 0, width, size);
                        } else if (image.type == UrlImage.TYPE_ACTIVE) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            // Same aspect-ratio rule at a height of 17 dp with a 50 dp cap.
                            float whrate = drawable.getIntrinsicHeight() != 0 ?
                                    (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : 0;
                            int size = DensityUtils.dipToPx(AppContextHolder.getApplication(), 17);
                            int width = (int) (size * whrate);
                            int maxwidth = DensityUtils.dipToPx(AppContextHolder.getApplication(), 50);
                            // 控制头衔宽度
                            if (width > maxwidth) {
                                width = maxwidth;
                            }
                            drawable.setBounds(0, 0, width, size);
                        } else if (image.type == UrlImage.TYPE_CHAT_IMAGE) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            int size = UrlImage.CHAT_IMAGE_SIZE;
                            drawable.setBounds(0, 0, size, size);
                        } else if (image.type == UrlImage.TYPE_CUSTOM_FACE) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            int width = DensityUtils.dipToPx(AppContextHolder.getApplication(), 80);
                            int height = DensityUtils.dipToPx(AppContextHolder.getApplication(), 80);
                            drawable.setBounds(0, 0, width, height);
                            // Marks that this text holds an 80 dp custom face image.
                            hasLargeImage = 1;
                        } else if (image.type == UrlImage.TYPE_ENT_LAMP_ICON) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            // Same rule at a height of 14 dp with a 50 dp cap.
                            float whrate = drawable.getIntrinsicHeight() != 0 ?
                                    (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : 0;
                            int size = DensityUtils.dipToPx(AppContextHolder.getApplication(), 14);
                            int width = (int) (size * whrate);
                            int maxwidth = DensityUtils.dipToPx(AppContextHolder.getApplication(), 50);
                            // 控制头衔宽度
                            if (width > maxwidth) {
                                width = maxwidth;
                            }
                            drawable.setBounds(0, 0, width, size);
                        } else if (image.type == UrlImage.TYPE_ENT_STAMP) {
                            drawable = new BitmapDrawable(AppResHelper.getResources(), bitmap);
                            int size = DensityUtils.dipToPx(AppContextHolder.getApplication(), 17);
                            drawable.setBounds(0, 0, size, size);
                        }

                        // Removed before applyImage so that, for the last image, applyImage sees
                        // an empty map and tells the listener.
                        if (pendingImages != null) {
                            pendingImages.remove(imageUri);
                        }

                        applyImage(image, drawable, listener);
                        // Types with no sizing branch here, such as TYPE_PCORNER, leave drawable
                        // null, and applyImage then returns before notifying; in that case the
                        // listener is called here when this was the last pending image.
                        if (drawable == null && pendingImages != null && pendingImages.size() == 0 && listener != null) {
                            listener.onImageDownloadFinish(UrlImageSpannable.this);
                        }

                        TextView tv = getTextView();
                        // Setting the text again makes the TextView lay out with the new span, but
                        // only if its tag shows it still displays this spannable.
                        if (tv != null && UrlImageSpannable.this == tv.getTag()) {
                            tv.setText(UrlImageSpannable.this);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        super.onLoadingFailed(imageUri, view);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                };

                // Starts an asynchronous load, and the listener above receives its result.
                ImageLoaderManager.loadImage(image.url, il);
            }
        }
    }


}
