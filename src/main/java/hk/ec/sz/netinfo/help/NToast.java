/*
 * Shows long toasts on the application context, either directly from a string or through a
 * main-looper Handler keyed by an int code, so codes can be posted from any thread.
 */
package hk.ec.sz.netinfo.help;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import hk.ec.dialog.EcDialogUtil;
import hk.ec.sz.netinfo.Qapp;

public class NToast {

    static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes without a case, such as 1, show nothing; code 3 also closes the dialog through
            // EcDialogUtil.
            switch (msg.what) {
                case 0:
                    show("账号和密码不能为空");
                    break;
                case 2:
                    show("账号错误");
                    break;
                case 3:
                    show("服务器授权失败");
                    EcDialogUtil.cancelDialog();
                    break;
            }
        }
    };

    public static void show(String msg) {
        Toast.makeText(Qapp.application, msg, Toast.LENGTH_LONG).show();
    }

    public static void show(int msg) {
        handler.sendEmptyMessage(msg);
    }
}
