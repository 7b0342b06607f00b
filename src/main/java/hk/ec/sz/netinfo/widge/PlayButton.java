/*
 * Draws a circular play button that turns into a pie-shaped progress indicator. onSizeChanged
 * computes the outer radius, progress oval and triangle from the view size. onDraw paints the
 * outline circle plus either the progress wedge while RUNNING or the triangle otherwise. Clicks
 * move ProgressState through PRE_START, RUNNING and PAUSE and notify OnProgressClickListener,
 * while setProgress, called by the owner, forces RUNNING and switches to COMPLETELY once progress
 * reaches the maximum.
 */
package hk.ec.sz.netinfo.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PlayButton extends View implements View.OnClickListener {
    private int mOutRadius;
    private int mInnerRiadius;
    /**
     * 进度圆所在区域
     */
    private RectF mProgressOval;

    /**
     * 三角形
     */
    private Path mTriangle;

    private Paint mStrokePaint;
    private Paint mFillPaint;

    /**
     * 当前进度
     */
    private int mProgress;
    /**
     * 最大进度
     */
    private int mMax = DEFAULT_MAX_PROGRESS;

    private int mWidth;
    private int mHeight;

    private static final int DEFAULT_MAX_PROGRESS = 100;
    private static final int DEFAULT_MAX_ANGLE = 360;

    /**
     * Starts at PRE_START, so the triangle is drawn until the first click or setProgress call.
     */
    private ProgressState mCurrentState = ProgressState.PRE_START;

    // 框线宽度
    private int mStrokeWidth;

    private OnProgressClickListener listener;

    public enum ProgressState {
        /**
         * 开始前
         */
        PRE_START,
        /**
         * 进行中
         */
        RUNNING,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 完成
         */
        COMPLETELY
    }

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The constructor sets mStrokeWidth and the paints here, before onSizeChanged uses the
        // stroke width to size the radii.
        initParams();
        initAttribute(context, attrs, defStyle);
    }

    private void initParams() {

        // Converts one sp to pixels for this display, e.g. 2 px at a scale of 2.
        mStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setColor(Color.WHITE);
        mFillPaint.setStyle(Style.FILL);

        setOnClickListener(this);
    }

    private void initAttribute(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        // Example with w=200, h=100 and a 2 px stroke: half the shorter side is 50, the outer
        // radius is 48 and the inner radius is 44. The oval then spans (56,6) to (144,94), leaving
        // a gap between the wedge and the outline.
        int minWidth = Math.min(w, h) / 2;

        mOutRadius = minWidth - mStrokeWidth;

        mInnerRiadius = mOutRadius - mStrokeWidth * 2;


        mProgressOval = new RectF(mWidth / 2 - mInnerRiadius, mHeight / 2 - mInnerRiadius,
                mWidth / 2 + mInnerRiadius, mHeight / 2 + mInnerRiadius);

        // With an outer radius of 48, the width is 16 and the triangle points are (92,34),
        // (124,50) and (92,66). That makes a right-pointing play symbol shifted toward the right
        // of centre.
        final int triangleWidth = mOutRadius / 3;

        mTriangle = new Path();
        mTriangle.moveTo(w / 2 - triangleWidth / 2, h / 2 - triangleWidth);
        mTriangle.lineTo(w / 2 + triangleWidth + triangleWidth / 2, h / 2);
        mTriangle.lineTo(w / 2 - triangleWidth / 2, h / 2 + triangleWidth);
        mTriangle.close();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawCircle(mWidth / 2, mHeight / 2, mOutRadius, mStrokePaint);

        if (mCurrentState == ProgressState.RUNNING) {
            // Starts at -90 degrees, the top, and sweeps clockwise by progress/max of a full turn,
            // so 25 of 100 gives a 90-degree quarter wedge. The true flag closes the arc to the
            // centre as a pie slice.
            canvas.drawArc(mProgressOval, -90, mProgress * 1.0f / mMax * DEFAULT_MAX_ANGLE, true, mFillPaint);
        } else {
            canvas.drawPath(mTriangle, mStrokePaint);
        }
    }

    @Override
    public void onClick(View v) {
        switch (mCurrentState) {
            case PRE_START:
                if (listener != null) {
                    listener.onStart();
                }
                mCurrentState = ProgressState.RUNNING;
                invalidate();
                break;
            case RUNNING:
                if (listener != null) {
                    // The percent uses integer math, so 30 of 120 reports 25 and 1 of 3 reports
                    // 33.
                    listener.onPause(mProgress * 100 / mMax);
                }
                mCurrentState = ProgressState.PAUSE;
                invalidate();
                break;
            case PAUSE:
                if (listener != null) {
                    listener.onStart();
                }
                mCurrentState = ProgressState.RUNNING;
                invalidate();
                break;
            // The state stays COMPLETELY, so repeated taps only call onCompletedClick.
            case COMPLETELY:
                if (listener != null) {
                    listener.onCompletedClick();
                }
                break;
            default:
                break;
        }
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setProgress(int progress) {

        mProgress = progress;

        // Any progress update, even while paused or before start, switches the view to RUNNING so
        // the wedge is drawn.
        if (mCurrentState != ProgressState.RUNNING) {
            mCurrentState = ProgressState.RUNNING;
        }
        // onCompletely fires on every call at or above the maximum, not just the first one.
        if (mProgress >= mMax) {
            mCurrentState = ProgressState.COMPLETELY;

            if (listener != null) {
                listener.onCompletely();
            }
        }

        invalidate();
    }

    public void setOnProgressClickListener(OnProgressClickListener l) {
        listener = l;
    }

    private OnProgressClickListener getProgressClickListener() {
        return new OnProgressClickListener() {

            private Thread mDownloadThread;

            private boolean isStop;

            @Override
            public void onStart() {
                if (mDownloadThread == null) {
                    mDownloadThread = new Thread() {
                        @Override
                        public void run() {
                        }
                    };

                    mDownloadThread.start();
                }
                isStop = false;
            }

            @Override
            public void onPause(int percent) {
                isStop = true;
            }

            @Override
            public void onCompletely() {

            }

            @Override
            public void onCompletedClick() {
            }
        };
    }

    /**
     * Only onStart must be implemented; the other callbacks do nothing by default.
     */
    public static abstract class OnProgressClickListener {

        public abstract void onStart();

        public void onPause(int percent) {
        }

        public void onCompletely() {
        }

        public void onCompletedClick() {
        }
    }
}
