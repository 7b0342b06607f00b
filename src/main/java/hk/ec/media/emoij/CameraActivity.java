/*
 * Drives the old Camera API plus a MediaRecorder for video. onResume opens the camera and starts
 * the preview when the surface already exists, surfaceCreated covers a surface that arrives later,
 * and onPause releases both so the camera is free again. The video button toggles on whether a
 * recorder is present: startVideo unlocks the camera and hands it to the recorder, stopVideo takes
 * it back with lock(). Each result is set before close() removes the screen through BaseStack.
 */
package hk.ec.media.emoij;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cjt2325.cameralibrary.util.FileUtil;

import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.audio.VideoUtils;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍摄: the back camera's preview. "拍照" takes a picture (result 101, "pic_path"); "录像" records a
 * video until "停止" (result 102, "video_path" and its thumbnail "pic_path"). Files go to the app's
 * folder.
 */
public class CameraActivity extends BaseActvity implements SurfaceHolder.Callback {
    private Camera camera;
    private MediaRecorder recorder;
    private SurfaceHolder holder;
    private File videoFile;
    private TextView tvVideo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_camera);
        holder = ((SurfaceView) findViewById(R.id.cameraSurface)).getHolder();
        holder.addCallback(this);
        tvVideo = findViewById(R.id.cameraVideo);
        tvVideo.setOnClickListener(v -> {
            if (recorder == null) {
                startVideo();
            } else {
                stopVideo();
            }
        });
        findViewById(R.id.cameraPhoto).setOnClickListener(v -> takePhoto());
        findViewById(R.id.cameraClose).setOnClickListener(v -> close());
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none; a camera held elsewhere throws, which is caught here, and both
            // cases end with a message and close.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            T.show("相机打开失败");
            close();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // setRotation marks saved JPEGs as turned 90 degrees and setDisplayOrientation turns the
        // preview by the same amount; both are fixed values, not read from the device.
        parameters.setRotation(90);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        // After a pause the surface may still exist, in which case surfaceCreated does not fire
        // again, so the preview is started by hand here.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    @Override
    protected void onPause() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Leaving in the middle of a recording throws the partial video away.
            videoFile.delete();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    private File newFile(String ext) {
        return new File(Qapp.qapp.getQappFilePathFile(), "camera" + System.currentTimeMillis() + "." + ext);
    }

    private void takePhoto() {
        // No photo while recording, since the recorder is using the unlocked camera.
        if (camera == null || recorder != null) return;
        camera.takePicture(null, null, (data, cam) -> {
            File file = newFile("jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                T.show("保存失败");
                // takePicture stops the preview, so it is restarted to let the user try again.
                cam.startPreview();
                return;
            }
            setResult(101, new Intent().putExtra("pic_path", file.getAbsolutePath()));
            close();
        });
    }

    private void startVideo() {
        if (camera == null) return;
        videoFile = newFile("mp4");
        // unlock() has to come before setCamera so the recorder can use the camera; the failure
        // path below locks it again.
        camera.unlock();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then encoders, then output
        // file and preview, then prepare and start.
        try {
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            tvVideo.setText("停止");
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            camera.lock();
            T.show("无法录像");
        }
    }

    private void stopVideo() {
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before anything was recorded
            recorded = false;
            videoFile.delete();
        }
        recorder.release();
        recorder = null;
        // lock() gives the camera back to this activity, so photos and new recordings work again.
        camera.lock();
        tvVideo.setText("录像");
        if (!recorded) return;
        String path = videoFile.getAbsolutePath();
        // When no thumbnail can be made, pic_path is null in the result.
        Bitmap thumbnail = VideoUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        String picPath = thumbnail != null ? FileUtil.saveBitmap(null, thumbnail) : null;
        setResult(102, new Intent().putExtra("video_path", path).putExtra("pic_path", picPath));
        close();
    }

    private void close() {
        BaseStack.newIntance().removeActivity(getClass());
    }
}
