// Stand-in for SpinKit's sprite: a ring of dots in one colour, fading round the ring and turned
// by the drawable level, which a ProgressBar animates while indeterminate.
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Sprite extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dots;
    private int color = 0xffffffff;
    private int alpha = 255;

    public Sprite(int dots) {
        this.dots = dots;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        float dot = r / 6;
        canvas.save();
        // A level of 2500 out of 10000 turns the ring 90 degrees, while SpinKit's sprites run
        // their own animators.
        canvas.rotate(getLevel() * 360f / 10000, b.exactCenterX(), b.exactCenterY());
        for (int i = 0; i < dots; i++) {
            double a = 2 * Math.PI * i / dots;
            paint.setColor(color);
            paint.setAlpha((color >>> 24) * alpha / 255 * (i + 1) / dots);
            canvas.drawCircle(b.exactCenterX() + (float) Math.sin(a) * (r - dot),
                    b.exactCenterY() - (float) Math.cos(a) * (r - dot), dot, paint);
        }
        canvas.restore();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
