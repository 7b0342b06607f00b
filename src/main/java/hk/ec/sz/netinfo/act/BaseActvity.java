/*
 * Common base activity for the app's screens: it registers each instance with BaseStack, goes full
 * screen, and for Style3Activity alone listens for network, screen and update broadcasts. A
 * main-looper Handler forwards messages to baseHandleMessage, which subclasses override to update
 * views from background work. On the first onResume the topHead view grows by the status bar
 * height. onDestroy runs clear() to drop pending messages, the receiver, the XBus entry and OkHttp
 * calls tagged with this activity. Touch dispatch closes the soft keyboard when a press lands
 * outside the focused EditText, and the header helpers look up topHead, head_tvTitle and
 * head_tvBeizhu in the subclass layout.
 */
package hk.ec.sz.netinfo.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.yirong.library.annotation.NetworkListener;

import hk.ec.ecnotify.EcNotifyUtils;
import hk.ec.net.NetStateReceiverUtils;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.Jutils;
import hk.ec.sz.netinfo.utils.KeyboardUtils;
import hk.ec.sz.netinfo.utils.SystemUtils;

public class BaseActvity extends AppCompatActivity implements View.OnClickListener {
    protected String tag = getClass().getName() + ":";
    /**
     * Cleared on the first onResume before addTopHead runs, so the header is grown at most once
     * per instance, even if that call throws.
     */
    protected boolean isFs = true;
    /**
     * Bound to the main looper, so messages sent from worker threads run baseHandleMessage on the
     * UI thread; clear() empties its queue on destroy.
     */
    public Handler baseHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            baseHandleMessage(msg);
        }
    };
    /**
     * Set on resume and cleared in onStop only when SystemUtils reports the app is no longer in
     * the foreground; each instance keeps its own flag.
     */
    public boolean isActive = false;
    /**
     * Request code passed to requestPermissions, so results arrive with code 200.
     */
    private int permissrequest = 200;
    /**
     * Created and registered only for Style3Activity; clear() unregisters it when non-null, which
     * keeps registration and removal paired.
     */
    NetStateReceiverUtils netStateReceiverUtils;

    public void nextAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Adds the status bar height to the header's current height, e.g. a 150 px header with a 60 px
     * status bar becomes 210 px. A layout without topHead causes a NullPointerException, which the
     * try in onResume catches.
     */
    public void addTopHead() {
        ViewGroup viewGroup = findViewById(R.id.topHead);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height += getStatusBarHeight();
        viewGroup.setLayoutParams(layoutParams);
    }

    public void nextAct(Class<?> cls, int status) {
        startActivity(new Intent(this, cls));
    }

    /**
     * No-op hook; subclasses override it to handle messages posted to baseHandle.
     */
    public void baseHandleMessage(Message message) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity joins BaseStack before any other setup; onKeyDown and goBack later pop or
        // remove it there.
        BaseStack.newIntance().addActivity(this);
        super.onCreate(savedInstanceState);
        Jutils.fullScreen(this);
        // Exact class-name comparison, so subclasses of Style3Activity do not register the
        // receiver.
        if (getClass().getName().equals(Style3Activity.class.getName())) {
            netStateReceiverUtils = new NetStateReceiverUtils();
            registerReceiver(netStateReceiverUtils, getNetStataFilter());
        }
    }

    /**
     * 获取需要接收的网络广播
     */
    protected IntentFilter getNetStataFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Besides connectivity and screen events, an app-defined action string is included;
        // subclasses may override the method to change the set.
        intentFilter.addAction("ccpg.updataVersion");
        return intentFilter;
    }


    @Override
    public void finish() {
        super.finish();

    }


    /**
     * Runs from onDestroy. removeCallbacksAndMessages(null) drops every pending message so
     * baseHandleMessage no longer runs for this screen. The XBus key is the simple class name, so
     * two live instances of one class share it. OkHttp cancellation errors are printed and
     * swallowed so teardown continues.
     */
    private void clear() {
        if (baseHandle != null) {
            baseHandle.removeCallbacksAndMessages(null);
        }
        if (netStateReceiverUtils != null) {
            unregisterReceiver(netStateReceiverUtils);
        }
        XBus.getNRxbus().removenRxObject(getClass().getSimpleName());


        try {
            MyOkHttp.getInstance().cancel(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs which network type string arrived; values outside the five listed cases fall through
     * without logging.
     */
    @NetworkListener(type = "WIFI")
    public void netorkListen(String str) {
        switch (str) {
            case "AUTO":
                Log.i("NetListener >>>", "AUTO*");
                break;
            case "CMNET":
                Log.i("NetListener >>>", "CMNET*");
                break;
            case "CMWAP":
                Log.i("NetListener >>>", "CMWAP*");
                break;
            case "WIFI":
                Log.i("NetListener >>>", "WIFI*");
                break;
            case "NONE":
                Log.i("NetListener >>>", "NONE*");

                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops BaseStack first, then the default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseStack.newIntance().popActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the platform dimension by name; if the identifier resolves to 0,
     * getDimensionPixelSize throws Resources.NotFoundException.
     */
    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = getResources().getDimensionPixelSize(resourceId);
        return height;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() runs after the framework's own teardown.
        clear();
    }

    public void goBack(View view) {
        // When Jutils.repetionClick(2000) returns false the tap is dropped and the activity stays
        // on the stack.
        if (!Jutils.repetionClick(2000)) {
            return;
        }
        BaseStack.newIntance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        // Every resume resets the shared notification counter to 1.
        EcNotifyUtils.notifyMsgCount = 1;
        if (!isActive) {
            isActive = true;
            Log.i("ACTIVITY", "程序从后台唤醒");
        }
        super.onResume();
        if (isFs) {
            try {
                isFs = false;
                addTopHead();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (!Jutils.repetionClick(2000)) {
            return;
        }
    }

    /**
     * Collects only the permissions not yet granted, in two passes: the first sizes the array, the
     * second fills it. For example, one granted and two denied permissions give a two-element
     * request.
     */
    public void checkPermission(String... value) {
        int tsize = 0;
        for (int v = 0; v < value.length; v++) {
            if (ActivityCompat.checkSelfPermission(BaseActvity.this, value[v]) != PackageManager.PERMISSION_GRANTED) {
                tsize++;
            }
        }
        String[] get = new String[tsize];
        tsize = 0;
        for (int v = 0; v < value.length; v++) {
            if (ActivityCompat.checkSelfPermission(BaseActvity.this, value[v]) != PackageManager.PERMISSION_GRANTED) {
                get[tsize] = value[v];
                tsize++;
            }
        }
        // Android refuses an empty request (IllegalArgumentException), so nothing is asked when
        // all are granted.
        if (get.length > 0) {
            ActivityCompat.requestPermissions(BaseActvity.this, get, permissrequest);
        }
    }

    /**
     * When false, dispatchTouchEvent skips the keyboard handling and uses the default dispatch.
     */
    protected boolean isTouchEvent = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isTouchEvent) {
            return super.dispatchTouchEvent(ev);
        }
        // Only ACTION_DOWN can close the keyboard; the event still goes through the normal
        // dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // imm is only checked for null; KeyboardUtils does the closing, and the
                    // remembered EditText loses focus.
                    KeyboardUtils.closeSoftKeyboard(view);
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window and fall back to onTouchEvent when no view
        // consumes them, matching Activity.dispatchTouchEvent, which adds onUserInteraction only
        // for ACTION_DOWN.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Last focused EditText seen by isShouldHideInput; it stays set after focus moves and is
     * reused on the next outside press.
     */
    EditText editText = null;

    /**
     * True when the focused view is an EditText and the press lies outside its rectangle in window
     * coordinates. The tests are strict, so edges count as outside: with left 100 and width 200, x
     * of 100 or less, or 300 or more, returns true, while 150 returns false. No focus, or a
     * non-EditText focus, returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            EditText vv = (EditText) v;
            editText = vv;
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * Needs head_tvTitle in the current layout; without it findViewById returns null and setText
     * throws.
     */
    public void setHeadleftTitle(String str) {
        TextView titel = (TextView) findViewById(R.id.head_tvTitle);
        titel.setText(str);
    }

    @Override
    protected void onStop() {
        // isActive drops only when the whole app leaves the foreground, not when another of its
        // screens takes over.
        if (!SystemUtils.isAppOnForeground(this)) {
            isActive = false;
            Log.i("ACTIVITY", "程序进入后台");
        }
        super.onStop();
    }

    /**
     * Hides the header's right-hand action view, which must exist in the layout.
     */
    public void hideSure() {
        View tv = findViewById(R.id.head_tvBeizhu);
        tv.setVisibility(View.GONE);
    }

}
