/*
 * Runs the barcode scanner on its own background thread: the public methods only package a request
 * into a Message, and ScannerHandler applies each one in send order on that thread. View work such
 * as creating, resizing and setting overlay text goes to the main thread, mostly through
 * runOnMainAndWait, so the handler blocks until it is done. Every camera state change goes through
 * setState, which takes or releases a camera lock and reaches the view only while the lock is
 * granted; the lock callbacks later apply or stop the remembered state. Camera starts wait for the
 * camera permission, and hiding can keep the camera paused for a while on a warm-up thread before
 * stopping it.
 */
package com.belritra.scandium.services.scanner;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.belritra.logging.LogWriter;
import com.belritra.picker.SharedValue;
import com.belritra.scandium.R;
import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.scanner.options.LegacyScannerOptions;
import com.belritra.scandium.scanner.options.ScannerOptions;
import com.belritra.scandium.scanner.options.UiOptions;
import com.belritra.scandium.services.CameraLockManager;
import com.belritra.scandium.services.OverlayPresenter;
import com.belritra.scandium.services.permission.PermissionRequest;
import com.belritra.scandium.threading.MainThreadHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class ScannerService extends HandlerThread {

    /**
     * Filled by the members injector during construction; the constructor reads it afterwards to
     * pass the configured scanner key on.
     */
    @Inject
    BelritraBootstrap component;

    private final Context context;
    private final OverlayPresenter layoutHelper;
    private final MainThreadHandler mainHandler;
    /**
     * Passed to the view when it is created or updated and when the keyboard is hidden.
     */
    private final WindowController scanView;
    private final LogWriter cameraHelper;
    private final PermissionRequest permissionRequester;
    private final ScannerHandler handler;
    /**
     * Only restartCamera uses this: the first restart passes true as the last argument of the
     * permission request, and every later restart passes false.
     */
    private boolean permissionRequested = false;

    /**
     * Serializable because the listener travels to the handler inside a Bundle through
     * putSerializable.
     */
    public interface ScanListener extends Serializable {
        void onScan(String symbologyName, String data);
        void onScan(ScanResult scanResult);
    }

    /**
     * Holds all scanner state; handleMessage runs on the service's looper, so requests are applied
     * one at a time in the order they were sent.
     */
    private class ScannerHandler extends Handler {

        private static final int START_SCANNER = 0;
        private static final int SHOW_SCANNER = 1;
        private static final int HIDE_SCANNER = 2;
        private static final int STOP_SCANNER = 3;
        /**
         * PAUSE_SCANNER keeps the camera paused with the lock held, while FINISH_SCANNER stops it
         * and sets finished, which blocks later starts until RESTART_CAMERA.
         */
        private static final int PAUSE_SCANNER = 5;
        private static final int FINISH_SCANNER = 6;
        private static final int RESUME_SCANNER = 7;
        private static final int RESTART_CAMERA = 8;
        private static final int UPDATE_SCANNER = 10;
        private static final int RESIZE_SCANNER = 20;
        private static final int ADD_RESULT = 30;
        private static final int SHOW_MESSAGE = 40;

        private ScannerView scannerView = null;
        private boolean started = false;
        private boolean paused = false;
        /**
         * 0 embeds the view as a resizable subview; a positive value shows it as an overlay,
         * starts it paused, turns off resizing and ties the torch to pause and resume.
         */
        private int caseValue = 0;
        /**
         * Result lists that arrived while no view existed.
         */
        private List<List<BarcodeResult>> pendingResults = new ArrayList<>();
        /**
         * Set by FINISH_SCANNER and cleared only by RESTART_CAMERA; while set, start and resume
         * permission callbacks leave the camera state alone.
         */
        private boolean finished = false;
        /**
         * Seconds to keep the camera paused after a hide; null or non-positive means stop at once.
         */
        private Float keepCameraActive;
        private Thread warmUpThread;
        /**
         * Last state requested through setState, kept even while the lock is not granted so
         * onGranted can apply it later.
         */
        private ScannerView.ScanState scanState = ScannerView.ScanState.STOPPED;

        /**
         * setState acquires this lock for every state other than STOPPED and releases it for
         * STOPPED; these callbacks run when the lock is granted or taken away.
         */
        private final CameraLockManager.CameraLock cameraLock = new CameraLockManager.CameraLock(0, "Scanner") {
            @Override
            protected void onGranted() {
                // Posting at the front of the queue makes the remembered state reach the view
                // before any request already waiting.
                postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        scannerView.setScanState(scanState);
                    }
                });
            }

            @Override
            protected void onRevoked() {
                // Blocks the caller until the service thread has stopped the view, so the camera
                // is idle when onRevoked returns.
                final CountDownLatch latch = new CountDownLatch(1);
                postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        scannerView.setScanState(ScannerView.ScanState.STOPPED);
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        public ScannerHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_SCANNER:
                    if (msg.obj instanceof Bundle) {
                        Bundle b = (Bundle) msg.obj;
                        // The Bundle built by the public startScanner carries the options and
                        // listener under these keys.
                        startScanner((LegacyScannerOptions) b.getSerializable("options"), (ScanListener) b.getSerializable("listener"));
                    }
                    break;
                case UPDATE_SCANNER:
                    updateScanner((LegacyScannerOptions) msg.obj);
                    break;
                case SHOW_SCANNER:
                    showScanner();
                    break;
                case HIDE_SCANNER:
                    hideScanner();
                    break;
                case STOP_SCANNER:
                    stopScanner();
                    break;
                case PAUSE_SCANNER:
                    pauseScanner();
                    break;
                case RESUME_SCANNER:
                    resumeScanner();
                    break;
                case RESTART_CAMERA:
                    restartCamera();
                    break;
                case FINISH_SCANNER:
                    finishScanner();
                    break;
                case RESIZE_SCANNER:
                    if (msg.obj instanceof Bundle) {
                        Bundle b = (Bundle) msg.obj;
                        String position = b.getString("position");
                        // The position travels as an enum name; a missing name becomes null, which
                        // resizeScanner maps to UNDEFINED.
                        resizeScanner(b.getFloat("size"), position != null ? UiOptions.Position.valueOf(position) : null);
                    }
                    break;
                case ADD_RESULT:
                    if (msg.obj instanceof List<?>) {
                        addResults((List<BarcodeResult>) msg.obj);
                    }
                    break;
                case SHOW_MESSAGE:
                    showMessage((String) msg.obj, msg.arg1);
                    break;
                default:
                    break;
            }
        }

        /**
         * Tears down any existing view first, then builds a new one and attaches it on the main
         * thread.
         */
        private void startScanner(final LegacyScannerOptions options, final ScanListener listener) {
            if (scannerView != null) {
                Log.w("ScannerService", "There was an existing scanner, destroying first");
                // destroy the scanner
                cancelWarmUp();
                if (cameraLock.isGranted()) {
                    // The revoke callback would reach the new view, so the old one is stopped here.
                    scannerView.setScanState(ScannerView.ScanState.STOPPED);
                }
                // Clears started and paused and releases the camera lock through setState.
                stopScanner();
                // Uses the old caseValue, read before it is overwritten below, so the old view is
                // removed the same way it was added.
                if (caseValue == 0) {
                    layoutHelper.removeSubview();
                } else {
                    layoutHelper.hideOverlay();
                }
                scannerView = null;
            }
            keepCameraActive = options.getKeepCameraActive();
            // A null case counts as 0, the subview mode.
            caseValue = options.getCase() != null ? options.getCase() : 0;
            if ("release".equals("release")) {
                scannerView = new BarcodeScannerContainer(context);  // real scanner
            } else {
                scannerView = new BufferedScannerContainer(context);  // scanner for debugging
                for (List<BarcodeResult> list : pendingResults) {  // in case results were cached
                    ((BufferedScannerContainer) scannerView).enqueueResults(list);
                }
                pendingResults.clear();
            }
            if (scannerView != null) {
                // The handler waits here, so the next request already sees a created and attached
                // view.
                mainHandler.runOnMainAndWait(new Runnable() {
                    @Override
                    public void run() {
                        scannerView.createScanner(scanView, options, wrapListener(listener), cameraHelper);
                        if (scannerView instanceof View) {
                            if (caseValue == 0) {
                                // BOTTOM maps to the bottom position; any other value, null
                                // included, maps to the top.
                                layoutHelper.addSubview((View) scannerView, options.getSize(),
                                        options.getPosition() == UiOptions.Position.BOTTOM ? ViewManager.Position.BOTTOM : ViewManager.Position.TOP);
                            } else {
                                layoutHelper.showOverlay((View) scannerView, 4);
                            }
                        }
                        // This only chooses the state startCamera will use later; the camera does
                        // not open until SHOW_SCANNER arrives.
                        if (options.getInitialState() == ScannerOptions.InitialState.PAUSED || caseValue > 0) {
                            paused = true;
                        }
                    }
                });
            }
        }

        /**
         * Does nothing without a view; otherwise it applies the new options and then the new size
         * and position.
         */
        private void updateScanner(final LegacyScannerOptions options) {
            if (scannerView != null) {
                keepCameraActive = options.getKeepCameraActive();
                caseValue = options.getCase() != null ? options.getCase() : 0;
                mainHandler.runOnMainAndWait(new Runnable() {
                    @Override
                    public void run() {
                        scannerView.updateSettings(scanView, options, cameraHelper);
                    }
                });
                // Runs after caseValue is updated, so a switch to overlay mode skips the resize.
                resizeScanner(options.getSize(), options.getPosition());
            }
        }

        /**
         * Each scan queues a keyboard hide on the main thread and then forwards to the caller's
         * listener at once, without waiting for the hide.
         */
        private ScanListener wrapListener(final ScanListener listener) {
            return new ScanListener() {
                @Override
                public void onScan(String symbologyName, String data) {
                    hideKeyboard();
                    listener.onScan(symbologyName, data);
                }
                @Override
                public void onScan(ScanResult scanResult) {
                    hideKeyboard();
                    listener.onScan(scanResult);
                }

                private void hideKeyboard() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been replaced or cleared by the time this runs on
                            // the main thread.
                            if (scannerView != null) {
                                scannerView.hideKeyboard(scanView);
                            }
                        }
                    });
                }
            };
        }

        private void showScanner() {
            if (scannerView != null) {
                Log.i("ScannerService", "Showing scanner");
                // The camera starts only after permission is granted, while the visibility change
                // below happens right away.
                startCamera();

                // Visibility is switched only in subview mode.
                if (caseValue == 0) {
                    layoutHelper.setVisibility(View.VISIBLE);
                }
            }
        }

        private void hideScanner() {
            if (scannerView != null) {
                Log.i("ScannerService", "Hiding scanner");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scannerView.hideKeyboard(scanView);
                    }
                });
                // Either pauses the camera and schedules a stop, or stops it now.
                startWarmUp();

                if (caseValue == 0) {
                    layoutHelper.setVisibility(View.GONE);
                }
            }
        }

        private void startCamera() {
            permissionRequester.requestPermissionOnHandler(new PermissionRequest.ActionCallback() {
                @Override
                public void onGranted() {
                    if (scannerView != null) {
                        Log.i("ScannerService", "Starting scanner");
                        // Set even when finished is true, so a later restart can reopen the
                        // camera.
                        started = true;
                        if (!finished) {
                            // A pending warm-up would otherwise stop the camera that is being
                            // started.
                            cancelWarmUp();
                            if (paused) {
                                setState(ScannerView.ScanState.PAUSED);
                            } else {
                                setState(ScannerView.ScanState.RUNNING_STARTED);
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                }
            }, ScannerService.this.handler, true);
        }

        /**
         * Clearing paused means the next start runs the camera instead of opening it paused.
         */
        private void stopScanner() {
            if (scannerView != null) {
                Log.i("ScannerService", "Stopping scanner");
                started = false;
                paused = false;
                setState(ScannerView.ScanState.STOPPED);
            }
        }

        /**
         * In overlay mode a pause also turns the torch off.
         */
        private void pauseScanner() {
            if (scannerView != null) {
                Log.i("ScannerService", "Pausing scanner");
                paused = true;
                setState(ScannerView.ScanState.PAUSED);
                if (caseValue > 0) {
                    scannerView.setTorchOn(false);
                }
            }
        }

        /**
         * The camera is stopped only if it was started, but finished is set in every case, so
         * start and resume callbacks that arrive later do nothing.
         */
        private void finishScanner() {
            if (scannerView != null && started) {
                cancelWarmUp();
                setState(ScannerView.ScanState.STOPPED);
            }
            finished = true;
        }

        private void resumeScanner() {
            permissionRequester.requestPermissionOnHandler(new PermissionRequest.ActionCallback() {
                @Override
                public void onGranted() {
                    if (scannerView != null) {
                        Log.i("ScannerService", "Resuming scanner");
                        // paused is cleared even while finished, so a later restart runs the
                        // camera instead of pausing it.
                        paused = false;
                        if (!finished) {
                            setState(ScannerView.ScanState.RUNNING_RESUMED);
                            if (caseValue > 0) {
                                Log.i("ScannerService", "turning torch on");
                                scannerView.setTorchOn(true);
                            }
                        }
                    }
                }

                @Override
                public void onDenied() {
                }
            }, ScannerService.this.handler, true);
        }

        /**
         * Clears finished first, even when there is no view or the camera was never started.
         */
        private void restartCamera() {
            finished = false;
            if (scannerView != null && started) {
                permissionRequester.requestPermissionOnHandler(new PermissionRequest.ActionCallback() {
                    @Override
                    public void onGranted() {
                        // A FINISH_SCANNER handled before permission was granted wins over this
                        // restart.
                        if (finished) {
                            return;
                        }
                        if (paused) {
                            setState(ScannerView.ScanState.PAUSED);
                        } else {
                            setState(ScannerView.ScanState.RUNNING_STARTED);
                        }
                        // In overlay mode the torch follows the running state, so it comes on only
                        // when not paused.
                        if (!paused && caseValue > 0) {
                            scannerView.setTorchOn(true);
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                }, ScannerService.this.handler, !permissionRequested);
                permissionRequested = true;
            }
        }

        private void resizeScanner(float ratio, UiOptions.Position position) {
            // Overlay mode does nothing here, so a resize there neither moves the view nor reloads
            // it.
            if (caseValue <= 0) {
                Log.i("ScannerService", "Resizing scanner to " + ratio);
                ViewManager.Position nPosition = ViewManager.Position.UNDEFINED;
                if (position != null) {
                    nPosition = position == UiOptions.Position.BOTTOM ? ViewManager.Position.BOTTOM : ViewManager.Position.TOP;
                }
                // The state is sent again only when resizeSubview returns true and the camera is
                // active; for example, started with finished false and paused false gives
                // RUNNING_STARTED once permission is granted.
                if (layoutHelper.resizeSubview(ratio, nPosition) && started && !finished) {
                    permissionRequester.requestPermissionOnHandler(new PermissionRequest.ActionCallback() {
                        @Override
                        public void onGranted() {
                            if (started && !finished) {
                                if (paused) {
                                    setState(ScannerView.ScanState.PAUSED);
                                } else {
                                    setState(ScannerView.ScanState.RUNNING_STARTED);
                                }
                                if (!paused && caseValue > 0) {
                                    scannerView.setTorchOn(true);
                                }
                            }
                        }

                        @Override
                        public void onDenied() {
                        }
                    }, ScannerService.this.handler, true);
                }
                // The view reloads after every resize in subview mode, whatever resizeSubview
                // returned.
                mainHandler.runOnMainAndWait(new Runnable() {
                    @Override
                    public void run() {
                        if (scannerView != null) {
                            scannerView.reload();
                        }
                    }
                });
            }
        }

        /**
         * Only a BufferedScannerContainer takes the results, and other views drop them; with no
         * view yet, the list is kept in pendingResults.
         */
        private void addResults(List<BarcodeResult> list) {
            if (scannerView != null) {
                if (scannerView instanceof BufferedScannerContainer) {
                    ((BufferedScannerContainer) scannerView).enqueueResults(list);
                }
            } else {
                pendingResults.add(list);
            }
        }

        /**
         * The color comes in arg1; clearMessage sends null text with a transparent color.
         */
        private void showMessage(final String msg, final int color) {
            mainHandler.runOnMainAndWait(new Runnable() {
                @Override
                public void run() {
                    if (scannerView != null) {
                        scannerView.setOverlayText(msg, color);
                    }
                }
            });
        }

        private void startWarmUp() {
            cancelWarmUp();
            // keepCameraActive is in seconds. For example, 2.5 sleeps Math.round(2500.0) = 2500 ms
            // before the stop is queued. A null or non-positive value stops the camera
            // immediately.
            if (keepCameraActive != null && keepCameraActive > 0) {
                // Pausing instead of stopping keeps the lock acquired, so showing again within the
                // window needs no full restart.
                setState(ScannerView.ScanState.PAUSED);
                scannerView.setTorchOn(false);  // make sure torch is off
                warmUpThread = new Thread("scannerWarmUpThread") {
                    @Override
                    public void run() {
                        Log.i("ScannerService", "Scanner hidden, keeping camera warmed up for " + keepCameraActive + "s");
                        try {
                            Thread.sleep(Math.round(keepCameraActive * 1000));
                        } catch (InterruptedException e) {
                            Log.i("ScannerService", "Scanner warm up thread interrupted");
                            return;
                        }
                        Log.i("ScannerService", "Scanner scanningPaused for more than " + keepCameraActive + "s, will be stopped");
                        // The thread is kept so the posted check can compare it with the current
                        // warm-up.
                        final Thread self = this;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the current warm-up may stop the camera.
                                if (warmUpThread == self) {
                                    stopScanner();
                                }
                            }
                        });
                    }
                };
                warmUpThread.start();
            } else {
                stopScanner();
            }
        }

        /**
         * Interrupting and dropping the reference means a cancelled warm-up can never stop the
         * camera.
         */
        private void cancelWarmUp() {
            if (warmUpThread != null) {
                warmUpThread.interrupt();
                warmUpThread = null;
            }
        }

        /**
         * With no view this does nothing, and scanState is not updated. Otherwise the state is
         * recorded first. For example, RUNNING_STARTED acquires the lock, but if the lock is not
         * granted the view is left alone until onGranted applies the recorded state.
         */
        private void setState(ScannerView.ScanState state) {
            if (scannerView != null) {
                scanState = state;
                if (state == ScannerView.ScanState.STOPPED) {
                    cameraLock.release();
                } else {
                    cameraLock.acquire();
                }
                if (cameraLock.isGranted()) {
                    scannerView.setScanState(state);
                }
            }
        }
    }

    /**
     * The order matters: injection must come before component is read, and the thread must start
     * before its looper is used.
     */
    public ScannerService(Context context, WindowController viewProvider, ViewManager viewManager, PermissionRequest.PermissionProvider permissionProvider, LogWriter cameraHelper) {
        super("ScannerService");
        ScandiumApplication.applicationComponent.inject(this);
        this.context = context;
        this.scanView = viewProvider;
        this.mainHandler = new MainThreadHandler(Looper.getMainLooper());
        this.layoutHelper = new OverlayPresenter(viewManager);
        this.permissionRequester = new PermissionRequest(permissionProvider, Manifest.permission.CAMERA, R.string.camera_permission_title, R.string.camera_permission_message_barcode);
        this.cameraHelper = cameraHelper;

        // HandlerThread.getLooper waits for the started thread's looper, so the handler below
        // always has one.
        start();
        // The handler exists only from here on, so no request can be sent during the lines above.
        handler = new ScannerHandler(getLooper());
        // Reads the scanner key from the asset store's config and stores it in SharedValue.
        SharedValue.setValue(component.getDataService().getAssetStore().getConfig().getScannerKey());
    }

    /**
     * Returns at once; the scanner is built later on the service thread.
     */
    public void startScanner(LegacyScannerOptions options, ScanListener listener) {
        Log.i("ScannerService", "Initializing with " + options.toString());
        Bundle messageData = new Bundle();
        messageData.putSerializable("options", options);
        messageData.putSerializable("listener", listener);
        handler.sendMessage(handler.obtainMessage(ScannerHandler.START_SCANNER, messageData));
    }

    /**
     * The list itself is passed on as the message object.
     */
    public void addBarcodes(List<BarcodeResult> list) {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.ADD_RESULT, list));
    }

    public void updateOptions(LegacyScannerOptions options) {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.UPDATE_SCANNER, options));
    }

    /**
     * With no position, resizeScanner uses UNDEFINED.
     */
    public void resize(float ratio) {
        resizeWithPosition(ratio, null);
    }

    public void resizeWithPosition(float ratio, UiOptions.Position position) {
        Bundle messageData = new Bundle();
        messageData.putFloat("size", ratio);
        // The enum travels as its name so it fits in the Bundle.
        messageData.putString("position", position != null ? position.name() : null);
        handler.sendMessage(handler.obtainMessage(ScannerHandler.RESIZE_SCANNER, messageData));
    }

    public void show() {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.SHOW_SCANNER));
    }

    public void hide() {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.HIDE_SCANNER));
    }

    public void pauseCamera() {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.PAUSE_SCANNER));
    }

    public void resumeCamera() {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.RESUME_SCANNER));
    }

    /**
     * Defaults to white; for example "#FF0000" is parsed, while an empty, null or unparsable
     * string such as "not-a-color" stays white.
     */
    public void setMessage(String msg, String color) {
        int cInt = Color.WHITE;
        if (color != null && !color.isEmpty()) {
            try {
                cInt = Color.parseColor(color);
            } catch (IllegalArgumentException e) { /* leave the default */ }
        }
        // The color goes into both arg1 and arg2, but the handler reads only arg1.
        handler.sendMessage(handler.obtainMessage(ScannerHandler.SHOW_MESSAGE, cInt, cInt, msg));
    }

    public void clearMessage() {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.SHOW_MESSAGE, Color.TRANSPARENT, Color.TRANSPARENT, null));
    }

    /**
     * Sends RESTART_CAMERA, which clears finished and reopens the camera if it had been started.
     */
    public void restart() {
        Log.i("ScannerService", "Resuming scanner");
        handler.sendMessage(handler.obtainMessage(ScannerHandler.RESTART_CAMERA));
    }

    /**
     * Sends FINISH_SCANNER, not PAUSE_SCANNER: the camera stops and start or resume requests do
     * nothing until restart is called.
     */
    public void pause() {
        Log.i("ScannerService", "Pausing scanner");
        handler.sendMessage(handler.obtainMessage(ScannerHandler.FINISH_SCANNER));
    }
}
