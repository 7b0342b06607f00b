package hk.ec.media.callback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The small video window of a call: a container the finger can drag around inside its parent.
 * A tap (a touch that does not move past the touch slop) calls CallBack.calllback, which the
 * call screen uses to swap the local and remote pictures.
 */
public class MoveTouchView extends RelativeLayout {

    private CallBack callBack;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public MoveTouchView(Context context) {
        this(context, null);
    }

    public MoveTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The rendering views inside never get the touch: the whole window moves or is tapped.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(event.getRawX() - downX) < touchSlop && Math.abs(event.getRawY() - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                View parent = (View) getParent();
                float x = getX() + event.getRawX() - lastX;
                float y = getY() + event.getRawY() - lastY;
                // Kept inside the parent.
                x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
                y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
                setX(x);
                setY(y);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && callBack != null) {
                    callBack.calllback();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface CallBack {
        void calllback();
    }
}
