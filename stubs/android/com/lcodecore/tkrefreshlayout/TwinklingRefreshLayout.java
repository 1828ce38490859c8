// Stand-in for the TwinklingRefreshLayout library's pull-to-refresh layout, which no registry
// serves: a frame whose downward pull, made while its content is at the top, starts a refresh.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE = 150;

    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * Empty here; in the library this turns pull-up loading on or off.
     */
    public void setEnableLoadmore(boolean enable) {
    }

    public void startRefresh() {
        if (!refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh(this);
        }
    }

    /**
     * Only clears the flag; the library also animates the header closed.
     */
    public void finishRefreshing() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > PULL_DISTANCE
                && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            startRefresh();
        }
        return true;
    }
}
