package com.dralabex.DralaBexTongXing.ALiOSS;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Reports an upload on the UI thread of its screen: the progress bar and info text are optional.
 */
public class UIDisplayer {

    private final ProgressBar progressBar;
    private final TextView infoView;
    private final Activity activity;

    public UIDisplayer(ImageView imageView, ProgressBar progressBar, TextView infoView, Activity activity) {
        this.progressBar = progressBar;
        this.infoView = infoView;
        this.activity = activity;
    }

    /**
     * Runs the task on the screen's UI thread.
     */
    public void runOnUi(Runnable task) {
        activity.runOnUiThread(task);
    }

    public void updateProgress(long currentSize, long totalSize) {
        if (progressBar != null && totalSize > 0) {
            progressBar.setProgress((int) (currentSize * 100 / totalSize));
        }
    }

    public void displayInfo(String info) {
        if (infoView != null) {
            infoView.setText(info);
        }
    }
}
