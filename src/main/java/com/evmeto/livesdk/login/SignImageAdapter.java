/*
 * Supplies the cells of a 3×3 captcha grid. Each item is an ImagePostionBean source rectangle, and
 * getView crops that rectangle out of one shared background bitmap, scales it onto a new bitmap
 * sized from SignVerificationFragment's cell constants, and shows it in the row's ImageView. The
 * background arrives later through setBackgroundBitmap, and the caller then calls
 * notifyDataSetChanged so the rows are drawn again with it.
 */
package com.evmeto.livesdk.login;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.livesdk.login.bean.ImagePostionBean;

import java.util.List;

public class SignImageAdapter extends BaseAdapter {

    private List<ImagePostionBean> positions = null;

    /**
     * Shared by all nine rows and null until the fragment supplies the captcha, so rows built
     * before then show no cell image.
     */
    private Bitmap backgroundBitmap = null;
    private Paint paint = new Paint();

    public SignImageAdapter(List<ImagePostionBean> positions) {
        this.positions = positions;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Sizing happens only on inflation; a recycled view passed back in keeps the full
            // SIGN_IMAGE_WIDTH×SIGN_IMAGE_HEIGHT dp container it got here.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sign_imageview, null);
            view.findViewById(R.id.imageview_container).getLayoutParams().width = DYDensityUtils.dp2px(SignVerificationFragment.SIGN_IMAGE_WIDTH);
            view.findViewById(R.id.imageview_container).getLayoutParams().height = DYDensityUtils.dp2px(SignVerificationFragment.SIGN_IMAGE_HEIGHT);
        }

        //目标Bitmap
        Bitmap b = Bitmap.createBitmap(
                DYDensityUtils.dp2px(SignVerificationFragment.SIGN_IMAGE_WIDTH - 1),
                DYDensityUtils.dp2px(SignVerificationFragment.SIGN_IMAGE_HEIGHT - 1),
                Bitmap.Config.ARGB_8888);
        //使用此Bitmap创建新的Canvas
        Canvas canvas = new Canvas(b);
        //取对应的关联位置
        ImagePostionBean bean = positions.get(position);
        ImageView imageView = view.findViewById(R.id.imageview);
        //验证码背景不为空的情况
        if (null != backgroundBitmap) {
            // The destination rectangle covers the whole new bitmap, so a 55×40 source cell from
            // the fragment's grid is stretched to (41−1)×(31−1) dp; a fresh bitmap is allocated on
            // every getView call.
            canvas.drawBitmap(backgroundBitmap,
                    new Rect(bean.left, bean.top, bean.right, bean.bottom),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
                    paint);
            // Only set when a background exists, so a recycled view keeps whatever image it showed
            // before.
            imageView.setImageBitmap(b);
        }
        return view;
    }
}
