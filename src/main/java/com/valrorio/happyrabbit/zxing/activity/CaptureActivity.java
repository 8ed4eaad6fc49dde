/*
 * Shows the camera preview and tries to read a QR code from each preview frame, finishing on the
 * first success. The lifecycle callbacks and the surface callbacks both call openCamera and
 * releaseCamera. mHasSurface lets onResume reopen the camera only while the surface exists, since
 * setPreviewDisplay needs it. openCamera returns at once when a camera is held, and releaseCamera
 * nulls mCamera, so calls from either path may repeat harmlessly.
 */
package com.valrorio.happyrabbit.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valrorio.happyrabbit.R;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames until one holds a QR code, then finishes with
 * RESULT_OK and the code's text as the extra "result". Back leaves with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame; the finally block in onPreviewFrame resets it after each
     * attempt, success or not.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private SurfaceHolder mHolder;
    /**
     * Set and cleared only by the surface callbacks. Whichever of onResume and surfaceCreated
     * comes second is the one that opens the camera.
     */
    private boolean mHasSurface;
    /**
     * Null whenever no camera is held; openCamera and releaseCamera both test this.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_layout);
        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        mHolder = preview.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Frees the camera while paused; onResume opens it again if the surface survived.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag stops a later onResume from attaching the camera to a surface that is
        // gone.
        mHasSurface = false;
        releaseCamera();
    }

    /**
     * Decodes one preview frame (the camera's default NV21 format, whose first width * height
     * bytes are the luminance).
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Takes the whole frame as the search area: offset 0,0 with the full preview width and
        // height, not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Released before finishing so no further frames are decoded once a result is set.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // No readable code in this frame: wait for the next one.
        } finally {
            mReader.reset();
        }
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera, so that case
            // joins the error path below.
            if (mCamera == null) {
                throw new IOException("No back-facing camera");
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mCamera.setPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            // Undoes a partly opened camera, for example when setPreviewDisplay throws. No result
            // is set, so the caller sees the activity's default RESULT_CANCELED.
            releaseCamera();
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is unhooked first so no frame reaches onPreviewFrame after the camera
            // is stopped and released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
