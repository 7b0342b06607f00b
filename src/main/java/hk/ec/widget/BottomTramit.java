/*
 * Builds, in code, a horizontal bar of three equal-width text buttons on a light grey background.
 * A tap sends the button's action number to the single CallBack: 0 calls trasmit, 1 calls down and
 * any other number calls del. The bar does nothing until setCallBack is called.
 */
package hk.ec.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom action bar of the chat media grid: forward, save and delete the chosen items.
 */
public class BottomTramit extends LinearLayout {

    /**
     * This is null until setCallBack is called, and taps are ignored while it is null.
     */
    CallBack callBack;

    public BottomTramit(Context context) {
        this(context, null);
    }

    public BottomTramit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#F7F7F7"));
        // The second argument is the action number that the click listener maps to a CallBack
        // method, so the order of these calls sets which label runs which method.
        addAction("转发", 0);
        addAction("保存", 1);
        addAction("删除", 2);
    }

    private void addAction(String text, final int action) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(15);
        // This converts 12 dp to pixels for the top and bottom padding; for example, a density of
        // 2.0 gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack == null) {
                    return;
                }
                // Only 0 and 1 are tested, so every other action number, 2 included, ends in del.
                if (action == 0) {
                    callBack.trasmit();
                } else if (action == 1) {
                    callBack.down();
                } else {
                    callBack.del();
                }
            }
        });
        // A width of 0 with weight 1 makes the three buttons share the bar's width equally.
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void trasmit();

        void down();

        void del();
    }
}
