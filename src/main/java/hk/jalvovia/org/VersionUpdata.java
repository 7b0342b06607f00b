/*
 * Checks a server-reported version and, when it is newer, forces or offers an update. isUp parses
 * the version name and posts a dialog to the main thread; accepting an optional update passes the
 * download URL to downloadAPK. downloadAPK works on its own thread: it checks the download
 * provider with canDownloadState, enqueues the file, polls getProgress every second and broadcasts
 * the saved path on success. The static isHasDown flag lets only one download run at a time.
 */
package hk.jalvovia.org;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import hk.ec.dialog.EcDialogUtil;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.NetStateReceiverUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.help.UtilsSharePrefenrce;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.File;
import java.io.IOException;

public class VersionUpdata {

    /**
     * Set while a download thread runs and cleared at its end; downloadAPK returns at once while
     * it is true.
     */
    private static boolean isHasDown = false;

    public static void isUp(OrgVcodeVersion orgVcodeVersion, boolean toast) {

        Nlog.show("---------OrgVcodeVersion------------" + orgVcodeVersion.toString());

        // The name must hold one leading character, a number, then a last 'V' and the display
        // version: "X14V1.2.3.apk" loses its suffix, code becomes "14" and VersionName "V1.2.3". A
        // name without 'V' or with a non-numeric code throws before any dialog.
        String name = orgVcodeVersion.getVersionName().replace(".apk", "");

        String code = name.substring(1, name.lastIndexOf("V"));
        final String VersionName = name.substring(name.lastIndexOf("V"));
        int vcode = Integer.valueOf(code);

        // Only a code above 13 leads to an update dialog; 14 does, while 13 or less clears the
        // stored flag instead.
        if (vcode > 13) {


            // Only the exact value "1" forces the update; the forced dialog gets the full download
            // URL, and downloadAPK is not called on this path.
            if ("1".equals(orgVcodeVersion.getIsForced())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        EcDialogUtil.showForceUpdataDialog(BaseStack.newIntance().currentActivity(),
                                MulChatManagerConstants.downFile + orgVcodeVersion.getFilePath());
                    }
                });
            } else {

                // Only the optional path records the update flag and closes any open dialog before
                // posting the choice dialog.
                UtilsSharePrefenrce.wirteVersion(BaseStack.newIntance().currentActivity(), true);
                EcDialogUtil.cancelDialog();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        EcDialogUtil.showTwoDialog(BaseStack.newIntance().currentActivity(), VersionName, new DialogLRClick() {
                            @Override
                            public void left() {

                            }

                            // The right button starts the download; the left button does nothing.
                            @Override
                            public void right() {
                                downloadAPK(MulChatManagerConstants.downFile + orgVcodeVersion.getFilePath(),
                                        "星讯通",
                                        "有新版本更新",
                                        BaseStack.newIntance().currentActivity());
                            }
                        });
                    }
                });
            }
        } else {
            // With no newer version the flag is stored as false, and the up-to-date toast appears
            // only when toast is true.
            UtilsSharePrefenrce.wirteVersion(BaseStack.newIntance().currentActivity(), false);
            if (toast) {
                T.show("已是最新版本");
            }
        }

        BaseStack.newIntance().setVersionImg();
    }

    /**
     * Downloads url into the app's external downloads folder with title and description in the
     * notification, then broadcasts the saved path once DownloadManager reports success.
     */
    private static void downloadAPK(final String url, final String title, final String description, final Context context) {

        if (isHasDown) {
            return;
        } else {
            isHasDown = true;
        }

        new Thread() {
            @Override
            public void run() {

                //创建下载任务
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setTitle(title);//在通知栏中显示
                request.setDescription(description);

                // The name carries the current time in seconds, so each download gets a new file;
                // a same-named file is replaced by an empty one.
                File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "eningsmart" + String.valueOf(System.currentTimeMillis() / 1000) + ".apk");
                if (apkFile.exists()) {
                    try {
                        apkFile.delete();
                        apkFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 设置下载后文件存放的位置
                request.setDestinationUri(Uri.fromFile(apkFile));

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                //判断下载器状态
                if (!canDownloadState()) {

                    // When the download provider package is disabled, its app settings page is
                    // opened and nothing is enqueued.
                    String packageName = "com.android.providers.downloads";

                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(intent);
                } else {
                    try {
                        long downloadID = downloadManager.enqueue(request);

                        int poses = -1; // 默认值

                        // Polls once a second until getProgress reports 100; a negative value
                        // (failed or missing row) throws, is caught below, and no broadcast is
                        // sent.
                        while (poses != 100) {
                            poses = getProgress(downloadID, downloadManager);
                            Nlog.show(poses);
                            if (poses < 0) {
                                throw new IOException("download failed");
                            }
                            SystemClock.sleep(1000);

                        }

                        Nlog.show("下载完成");

                        Intent intent = null;
                        // From API 24 the broadcast names NetStateReceiverUtils explicitly; before
                        // that it is limited to this app's package. Both carry the same action and
                        // the file path extra.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent = new Intent(context, NetStateReceiverUtils.class);
                        } else {
                            intent = new Intent();
                            intent.setPackage(context.getPackageName());
                        }

                        intent.setAction("ccpg.updataVersion");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("updataFilePath", apkFile.getPath());

                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Reached after success, failure and the settings-page path alike, so a later
                // update can download again.
                isHasDown = false;
            }
        }.start();
    }

    /**
     * Maps a download's status to a percentage: -1 when it failed or no row matches id, 100 when
     * successful, otherwise bytes so far over total size, or 0 while the total is unknown.
     */
    private static int getProgress(long id, DownloadManager downloadManager) {
        int progress = 0;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {

                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_FAILED) {
                    return -1;
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    return 100;
                }
                int currentIndex = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalIndex = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Total size is -1 until the server reports it, so this guard keeps progress at 0;
                // 512000 of 2048000 bytes gives 0.25 times 100 = 25.
                if (totalIndex > 0) {
                    progress = (int) (((float) currentIndex / totalIndex) * 100);
                }
            } else {
                progress = -1;
            }

        } finally {
            if (cursor != null) cursor.close();
        }
        return progress;
    }

    /**
     * 判断下载器状态，直接检查下载器应用本身是否可用
     *
     * @return boolean
     */
    private static boolean canDownloadState() {
        // Only the three disabled states block downloading; default and enabled pass, and any
        // exception, such as the package not being found, also counts as unavailable.
        try {
            int state = Qapp.qapp.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
