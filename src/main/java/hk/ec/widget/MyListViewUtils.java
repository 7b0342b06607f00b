/*
 * Keeps the header and footer as plain TextViews with zero height, and shows either one by writing
 * its layout height. Touch events drive the header, and the scroll-idle callback drives the
 * footer. The two flags shut out each other's trigger, so a refresh and a load never run at once.
 * loadComplete is the only place that clears both flags and collapses both views.
 */
package hk.ec.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom. Pulling the first row down
 * past the header height and letting go calls LoadListener.PullLoad; scrolling to the last row
 * calls LoadListener.onLoad. Both stay in their loading state until loadComplete.
 */
public class MyListViewUtils extends ListView implements AbsListView.OnScrollListener {

    private TextView header;
    private TextView footer;
    /**
     * This is 50 dp in pixels. It is both the pull distance needed to refresh and the height of an
     * open header or footer.
     */
    private final int headerHeight;
    private LoadListener loadListener;
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    /**
     * A value of -1 means no pull is being tracked, and 0 or more is the finger's Y where tracking
     * began.
     */
    private float startY = -1;

    public MyListViewUtils(Context context) {
        this(context, null);
    }

    public MyListViewUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, a density of 3.0 gives 150 px.
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = makeText("下拉刷新");
        // Both added views start at zero height, so they take no space until a pull or a load
        // opens them.
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Passing false makes the header not selectable, so taps on it are not handled as item
        // clicks.
        addHeaderView(header, null, false);
        footer = makeText("正在加载...");
        footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addFooterView(footer, null, false);
        // The list listens to its own scrolling, which is where load-more is started.
        setOnScrollListener(this);
    }

    private TextView makeText(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        return tv;
    }

    /**
     * Without a listener, a pull that is let go collapses the header and load-more never starts.
     */
    public void setInteface(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Ends a refresh or a load: hides the header and the footer.
     */
    public void loadComplete() {
        // Both flags are cleared at once, so this call ends whichever of the two operations was
        // running.
        isLoading = false;
        isRefreshing = false;
        setHeight(footer, 0);
        setHeight(header, 0);
        header.setText("下拉刷新");
    }

    /**
     * This changes the view's existing layout params in place, and requestLayout is needed for the
     * new height to take effect.
     */
    private void setHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only when the first position, the header, is on screen, so a
                // drag in the middle of the list pulls nothing.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower down starts tracking once it scrolls the top row into
                // view.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0 && !isRefreshing) {
                    // The header follows the finger at half speed.
                    int pull = (int) ((ev.getY() - startY) / 2);
                    // For example, a 300 px drag gives a pull of 150, which reaches a 150 px
                    // threshold. Moves above the start point leave the header at its last height.
                    if (pull > 0) {
                        setHeight(header, pull);
                        header.setText(pull >= headerHeight ? "释放立即刷新" : "下拉刷新");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0 && !isRefreshing) {
                    // A release that reaches the threshold pins the header at exactly headerHeight
                    // while refreshing. Without a listener, the header collapses instead.
                    if (header.getLayoutParams().height >= headerHeight && loadListener != null) {
                        isRefreshing = true;
                        setHeight(header, headerHeight);
                        header.setText("正在刷新...");
                        loadListener.PullLoad();
                    } else {
                        setHeight(header, 0);
                    }
                }
                // Reset on every up or cancel, so the next gesture must find the top again.
                startY = -1;
                break;
        }
        // Each event still goes to ListView, so normal scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more starts only when scrolling stops with the last position, the footer, visible,
        // and only if the list has at least one row besides the header and footer.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isRefreshing && loadListener != null
                && getLastVisiblePosition() == getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            isLoading = true;
            setHeight(footer, headerHeight);
            loadListener.onLoad();
        }
    }

    /**
     * Has no effect: the load-more check runs only when the scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface LoadListener {
        void onLoad();

        /**
         * This is called for a top pull, and onLoad is called for the bottom footer.
         */
        void PullLoad();
    }
}
