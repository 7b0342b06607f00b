/*
 * Draws a circular progress indicator for a percentage from 0 to 100. Each frame paints a
 * CCCCCC-coloured disc, a c1792FF pie slice whose sweep matches the percentage, and a white inner
 * disc that leaves only a 15-pixel ring of the slice visible, then writes the percentage with two
 * decimals centred on top. The measured width alone sets the diameter and the arc bounds. drawload
 * stores a new value and requests a redraw with postInvalidate, so a download progress callback
 * may call it from a worker thread.
 */
package hk.ec.act.ecfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.R;

import java.text.DecimalFormat;

public class CircleView extends View {
    RectF rectF;
    float width;
    float vResult = 0;
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    boolean isrun = true;
    Paint bg1,bg2,drawBg,textPaint;
    public CircleView(Context context) {
        this(context,null);

    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         bg1 = getPaint(R.color.CCCCCC);
         bg2 = getPaint(R.color.white);
         drawBg = getPaint(R.color.c1792FF);
         textPaint = getTextPaint2();
    }

    /**
     * The theme-aware getColor overload exists from API 23 (M); older versions fall back to the
     * single-argument form.
     */
    private Paint getPaint(int c){
        Paint paint = new Paint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            paint.setColor(getResources().getColor(c,null));
        } else {
            paint.setColor(getResources().getColor(c));
        }
        paint.setAntiAlias(true);
        return paint;
    }
    private Paint getTextPaint2(){
        Paint paint = new Paint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            paint.setColor(getResources().getColor(R.color.black,null));
        } else {
            paint.setColor(getResources().getColor(R.color.black));
        }
        float dimension = getResources().getDimension(R.dimen.text12);
        paint.setTextSize(dimension);
        paint.setAntiAlias(true);
        return paint;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawCircle(width/2,width/2,width/2,bg1);
        // Maps the percentage to degrees, for example 25 gives 90; the arc starts at 270, the top
        // of the circle, and sweeps clockwise.
        float sweepa = ( vResult*360.0f ) / 100.0f;
        canvas.drawArc(rectF,270,sweepa,true,drawBg);
        // The inner disc's radius is 15 pixels less than the outer one, which turns the slice into
        // a ring 15 pixels wide.
        canvas.drawCircle(width/2,width/2,width/2-15,bg2);
        canvas.restore();
        String word = decimalFormat.format(vResult) + "%";
        float wordW = textPaint.measureText(word);
        float wordH = getFontHeight(textPaint);
        // Text is centred horizontally by half its measured width; the baseline sits half the
        // ascent-to-descent height below the centre, so with a width of 200 and a text height of
        // 20 it lands at y = 110.
        canvas.drawText(word,width/2-wordW/2,width/2+wordH/2,textPaint);
    }

    //获取字体高度
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is read; the height is left to the superclass, and the arc rectangle
        // is rebuilt as a width-by-width square on every measure.
        int widthsize = MeasureSpec.getSize(widthMeasureSpec);
        width = widthsize;
        rectF = new RectF(0, 0, width, width);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void drawload(float v) {
        this.vResult = v;
        postInvalidate();
    }

}
