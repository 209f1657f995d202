/*
 * Watermark drawable: repeats one mark string in a grid of faint white text over its bounds,
 * turned about their center. All drawing goes through one Paint, so setAlpha and setColorFilter
 * take effect on the next draw.
 */
package com.britevel.rxt.mobileapp.component.nativecomponent;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * 水印背景：倾斜、淡色的文字铺满整个区域
 */
public class WaterMarkBg extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mMark;

    public WaterMarkBg(String mark) {
        mMark = mark;
        // ARGB white with alpha 0x33, about a fifth opaque.
        mPaint.setColor(0x33FFFFFF);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                Resources.getSystem().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(mMark)) {
            return;
        }
        Rect bounds = getBounds();
        // Columns are two text widths apart and rows five text sizes apart: a 100 px mark at 40 px
        // text gives steps of 200 px both ways.
        float stepX = mPaint.measureText(mMark) * 2;
        float stepY = mPaint.getTextSize() * 5;
        // save and restore keep the rotation from reaching later drawing on the same canvas.
        canvas.save();
        canvas.rotate(-30, bounds.exactCenterX(), bounds.exactCenterY());
        // The rows reach past the bounds so that the turned text still covers every corner.
        for (float y = bounds.top - bounds.height(); y < bounds.bottom + bounds.height(); y += stepY) {
            // For bounds 1080 px wide starting at 0, x runs from -1080 to just under 2160.
            for (float x = bounds.left - bounds.width(); x < bounds.right + bounds.width(); x += stepX) {
                canvas.drawText(mMark, x, y, mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
