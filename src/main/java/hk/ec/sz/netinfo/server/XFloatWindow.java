/*
 * Shows a small draggable overlay window from a service once the app may draw over other apps, and
 * keeps its position in shared preferences. onCreate builds the window parameters and loads the
 * stored or default position, onStartCommand adds the view once, and the touch listener moves the
 * window and saves each new position. Text arriving on the XBus channel keyed by this class's
 * simple name is shown in the window, and onDestroy drops both the view and that subscription.
 */
package hk.ec.sz.netinfo.server;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ShadowDrawable;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;

public class XFloatWindow extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Largest finger travel, in pixels, that still counts as a tap; the 25 is replaced in onCreate
     * by the ten20 dimension.
     */
    private float limit = 25f;
    View mainView;


    /**
     * Key names inside the preference file named by FLOAT, under which the window's top-left x and
     * y are stored.
     */
    public final String XVALUE = "xvalue";
    public final String FLOAT = "float";
    public final String YVALUE = "yvalue";

    @Override
    public void onDestroy() {
        // the view is only added when overlay permission was granted
        if (mainView != null) {
            windowManager.removeView(mainView);
        }
        XBus.getNRxbus().removenRxObject(XFloatWindow.class.getSimpleName());
        Nlog.show("XFloatWindow:onDestroy");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        limit = getResources().getDimension(R.dimen.ten20);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O on; older
        // releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Not focusable, so key input stays with the app underneath, and not touch modal, so
        // touches outside this small window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = (int) getResources().getDimension(R.dimen.ten50);
        layoutParams.height = (int) getResources().getDimension(R.dimen.ten70);
        // Runs after the params exist and before any addView, so the first showing uses the stored
        // position.
        getSharePerValue();
    }


    public void getSharePerValue() {
        layoutParams.x = SharedPreferencesUtil.getIntSharedPreferences(getApplicationContext(),FLOAT, XVALUE);
        layoutParams.y = SharedPreferencesUtil.getIntSharedPreferences(getApplicationContext(),FLOAT,YVALUE);
        // A stored 0 counts as no saved value, so a window dragged to x 0 or y 0 gets the default
        // back. With a screen width of 1080 the defaults are x 720 and y 900, both taken from the
        // width.
        if (layoutParams.x == 0) {
            layoutParams.x = (int) (Qapp.getScreenWidth() * 2f / 3f);
        }
        if (layoutParams.y == 0) {
            layoutParams.y = (int) (Qapp.getScreenWidth() * 5f / 6f);
        }
    }

    public void putShareXyValue(int x, int y) {
        SharedPreferencesUtil.setIntSharedPreferences(getApplicationContext(),FLOAT, XVALUE, x);
        SharedPreferencesUtil.setIntSharedPreferences(getApplicationContext(),FLOAT,YVALUE, y);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // mainView stays null when overlay permission is missing or the release is below M, so
        // each later start tries again; once shown, repeat starts add no second view.
        if (mainView == null) {
            showFloatingCallVoiceWindow();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showFloatingCallVoiceWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否已经有了悬浮窗权限
            if (Settings.canDrawOverlays(this)) {
                mainView = LayoutInflater.from(this).inflate(R.layout.xfloat_window, null, false);
                LinearLayout mainFloat = mainView.findViewById(R.id.mainFloat);
                TextView tvTime = mainView.findViewById(R.id.tvTime);
                // Subscribes under the class's simple name, the same key onDestroy removes; each
                // value received replaces the text via toString.
                XBus.getNRxbus().addnRxObject(new XBus.NRxObject(XFloatWindow.class.getSimpleName(), new XBus.JPCallData() {
                    @Override
                    public void calldata(Object s) {
                        tvTime.setText(s.toString());
                    }
                }));
                mainFloat.setOnTouchListener(new FloatingOnTouchListener());
                ShadowDrawable.setShadowDrawable(mainFloat, Color.parseColor("#FFFFFF"),
                        5, Color.parseColor("#4d004786"), 8, 2, 2);
                windowManager.addView(mainView, layoutParams);
                windowManager.updateViewLayout(mainView, layoutParams);
            }
        }
    }


    /**
     * x and y hold the last raw screen point, dx and dy the point where the touch began.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        private int dx ;
        private int dy;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dx = (int) event.getRawX();
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    dy = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Delta from the previous event, not from the start, so each step adds only
                    // the new movement: going from raw x 100 to 130 shifts the window 30 pixels
                    // right.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    layoutParams.x = layoutParams.x + movedX;
                    layoutParams.y = layoutParams.y + movedY;
                    // The position is written to preferences on every move event, so it is kept
                    // even if no up event follows.
                    putShareXyValue(layoutParams.x,layoutParams.y);
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    int upx = (int) event.getRawX()- dx;
                    int upy = (int) event.getRawY() - dy;
                    // Measured from the down point: with limit 40, ending 10 pixels away counts as
                    // a tap and opens the media screen through BaseStack, while 50 pixels counts
                    // as a drag.
                    if (Math.abs(upx) < limit && Math.abs(upy) < limit) {
                        BaseStack.newIntance().launchMeadiaAct();
                    }
                    break;
            }
            return false;
        }
    }

}
