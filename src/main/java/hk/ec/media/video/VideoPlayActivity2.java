/*
 * Plays one fixed remote video. The first onResume downloads it to app storage from a pooled
 * thread, and once more than 15 percent has arrived the partial file is handed to playVideo.
 * playVideo sets up the VideoView once, guarded by isplay. The start button instead streams the
 * remote address directly, and the close button pauses and finishes.
 */
package hk.ec.media.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import hk.ec.net.FileXClientHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.io.File;

public class VideoPlayActivity2 extends Activity{

    private VideoView mVideoView;
    private ImageView ivStartVideo;
    private ImageView ivCloseVideo;
    private ProgressBar progressBar;
    /**
     * Null until the first onResume; the start button streams from this address rather than from
     * the downloaded file.
     */
    private String videoPath;//视频路径
    /**
     * Used for both streaming and download. The first onResume copies it into videoPath.
     */
    String path = "https://vd2.bdstatic.com/mda-jder0vhub8nkjnbt/sc/mda-jder0vhub8nkjnbt.mp4?auth_key=AUTH_KEY_PLACEHOLDER&bcevod_channel=searchbox_feed&pd=bjh&abtest=all";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);


        mVideoView = (VideoView) findViewById(R.id.video_view);
        ivStartVideo = (ImageView) findViewById(R.id.video_ivStart);
        ivCloseVideo = (ImageView) findViewById(R.id.video_close);
        progressBar = (ProgressBar) findViewById(R.id.video_progress);
        ivStartVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remote URI is set again on each click, so the button also replays from the
                // start after completion.
                mVideoView.setVideoURI(Uri.parse(videoPath));
                progressBar.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        ivCloseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.pause();
                finish();
            }
        });

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume starts the download; a later one would write the same file again.
        if (videoPath != null) {
            return;
        }
        videoPath= path;


        // The download is started from a long-task pool rather than directly in onResume.
        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
            @Override
            public void run() {

                File files = Qapp.application.getFilesDir();
                // The target path is the files directory's path string with a fixed file name
                // appended.
                String xvsd = files + "sdddxxx.mp4";
                FileXClientHttp.downVideio(path, xvsd, new DownloadResponseHandler() {
                    @Override
                    public void onFinish(File downloadFile) {

                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        // Whole-number percentage, computed in long arithmetic before the cast.
                        // For example, 3000000 of 16000000 bytes gives 300000000/16000000 = 18,
                        // which passes the threshold.
                        int xd = (int) ((currentBytes * 100) / totalBytes);
                        if (xd > 15) {
                            // Every progress callback past 15 percent calls playVideo, but only
                            // the first call acts.
                            playVideo(xvsd);
                        }
                    }

                    @Override
                    public void onFailure(String error_msg) {

                    }
                });

            }
        });

    }


    /**
     * Both overrides only call the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    boolean isplay = true;
    /**
     * 开始播放视频
     *
     * @param path
     */
    public void playVideo(String path) {
        if (!isplay) {
            return;
        }
        // isplay is cleared before the path check, so even an empty path uses up the single
        // allowed call.
        isplay = false;
        if (!TextUtils.isEmpty(path)) {
            // 为视频文件设置控制器
            MediaController mediaController = new MediaController(this);
            mediaController.setVisibility(View.INVISIBLE);
            mVideoView.setMediaController(mediaController);

            // Local paths also go through Uri.parse here, whereas VideoPlayActivity.play uses
            // setVideoPath for them.
            mVideoView.setVideoURI(Uri.parse(path));
            mVideoView.start();

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(false);
                    // Once the media is prepared, the loading overlays are hidden.
                    ivStartVideo.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放结束时ImageView的控件显示
                    ivStartVideo.setVisibility(View.VISIBLE);
                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error to VideoView's default handling, with no
                    // message of this activity's own.
                    return false;
                }
            });
        }
    }


    /**
     * MediaController subclass whose touch handling passes straight to the parent.
     */
    class MyMediaController extends MediaController {

        public MyMediaController(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

    }

}
