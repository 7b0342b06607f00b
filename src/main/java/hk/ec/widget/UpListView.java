/*
 * A ListView subclass that inflates a footer view when constructed and logs scroll state and
 * scroll position in its scroll-listener callbacks. Both callbacks only log and change nothing.
 */
package hk.ec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.Nlog;

public class UpListView extends ListView implements AbsListView.OnScrollListener{

    private View mFootView;
    /**
     * The one- and two-argument constructors both end in the three-argument one, so the footer is
     * inflated whichever is used.
     */
    public UpListView(Context context) {
        this(context,null);
    }

    public UpListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UpListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a null parent the footer gets no layout params from a container at inflation.
        mFootView = LayoutInflater.from(context).inflate(R.layout.foot_view,null);

    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Nlog.show("---onScrollStateChanged----"+scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Nlog.show("----onScroll---"+firstVisibleItem+"--"+visibleItemCount);
    }
}
