/*
 * Binds the layout of the annotation capture dialog, exposing its AnnotationView and holding an
 * AnnotationSaver reference. It watches no observables and pushes nothing into the views;
 * executeBindings only clears dirtyFlags. Instances come from inflate or bind, and both check the
 * root's layout tag before constructing.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.annotation.AnnotationView;
import com.belritra.scandium.services.annotation.AnnotationSaver;

public class DialogAnnotationCaptureBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    public final AnnotationView annotationView;
    private final LinearLayout rootLayout;
    /**
     * Stored by setAnnotationCapture but not read by any binding code here.
     */
    private AnnotationSaver annotationCapture;
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        (viewsWithIds = new SparseIntArray()).put(R.id.annotation_view, 1);
    }

    public DialogAnnotationCaptureBinding(final DataBindingComponent bindingComponent,
                                          final View root) {
        // Zero local observable slots, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // Slot 0 is the tagged root layout and slot 1 is the view found through
        // R.id.annotation_view.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.annotationView = (AnnotationView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x2 is set; executeBindings never reads the value, so this just marks the
            // binding as pending.
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        switch (variableId) {
            case 2: {
                this.setAnnotationCapture((AnnotationSaver) variable);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public void setAnnotationCapture(final AnnotationSaver annotationCapture) {
        // Only stores the reference; no dirty bit is set and no rebind is requested.
        this.annotationCapture = annotationCapture;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The snapshot is taken and not used, so the pass only resets the pending state that
        // hasPendingBindings reports.
        synchronized (this) {
            final long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    public static DialogAnnotationCaptureBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DialogAnnotationCaptureBinding inflate(final LayoutInflater inflater,
                                                         final DataBindingComponent bindingComponent) {
        // A null parent with attachToRoot false inflates a detached view that has no parent layout
        // params; bind then checks its tag.
        return bind(inflater.inflate(R.layout.dialog_annotation_capture, null, false),
                bindingComponent);
    }

    public static DialogAnnotationCaptureBinding bind(final View view,
                                                      final DataBindingComponent bindingComponent) {
        // A view whose tag is missing or names another layout throws, with the tag it found in the
        // message.
        if ("layout/dialog_annotation_capture_0".equals(view.getTag())) {
            return new DialogAnnotationCaptureBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
