/*
 * Builds a vertical list of TextView rows inside a popup. items() has to run before show(),
 * because show() measures the current rows to decide placement and returns without showing when
 * there are none. Each row's click listener keeps its own index, dismisses the popup first and
 * only then calls the listener, so the listener always finds the menu closed. Being focusable and
 * outside-touchable with a transparent background, a tap outside the rows also closes it.
 */
package hk.ec.common.widgte;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup menu shown at a touch point (raw screen coordinates). items() sets the labels;
 * a tap on a label closes the menu and reports the label's position to the listener.
 */
public class FloatMenu extends PopupWindow {

    private final Activity activity;
    private final LinearLayout menuLayout;
    private OnItemClickListener onItemClickListener;

    public FloatMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundColor(Color.WHITE);
        setContentView(menuLayout);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Calling again replaces every row, since the old views are removed first. Sizes are in dp
     * scaled by density: at density 3.0 the minimum width is 360 px and the side padding 48 px.
     */
    public void items(String... items) {
        menuLayout.removeAllViews();
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.length; i++) {
            // A per-row copy of i for the listener to keep, so the first row reports 0 and the
            // second 1.
            final int position = i;
            TextView tv = new TextView(activity);
            tv.setText(items[i]);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setMinWidth((int) (120 * density));
            tv.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, position);
                    }
                }
            });
            menuLayout.addView(tv);
        }
    }

    /**
     * Shows the menu with its top-left corner at the point, moved left or up when it would leave
     * the screen. A menu without items is not shown.
     */
    public void show(Point point) {
        if (menuLayout.getChildCount() == 0) {
            return;
        }
        // Measures with no limit so the rows report their natural size, which is needed before the
        // popup has ever been laid out.
        menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int screenW = activity.getResources().getDisplayMetrics().widthPixels;
        int screenH = activity.getResources().getDisplayMetrics().heightPixels;
        int x = point.x;
        int y = point.y;
        // Example: on a 1080 px wide screen a 400 px wide menu at x = 900 would end at 1300, so it
        // opens to the left at x = 500; the height check moves it above the point near the bottom
        // in the same way.
        if (x + menuLayout.getMeasuredWidth() > screenW) {
            x = x - menuLayout.getMeasuredWidth();
        }
        if (y + menuLayout.getMeasuredHeight() > screenH) {
            y = y - menuLayout.getMeasuredHeight();
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, x, y);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }
}
