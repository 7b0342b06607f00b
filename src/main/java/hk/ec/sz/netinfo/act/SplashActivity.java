/*
 * Serves as the launch screen: it records the current time through HistoryMsgImp, registers for
 * vendor push by device brand, and after one second routes onward. A logged-in user goes to the
 * main screen; otherwise the user goes to the protocol screen or to login. On a huawei-branded
 * device it registers a receiver for PUSH_ACTION and fetches an HMS token on a new thread. On an
 * oppo-branded device it registers with the heytap push SDK through mPushCallback. A successful
 * token or registration id is stored as the client id through USerUtils.
 */
package hk.ec.sz.netinfo.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.huawei.hms.aaid.HmsInstanceId;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.help.UtilsSharePrefenrce;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.jalvovia.history.HistoryMsgImp;

import java.util.Arrays;
import java.util.List;

public class SplashActivity extends BaseActvity {
    /**
     * A code of 0 means success. Only onRegister acts on it, storing the registration id as the
     * client id; every other callback just logs through showResult.
     */
    private PushCallback mPushCallback = new PushAdapter() {
        @Override
        public void onRegister(int code, String s) {
            if (code == 0) {
                //注册成功
                USerUtils.setClientId(s);
                showResult("注册成功", "registerId:" + s);
            } else {
                //注册失败
                showResult("注册失败", "code=" + code + ",msg=" + s);
            }
        }

        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                showResult("注销成功", "code=" + code);
            } else {
                showResult("注销失败", "code=" + code);
            }
        }

        @Override
        public void onGetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                showResult("获取别名成功", "code=" + code + ",msg=" +  Arrays.toString(list.toArray()));
            } else {
                showResult("获取别名失败", "code=" + code );
            }
        }

        @Override
        public void onSetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                showResult("设置别名成功", "code=" + code + ",msg=" +  Arrays.toString(list.toArray()));
            } else {
                showResult("设置别名失败", "code=" + code );
            }
        }

        @Override
        public void onUnsetAliases(int code, List<SubscribeResult> list) {
            if (code == 0) {
                showResult("取消别名成功", "code=" + code + ",msg=" +  Arrays.toString(list.toArray()));
            } else {
                showResult("取消别名失败", "code=" + code );
            }
        }

        @Override
        public void onSetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                showResult("设置标签成功", "code=" + code + ",msg=" +  Arrays.toString(list.toArray()));
            } else {
                showResult("设置标签失败", "code=" + code );
            }
        }

        @Override
        public void onUnsetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                showResult("取消标签成功", "code=" + code + ",msg=" +  Arrays.toString(list.toArray()));
            } else {
                showResult("取消标签失败", "code=" + code );
            }
        }

        @Override
        public void onGetTags(int code, List<SubscribeResult> list) {
            if (code == 0) {
                showResult("获取标签成功", "code=" + code + ",msg=" +  Arrays.toString(list.toArray()));
            } else {
                showResult("获取标签失败", "code=" + code );
            }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            // Status counts as normal only when both the code and the status are 0.
            if (code == 0 && status == 0) {
                showResult("Push状态正常", "code=" + code + ",status=" + status);
            } else {
                showResult("Push状态错误", "code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                showResult("通知状态正常", "code=" + code + ",status=" + status);
            } else {
                showResult("通知状态错误", "code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onSetPushTime(int code, String result) {
            showResult("SetPushTime", "code=" + code + ",result:" + result);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashact);
        // A failure in the history call is only printed, and the splash still routes onward.
        try {
            HistoryMsgImp history =new HistoryMsgImp();
            history.getCurrentTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Runs before the delayed routing, so push registration starts while the splash is
        // showing.
        wirteDeviceBrand();

        // A Handler made here binds to the main thread's looper, so the routing runs on the UI
        // thread about 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (USerUtils.getLoginStatus()) {
                    ActJump.nextAct(SplashActivity.this, Style3Activity.class);

                } else {
                    // Request code 21 pairs with onActivityResult, which pops this activity from
                    // BaseStack only when the protocol screen returns 1122.
                    if (UtilsSharePrefenrce.isProtocal(getApplicationContext())) {
                        Intent intent = new Intent(SplashActivity.this, UserProtocolAct.class);
                        startActivityForResult(intent, 21);
                    } else {
                        startActivity(new Intent(SplashActivity.this, LoginAct.class));
                    }
                }
            }
        } , 1000);

    }
    /**
     * Asks HMS for a push token on a separate thread, because the call blocks. A non-empty token
     * is stored as the client id; an empty result or an exception is only logged.
     */
    public void getToken(Context context, String appId) {
        HmsInstanceId.getInstance(SplashActivity.this);
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_HUAWEI_APP_ID";
                    String tokenScope = "HCM";
                    String token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    if(!TextUtils.isEmpty(token)) {
                        Nlog.show("huaweiToken:", "token " + token);
                        USerUtils.setClientId(token);
                    } else{
                        Nlog.show("huaweiToken:", "token null");
                    }
                } catch (Exception e) {
                    Nlog.show("huaweiToken:", "token failed");
                    e.printStackTrace();
                }
            }
        }.start();
    }
        /**
         * The receiver field stays null unless the huawei branch of wirteDeviceBrand ran, which is
         * why onDestroy checks it.
         */
        public static String PUSH_ACTION = "push_tag";
       private MyReceiver receiver;
     /**
      * Logs only when the extras carry a non-null "msg". An "onNewToken" method gets an extra log
      * line, and nothing is stored.
      */
     public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                String msg = bundle.getString("msg");
                if (msg != null) {
                    if ("onNewToken".equals(bundle.getString("method"))) {
                        Nlog.show("huawei:" + bundle.getString("msg"));
                    }
                    Nlog.show("huawei:" + bundle.getString("method") + ":" + bundle.getString("msg"));
                }

            }
        }
    }
        @Override
        protected void onDestroy() {
            // Unregisters only a receiver that wirteDeviceBrand registered; unregisterReceiver
            // throws for one that was never registered.
            if (receiver !=null)
            unregisterReceiver(receiver);

            super.onDestroy();
        }

    @Override
   protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request or result code only reaches the base handling.
        if(requestCode==21 && resultCode==1122){
           BaseStack.newIntance().popActivity();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Picks the push path from the lowercased Build.BRAND. A null brand returns early, and brands
     * other than huawei and oppo register nothing.
     */
    public void wirteDeviceBrand() {
        String deveBrand=Build.BRAND;

        if (deveBrand==null)return;

        Nlog.show("push_tag","brand:"+deveBrand);
        if (deveBrand.toLowerCase().equals("huawei")){


                // The receiver is registered before getToken starts, so PUSH_ACTION broadcasts are
                // caught from then on.
                receiver =new MyReceiver();
                IntentFilter intentFilter =new IntentFilter();
                intentFilter.addAction(PUSH_ACTION);
                registerReceiver(receiver,intentFilter);
                //动态注册BroadCastReciver
                getToken(this,null);

        }else if (deveBrand.toLowerCase().equals("oppo")){
            registOppo();
        }
    }

    /**
     * Registers with the heytap PushManager, with mPushCallback receiving the results, then
     * requests notification permission. Any exception is printed and logged instead of stopping
     * the splash.
     */
    private void registOppo() {
        try {
            PushManager pushManager=PushManager.getInstance();
            //应用在oppo开放平台的app_key
            String app_key="YOUR_OPPO_APP_KEY";
            String app_secret="YOUR_OPPO_APP_SECRET";
            pushManager.register(this, app_key, app_secret,mPushCallback);
            pushManager.requestNotificationPermission();

        } catch (Exception e) {
            e.printStackTrace();
            Nlog.show("push_tag","erro:"+e.getMessage());
        }

    }

    /**
     * Every push result goes to the log under the "push_tag" tag, as label---detail.
     */
    public void showResult(String v1,String v2){
        Nlog.show("push_tag",v1+"---"+v2);
    }
}
