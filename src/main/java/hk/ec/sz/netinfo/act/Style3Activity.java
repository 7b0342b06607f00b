package hk.ec.sz.netinfo.act;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import hk.ec.act.CaptureActivity;
import hk.ec.act.historyphone.HistoryPhone;
import hk.ec.common.popchoose.MsgItemChoose;
import hk.ec.dialog.EcDialogUtil;
import hk.ec.media.voice.LinphoneManager;
import hk.ec.media.voice.LinphoneService;
import hk.ec.module.xstyle3.XStyle3Receiver;
import hk.ec.module.xstyle3.XStyleItf;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.fragment.FriendFragment;
import hk.ec.sz.netinfo.fragment.MeFragment;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.fragment.OfficeFragment;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.utils.SoundUtils;

/**
 * 最新样式
 */
public class Style3Activity extends BaseActvity {


    private PopupWindow pWindow;

    boolean menuShow = true;
    /**
     * 中间信息
     */
    private TextView msgCenter;

    /**
     * 红点
     */
    TextView mainMsgCount;

    /**
     * 左上角
     */
    private TextView leftTv;

    /**
     * 右上角
     */
    FrameLayout mediaHistory;
    private TextView mediaTv;

    private ImageView plus;

    String value = "EC";
    int cuur = 0;

    XStyle3Receiver xStyle3Receiver;


    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    public static final int REQ_QR_CODE = 11002; // 请求码
    public static final int REQ_PERM_CAMERA = 11003; // 相机权限请求码
    public static final int REQ_PERM_EXTERNAL_STORAGE = 11004; // 文件读写权限请求码


    SparseArray<Fragment> mFragmentSparseArray;

