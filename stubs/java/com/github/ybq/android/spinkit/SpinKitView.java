// Stand-in for SpinKit's view: an indeterminate ProgressBar showing a Sprite in its colour.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {
    private int color = Color.WHITE;

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
        // The style is always CIRCLE here, while SpinKit's view also reads its style and colour
        // from XML attributes.
        setIndeterminateDrawable(SpriteFactory.create(Style.CIRCLE));
    }

    public void setColor(int color) {
        this.color = color;
        Drawable d = getIndeterminateDrawable();
        if (d instanceof Sprite) {
            ((Sprite) d).setColor(color);
        }
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (d instanceof Sprite) {
            ((Sprite) d).setColor(color);
        }
        super.setIndeterminateDrawable(d);
    }
}
