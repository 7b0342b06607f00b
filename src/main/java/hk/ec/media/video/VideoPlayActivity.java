/*
 * Plays a chat message's video full screen: it takes the message record from the launching intent
 * and either plays the record's stored local file or first downloads the source to app storage.
 * onResume reads the intent and chooses between download and playback. play() sets up the
 * VideoView listeners once, guarded by a flag. A one-second Timer posts messages to the inherited
 * handler, and baseHandleMessage uses them to update the elapsed-time label and progress bar in
 * seconds. The prepared and completion listeners send the total length and the finish signal
 * through the same handler.
 */
package hk.ec.media.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import hk.ec.chat.manager.USerMsgManager;
import hk.ec.common.popchoose.PopUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.net.FileXClientHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends BaseActvity {

    private VideoView mVideoView;
    private ImageView ivStartVideo, ivCloseVideo;
    private ProgressBar progressBar;

    TextView startTime, endTime, tvPercentage;
    ImageView videoImg;
    /**
     * Both time labels show this at start, and onPrepared treats it as a sign that the end time
     * has not yet been filled in.
     */
    private final String timeValue = "00:00";
    private ProgressBar timePro;
    private ImageView imgPause;
    DbMsgUser dbMsgUser;
    DbMsgRoom dbMsgRoom;
    /**
     * Record kind read from the intent: 1 for a user message and 2 for a room message. Any other
     * value, including the default 0, leaves both records null, so nothing is played.
     */
    int value = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        tvPercentage = (TextView) findViewById(R.id.tvPercentage);
        tvPercentage.setVisibility(View.GONE);
        videoImg = (ImageView) findViewById(R.id.videoImg);

        timePro = (ProgressBar) findViewById(R.id.timePro);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected state marks the icon as paused, so it is set to true when pausing
                // and cleared when resuming.
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        imgPause.setSelected(true);
                    } else {
                        imgPause.setSelected(false);
                        mVideoView.start();
                    }
                }
            }
        });

        startTime.setText(timeValue);
        endTime.setText(timeValue);

        mVideoView = (VideoView) findViewById(R.id.video_view);
        ivStartVideo = (ImageView) findViewById(R.id.video_ivStart);
        ivCloseVideo = (ImageView) findViewById(R.id.video_close);
        progressBar = (ProgressBar) findViewById(R.id.video_progress);

        // The completion listener shows this button again, so the click also serves as replay; it
        // hides every loading overlay before starting.
        ivStartVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivStartVideo.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tvPercentage.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        ivCloseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first stops playback before the activity leaves the stack through
                // BaseStack.
                mVideoView.pause();
                BaseStack.newIntance().popActivity();
            }
        });
        // The timer starts before any video is set; baseHandleMessage ignores its ticks until the
        // VideoView is playing.
        startTimer();
    }


    public void getValue() {
        // Both record types come from the same "path" extra, and value decides which cast is used,
        // so a caller must pair 1 with a DbMsgUser and 2 with a DbMsgRoom.
        value = getIntent().getIntExtra("value", 0);
        if (value == 1) {
            dbMsgUser = (DbMsgUser) getIntent().getParcelableExtra("path");
        } else if (value == 2) {
            dbMsgRoom = (DbMsgRoom) getIntent().getParcelableExtra("path");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume and re-reads the records from the intent. After the first call to
        // play() with a non-empty path, isrun makes later calls return at once.
        getValue();
        if (dbMsgUser != null) {
            if (dbMsgUser.getLocalVideo() == null) {
                downvideo();
            } else {
                play(dbMsgUser.getLocalVideo());
            }
        }

        // Checked separately from the user record; getValue sets only one of the two, so at most
        // one branch runs.
        if (dbMsgRoom != null) {
            if (dbMsgRoom.getLocalVideo() == null) {
                downvideo();
            } else {
                play(dbMsgRoom.getLocalVideo());
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through BaseStack's popActivity instead of the default handling, the same way
        // the close button does.
        BaseStack.newIntance().popActivity();
    }

    private void showVideoImg(boolean t) {


        // On a new thread, true runs USerMsgManager.videoToBitmap on the room message URL and then
        // shows videoImg, while false only hides it. View changes are posted to the main looper;
        // true requires dbMsgRoom to be set.
        new Thread() {
            @Override
            public void run() {
                if (t) {

                    USerMsgManager.videoToBitmap(dbMsgRoom.getUrl());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            videoImg.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            videoImg.setVisibility(View.GONE);
                        }
                    });


                }


            }
        }.start();


    }


    /**
     * 下载视频，完成后保存本地路径并播放
     */
    public void downvideo() {
        File fileFFMe = null;
        String downUrl = null;
        if (dbMsgRoom != null) {
            // A room record takes precedence over a user record. The target file sits in the app
            // file directory under a name that PopUtils builds from the "v" prefix, the source URL
            // and its MD5.
            fileFFMe = new File(Qapp.qapp.getQappFilePathFile(), PopUtils.getFileName("v", dbMsgRoom.getSourceUrl(), dbMsgRoom.getSourceUrlMd5()));
            downUrl = dbMsgRoom.getSourceUrl();
        } else {
            downUrl = dbMsgUser.getSourceUrl();
            fileFFMe = new File(Qapp.qapp.getQappFilePathFile(), PopUtils.getFileName("v", dbMsgUser.getSourceUrl(), dbMsgUser.getSourceUrlMd5()));
        }
        try {
            // The empty file is created up front. An IOException is only logged, and the download
            // still goes ahead to the same path.
            fileFFMe.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileXClientHttp.downVideio(downUrl, fileFFMe.getAbsolutePath(), new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {

                // On success the record keeps the local path, is written back to the database and
                // is announced through the matching receiver, so a record carrying that path goes
                // straight to play() instead of downloading.
                if (dbMsgRoom != null) {
                    dbMsgRoom.setLocalVideo(downloadFile.getAbsolutePath());
                    DbMsgRoom.upDbMsgRoom(dbMsgRoom);
                    RoomReceiVer.sendXchatReceiver(dbMsgRoom, "room.send.ok");

                }
                if (dbMsgUser != null) {
                    dbMsgUser.setLocalVideo(downloadFile.getAbsolutePath());
                    DbMsgUser.upDbmsgUser(dbMsgUser);
                    XChatReceiVer.sendXchatReceiver(dbMsgUser, "xchat.deldata.ok");
                }
                // Playback starts from the downloaded file; play() returns at once if a video was
                // already set up.
                play(downloadFile.getAbsolutePath());
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onFailure(String error_msg) {
                // The failure is reported through the main looper because it touches views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        T.show("\u8be5\u89c6\u9891\u65e0\u6cd5\u64ad\u653e..");
                    }
                });
            }
        });
    }


    private void setTvPercentage(final int sddd) {
        // Posts to the main looper, so it can be called from any thread; the number is shown as
        // bare text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tvPercentage.setVisibility(View.VISIBLE);
                tvPercentage.setText(sddd + "");
            }
        });
    }

    /**
     * Message codes that baseHandleMessage handles.
     */
    private final int UPTextTime = 20;
    private final int UPENDTIME = 21;
    private final int PLAYFINISH = 22;

    @Override
    public void baseHandleMessage(Message message) {
        if (message.what == UPTextTime) {

            if (mVideoView != null && mVideoView.isPlaying()) {
                // Positions are in milliseconds and divided down to whole seconds, matching the
                // max set by UPENDTIME. For example, 65400 ms gives 65 for both the label and the
                // progress.
                startTime.setText(UtilsTime.getVideoTime(mVideoView.getCurrentPosition() / 1000));
                timePro.setProgress(mVideoView.getCurrentPosition() / 1000);
            }
        } else if (message.what == UPENDTIME) {
            // arg1 carries the total length in seconds, as sent from onPrepared.
            timePro.setMax(message.arg1);
            endTime.setText(UtilsTime.getVideoTime(message.arg1));
        } else if (message.what == PLAYFINISH) {
            // At the finish the elapsed label resets, but the bar fills to its max.
            startTime.setText(timeValue);
            timePro.setProgress(timePro.getMax());

        }
    }

    /**
     * 开启定时任务
     */
    Timer timer;

    public void startTimer() {
        timer = new Timer();
        // Ticks run on the Timer's own thread, so they only send a message and leave view updates
        // to the handler. The first tick comes after one second, then one every second until
        // onDestroy cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                baseHandle.sendEmptyMessage(UPTextTime);

            }
        }, 1000, 1000);
    }

    /**
     * Cleared by the first call to play() with a non-empty path and never set again, so each
     * instance sets up at most one video.
     */
    boolean isrun = true;

    /**
     * 开始播放视频
     */
    public void play(String path) {
        if (!isrun) {
            return;
        }
        // A null or empty path leaves isrun set, so a later call can still start playback.
        if (!TextUtils.isEmpty(path)) {
            isrun = false;

            // 为视频文件设置控制器
            MediaController mediaController = new MediaController(this);
            // The controller is attached but kept invisible; the activity's own buttons and labels
            // act as the controls.
            mediaController.setVisibility(View.INVISIBLE);
            mVideoView.setMediaController(mediaController);

            // 播放网络或本地视频
            Nlog.show("video Path:" + path);
            // Paths starting with http are streamed through a URI; anything else is opened as a
            // file path.
            if (path.startsWith("http")) {
                mVideoView.setVideoURI(Uri.parse(path));
            } else {
                mVideoView.setVideoPath(path);
            }
            mVideoView.start();

            // 获取视频的长度
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();

                    // Duration in whole seconds; for example, 95300 ms becomes 95.
                    int duration = mp.getDuration() / 1000;

                    // Sends the length only while the end label still shows the placeholder, so a
                    // later prepare does not send it again.
                    if (endTime.getText().toString().equals(timeValue)) {


                        Message message = new Message();
                        message.what = UPENDTIME;
                        message.arg1 = duration;
                        baseHandle.sendMessage(message);
                    }

                    mp.setLooping(false);
                    ivStartVideo.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    tvPercentage.setVisibility(View.GONE);
                }
            });

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放结束时ImageView的控件显示

                    ivStartVideo.setVisibility(View.VISIBLE);
                    // The start button returns for replay, and PLAYFINISH resets the labels.
                    baseHandle.sendEmptyMessage(PLAYFINISH);

                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    T.show("\u8be5\u89c6\u9891\u65e0\u6cd5\u64ad\u653e..");


                    // Returning false marks the error as unhandled, so VideoView's default error
                    // handling and the completion callback still follow the message.
                    return false;
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the Timer thread, so no further ticks reach the handler once the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
