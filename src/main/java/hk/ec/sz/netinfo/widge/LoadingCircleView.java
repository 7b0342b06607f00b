/*
 * Draws a white stroked arc that covers 270 of 360 degrees, moves its start 10 degrees on each
 * draw, and asks for the next draw 30 ms later for as long as the view is visible, so the turning
 * comes only from onDraw posting more draws.
 */
package hk.ec.sz.netinfo.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A turning arc shown while a video loads; it keeps turning while the view is shown.
 */
public class LoadingCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startAngle;

    public LoadingCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke lies centred on its path, so an inset of the full stroke width keeps the whole
        // arc inside the view's bounds.
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, startAngle, 270, false, paint);
        // The modulo keeps the angle in 0 to 359; for example, 350 + 10 wraps to 0.
        startAngle = (startAngle + 10) % 360;
        // When the view is hidden, no further draw is posted, so the loop stops until something
        // draws the view again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(30);
        }
    }
}
