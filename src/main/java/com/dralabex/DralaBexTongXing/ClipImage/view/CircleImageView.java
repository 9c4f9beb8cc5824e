/*
 * Draws the view's bitmap centre-cropped into a circle whose diameter is the view's smaller side.
 * Drawables that are not bitmaps, and a view with no size yet, fall back to plain ImageView
 * drawing.
 */
package com.dralabex.DralaBexTongXing.ClipImage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap as a circle filling the smaller side of the view.
 */
public class CircleImageView extends ImageView {

    /**
     * One anti-aliased paint is reused, and its shader is replaced on each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Checking for zero size also keeps the scale and radius below from being computed for a
        // view that has not been laid out.
        if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Takes the larger scale so the bitmap covers the whole view. For example, a 400x200
        // bitmap in a 200x200 view gives scale max(0.5, 1) = 1.
        float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap. In the example above the shift is ((200-400)/2, 0) = (-100,
        // 0), which crops equal parts from the left and right.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The radius is half the smaller side, so a 300x200 view gets a circle of radius 100 at
        // (150, 100).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
