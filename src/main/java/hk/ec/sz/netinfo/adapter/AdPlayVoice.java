/*
 * Plays one local voice clip at a time through a shared MediaPlayer and runs a frame animation on
 * the list row that started it. Callers use getInstance and then playVoice, which maps the URL to
 * a cached file under XnetContants.fileDir. If that file exists it is played at once; otherwise it
 * is downloaded first and then played. The fields adMsgId, isRun, viewAnim and drawableAnim
 * describe the current clip, and stop, pause and isRun read them to decide what to halt. Starting
 * a clip resets the previous row's animation before the new row starts animating.
 */
package hk.ec.sz.netinfo.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import hk.ec.net.XnetContants;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.help.Nlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 存储录音信息与动画
 * 每次只有一个语音文件播放
 */
public class AdPlayVoice {
    /**
     * Instance handed out by getInstance; the constructor is public, so other instances can still
     * be created directly.
     */
    public static AdPlayVoice adPlayVoice;
    public static AdPlayVoice getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (adPlayVoice == null) {
            synchronized (AdPlayVoice.class) {
                if(adPlayVoice==null){
                    adPlayVoice=new AdPlayVoice();
                }
            }
        }

        return adPlayVoice;
    }

    /**
     * Id of the message most recently asked to play. It is set before any download starts, so stop
     * can match it while the file is still arriving.
     */
    String adMsgId;

    public String getAdMsgId() {
        return adMsgId;
    }
    /**
     * Reads the player itself, not the isRun field, so a clip that is still downloading reports
     * false here even though isRun is already true.
     */
    public boolean isRun(){

        if(mMediaPlayer==null){
            return false;
        }
        if(mMediaPlayer.isPlaying()){
            return true;
        }
        return false;
    }

    /**
     * Acts only while audio is playing. The animation returns to its first frame, while the player
     * keeps its position.
     */
    public void pause(){
        if(mMediaPlayer==null){
            return;
        }
        if(mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            resetAnimation(viewAnim,drawableAnim);
        }
    }

    public void setRun(boolean run) {
        isRun = run;
    }
    /**
     * Becomes true as soon as playVoice gets a URL. It is cleared on download failure, completion,
     * stop or a playback error, so it also covers the download period.
     */
    public boolean isRun = false;
    MediaPlayer mMediaPlayer ;

    public  AnimationDrawable drawableAnim;
    public View viewAnim;

    public AdPlayVoice(){
       mMediaPlayer = new MediaPlayer();
    }


    //停止动画
    public void resetAnimation(View aniView,AnimationDrawable drawable) {
        if (drawable != null) {
            drawable.stop();
            drawable.selectDrawable(0);// 停止动画的时候把背景设置为第一帧
        }
        if (aniView != null) {
            aniView.clearAnimation();
        }
    }

    /**
     * Requests for any message other than the current one are ignored, so one row cannot stop
     * another row's clip. reset returns the player to idle so the next playMusic can set a source.
     */
    public void stop(String msgId){
        if(!adMsgId.equals(msgId)){
            return;
        }
        if(( mMediaPlayer!=null)&&mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            isRun=false;
            resetAnimation(viewAnim,drawableAnim);
        }
    }

    /***
     * 判断播放的文件就否存在本地
     * @param url
     * @param view 包含动画的外层
     */
    public void playVoice(Context context,View view,String url, int type,String msgId){

       // Stored before the null check, so even a null URL replaces the current message id.
       this.adMsgId= msgId;
        if(url==null){
            return;
        }
        isRun=true;

        // The cache name is the last path segment: for "a/b/c.amr" the file is fileDir/c.amr. Two
        // URLs ending in the same segment share one file.
        String[] temp=url.split("/");
        String filex=temp[temp.length-1];
        File file = new File(XnetContants.fileDir,filex);
        Nlog.show("file:"+filex);
        if(file.exists()){
            playMusic(file.getAbsolutePath(),view,type,msgId);
        }
        else{
            try{
                // An empty placeholder is created first; the download writes into it, and
                // onFailure deletes it again. The type and msgId are not passed on, so the
                // finished download plays with type 1.
                file.createNewFile();
                downFile(context,url,file.getAbsolutePath(),view);
            }catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /***
     * 下载文件后播放
     * @param url
     */
    private void downFile( Context context, String url, String filex,View view) {
        // On finish, this always plays with type 1 and with whatever adMsgId holds at that moment.
        // Failure removes the placeholder file; progress is ignored.
        MyOkHttp.getInstance().download().tag(context).url(url).filePath(filex).enqueue(new DownloadResponseHandler() {
            @Override
            public void onFinish(final File downloadFile) {
                playMusic(downloadFile.getAbsolutePath(),view,1,adMsgId);
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onFailure(String error_msg) {
                new File(filex).delete();
                isRun=false;
            }
        });

    }

    //播放音乐
    public void  playMusic(String path, View view, int type,String msgId){
        // Updated again here because playMusic is also called directly and from the download
        // callback.
        adMsgId=msgId;
        try {
            // stop and reset put the player back into the idle state, the only state where
            // setDataSource is accepted.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            // The player takes its source from the file descriptor, and the stream is closed in
            // finally whether or not setDataSource succeeds.
            FileInputStream fis = new FileInputStream(path);
            try {
                mMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            // prepare is synchronous and blocks the calling thread until the clip is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            //播放动画
            //如果有其他动画先关闭
            resetAnimation(viewAnim,drawableAnim);
            // The old row's animation is reset before viewAnim is replaced; afterwards the
            // reference to the old row is lost.
            viewAnim = view.findViewById(R.id.voice_call);
            //左为0 右为1
            if(type==0){
                viewAnim.setBackgroundResource(R.drawable.loading_animation_b_list);
            }
            else{
                viewAnim.setBackgroundResource(R.drawable.loading_animation_list);
            }
            // The cast works only because both background resources set above are frame
            // animations.
            drawableAnim = (AnimationDrawable) viewAnim.getBackground();
            drawableAnim.start();
            //播放完成
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Clears state for whichever row viewAnim points to when playback ends.
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isRun=false;
                    resetAnimation(viewAnim,drawableAnim);
                }
            });


        } catch (IOException e) {
            // Any failure, such as an unreadable file or a view without R.id.voice_call, leaves
            // the player idle and stops the animation.
            e.printStackTrace();
            isRun=false;
            resetAnimation(viewAnim,drawableAnim);
        }catch (Exception e){

             e.printStackTrace();
             isRun=false;
            resetAnimation(viewAnim,drawableAnim);
        }

    }
}
