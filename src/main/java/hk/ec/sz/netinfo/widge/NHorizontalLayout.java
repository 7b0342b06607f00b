/*
 * Shows a horizontally scrollable row of text labels, such as a breadcrumb path, inside one inner
 * LinearLayout. setText and addItem append a label and its code together, so orgName index i names
 * the child view at index i. Clicking a label reports its code through CallBack, then removes
 * every label after it, trimming the path back to the clicked level.
 */
package hk.ec.sz.netinfo.widge;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.utils.Jutils;

import java.util.ArrayList;
import java.util.List;

public class NHorizontalLayout extends HorizontalScrollView implements View.OnClickListener {
    private Context context;

    /**
     * Must stay parallel to linearLayout's children, because onClick removes from both at the same
     * index.
     */
    public List<String> orgName = new ArrayList<>();
    private LinearLayout linearLayout;
    int fontSize;


    public NHorizontalLayout(Context context) {
        this(context, null);
    }

    public NHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        linearLayout = new LinearLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        // TextView.setTextSize reads this value as scaled pixels (sp).
        fontSize = 16;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout);

    }


    /**
     * Appends a gray label with no icon. The code is stored both in orgName and as the view tag,
     * which onClick reads back.
     */
    public void setText(String label, String code) {
        orgName.add(code);
        TextView tv = new TextView(context);
        tv.setBackground(null);
        tv.setText(label);
        tv.setTag(code);
        tv.setTextSize(fontSize);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setOnClickListener(this);
        linearLayout.addView(tv);
    }

    public void clear() {
        try {
            orgName.clear();
            linearLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends a blue label with a left icon; unlike setText, it builds the view through
     * addTextView.
     */
    public void addItem(String value, String code) {
        orgName.add(code);
        linearLayout.addView(addTextView(value, code));
    }

    private TextView addTextView(String v, String value) {
        TextView tv = new TextView(context);
        tv.setBackground(null);
        tv.setText(v);
        tv.setTextSize(fontSize);
        tv.setTextColor(Color.parseColor("#1792FF"));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setTextSize(fontSize);
        tv.setTag(value);
        // The two-argument getDrawable exists only from API 21, so older devices show the label
        // without its icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_ck, null), null, null, null);
        }
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setOnClickListener(this);
        return tv;
    }

    CallBack callBack;

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Passes 2000 ms to Jutils.repetionClick. When it returns false, the click is dropped
        // before the callback and the trimming.
        if (!Jutils.repetionClick(2000L)) {
            return;
        }
        String value = (String) v.getTag();
        if (callBack != null) {
            callBack.callback(value);
        }
        // Walks from the end, removing entries until it reaches the last one whose code equals the
        // clicked code. With codes [A,B,C,D], clicking B removes D, then C, and leaves [A,B];
        // clicking D removes nothing.
        for (int i = orgName.size() - 1; i >= 0; i--) {
            if (orgName.get(i).equals(value)) {
                break;
            } else {
                orgName.remove(i);
                linearLayout.removeViewAt(i);
            }
        }
        postInvalidate();

    }


    public interface CallBack {
        void callback(String code);
    }
}
