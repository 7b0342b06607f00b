/*
 * View group that shows saved search-history names as chips that wrap onto new rows. flushUi
 * rebuilds the children from a cached string of bracketed names such as "[a][b]". It reads that
 * string from ACache under the key from USerUtils.getSeeHistory(). A chip's delete button removes
 * its name from the cache and the chip from the layout. Tapping the chip puts its name in the
 * search field when SearchAct is the current activity. onMeasure and onLayout apply the same wrap
 * rule, with a 20-pixel gap and 10-pixel row spacing.
 */
package hk.ec.act.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.utils.ACache;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.TextUtils;

public class FlowLayout extends ViewGroup {
    private int totalWidth = 0;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void flushUi(){
            removeAllViews();
            String result= ACache.get(getContext()).getAsString(USerUtils.getSeeHistory());
            if(!TextUtils.isEmpty(result)){
                // Splits on the "][" between neighbouring names. The "[" left on the first piece
                // is stripped on the next line.
                String[] split = result.split("]\\[");
                for (int i = 0; i < split.length; i++) {

                    if (!TextUtils.isEmpty(split[i])) {
                        String tagName=split[i].replaceAll("\\[","");

                        NXt searchTagView = new NXt(getContext(), tagName, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (int i = 0; i < getChildCount(); i++) {
                                    View childAt = getChildAt(i);
                                    // Finds the chip by its tag, which is set to tagName before
                                    // the chip is added. The first match is removed from both the
                                    // cache and the layout.
                                    if(childAt.getTag().equals(tagName)){
                                        // String.replace deletes every occurrence of "[name]", so
                                        // duplicate entries of that name all leave the cache.
                                        String replace = ACache.get(getContext()).getAsString(USerUtils.getSeeHistory()).replace("[" + tagName + "]", "");
                                         ACache.get(getContext()).put(USerUtils.getSeeHistory(), replace);
                                        removeViewAt(i);
                                        break;
                                    }
                                }
                            }
                        });
                        searchTagView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Activity activity = BaseStack.newIntance().currentActivity();
                                if (activity instanceof SearchAct) {
                                    SearchAct searchAct= (SearchAct) activity;
                                    searchAct.setEditext(tagName);
                                }
                            }
                        });
                        searchTagView.setTag(tagName);
                        addView(searchTagView);
                    }
                }
            }

    }

    // 该函数设置控件的摆放位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)     // 设置各个标签View的位置
    {
        // Places children left to right with a 20-pixel gap. When a child would end past
        // totalWidth-20, it starts a new row that moves down by that child's height plus 10.
        // Example: totalWidth 300 with widths 120 and 150. The first child sits at x 0 and lengthX
        // becomes 140; since 140+150=290 exceeds 280, the second child moves to x 0 on the next
        // row.
        final int count = getChildCount();    //标签总数
        int row = 0; // which row lay you view relative to parent         行数
        int lengthX = 0;    // right position of child relative to parent
        int lengthY = 0;    // bottom position of child relative to parent
        for (int i = 0; i < count; i++) {
            final View child = this.getChildAt(i);
            if ((child.getMeasuredWidth() + lengthX) > (totalWidth-20)) {
                lengthX = 0;        //当前行的宽度和已经超过总宽度的话，那么换行
                row++;
                lengthY += child.getMeasuredHeight() + 10;  //当前行添加高度
            }
            child.layout(lengthX,lengthY,lengthX+child.getMeasuredWidth(),lengthY+child.getMeasuredHeight());
            lengthX += child.getMeasuredWidth() + 20;

        }
    }

    // 该函数是根据布局的内容对自己的大小进行测量，有多少子控件就要多大的空间
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // totalWidth is stored here for onLayout, so layout relies on a measure pass having run
        // first.
        totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();  //可用空间
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(); //可用空间
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int lengthX = 0;
        int lengthY = 0;
        final int count = getChildCount();    //标签TextView总数

        for (int i = 0; i < count; i++)        //此for循环是测量每个标签View
        {
            final View child = this.getChildAt(i);

            // An EXACTLY parent size becomes AT_MOST, so each chip takes its own wrapped size up
            // to the padded space instead of filling it.
            int childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth);

            int childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(sizeHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);//测量child的宽度和高度

            int childW = child.getMeasuredWidth();

            // The first child opens the first row's height. Each later wrap adds the wrapping
            // child's height plus 10, so the total sums one such height per row.
            if(i==0){
                lengthY += child.getMeasuredHeight()+10;
            }
            if (lengthX + childW > (totalWidth-20))    //适时回车换行
            {
                lengthY += child.getMeasuredHeight()+10;
                lengthX =  0;
            }
            lengthX += childW +20;
        }

        // set the dimensions
        if (count==0){
            // With no children the height is zero, so an empty history takes no space. The width
            // always follows the spec size.
            setMeasuredDimension(totalWidth, 0);        // 测量本身这个ViewGroup大小
        }else {
            setMeasuredDimension(totalWidth, lengthY);        // 测量本身这个ViewGroup大小
        }

    }
}
