// Stand-in for the pull-to-refresh base: a FrameLayout around a refreshable view. A drag down
// while the view is at its start (or up while at its end) shows the pull label, then the release
// label past the threshold; releasing there fires the listener and shows the refreshing label
// until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    public static final int START_LABEL_ID = View.generateViewId();
    public static final int END_LABEL_ID = View.generateViewId();
    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which refreshes only from code, but this
     * stub has just these four.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allows(int direction) {
            return this == BOTH || this == (direction > 0 ? PULL_FROM_START : PULL_FROM_END);
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final Label startLabel;
    private final Label endLabel;
    private final T refreshableView;
    private final int slop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    private int pull; // 1 pulling down from the start, -1 pulling up from the end, 0 none
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 48dp pull switches to the release label here, while the library compares the
        // pull with the size of its sliding header.
        threshold = (int) (48 * getResources().getDisplayMetrics().density);
        startLabel = new Label(context, START_LABEL_ID);
        endLabel = new Label(context, END_LABEL_ID);
        refreshableView = createRefreshableView(context, row(context, startLabel), row(context, endLabel));
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private static View row(Context context, Label label) {
        FrameLayout row = new FrameLayout(context);
        // 1px even while idle, so the list lays the row out at its very start or end.
        row.setMinimumHeight(1);
        row.addView(label, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return row;
    }

    /** Builds the wrapped view, placing the label rows (collapsed while idle) at its start and end. */
    protected abstract T createRefreshableView(Context context, View startRow, View endRow);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Only the two-callback listener exists here, while the library also takes a single-method
     * OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        startLabel.show(-1);
        endLabel.show(-1);
    }

    /**
     * This proxy sets only the three label texts, while the library's proxy also sets the loading
     * drawable, the last-updated label and the typeface.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final Label[] labels = {includeStart ? startLabel : null, includeEnd ? endLabel : null};
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                set(PULL, label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                set(REFRESHING, label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                set(RELEASE, label);
            }

            private void set(int state, CharSequence text) {
                for (Label l : labels) {
                    if (l != null) {
                        l.texts[state] = text;
                        l.show(l.state);
                    }
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        Label label = pull > 0 ? startLabel : endLabel;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // During a refresh, a drag here starts no pull and the list still scrolls, while
                // by default the library intercepts such touches so the list does not scroll.
                if (pull == 0 && !refreshing) {
                    if (dy > slop && mode.allows(1) && isReadyForPullStart()) {
                        pull = 1;
                    } else if (dy < -slop && mode.allows(-1) && isReadyForPullEnd()) {
                        pull = -1;
                    }
                    label = pull > 0 ? startLabel : endLabel;
                }
                if (pull != 0) {
                    label.show(dy * pull >= threshold ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int was = pull;
                pull = 0;
                if (was != 0 && ev.getActionMasked() == MotionEvent.ACTION_UP && dy * was >= threshold) {
                    refreshing = true;
                    label.show(REFRESHING);
                    if (listener != null && was > 0) {
                        listener.onPullDownToRefresh(this);
                    } else if (listener != null) {
                        listener.onPullUpToRefresh(this);
                    }
                } else if (was != 0) {
                    label.show(-1);
                }
                break;
        }
        return pull != 0;
    }

    private static class Label extends TextView {
        final CharSequence[] texts = {"Pull to refresh", "Release to refresh", "Loading..."};
        int state = -1;

        Label(Context context, int id) {
            super(context);
            setId(id);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            show(-1);
        }

        void show(int state) {
            this.state = state;
            setVisibility(state < 0 ? GONE : VISIBLE);
            if (state >= 0) {
                setText(texts[state]);
            }
        }
    }
}
