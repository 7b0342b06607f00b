/*
 * Chip view that inflates R.layout.nxt into itself, shows the given name in tvName and attaches
 * the given listener to the tagDel view. The shorter constructors pass null attributes and a zero
 * default style down to the full one.
 */
package hk.ec.act.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.ec.sz.netinfo.R;

public class NXt extends FrameLayout {
    public NXt(Context context,String name,OnClickListener onClickListener) {
        this(context,null,name,onClickListener);
    }

    public NXt(Context context, AttributeSet attrs,String name, OnClickListener onClickListener) {
        this(context, attrs, 0,name, onClickListener);
    }
    /**
     * The onClickListener is the tag's delete button (tagDel).
     */
    public NXt(Context context, AttributeSet attrs, int defStyleAttr,String name, OnClickListener onClickListener) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout and returns this view, so three is the
        // chip itself.
        View three = layoutInflater.inflate(R.layout.nxt, this);
        TextView textView = three.findViewById(R.id.tvName);
        textView.setText(name);
        three.findViewById(R.id.tagDel).setOnClickListener(onClickListener);

    }
}
