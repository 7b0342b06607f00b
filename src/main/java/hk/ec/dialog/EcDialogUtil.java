/*
 * Builds and shows this app's dialogs: a permission prompt, a two-button update prompt, a
 * full-width loading overlay, a confirmation that logs the user out, and a forced-update dialog
 * that downloads an APK. The loading helpers share one static dialog. Those helpers, and the
 * logout dialog, post their work to the main looper, so they can be called from any thread. The
 * forced update checks that the downloaded APK carries the same signing certificates as the
 * installed app. Only then does it broadcast the file path with an update action.
 */
package hk.ec.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.NetStateReceiverUtils;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.DownloadBuilder;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.jalvovia.org.DialogLRClick;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class EcDialogUtil {
    /**
     * The one loading dialog shared by showLoadingDialog, cancelDialog and isshow. A new show
     * cancels the previous instance before replacing it, so at most one is tracked here.
     */
    static Dialog loadingDialog;

    /**
     *
     * 是不是打开录音权限的提示
     * @param context
     * @param setting 设置
     * @param cancel  取消
     */
   public static void settingPermissionDialog(Context context, DialogInterface.OnClickListener setting,DialogInterface.OnClickListener cancel){
       String title = "提示";
       String content = "当前应用缺少录音或者相机权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。";
       // A null listener still lets its button dismiss the dialog, as AlertDialog does for any
       // button.
       new AlertDialog.Builder(context)
               .setTitle(title)
               .setMessage(content)
               .setNegativeButton("取消",cancel)
               .setPositiveButton("设置", setting)
               .show();


   }

    public static void showLoadingDialog(Context context,String msg) {
        // Posting to the main looper lets callers on worker threads show the overlay. It also
        // keeps show and cancel requests in the order they were made, since both go through the
        // same queue.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading_1, null);//得到加载view
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);//加载布局
                TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);//提示文字
                tipTextView.setText(""+msg);//设置加载信息

                // Cancels any loading dialog still open, so that repeated calls do not stack
                // overlays that could no longer be reached through the field.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                loadingDialog = new Dialog(context, R.style.MyDialogStyle);//创建自定义样式dialog

                loadingDialog.setCancelable(false);//不可以用“返回键”取消

                loadingDialog.setCanceledOnTouchOutside(false);//旁边有触屏蒙版
                // Only the inner layout found by id becomes the content, not the whole inflated
                // view.
                loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));//设置布局
                Window window = loadingDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  //此处可以设置dialog显示的位置
                window.setAttributes(lp);
                window.setWindowAnimations(R.style.PopWindowAnimStyle);  //添加动画
                loadingDialog.show();
            }
        });

    }

    public static void cancelDialog() {
        Nlog.show("正在关闭cancelDialog");
        // Runs after any show already queued by the same thread, so a show immediately followed by
        // a cancel closes the new dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }
        });

    }

    /**
     * True once any loading dialog has been created. Cancelling does not clear the field, so this
     * stays true after cancelDialog.
     */
    public static boolean isshow() {
        if (loadingDialog == null) {
            return false;
        } else {
            return true;
        }
    }


    /*

   左 右   两个
     */
    public static void showTwoDialog(Context mContext, String content, DialogLRClick dialogLRClick) {


        // Unlike the loading helpers, this shows directly on the calling thread, so it must be
        // called from the main thread.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // The dialog is shown before its window content is replaced; findViewById then looks up
        // views in the custom layout.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_layout_update);
        TextView contentTV = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView leftTV = (TextView) dialog.findViewById(R.id.dialog_left);
        TextView rightTV = (TextView) dialog.findViewById(R.id.dialog_right);
        contentTV.setText("当前可更新版本号"+content);
        contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentTV.setGravity(Gravity.CENTER);

        leftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss first and then notify the listener; with a null listener a
                // click only dismisses.
                dialog.dismiss();
                if (dialogLRClick != null) {
                    dialogLRClick.left();
                }

            }
        });

        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogLRClick != null) {
                    dialogLRClick.right();
                }

            }
        });


    }
        public static void showDialog(String tag) {
        // Resolves the context from the activity that is current when the post runs, not when the
        // call is made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View v = LayoutInflater.from(BaseStack.newIntance().currentActivity()).inflate(R.layout.dialog_loading_text, null);//得到加载view
                // This local dialog shadows the static field, so cancelDialog and isshow never see
                // it; only its own button closes it.
                Dialog loadingDialog = new Dialog(BaseStack.newIntance().currentActivity(), R.style.MyDialogStyle);//创建自定义样式dialog

                ((TextView) v.findViewById(R.id.tvTag)).setText(tag);
                TextView tvSure=v.findViewById(R.id.tvSure);
                tvSure.setOnClickListener(v1 -> {
                    loadingDialog.dismiss();
                    // Logs the user out from whichever activity is current at click time.
                    USerUtils.outLogin(BaseStack.newIntance().currentActivity());
                });


                loadingDialog.setCancelable(false);//不可以用“返回键”取消

                loadingDialog.setCanceledOnTouchOutside(false);//旁边有触屏蒙版
                loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));//设置布局
                Window window = loadingDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The width is two thirds of the screen width, using integer arithmetic; for
                // example, 1080 becomes 720.
                lp.width = Qapp.getScreenWidth() * 2 / 3;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  //此处可以设置dialog显示的位置
                window.setAttributes(lp);
                window.setWindowAnimations(R.style.PopWindowAnimStyle);  //添加动画
                loadingDialog.show();
            }
        });

    }








    public static void showForceUpdataDialog(Context mContext, final String filePath) {
        // A null path returns before any dialog is built.
        if (filePath == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_layout_force_update);
        TextView contentTV = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView leftTV = (TextView) dialog.findViewById(R.id.dialog_left);
        TextView rightTV = (TextView) dialog.findViewById(R.id.dialog_right);
        ProgressBar timePro = (ProgressBar) dialog.findViewById(R.id.timePro);
        contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentTV.setGravity(Gravity.CENTER);

        // The dialog cannot be dismissed by touching outside it or by Back. It closes only through
        // the exit button or after a download passes the signature check.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        leftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exiting dismisses the dialog and then pops every activity on the app's stack.
                BaseStack.newIntance().popAll();

            }
        });

        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadBuilder download = MyOkHttp.getInstance().download();
                // Names the file from the current time in milliseconds, so each attempt writes to
                // a new file in the app's APK folder.
                File file = new File(Qapp.qapp.getQappApkFile(), "app" + System.currentTimeMillis() + ".apk");
                try {
                    // If creating the file fails, the error is only printed and the download still
                    // starts.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Disables the button while downloading. Failure, or a signature mismatch,
                // re-enables it for a retry.
                v.setClickable(false);
                download.url(filePath)
                        .filePath(file.getAbsolutePath())
                        .enqueue(new DownloadResponseHandler() {
                            @Override
                            public void onFinish(File downloadFile) {
                                // An APK whose signing certificates differ from the installed
                                // app's is deleted and reported as a failed download, and no
                                // broadcast is sent.
                                if (!hasSameSignature(mContext, downloadFile)) {
                                    downloadFile.delete();
                                    rightTV.setClickable(true);
                                    T.show("下载失败");
                                    return;
                                }
                                dialog.dismiss();

                                Intent intent;
                                // From API 24 the broadcast is addressed explicitly to the
                                // NetStateReceiverUtils class. Below that it carries only the
                                // action.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    intent = new Intent(BaseStack.newIntance().currentActivity(), NetStateReceiverUtils.class);
                                } else {
                                    intent = new Intent();
                                }
                                intent.setAction("ccpg.updataVersion");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("updataFilePath", downloadFile.getAbsolutePath());
                                // The receiver gets the APK path under the "updataFilePath" extra.
                                BaseStack.newIntance().currentActivity().sendBroadcast(intent);
                            }

                            @Override
                            public void onProgress(long currentBytes, long totalBytes) {
                                rightTV.setClickable(false);
                                // The percentage uses float division before the int cast; for
                                // example, 512 of 2048 bytes gives 25. A total of 0 makes the
                                // division infinite or NaN, which the cast turns into
                                // Integer.MAX_VALUE or 0.
                                int c = (int) ((1.0f * currentBytes / totalBytes) * 100);
                                Nlog.show("----------正在下载" + c);
                                // Posting to the main looper lets these views be updated whatever
                                // thread delivers the progress callback.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentTV.setText("正在下载" + c + "%");
                                        timePro.setVisibility(View.VISIBLE);
                                        timePro.setProgress(c);
                                    }
                                });

                            }

                            @Override
                            public void onFailure(String error_msg) {
                                rightTV.setClickable(true);
                                T.show("下载失败");
                            }
                        });

            }
        });


    }

    /**
     * Returns true only when the archive's set of signatures equals the installed package's set.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A missing or unparsable archive, or an empty signature array on either side, counts
            // as a mismatch.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // The sets are compared, so order and duplicate entries do not affect the result.
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(own.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the result is false.
            return false;
        }
    }


}
