/*
 * Binds a task screen's view model to its layout: a title text, a content container's visibility
 * and a progress bar's visibility. The three observable fields of the view model are watched
 * through listener slots 0 to 2, and each change sets one bit in mDirtyFlags. A rebind pass then
 * reads and clears the bits under the lock and updates only the views whose mask matches. Setting
 * a new view model or calling invalidateAll sets a bit found in every mask, so all three fields
 * are re-read and re-registered. The web view, its replacement and the main container are only
 * exposed as fields and get no bound values.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.task.ApiViewModel;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.views.SizeChangeAwareRelativeLayout;

import org.apache.cordova.engine.SystemWebView;

public class FragmentTaskBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the three id-only views to slots 4 to 6 of the array mapBindings returns; slots 0 to 3
     * are the views found through binding tags in the layout.
     */
    private static final SparseIntArray sViewsWithIds;
    public final FontTextView title;
    public final LinearLayout mainContainer;
    private final LinearLayout mboundView1;
    private final ProgressBar mboundView3;
    private ApiViewModel mViewModel;
    // Bits 0-2: observable fields of the view model, bit 3: view model, bit 4: full rebind
    private long mDirtyFlags;
    public final SizeChangeAwareRelativeLayout rootView;
    public final RelativeLayout webViewReplacement;
    public final SystemWebView webView;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_container, 4);
        sViewsWithIds.put(R.id.web_view_replacement, 5);
        sViewsWithIds.put(R.id.webview, 6);
    }

    public FragmentTaskBinding(final DataBindingComponent bindingComponent, final View root) {
        // The 3 is the number of observable fields this binding can listen to, matching local ids
        // 0 to 2 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 3);
        // -1 sets every bit for a moment; invalidateAll at the end narrows it to the full-rebind
        // bit.
        this.mDirtyFlags = -1L;
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, FragmentTaskBinding.sViewsWithIds);
        this.title = (FontTextView) mapBindings[2];
        // Views captured through binding tags have the tag cleared once they are held in a field;
        // the id-only views in slots 4 to 6 keep their tags.
        this.title.setTag((Object) null);
        this.mainContainer = (LinearLayout) mapBindings[4];
        this.mboundView1 = (LinearLayout) mapBindings[1];
        this.mboundView1.setTag((Object) null);
        this.mboundView3 = (ProgressBar) mapBindings[3];
        this.mboundView3.setTag((Object) null);
        this.rootView = (SizeChangeAwareRelativeLayout) mapBindings[0];
        this.rootView.setTag((Object) null);
        this.webViewReplacement = (RelativeLayout) mapBindings[5];
        this.webView = (SystemWebView) mapBindings[6];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing is enough, because bit 4 alone passes every mask
            // checked in executeBindings (0x19, 0x1A and 0x1C).
            this.mDirtyFlags = 16L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        switch (variableId) {
        default:
            return false;
        // Only variable id 2, the view model, is accepted; any other id returns false so the
        // caller can tell the variable is not part of this layout.
        case 2:
            this.setViewModel((ApiViewModel) variable);
            return true;
        }
    }

    public void setViewModel(final ApiViewModel mViewModel) {
        this.mViewModel = mViewModel;
        synchronized (this) {
            // Bit 3 is in all three masks of executeBindings, so a new view model makes every
            // observable be read again and its listener moved to the new model's field.
            this.mDirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
        default:
            return false;
        case 0:
            return this.onChangeViewModelProgress((ObservableInt) object, fieldId);
        case 1:
            return this.onChangeViewModelTitle((ObservableField<String>) object, fieldId);
        case 2:
            return this.onChangeViewModelVisibility((ObservableInt) object, fieldId);
        }
    }

    private boolean onChangeViewModelProgress(final ObservableInt observableInt, final int n) {
        // Only field id 0 marks the progress bit; any other id returns false and schedules
        // nothing.
        switch (n) {
        default:
            return false;
        case 0:
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
    }

    private boolean onChangeViewModelTitle(final ObservableField<String> observableField, final int n) {
        switch (n) {
        default:
            return false;
        case 0:
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
    }

    private boolean onChangeViewModelVisibility(final ObservableInt observableInt, final int n) {
        switch (n) {
        default:
            return false;
        case 0:
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        final long mDirtyFlags;
        // Flags are read and cleared under the lock, so a change that arrives while views are
        // being updated sets a fresh bit and is handled in a later pass.
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Defaults used when the view model or a field is null: 0 is View.VISIBLE, so both views
        // are shown, and the title text becomes null.
        int get = 0;
        int get2 = 0;
        String get3 = null;
        final ApiViewModel mViewModel = this.mViewModel;
        // Example: a title change sets only 0x2, so only the 0x1A branch runs and only setText is
        // called; a new view model sets 0x8 and all three branches run.
        if ((0x1FL & mDirtyFlags) != 0x0L) {
            if ((0x19L & mDirtyFlags) != 0x0L) {
                ObservableInt progress = null;
                if (mViewModel != null) {
                    progress = mViewModel.progressVisibility;
                }
                // Called even with null, so the slot's listener moves to the current field or is
                // dropped when there is none.
                this.updateRegistration(0, progress);
                if (progress != null) {
                    get = progress.get();
                }
            }
            if ((0x1AL & mDirtyFlags) != 0x0L) {
                ObservableField<String> title = null;
                if (mViewModel != null) {
                    title = mViewModel.title;
                }
                this.updateRegistration(1, (ObservableField) title);
                if (title != null) {
                    get3 = title.get();
                }
            }
            if ((0x1CL & mDirtyFlags) != 0x0L) {
                ObservableInt visibility = null;
                if (mViewModel != null) {
                    visibility = mViewModel.contentVisibility;
                }
                this.updateRegistration(2, visibility);
                if (visibility != null) {
                    get2 = visibility.get();
                }
            }
        }
        if ((0x1AL & mDirtyFlags) != 0x0L) {
            TextViewBindingAdapter.setText(this.title, get3);
        }
        if ((mDirtyFlags & 0x1CL) != 0x0L) {
            // The container follows contentVisibility and the ProgressBar below follows
            // progressVisibility, each taken as a raw View visibility constant.
            this.mboundView1.setVisibility(get2);
        }
        if ((0x19L & mDirtyFlags) != 0x0L) {
            this.mboundView3.setVisibility(get);
        }
    }

    public static FragmentTaskBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentTaskBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflated with no parent, so no container layout params are applied and the caller must
        // attach the root view.
        return bind(layoutInflater.inflate(R.layout.fragment_task, null, false), dataBindingComponent);
    }

    public static FragmentTaskBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Only a root carrying the tag written for this layout is accepted; any other view,
        // including one with no tag, throws.
        if ("layout/fragment_task_0".equals(view.getTag())) {
            return new FragmentTaskBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
