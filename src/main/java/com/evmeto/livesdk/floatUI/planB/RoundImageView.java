/*
 * Shows a Fresco image clipped to a rounded rectangle. draw puts a white rounded rect into an
 * offscreen layer as a mask, draws the image into a second layer whose SRC_IN paint keeps only the
 * pixels that overlap the mask, and the two restores composite the result onto the canvas.
 */
package com.evmeto.livesdk.floatUI.planB;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evmeto.douyulivesdk.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoundImageView extends SimpleDraweeView {
    private final RectF bounds = new RectF();
    private float cornerRadius = 10;
    private final Paint clipPaint = new Paint();
    private final Paint shapePaint = new Paint();

    public RoundImageView(Context context) {
        super(context);
        initPaints();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the radius from roundedCornerRadius when set, otherwise keeps the default 10;
        // initPaints then scales it.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DYImageView);
        cornerRadius = styledAttributes.getDimension(R.styleable.DYImageView_roundedCornerRadius, cornerRadius);
        styledAttributes.recycle();
        initPaints();
    }

    public RoundImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initPaints();
    }

    private void initPaints() {
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        shapePaint.setAntiAlias(true);
        shapePaint.setColor(Color.WHITE);

        float density = getResources().getDisplayMetrics().density;
        // Scales the radius by display density; the default 10 on a screen with density 3.0
        // becomes 30 px.
        cornerRadius *= density;
    }

    public void setRectAdius(float rectAdius) {
        // Used as given, without the density scaling that initPaints applies.
        this.cornerRadius = rectAdius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = getWidth();
        final int height = getHeight();
        // bounds sizes both layers and the mask in draw, so it has to follow the view's current
        // size.
        bounds.set(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, shapePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shapePaint);
        // When this layer is restored it is blended with SRC_IN, so image pixels outside the white
        // rounded rect are dropped.
        canvas.saveLayer(bounds, clipPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}
