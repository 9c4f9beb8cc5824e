package com.dralabex.DralaBexTongXing.utils;

import android.view.View;
import android.view.ViewGroup;

public class AnimationUtils {

    /**
     * Fades the view out over durationMs, then hides it; with remove it is also taken out of its
     * parent.
     */
    public static void hiddenAnimation(final View view, int durationMs, final boolean remove) {
        view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                if (remove && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }
}
