/*
 * Base activity for camera barcode scanning. Subclasses supply the layout through setUpLayout, and
 * this class runs the camera, the decoding handler, the beep and the inactivity timer across the
 * lifecycle. onResume builds a new CameraManager and opens the camera at once if the preview
 * surface already exists; otherwise it waits for surfaceCreated. onPause quits the decoding
 * handler before closing the driver. Touches on the viewfinder feed a pinch-zoom detector and a
 * double-tap-zoom detector. The screen is locked to its current orientation, or, when
 * landscapeLocked is set, follows the sensor with a listener that restarts the activity when it
 * turns from one landscape side to the other.
 */
package com.solrodor.sfexpressapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.decoding.CaptureActivityHandler;
import com.google.zxing.client.android.decoding.InactivityTimer;
import com.google.zxing.client.android.view.ViewfinderView;
import com.ixvelor.fslinker.R;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class ScanBaseActivity extends Activity implements GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener,
        SurfaceHolder.Callback, View.OnTouchListener {

    protected static final String logTag = "ScanBaseActivity";

    /**
     * Replaced by a new instance on every onResume, and its driver is closed in onPause.
     */
    protected CameraManager cameraManager;


    /**
     * Null until initCamera succeeds. onResume and onPause reset it to null so the next initCamera
     * builds a new one.
     */
    protected CaptureActivityHandler captureHandler;
    protected ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists, from surfaceCreated until surfaceDestroyed. It
     * decides whether onResume opens the camera directly or waits.
     */
    protected boolean hasSurface;
    /**
     * These three are passed to the capture handler, and onResume resets all of them to null
     * before each camera start.
     */
    protected Collection<BarcodeFormat> decodeFormats;
    protected Map<DecodeHintType, ?> decodeHints;
    protected String characterSet;
    protected InactivityTimer inactivityTimer;
    protected BeepManager beepManager;
    protected OrientationChangeListener orientationListener;
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleDetector;


    /**
     * When true, onResume lets the sensor choose the orientation and turns on the orientation
     * listener, instead of locking the current orientation.
     */
    protected boolean landscapeLocked = false;

    /**
     * Hook for subclasses, called from {@code onCreate} before the rest of the setup.
     */
    protected void setUpLayout() {
    }

    /**
     * A barcode has been decoded: registers the activity and plays the beep.
     *
     * @param rawResult  The contents of the barcode.
     * @param barcode    The bitmap of the decoded camera data.
     * @param scaleFactor the scale factor of the bitmap
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // A decode counts as activity for the inactivity timer. An override that handles the
        // result can call this method to keep the timer reset and the beep.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
    }

    protected void turnOffTorch() {
        cameraManager.setTorch(false);
    }

    protected void turnOnTorch() {
        cameraManager.setTorch(true);
    }


    /**
     * Get the activity's {@link CameraManager} instance.
     *
     * @return The {@code CameraManager} for the activity.
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * @return the {@link ViewfinderView} for the activity.
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void drawViewfinder() {
        Log.e(logTag, "====drawViewfinder running=====");
        viewfinderView.drawViewfinder();
    }

    /**
     * @return the {@link Handler} used in the activity lifecycle.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The layout hook runs first because later steps, and onResume, look up preview_view and
        // viewfinder_view in that layout.
        setUpLayout();

        beepManager = new BeepManager(this);

        inactivityTimer = new InactivityTimer(this);

        hasSurface = false;

        // Both detectors are fed from onTouch. The gesture detector serves only double taps, hence
        // its no-op listener.
        scaleDetector = new ScaleGestureDetector(this, this);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(this);

        orientationListener = new OrientationChangeListener(this);
        // The listener starts from the display rotation at creation time, so it knows which
        // landscape side the device is on.
        orientationListener.setRequestedRotation(getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap passes zoom to CameraManager.changeZoom.
        cameraManager.changeZoom();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }


    /**
     * This tears down in reverse order. The handler stops decoding before the camera driver is
     * closed, and the handler is cleared so initCamera builds a new one.
     */
    @Override
    protected void onPause() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();

        // Without a surface, the callback that onResume registered is removed, so a surface
        // created while paused does not open the camera.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        orientationListener.disable();

        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new manager is needed on every resume because onPause closed the previous driver; the
        // viewfinder is then pointed at the new one.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        // Touches on the viewfinder go to onTouch for the zoom gestures.
        viewfinderView.setOnTouchListener(this);

        captureHandler = null;

        decodeFormats = null;
        decodeHints = null;
        characterSet = null;


        if (landscapeLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            orientationListener.enable();

        } else {
            // Otherwise the screen is fixed to whichever orientation computeOrientation derives
            // from the current rotation.
            setRequestedOrientation(computeOrientation());
        }

        beepManager.updatePrefs();
        inactivityTimer.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Each scale event passes its step factor to CameraManager.setZoom, for example about 1.05
        // while the fingers spread.
        cameraManager.setZoom(scaleFactor);
        return true;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        scaleDetector.onTouchEvent(motionEvent);
        gestureDetector.onTouchEvent(motionEvent);


        // Every touch is consumed, so the viewfinder keeps receiving the later events of the same
        // gesture.
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(logTag, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // hasSurface keeps repeated callbacks from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone, the next resume waits for surfaceCreated instead of reusing it.
        hasSurface = false;
    }


    /**
     * Opens the camera driver and creates the capture handler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A camera that is already open is left alone, so a surfaceCreated that arrives after
        // onResume has opened the camera does nothing.
        if (cameraManager.isOpen()) {
            Log.w(logTag, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler is built once per start, using the null decodeFormats, decodeHints and
            // characterSet set in onResume.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            // Failures are only logged, which leaves captureHandler null, so no decoding starts.
            Log.e(logTag, Log.getStackTraceString(ioe));
        } catch (RuntimeException e) {
            Log.e(logTag, "Unexpected error initializing camera", e);
        }
    }


    /**
     * Maps the current display rotation to a fixed requested orientation. In landscape, rotation 0
     * or 90 gives LANDSCAPE and 180 or 270 gives REVERSE_LANDSCAPE. In portrait, 0 or 270 gives
     * PORTRAIT and 90 or 180 gives REVERSE_PORTRAIT.
     */
    private int computeOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
    }

    /**
     * Remembers which landscape side the device was last on, in sensor degrees, and restarts the
     * activity when the device reaches the other side.
     */
    private class OrientationChangeListener extends OrientationEventListener {
        private int lastOrientation = ORIENTATION_UNKNOWN;

        OrientationChangeListener(Context context) {
            super(context);
        }

        /**
         * Converts a display rotation to the sensor reading expected for it: ROTATION_90 maps to
         * 270 and ROTATION_270 to 90. Any other rotation leaves the side unknown, which matches
         * neither a 90 nor a 270 reading.
         */
        void setRequestedRotation(int rotation) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    lastOrientation = 270;
                    break;
                case Surface.ROTATION_270:
                    lastOrientation = 90;
                    break;
                case Surface.ROTATION_0:
                default:
                    lastOrientation = ORIENTATION_UNKNOWN;
                    break;
            }
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Log.d(logTag, "orientation:" + orientation);
            int newOrientation = ORIENTATION_UNKNOWN;
            // Readings are bucketed: 46 to 134 counts as 90, 226 to 314 as 270, and everything
            // else, including ORIENTATION_UNKNOWN (-1), as unknown.
            if (orientation > 45 && orientation < 135) {
                newOrientation = 90;
            } else if (orientation > 225 && orientation < 315) {
                newOrientation = 270;
            }
            //Only mind 270+ or 90+, as we only need restart when this happens.
            if ((newOrientation == 90 && lastOrientation == 270) ||
                    (newOrientation == 270 && lastOrientation == 90)) {
                Log.i(logTag, "orientation:" + newOrientation + "lastOrientation:" + lastOrientation);
                // The restart reuses the same intent. For example, a last side of 270 and a
                // reading of 100 give 90, so the activity finishes and starts again.
                Intent i = getIntent();
                finish();
                startActivity(i);
                lastOrientation = newOrientation;
                Log.i(logTag, "SUCCESS");
            }

        }
    }
}
