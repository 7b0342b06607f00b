/*
 * Shows one chat file and lets the user download it or open a local copy. onCreate fills the name,
 * type icon and readable size from the FileBean in the intent, then a worker thread checks for a
 * local path or an existing file of that name in the app's file folder and, if one is found,
 * switches the button to the open-with-other-app label. The button's current label decides what a
 * click does, so that label holds the screen's state. A download writes into the app folder
 * through MyOkHttp while driving CircleView with its progress; a failure deletes the file and
 * shows the button again.
 */
package hk.ec.act.ecfile;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.help.Nlog;

import java.io.File;
import java.io.IOException;

public class DownFile extends BaseActvity {
    FileBean fileBean;
    CircleView circleView;
    TextView fileName,fileSize;
    Button fileBtn;
    /**
     * These labels are both shown on the button and compared against its text in onClick, so
     * changing one changes which action a click takes.
     */
    String openWithOtherAppText = "用其他应用打开" ,downloadText = "下载";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downfile);
        fileBean = getIntent().getParcelableExtra(DownFile.class.getSimpleName());
        fileName = findViewById(R.id.fileName);
        circleView = findViewById(R.id.circleview);
        fileSize = findViewById(R.id.fileSize);
        fileBtn = findViewById(R.id.fileBtn);
        ImageView imgIcon = findViewById(R.id.imgIcon);
        fileBtn.setOnClickListener(this);

        fileName.setText(fileBean.getFileName());
        hk.ec.sz.netinfo.utils.FileUtils.setImageView(imgIcon, fileBean.getFileName());
        Nlog.show("DownFile:"+com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(fileBean.getSize()));
        fileSize.setText(com.chs.filepicker.filepicker.util.FileUtils.getReadableFileSize(fileBean.getSize()));
        hideSure();
        setHeadleftTitle("查看文件");
        new Thread(){
            @Override
            public void run() {
                // A non-null local path or a same-named file in the app folder counts as already
                // downloaded; otherwise the button keeps the text the layout gave it.
                if (fileBean.getFileLocal()!=null){
                    downFinish();
                }else if (isHasFile(fileBean.getFileName())){
                    downFinish();
                }
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId()==R.id.fileBtn){
            // Without write permission the app requests it with request code 11, and the click
            // does nothing further.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},11);
                return;
            }
            if (fileBtn.getText().toString().equals(openWithOtherAppText)){
                // A null result means the name resolves outside the app folder, and the click then
                // does nothing.
                File localFile = fileInFolder(fileBean.getFileName());
                if (localFile == null) {
                    return;
                }
                String xd = localFile.getAbsolutePath();
                FileType.openAndroidFile(this,xd);
            }else if (fileBtn.getText().toString().equals(downloadText)){
                showCircleView(true);
                downFile(fileBean.getFileUrl());
            }

        }
    }

    /**
     * Resolves a name against the app folder and returns it only if its canonical path lies
     * strictly inside that folder. For example "a.pdf" yields the folder's a.pdf, while "../a.pdf"
     * resolves beside the folder, fails the prefix test and gives null; an IOException while
     * resolving also gives null.
     */
    private File fileInFolder(String name) {
        File base = Qapp.qapp.getQappFilePathFile();
        File file = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares names exactly against the folder's direct entries only; when listFiles returns
     * null, for instance because the folder does not exist, the result is false.
     */
    private boolean isHasFile(String fileName) {
        boolean ishas = false;
          File  file = Qapp.qapp.getQappFilePathFile();
        Nlog.show("DownFile:"+file.getAbsolutePath());
        File[] files = file.listFiles();
        if (files!=null){
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(fileName)){
                    ishas = true;
                    break;
                }
            }
        }
        Nlog.show("DownFile:"+ishas);
        return ishas;

    }

    private void downFinish(){
       // downFinish is called from the check thread and from the download callback, so the view
       // changes are posted to the UI thread.
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               showCircleView(false);
               fileBtn.setText(openWithOtherAppText);
           }
       });
    }

    private  void showCircleView(boolean isshow){
        if (isshow){
            circleView.setVisibility(View.VISIBLE);
            fileBtn.setVisibility(View.GONE);
        }else {
            circleView.setVisibility(View.GONE);
            fileBtn.setVisibility(View.VISIBLE);
        }
    }

    private void downFile(String url) {
        Nlog.show("DownFile:"+url);
        // The download target passes the same containment check as opening, so a name that escapes
        // the app folder is refused before any request.
        final File file = fileInFolder(fileBean.getFileName());
        if (file == null) {
            T.show("下载失败");
            showCircleView(false);
            return;
        }
        Nlog.show("下载文件名路径:"+file.getAbsolutePath());
        // An empty file is created ahead of the download; if creating it fails, the error is only
        // logged and the download still starts.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Nlog.show("DownFile:"+file.getAbsolutePath());
        MyOkHttp.getInstance().download().filePath(file.getAbsolutePath()).url(url).enqueue(new DownloadResponseHandler() {
            /**
             * 下载成功
             *
             * @param downloadFile
             */
            @Override
            public void onFinish(File downloadFile) {
                T.show("下载完成");
                downFinish();

            }

            /**
             * 下载进度
             *
             * @param progress
             * @param total
             */
            @Override
            public void onProgress(long progress, long total) {
                // Converts the byte counts to a percentage, for example 512 of 2048 bytes gives
                // 25.0.
                float c = progress*1.0f / total *100F;
                Nlog.show("当前下载："+c);
                circleView.drawload(c);
            }

            /**
             * 下载失败
             *
             * @param error_msg
             */
            @Override
            public void onFailure(String error_msg) {
                if (error_msg!=null){
                    Nlog.show("DownFile:"+error_msg);
                }
                T.show("下载失败");
                // Removing the file after a failure keeps isHasFile from later treating an
                // incomplete download as finished.
                file.delete();
                showCircleView(false);
            }
        });
    }

}
