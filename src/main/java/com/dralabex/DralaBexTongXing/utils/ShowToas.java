package com.dralabex.DralaBexTongXing.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToas {

    /**
     * One Toast is reused, so a new message replaces the visible one instead of queuing behind it.
     */
    private static Toast t;
    private ShowToas(){

    }

    public static void showToast(Context context,String text) {

        if (t == null) {
            // Kept for the process lifetime, so it holds the application context, not the caller.
            t = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            t.setText(text);
        }
        t.show();

    }
}
