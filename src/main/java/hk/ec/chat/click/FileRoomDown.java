/*
 * Handles taps on a group-chat file message. If the message is marked downloaded and has a local
 * path, it opens that file. Otherwise it downloads the source URL into the app's file directory
 * under a name that does not clash, showing progress. When the download finishes it marks the
 * message downloaded and saves the local path to the database. isCheck blocks repeat taps until
 * the open, finish or failure path clears it, and every callback posts its view and state changes
 * to the main looper.
 */
package hk.ec.chat.click;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.ec.act.ecfile.FileType;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.File;
import java.io.IOException;

 public class FileRoomDown implements View.OnClickListener {
     TextView textView;
     //控制在未下好时钟点击
     boolean isCheck=false;
    DbMsgRoom dbMsgUser;
    ProgressBar progressBar;
    public FileRoomDown(ProgressBar progressBar, TextView textView, DbMsgRoom dbMsgUser) {
        this.dbMsgUser=dbMsgUser;
        this.textView=textView;
        this.progressBar=progressBar;
    }

    @Override
    public void onClick(View v) {
        if (isCheck){
            return;
        }
        isCheck=true;
        // Status 1 with a local path opens the file; status 1 without a path, or any other status,
        // downloads again.
        if (dbMsgUser.getMsgStatus()==1){
            if (dbMsgUser.getLocalurl()!=null){
                FileType.openAndroidFile(BaseStack.newIntance().currentActivity(),dbMsgUser.getLocalurl());
                // Opening finishes at once, so the guard is released here; the download path
                // releases it only in its main-thread callbacks.
                isCheck=false;
                return;

            }else{

                downFile(dbMsgUser.getSourceUrl(),dbMsgUser.getMsg() );
            }
        }else {
            downFile(dbMsgUser.getSourceUrl(),dbMsgUser.getMsg() );
        }
    }
    /**
     * The message object is updated before updateItem so the saved row carries both status 1 and
     * the new path.
     */
    private void fileDownFinish(final  String newPath){
        //要更新主线程
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                textView.setText("已下载");
                dbMsgUser.setMsgStatus(1);
                progressBar.setVisibility(View.GONE);
                //下载完成更新信息 并更新 数据库

                dbMsgUser.setLocalurl(newPath);
                // The row is matched on column "msgId" using this message's id.
                SQLiteUtils.updateItem(dbMsgUser,"msgId",dbMsgUser.getMsgid());
                isCheck=false;
            }
        });
    }
    /**
     * The status is left unchanged, so the next tap starts a fresh download.
     */
    private void filwDownFial(){
        //要更新主线程
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                textView.setText("下载失败");
                progressBar.setVisibility(View.GONE);

                isCheck=false;

            }
        });
    }
    private void isDownCount(final int progress){
        //要更新主线程
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);


            }
        });
    }
    /**
     * Only the last part of the message text is used as the file name, e.g. "docs/report.pdf"
     * becomes "report.pdf".
     */
    public void downFile(String downUrl,String fileName) {

        //只保留文件名部分，不带目录
        fileName = new File(fileName).getName();
        //判断是否存在有这个文件，在做是否进行下载操作
        File file =  new File(Qapp.qapp.getQappFilePathFile(),fileName);
        Nlog.show("下载文件名路径:"+file.getAbsolutePath() );
        int init=0;

        // Example: if report.pdf exists it tries a0report.pdf, then a1report.pdf, and so on until
        // a free name is found.
        while (file.exists()){
            file =  new File(Qapp.qapp.getQappFilePathFile(),"a"+init+fileName);
            init++;
            Nlog.show("存在这个文件" );
        }

        Nlog.show("下载文件名路径:"+file.getAbsolutePath() );

        try {
            // Creating the empty file reserves the name; an IOException here goes straight to the
            // failure display.
            file.createNewFile();

            final String filepath = file.getPath();


            MyOkHttp.getInstance()
                    .download()
                    .filePath(filepath)
                    .url(downUrl)
                    .enqueue(new DownloadResponseHandler() {

                        @Override
                        public void onFinish(File downloadFile) {
                            //当前下载完成
                            T.show("下载完成");
                            // 主线程操作
                            fileDownFinish(filepath);


                        }
                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {
                            // Example: 512 of 2048 bytes gives 0.25 * 100 = 25 percent.
                            int downProgress= (int)(currentBytes*1f/totalBytes*100f);

                            Nlog.show("下载:" +downProgress);

                            isDownCount(downProgress);
                        }
                        // The reserved or partly written file is deleted so later downloads can
                        // reuse the plain name.
                        @Override
                        public void onFailure(String error_msg) {
                            //下载失败
                            new File(filepath).delete();
                            filwDownFial();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            filwDownFial();
        }

    }
}
