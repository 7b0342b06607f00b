/*
 * The camera opens in onResume and is released in onPause. onResume and surfaceCreated each check
 * the other's state, so the preview starts from whichever of them runs last. Each preview frame is
 * decoded in the callback, and the first success clears the callback so that no later frame
 * reports a result again.
 */
package hk.ec.act;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.IOException;

/**
 * 扫一扫: reads QR codes from the back camera's preview frames (NV21, luminance plane only) and
 * returns the first text found as RESULT_OK with the extra "qr_scan_result". It stays in BaseStack
 * after it finishes, where the verifyUUID reply (QrUUIDItf) removes it.
 */
public class CaptureActivity extends BaseActvity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame; it is reset after each attempt, whether the decode worked or
     * not.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /**
     * The preview size is read again on each onResume, and onPreviewFrame assumes every frame has
     * these dimensions.
     */
    private int width;
    private int height;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_capture);
        ((SurfaceView) findViewById(R.id.captureSurface)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no id opens the first back-facing camera. It throws when the
            // camera is busy or not allowed, which leaves camera null.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            T.show("相机打开失败");
            // Without a camera the screen is removed from the stack with no result set, so the
            // caller sees a cancel.
            BaseStack.newIntance().removeActivity(getClass());
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        // This turns only the on-screen preview to portrait; frames still arrive in the sensor's
        // landscape orientation and are decoded unrotated.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.captureSurface)).getHolder();
        // When the surface already exists, as after a pause, surfaceCreated is not called again,
        // so the preview is started here instead.
        if (holder.getSurface() != null && holder.getSurface().isValid()) surfaceCreated(holder);
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** One preview frame of width x height; a frame without a readable code is skipped. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Result result;
        try {
            // Only the first width*height bytes are read, which is the Y plane of NV21. The whole
            // frame is the crop, with no mirror.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        // This stops further frames, so only one result is returned even if several frames are
        // still queued.
        if (camera != null) camera.setPreviewCallback(null);
        setResult(RESULT_OK, new Intent().putExtra(Style3Activity.INTENT_EXTRA_KEY_QR_SCAN, result.getText()));
        finish();
    }
}
