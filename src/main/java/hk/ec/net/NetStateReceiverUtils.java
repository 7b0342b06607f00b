/*
 * Handles three broadcasts. A connectivity change becomes a MsgFragmentHold status, which is
 * forwarded to the message fragment under the "msgfragment.conserver.hold" action. Screen-on is
 * only logged. The updataVersion action starts an APK install, but only when the path extra names
 * an existing file whose archive package name equals this app's, as checked by isOwnPackage before
 * installNormal opens the system installer.
 */
package hk.ec.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.Nlog;

import java.io.File;

public class NetStateReceiverUtils extends BroadcastReceiver {
    /**
     * The path of the APK to install travels with this action under the updataFilePath extra.
     */
    public static final String updataVersion = "ccpg.updataVersion";
    public static final String updataFilePath = "updataFilePath";

    public  NetStateReceiverUtils() {
        Nlog.show("NetStateReceiverUtilsNetStateReceiverUtils");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.e("NetListener >>>", "广播异常了");
            return;
        }

        Nlog.show("NetStateReceiverUtils:" + intent.getAction());
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Nlog.show("网络来了"+NetworkUtil.getConnectivityStatus(context));
            MsgFragmentHold msgFragmentHold = new MsgFragmentHold();
            // A status of 0 counts as disconnected and any other value as connected; the chosen
            // type code is what the fragment receives.
            if (NetworkUtil.getConnectivityStatus(context)==0){
                Nlog.show("网络断开了");
                msgFragmentHold.setType(8466);
            }else {
                msgFragmentHold.setType(8468);
                Nlog.show("网络连接");
            }
            MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);

        }else  if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Nlog.show("屏幕亮了");
        }else
        if (intent.getAction().equals(updataVersion)) {
            // A missing or empty path returns before any File is built.
            if (TextUtils.isEmpty(intent.getStringExtra(updataFilePath)))return;
            Nlog.show("准备更新:"+intent.getStringExtra(updataFilePath));
            File file = new File(intent.getStringExtra(updataFilePath));
            // If the file is missing or belongs to another package, the intent is silently
            // ignored.
            if(file.exists() && isOwnPackage(context, file)){
                try {
                    installNormal(context,file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    private boolean isOwnPackage(Context context, File apkPath) {
        // A file that cannot be parsed as an APK yields null info, so the check returns false
        // instead of throwing.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath.getAbsolutePath(), 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    private void installNormal(Context context,File apkPath){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N onward, file URIs may not be passed to other apps, so a FileProvider
            // content URI is used with a read grant; the authority string must match the
            // FileProvider declared for this app.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri =
                        FileProvider.getUriForFile(context, "hk.ec.sz.netinfo", apkPath);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            }else{
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkPath), "application/vnd.android.package-archive");
            }
            // FLAG_ACTIVITY_NEW_TASK, set on both paths, is required because the receiver's
            // context is not an Activity.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
