/*
 * Binds a footer layout's single button to a request handler. The constructor creates one click
 * listener that reports back to this binding. A full rebind attaches that listener to the button,
 * and each click forwards to whatever handler is set at that moment. The handler has no observable
 * fields, so setting it marks a dirty bit but never changes a view.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.taskoverview.footer.RequestCardViewModel;
import com.belritra.scandium.ui.fonts.views.FontButtonSemibold;

public class ViewDeferredFooterBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final FrameLayout root;
    private final FontButtonSemibold button;
    /**
     * A single listener instance created once; callback id 1 comes back in
     * _internalCallbackOnClick.
     */
    private final View.OnClickListener callback1;
    private RequestCardViewModel handler;
    // Bit 0: handler, bit 1: full rebind
    private long dirtyFlags;

    public ViewDeferredFooterBinding(final DataBindingComponent bindingComponent, final View root) {
        // 0 observable slots: none of the handler's state is watched, which is why onFieldChange
        // returns false.
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, ViewDeferredFooterBinding.sIncludes, ViewDeferredFooterBinding.sViewsWithIds);
        this.root = (FrameLayout) mapBindings[0];
        this.root.setTag((Object) null);
        this.button = (FontButtonSemibold) mapBindings[1];
        this.button.setTag((Object) null);
        this.setRootTag(root);
        this.callback1 = new OnClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the full-rebind bit and the only one executeBindings checks.
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        switch (variableId) {
        default:
            return false;
        case 2:
            this.setHandler((RequestCardViewModel) variable);
            return true;
        }
    }

    public void setHandler(final RequestCardViewModel handler) {
        this.handler = handler;
        synchronized (this) {
            // Bit 0 triggers no view work in executeBindings; the click callback reads
            // this.handler when the click happens, so a replaced handler takes effect without
            // rebinding.
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final RequestCardViewModel handler = this.handler;
        // The listener is attached only on a full rebind, which the constructor schedules through
        // invalidateAll before the first bind.
        if ((dirtyFlags & 0x2L) != 0x0L) {
            this.button.setOnClickListener(this.callback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(final int n, final View view) {
        // The handler is read at click time, and with no handler set a click does nothing; the
        // callback id and the view are ignored.
        final RequestCardViewModel handler = this.handler;
        final int n2 = (handler != null) ? 1 : 0;
        if (n2 != 0) {
            handler.onRequestClicked();
        }
    }

    public static ViewDeferredFooterBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewDeferredFooterBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflated with no parent, so the caller must attach the root view.
        return bind(layoutInflater.inflate(R.layout.view_deferred_footer, null, false), dataBindingComponent);
    }

    public static ViewDeferredFooterBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Only a root carrying this layout's tag is accepted; any other view throws.
        if ("layout/view_deferred_footer_0".equals(view.getTag())) {
            return new ViewDeferredFooterBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
