// Stand-in for SpinKit's sprite factory.
package com.github.ybq.android.spinkit;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteFactory {
    public static Sprite create(Style style) {
        return new Sprite(style.ordinal() + 3);
    }
}
