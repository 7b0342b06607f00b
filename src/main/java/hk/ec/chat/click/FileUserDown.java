/*
 * Handles taps on a one-to-one file message, with the same flow as the group version but over a
 * DbMsgUser. A marked, downloaded message with a local path opens that file. Otherwise the source
 * URL is downloaded into the app's file directory under a free name, with progress shown, and the
 * message is then marked downloaded, given its local path and written back to the database.
 * isCheck stops repeat taps until an open, a finish or a failure releases it, and all view and
 * state changes are posted to the main looper.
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
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.File;
import java.io.IOException;

 public class FileUserDown implements View.OnClickListener {
    TextView textView;
    DbMsgUser dbMsgUser;
    ProgressBar progressBar;
    //控制在未下好时钟点击
    boolean isCheck=false;
     public FileUserDown(ProgressBar progressBar, TextView textView, DbMsgUser dbMsgUser) {
         this.dbMsgUser=dbMsgUser;
         this.progressBar=progressBar;

         this.textView=textView;
     }

     @Override
    public void onClick(View v) {
        // 打开和下载文件
        if (isCheck){
            return;
        }
        isCheck=true;

        // Opening needs both status 1 and a recorded path; anything else leads to a download.
        if (dbMsgUser.getMsgStatus()==1){
            if (dbMsgUser.getLocalurl()!=null){
                //文件打开
                FileType.openAndroidFile(BaseStack.newIntance().currentActivity(), dbMsgUser.getLocalurl());
               // The open is synchronous, so the guard is cleared right away.
               isCheck=false;
              return;

            }else{
                //进行下载
            downFile(dbMsgUser.getSourceUrl(),dbMsgUser.getMsg() );

            }
        }else {
            downFile(dbMsgUser.getSourceUrl(),dbMsgUser.getMsg() );
        }

    }

    /**
     * Runs on the main thread so the views and the shared isCheck flag change on one thread.
     */
    private void fileDownFinish(final  String newPath){


        //要更新主线程
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                textView.setText("已下载");
                dbMsgUser.setMsgStatus(1);
                //下载完成更新信息 并更新 数据库

                dbMsgUser.setLocalurl(newPath);

                // The update is keyed on column "msgId", so the saved path and status replace that
                // message's stored row.
                SQLiteUtils.updateItem(dbMsgUser,"msgId",dbMsgUser.getMsgid());
                isCheck=false;

            }
        });
    }
    /**
     * The message state is untouched, so another tap retries from the start.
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
     * Any directory part of the message text is stripped, and on a clash the prefix "a" plus a
     * counter is added (report.pdf, a0report.pdf, a1report.pdf).
     */
    private void downFile(String downUrl,String fileName) {

        //只保留文件名部分，不带目录
        fileName = new File(fileName).getName();
        //判断是否存在有这个文件，在做是否进行下载操作
        File file =  new File(Qapp.qapp.getQappFilePathFile(),fileName);
        Nlog.show("下载文件名路径:"+file.getAbsolutePath() );
        int init=0;

        while (file.exists()){
            file =  new File(Qapp.qapp.getQappFilePathFile(),"a"+init+fileName);
            init++;
            Nlog.show("存在这个文件" );
        }

        Nlog.show("下载文件名路径:"+file.getAbsolutePath() );

        try {
            // The empty file is created before the request so the chosen name is taken at once.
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
                            // Example: 300 of 1200 bytes gives 0.25 * 100 = 25.
                            int downProgress= (int)(currentBytes*1f/totalBytes*100f);

                            Nlog.show("下载:" +downProgress);

                            isDownCount(downProgress);
                        }
                        // The partial file is removed so its name does not force a prefixed name
                        // on the next try.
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