    /**
     * Camera is checked before storage, and each missing permission is requested on its own. This
     * call then returns without scanning, so the scan starts only on a call made after both
     * permissions are granted.
     */
    private void startQrCode() {
        // 检查权限
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            // 用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_PERM_CAMERA);
            return;
        }

        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // 用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请至权限中心打开本应用的文件读写权限", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_PERM_EXTERNAL_STORAGE);
            return;
        }

        // 二维码扫码
        Intent intent = new Intent(Style3Activity.this, CaptureActivity.class);
        startActivityForResult(intent, REQ_QR_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描结果: the PC's login code
        if (requestCode == REQ_QR_CODE && resultCode == RESULT_OK && data != null) {
            new hk.jalvovia.qrlogin.QrLoginImp().uuid(data.getStringExtra(INTENT_EXTRA_KEY_QR_SCAN));
        }
    }

    /**
     * A new popup is built on every tap. menuShow is true while no menu is showing: it is cleared
     * when the popup is shown and set back by the dismiss listener.
     */
    private void showMenu(final View v) {
        View view = getLayoutInflater().inflate(R.layout.friend_menu_box, null);
        pWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.menu_createTeam).setOnClickListener(v1 -> {
            pWindow.dismiss();
            ActJump.nextAct(Style3Activity.this, CretaMulChatAct.class);
        });
        view.findViewById(R.id.qrScan).setOnClickListener(v12 -> {
            pWindow.dismiss();
            startQrCode();
        });
        // Focusable plus outside-touchable lets a touch outside the popup or the back key dismiss
        // it, which runs the listener that resets menuShow.
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        pWindow.setOnDismissListener(() -> menuShow = true);
        if (pWindow != null) {
            if (menuShow) {
                menuShow = false;
                // Drops the menu 25 px below the plus icon.
                pWindow.showAsDropDown(v, 0, 25);
            } else {
                pWindow.dismiss();
            }
        }

    }

    public USer getUser_2() {
        return user;
    }

    public void setUser(USer user) {
        this.user = user;
    }

    private USer user;


    /**
     * Runs on a pooled background thread. Both the dialog and the login use whatever activity is
     * on top of BaseStack at that moment, which need not be this one.
     */
    public void loadData() {

        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
            @Override
            public void run() {
                EcDialogUtil.showLoadingDialog(BaseStack.newIntance().currentActivity(), "加载数据...");
                XConnection
                        .getInstance()
                        .login(BaseStack.newIntance().currentActivity());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style3);

        // createFile runs before any view or connection work starts.
        Qapp.qapp.createFile();
        initView();
        // The receiver is registered before loadData starts the login, so broadcasts sent during
        // login already reach this screen.
        registerBroad();
        loadData();
        try {
            testBind();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while binding the voice service ends the whole process.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * 注册广播接收着
     */
    public void registerBroad() {
        xStyle3Receiver = new XStyle3Receiver(new XStyleItf() {
            @Override
            public void getCount(int count) {

                // The callback may arrive off the main thread, so the badge is only touched on the
                // UI thread.
                Style3Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero and negative counts hide the badge. Above 99 it reads "99+" (150
                        // shows "99+", 7 shows "7"). cuur keeps the last positive count and is not
                        // reset on zero.
                        if (count < 1) {
                            mainMsgCount.setVisibility(View.GONE);
                            value = "EC";
                        } else {
                            if (cuur != count) {
                                cuur = count;
                            }
                            mainMsgCount.setVisibility(View.VISIBLE);
                            if (count > 99) {
                                mainMsgCount.setText("99+");
                            } else {
                                mainMsgCount.setText("" + count);
                            }
                        }
                    }
                });
            }

            @Override
            public void longClick(RxMsg rxMsg) {

                MsgItemChoose msgItemChoose = new MsgItemChoose();
                msgItemChoose.load(Style3Activity.this, rxMsg);
                // point holds the raw screen position of the last ACTION_DOWN, so the menu opens
                // where the finger went down.
                Style3Activity.this.runOnUiThread(() -> msgItemChoose.show(point));
            }

            @Override
            public void getMain() {

                Nlog.show("getMain:");
                // Nothing is switched when the messages tab is already current, so no extra
                // transaction is committed.
                if (currentPosition != R.id.today_tab) {
                    falseSelect();
                    msgF.setSelected(true);
                    showTopTitle(R.id.today_tab);
                    switchFragment(mFragmentSparseArray.get(R.id.today_tab)).commit();
                }

            }
        });
        registerReceiver(xStyle3Receiver, XStyle3Receiver.getFilter());
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; the receiver must be removed before the
        // activity goes away.
        unregisterReceiver(xStyle3Receiver);
        SoundUtils.soundPool().relase();
        super.onDestroy();
    }

    Point point = new Point();

    /**
     * Records the touch-down position before any child sees the event, and always passes the event
     * on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            point.x = (int) ev.getRawX();
            point.y = (int) ev.getRawY();

        }
        return super.dispatchTouchEvent(ev);
    }

    private void falseSelect() {
        findViewById(R.id.today_tab).setSelected(false);
        findViewById(R.id.record_tab).setSelected(false);
        findViewById(R.id.contact_tab).setSelected(false);
        findViewById(R.id.settings_tab).setSelected(false);
    }

    private void initView() {
        msgCenter = (TextView) findViewById(R.id.msgCenter);
        msgCenter.setText("消息");
        leftTv = (TextView) findViewById(R.id.leftTv);
        mediaHistory = (FrameLayout) findViewById(R.id.mediaHistory);
        mediaTv = (TextView) findViewById(R.id.mediaTv);
        mediaHistory.setOnClickListener(this);
        mainMsgCount = (TextView) findViewById(R.id.maintvcount);
        mainMsgCount.setVisibility(View.GONE);

        plus = (ImageView) findViewById(R.id.iv_pius);
        plus.setOnClickListener(v -> showMenu(v));


        // Keyed by tab view id. The four fragments are created by field initializers, which run at
        // construction, so they exist before initView runs.
        mFragmentSparseArray = new SparseArray<>();
        mFragmentSparseArray.append(R.id.today_tab, msgFragment);
        mFragmentSparseArray.append(R.id.record_tab, friendFragment);
        mFragmentSparseArray.append(R.id.contact_tab, officeFragment);
        mFragmentSparseArray.append(R.id.settings_tab, meFragment);
        msgF = findViewById(R.id.today_tab);
        msgF.setOnClickListener(v -> {
            falseSelect();
            msgF.setSelected(true);
            showTopTitle(R.id.today_tab);
            switchFragment(mFragmentSparseArray.get(R.id.today_tab)).commit();
        });
        // The messages tab starts selected, matching the fragment committed at the end of this
        // method.
        findViewById(R.id.today_tab).setSelected(true);
        findViewById(R.id.contact_tab).setOnClickListener(v -> {
            falseSelect();
            v.setSelected(true);
            showTopTitle(R.id.contact_tab);
            switchFragment(mFragmentSparseArray.get(R.id.contact_tab)).commit();
        });

        findViewById(R.id.settings_tab).setOnClickListener(v -> {
            falseSelect();
            v.setSelected(true);
            showTopTitle(R.id.settings_tab);
            switchFragment(mFragmentSparseArray.get(R.id.settings_tab)).commit();
        });

        findViewById(R.id.record_tab).setOnClickListener(v -> {
            falseSelect();
            v.setSelected(true);
            showTopTitle(R.id.record_tab);
            switchFragment(mFragmentSparseArray.get(R.id.record_tab)).commit();
        });


        // On this first switch currentFragment is still the placeholder created with the fields.
        switchFragment(mFragmentSparseArray.get(R.id.today_tab)).commit();

    }

    private final int currentPositionFinal = R.id.today_tab;
    int currentPosition = R.id.today_tab;
    MsgFragment msgFragment = MsgFragment.newInstance();
    FriendFragment friendFragment = FriendFragment.newInstance();
    OfficeFragment officeFragment = OfficeFragment.newInstance();
    MeFragment meFragment = MeFragment.newInstance();
    Fragment currentFragment = new Fragment();
    View msgF;

    /**
     * Every call first resets the header to its defaults, then applies the tab's own settings.
     * contact_tab hides the whole header, and any id not matched earlier gets the "我的" title.
     */
    public void showTopTitle(int po) {
        currentPosition = po;
        leftTv.setVisibility(View.VISIBLE);
        mediaHistory.setVisibility(View.GONE);
        findViewById(R.id.topHead).setVisibility(View.VISIBLE);
        if (po == R.id.today_tab) {
            mediaHistory.setVisibility(View.VISIBLE);
            msgCenter.setText("消息");
            leftTv.setVisibility(View.VISIBLE);
            plus.setVisibility(View.VISIBLE);
        } else if (po == R.id.record_tab) {
            msgCenter.setText("通讯录");
            leftTv.setVisibility(View.GONE);
            plus.setVisibility(View.GONE);
        } else if (po == R.id.contact_tab) {
            findViewById(R.id.topHead).setVisibility(View.GONE);
        } else {
            msgCenter.setText("我的");
            leftTv.setVisibility(View.GONE);
            plus.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an uncommitted transaction, and the caller decides how to commit it. Each fragment
     * is added once, tagged with its class name, and afterwards only hidden or shown, so its state
     * is kept across tab switches.
     */
    final FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) { // 先判断是否被add过
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fragment_container, targetFragment, targetFragment.getClass().getName()); // 隐藏当前的fragment，add下一个到Activity中
        } else {

            transaction.hide(currentFragment).show(targetFragment); // 隐藏当前的fragment，显示下一个
        }
        // Updated before the caller commits, so the next switch hides this target.
        currentFragment = targetFragment;
        return transaction;

    }

    @Override
    public void goBack(View view) {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.mediaHistory) {
            ActJump.nextAct(this, HistoryPhone.class);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen instead of finishing, so this activity and its service
        // binding stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gives LinphoneManager a Messenger over the service binder for sending it messages.
            LinphoneManager.getLinphoneManeger().setMessenger(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Nlog.show("服务器断开");
            LinphoneManager.getLinphoneManeger().ondestory();
        }
    };

    private void testBind() {
        Intent intent = new Intent(this, LinphoneService.class);
        // BIND_AUTO_CREATE starts LinphoneService if it is not already running.
        bindService(intent, connection, BIND_AUTO_CREATE);

    }


    public void setHeadImage() {
        // Until the Me tab is first shown its fragment has no view; it shows the picture when created.
        if (!meFragment.isAdded()) {
            return;
        }
        meFragment.setHeadImage();
    }

    public void setVersion() {
        if (meFragment == null) {
            return;
        }
        meFragment.setVersion();
    }


    /**
     * connection is assigned at field init, so the check always passes. Calling unbindService when
     * not bound throws IllegalArgumentException, so call this once per bind.
     */
    public void unBindVoice() {
        if (connection != null) {
            unbindService(connection);
        }
    }

    /**
     * 跳到消息列表
     */
    public void toMsgList() {
        falseSelect();
        msgF.setSelected(true);
        showTopTitle(R.id.today_tab);
        // commitAllowingStateLoss lets this run after the state has been saved without
        // IllegalStateException. The tab switch may be lost if the activity is recreated.
        switchFragment(mFragmentSparseArray.get(R.id.today_tab)).commitAllowingStateLoss();

    }


    @Override
    public void finish() {
        super.finish();


    }
}
