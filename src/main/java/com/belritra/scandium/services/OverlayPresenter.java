/*
 * Keeps one overlay view and one subview attached to a ViewManager host, together with the
 * subview's scale, anchor and visibility, and forwards every change to the host on the main
 * thread. Each public mutator runs its work directly when called on the main looper. Otherwise it
 * posts the work to the main handler and blocks the caller until the work finishes, using a
 * CountDownLatch for overlays and runOnMainAndWait for subviews. Subview state is written inside
 * those main-thread bodies, except visibility, which setVisibility writes on the calling thread
 * before dispatching. addSubview should come before resize or visibility calls, because resizing
 * passes the stored subview, which is null before an add and after a remove.
 */
package com.belritra.scandium.services;

import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.threading.MainThreadHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class OverlayPresenter {

    /**
     * Receives every add, remove and resize; this class never touches the view hierarchy itself.
     */
    private final ViewManager host;

    private View subview = null;
    private View overlay = null;
    /**
     * TOP is also the value removeSubview resets to, so a later resize without a new add uses TOP.
     */
    private ViewManager.Position anchor = ViewManager.Position.TOP;
    private float scale = 1f;
    /**
     * Starts at GONE, so a first setVisibility(View.GONE) is treated as no change and triggers no
     * resize.
     */
    private int visibility = View.GONE;

    /**
     * Bound to the main looper so that work posted from any thread runs where the host may touch
     * views.
     */
    private final MainThreadHandler mainHandler = new MainThreadHandler(Looper.getMainLooper());

    public OverlayPresenter(ViewManager host){
        this.host = host;
    }

    /**
     * Running directly on the main thread is required: posting and then waiting there would block
     * the very looper that must run the posted work.
     */
    public void showOverlay(final View view, final int visibility) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addOverlayNow(view, visibility);
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addOverlayNow(view, visibility);
                    latch.countDown();
                }
            });
            awaitLatch(latch);
        }
    }

    private void addOverlayNow(View view, int visibility) {
        // Visibility is applied before the host attaches the view, so the view is already in the
        // requested state when added.
        view.setVisibility(visibility);
        // The overlay is remembered only when the host reports success; a failed add keeps the
        // previous reference for hideOverlay.
        if (host.addOverlay(view)) {
            this.overlay = view;
        }
    }

    public void hideOverlay() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeOverlayNow();
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeOverlayNow();
                    latch.countDown();
                }
            });
            awaitLatch(latch);
        }
    }

    private void removeOverlayNow() {
        host.removeOverlay(overlay);
        // Clearing the reference means a second hideOverlay hands the host null rather than the
        // old view.
        overlay = null;
    }

    /**
     * Runs on the caller's thread with no main-thread dispatch, unlike the other public methods.
     */
    public View inflateSubview(@LayoutRes int layoutRes) {
        return host.inflateSubview(layoutRes);
    }

    public void addSubview(final View subview, final float scale, final ViewManager.Position anchor) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addSubviewNow(subview, scale, anchor);
        } else {
            mainHandler.runOnMainAndWait(new Runnable() {
                @Override
                public void run() {
                    addSubviewNow(subview, scale, anchor);
                }
            });
        }
    }

    private void addSubviewNow(View subview, float scale, ViewManager.Position anchor) {
        // The anchor is stored before the host call, while subview and scale are stored after it.
        this.anchor = anchor;
        host.addSubview(subview, scale, anchor);
        this.subview = subview;
        this.scale = scale;
    }

    public void removeSubview() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeSubviewNow();
        } else {
            mainHandler.runOnMainAndWait(new Runnable() {
                @Override
                public void run() {
                    removeSubviewNow();
                }
            });
        }
    }

    private void removeSubviewNow() {
        // Hiding first lets a visibility change reach the host through a resize while the subview
        // is still attached; visibility then stays GONE after removal.
        setVisibility(View.GONE);
        host.removeSubview(subview);
        this.subview = null;
        // Resets anchor and scale to their initial values so the next addSubview starts clean.
        this.anchor = ViewManager.Position.TOP;
        this.scale = 1f;
    }

    public void setVisibility(int visibility){
        // Only a real change acts; for example, VISIBLE then GONE causes one resize, and a
        // repeated GONE causes none.
        if (this.visibility != visibility){
            this.visibility = visibility;
            // Re-applies the current scale with UNDEFINED as the changes argument, so the host
            // receives the new visibility through resizeSubview.
            resizeSubview(this.scale, ViewManager.Position.UNDEFINED);
        }
    }

    public boolean resizeSubview(final float scale, final ViewManager.Position changes) {
        final boolean result;
        if (Looper.myLooper() == Looper.getMainLooper()){
            result = resizeSubviewNow(scale, changes);
        } else {
            // The holder carries the host's answer out of the runnable; it starts false, so false
            // is returned if the runnable never sets it.
            final AtomicBoolean holder = new AtomicBoolean(false);
            mainHandler.runOnMainAndWait(new Runnable() {
                @Override
                public void run() {
                    holder.set(resizeSubviewNow(scale, changes));
                }
            });
            result = holder.get();
        }
        return result;
    }

    private boolean resizeSubviewNow(final float scale, final ViewManager.Position changes) {
        // The scale is stored even when the host returns false, and later resizes reuse it.
        this.scale = scale;
        return host.resizeSubview(this.subview, this.scale, this.anchor, changes, this.visibility);
    }

    private void awaitLatch(final CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interruption the trace is printed and the method returns, so the caller can
            // continue before the posted work has run.
            e.printStackTrace();
        }
    }
}
