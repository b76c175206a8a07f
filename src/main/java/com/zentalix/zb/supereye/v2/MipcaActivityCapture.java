/*
 * Scans QR codes from the camera preview and registers the first decoded text as a device on the
 * platform. The camera opens only when the activity is resumed and the preview surface exists,
 * whichever happens last. It closes on pause or when the surface is lost. Each preview frame goes
 * to a new worker thread, unless one is already decoding or a code was already accepted. A decoded
 * code starts addDevice on the UI thread. Success marks data for reload and finishes the screen.
 * Failure clears the done flag three seconds later, so scanning resumes.
 */
package com.zentalix.zb.supereye.v2;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.definedwidget.LoadingProgressBar;
import com.zentalix.zb.http.services.ReqService;
import com.zentalix.zb.http.vo.AddDeviceReq;
import com.zentalix.zb.supereye.v2.abs.SuperTopTitleActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Add-device scanner: reads the device id from a QR code in the camera preview and registers the
 * device on the platform (addDevice), then goes back to the device list.
 */
public class MipcaActivityCapture extends SuperTopTitleActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * One reader is shared by every decode thread and is configured once in onCreate. handleDecode
     * is synchronized, so only one thread uses it at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private Camera camera;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. openCamera waits until it is set.
     */
    private SurfaceHolder holder;

    /** A frame is being decoded on a worker thread. */
    private volatile boolean decoding;

    /** A code was read: frames are ignored until the registration fails. */
    private volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initTop("返回", "扫描设备二维码", "");
        // Restricting decoding to QR_CODE and asking for TRY_HARDER trades speed for accuracy.
        // This is acceptable because decoding runs off the UI thread.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    /** Without a camera the screen stays open, showing a message. */
    private void openCamera() {
        // Both onResume and surfaceCreated call this method. Whichever runs second actually opens
        // the camera, and an already open camera is not opened twice.
        if (camera != null || holder == null) {
            return;
        }
        try {
            camera = Camera.open();
            // This rotates only the on-screen preview. The frames passed to onPreviewFrame keep
            // the camera's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // A failure at any step releases whatever was opened and leaves camera null, so a
            // later resume or surface creation can try again.
            closeCamera();
            showToolTipText("无法打开摄像头");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed first, so no frame is delivered for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        closeCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // At most one decode runs at a time. Frames that arrive meanwhile are dropped, not queued.
        if (done || decoding) {
            return;
        }
        decoding = true;
        // The size is read on the callback thread while the camera is still valid, because the
        // worker may run after closeCamera has released it.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handleDecode(data, size.width, size.height);
                } finally {
                    // Cleared in finally, so an unexpected exception in one decode does not block
                    // every later frame.
                    decoding = false;
                }
            }
        }).start();
    }

    /**
     * Decodes one NV21 preview frame. On a QR code, registers its text as the device id and
     * returns it; otherwise returns null.
     */
    public synchronized String handleDecode(byte[] nv21, int width, int height) {
        // Returns early once a code has been accepted, whichever thread calls this method.
        if (done) {
            return null;
        }
        String text;
        try {
            // The crop covers the whole frame. NV21 stores the luminance plane first, and that
            // plane is all this source reads. Sizes that do not fit the buffer throw
            // IllegalArgumentException, which is caught below.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0,
                    width, height, false);
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText().trim();
        } catch (ReaderException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            // Reset runs on every path, so no state from decodeWithState carries over to the next
            // frame.
            reader.reset();
        }
        // A code made only of whitespace trims to empty and counts as no code.
        if (text.length() == 0) {
            return null;
        }
        // Set before handing off to the UI thread, so frames that arrive in the meantime are
        // ignored at once.
        done = true;
        final String deviceId = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addDevice(deviceId);
            }
        });
        return text;
    }

    private void addDevice(final String deviceId) {
        progressDialog.setMessage("正在添加设备" + deviceId + "，请稍后！");
        progressDialog.show();
        AddDeviceReq vo = new AddDeviceReq();
        vo.setDeviceid(deviceId);
        ReqService service = new ReqService(vo, HttpCmd.addDevice.getValue(), this, null);
        service.setOnCallBackListener(new ReqService.CallBackListener() {
            @Override
            public void onSuccessCallBack(List datas) {
                progressDialog.dismiss();
                showToolTipText("设备" + deviceId + "添加成功");
                // Marks the shared data for reload and stores tab index 1 in the static field of
                // ButtomTabs before the screen closes.
                getApp().getAppDatas().setNeedFresh(true);
                ButtomTabs.switchTabsId = 1;
                finish();
            }

            @Override
            public void notHttp200Callback(Context context, LoadingProgressBar loading) {
                // The base handler reports the error first, then scanning is re-enabled.
                super.notHttp200Callback(context, loading);
                scanAgain();
            }

            @Override
            public void notXml200Callback(List datas, Context context, LoadingProgressBar loading, int xmlcode) {
                super.notXml200Callback(datas, context, loading, xmlcode);
                scanAgain();
            }
        });
    }

    /** After a failed registration, scanning resumes once the message has been read. */
    private void scanAgain() {
        // Without the delay, the same code still in front of the camera would be read and
        // submitted again on the next frame.
        progressDialog.dismiss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                done = false;
            }
        }, 3000);
    }

    @Override
    public void centerClikListener() {
    }

    @Override
    public void rightClikListener() {
    }
}
