/*
 * Binds the about screen layout to an AboutViewModel, using three observable fields for the
 * title's text and color and a second text view's content. The web view is only mapped and
 * exposed. setViewModel, invalidateAll and field callbacks set bits in mDirtyFlags.
 * executeBindings takes and clears those bits under the lock, re-registers and reads the affected
 * fields, then writes only those values to the text views. Instances come from inflate, which goes
 * through DataBindingUtil, or from bind on a view tagged for this layout.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.belritra.scandium.BR;
import com.belritra.scandium.R;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.fonts.views.FontTextViewSemibold;
import com.belritra.scandium.ui.taskoverview.AboutViewModel;

public class FragmentAboutBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        includedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        // The web view is found by id at index 3 and has no binding expression.
        sViewsWithIds.put(R.id.web_view, 3);
    }
    @NonNull
    private final LinearLayout linearLayout;
    @NonNull
    private final FontTextViewSemibold titleText;
    @NonNull
    private final FontTextView descriptionText;
    @NonNull
    @SuppressWarnings("unused")
    public final WebView webView;
    @Nullable
    private AboutViewModel viewModel;
    /**
     * Bits 0x1 to 0x4 mark slots 0 to 2, 0x8 marks a new view model and 0x10 marks invalidateAll.
     * The -1 start value is overwritten when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentAboutBinding(@Nullable final android.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        // There are three observable slots here, while the mapped array has four views, the last
        // found by id.
        super(bindingComponent, root, 3);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, sViewsWithIds);
        this.linearLayout = (LinearLayout) bindings[0];
        this.linearLayout.setTag(null);
        this.titleText = (FontTextViewSemibold) bindings[1];
        this.titleText.setTag(null);
        this.descriptionText = (FontTextView) bindings[2];
        this.descriptionText.setTag(null);
        // webView keeps its tag because it was located by id, not by binding tag.
        this.webView = (WebView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 alone matches each mask in executeBindings, so a full pass re-reads all three
            // fields.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            // Only variable id 2 is accepted; any other id returns false, and a value of the wrong
            // type throws ClassCastException.
            case 2 :
                setViewModel((AboutViewModel) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable final AboutViewModel ViewModel) {
        // A null view model is allowed; once bound, it clears both texts and sets the color to 0.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, @Nullable final Object object, final int fieldId) {
        // Slot 1 holds headerColor and slot 2 holds versionText, whatever the handler names say.
        // An unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onTitleFieldChange((ObservableField<String>) object, fieldId);
            case 1 :
                return onColorFieldChange((ObservableInt) object, fieldId);
            case 2 :
                return onDescriptionFieldChange((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets only its slot's bit and returns true only for BR._all.
     */
    private boolean onTitleFieldChange(final ObservableField<String> ViewModelTitle, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onColorFieldChange(final ObservableInt ViewModelColor, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDescriptionFieldChange(final ObservableField<String> ViewModelDescription, final int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared under the lock, so a change during the pass sets new
        // bits and causes a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults reach the views when the view model or a field is null. A text color of 0
        // is fully transparent ARGB, so the title text would not show.
        int ViewModelColorGet = 0;
        String viewModelDescriptionGet = null;
        String ViewModelTitleGet = null;
        final AboutViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Each mask is one slot bit plus 0x18. For example, setViewModel sets 0x8, which
            // matches 0x19, 0x1a and 0x1c, so all three fields are re-read and re-registered.
            if ((dirtyFlags & 0x19L) != 0) {
                ObservableField<String> ViewModelTitle = null;
                if (viewModel != null) {
                    // read viewModel.title
                    ViewModelTitle = viewModel.title;
                }
                // This runs even for null so the listener leaves the old view model's field; slot
                // 0 pairs with the 0x1 bit.
                updateRegistration(0, ViewModelTitle);
                if (ViewModelTitle != null) {
                    // read viewModel.title.get()
                    ViewModelTitleGet = ViewModelTitle.get();
                }
            }
            // This slot reads headerColor, and slot 2 below reads versionText.
            if ((dirtyFlags & 0x1aL) != 0) {
                ObservableInt ViewModelColor = null;
                if (viewModel != null) {
                    // read viewModel.color
                    ViewModelColor = viewModel.headerColor;
                }
                updateRegistration(1, ViewModelColor);
                if (ViewModelColor != null) {
                    // read viewModel.color.get()
                    ViewModelColorGet = ViewModelColor.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                ObservableField<String> ViewModelDescription = null;
                if (viewModel != null) {
                    // read viewModel.description
                    ViewModelDescription = viewModel.versionText;
                }
                updateRegistration(2, ViewModelDescription);
                if (ViewModelDescription != null) {
                    // read viewModel.description.get()
                    viewModelDescriptionGet = ViewModelDescription.get();
                }
            }
        }
        // Each view update runs only when its own slot bit, the view-model bit or the
        // invalidate-all bit is set.
        if ((dirtyFlags & 0x19L) != 0) {
			TextViewBindingAdapter.setText(this.titleText, ViewModelTitleGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
			// The int is used directly as a color, so it must be a full ARGB value and not a
			// resource id.
			this.titleText.setTextColor(ViewModelColorGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
			TextViewBindingAdapter.setText(this.descriptionText, viewModelDescriptionGet);
        }
    }
    @NonNull
    public static FragmentAboutBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final android.view.ViewGroup root, final boolean attachToRoot) {
        // This overload uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAboutBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final android.view.ViewGroup root, final boolean attachToRoot, @Nullable final android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into root when attachToRoot is true and returns the
        // binding for it.
        return DataBindingUtil.<FragmentAboutBinding>inflate(inflater, R.layout.fragment_about, root, attachToRoot, bindingComponent);
    }
    @Nullable
    public static FragmentAboutBinding bind(@NonNull final View view, @Nullable final android.databinding.DataBindingComponent component) {
        // Any view without this layout's tag makes bind throw.
        if (!"layout/fragment_about_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAboutBinding(component, view);
    }
}
