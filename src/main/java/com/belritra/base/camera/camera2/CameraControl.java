package com.belritra.base.camera.camera2;

/**
 * One camera setting (flash, zoom...) applied to the session it is attached to. update() applies
 * the current value again whenever it changes.
 */
public abstract class CameraControl {
    private CameraSession session = null;

    void setSession(CameraSession session) {
        this.session = session;
    }

    CameraSession getSession() {
        return session;
    }

    void update() {
        if (isAvailable(session)) {
            apply(session);
        }
    }

    protected boolean isAvailable(CameraSession session) {
        return session != null;
    }

    protected abstract void apply(CameraSession session);
}
