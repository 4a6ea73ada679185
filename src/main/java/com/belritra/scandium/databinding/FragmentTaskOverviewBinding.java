/*
 * Binds a task overview presenter to a layout with a list and a title. The presenter's list
 * visibility, empty visibility and dim alpha are watched in listener slots 0 to 2, and each change
 * sets one bit in dirtyFlags. The rebind pass clears the bits under the lock and updates the
 * matching views. Setting a new item or calling invalidateAll sets a bit found in every mask, so
 * all three values are re-read and re-registered.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.belritra.scandium.ui.taskoverview.TaskOverviewPresenter;
import com.belritra.scandium.ui.fonts.views.FontTextViewSemibold;

public class FragmentTaskOverviewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * There are no id-only views: all three views come from binding tags and fill slots 0 to 2.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final RelativeLayout root;
    private final FontTextViewSemibold title;
    public final RecyclerView recyclerView;
    private TaskOverviewPresenter item;
    // Bits 0-2: observable fields of the item, bit 3: item, bit 4: full rebind
    private long dirtyFlags;

    public FragmentTaskOverviewBinding(final DataBindingComponent bindingComponent, final View root) {
        // 3 observable slots: 0 list visibility, 1 empty visibility, 2 dim alpha.
        super(bindingComponent, root, 3);
        this.dirtyFlags = -1L;
        final Object[] mapBindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, FragmentTaskOverviewBinding.sIncludes, FragmentTaskOverviewBinding.sViewsWithIds);
        this.root = (RelativeLayout) mapBindings[0];
        this.root.setTag((Object) null);
        this.title = (FontTextViewSemibold) mapBindings[2];
        this.title.setTag((Object) null);
        this.recyclerView = (RecyclerView) mapBindings[1];
        this.recyclerView.setTag((Object) null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 alone passes the 0x19, 0x1A and 0x1C masks, so the next pass rebinds every
            // view.
            this.dirtyFlags = 16L;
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
        // Only variable id 2, the item, is accepted; other ids return false.
        case 2:
            this.setItem((TaskOverviewPresenter) variable);
            return true;
        }
    }

    public void setItem(final TaskOverviewPresenter item) {
        this.item = item;
        synchronized (this) {
            // Bit 3 is in every mask, so swapping the item re-reads all three fields and moves
            // each listener to the new item's fields.
            this.dirtyFlags |= 0x8L;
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
            return this.onChangeItemVisibility((ObservableInt) object, fieldId);
        case 1:
            return this.onChangeItemTitleVisibility((ObservableInt) object, fieldId);
        case 2:
            return this.onChangeItemAlpha((ObservableFloat) object, fieldId);
        }
    }

    private boolean onChangeItemVisibility(final ObservableInt observableInt, final int n) {
        // Only field id 0 marks the bit; any other id returns false.
        switch (n) {
        default:
            return false;
        case 0:
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
    }

    private boolean onChangeItemTitleVisibility(final ObservableInt observableInt, final int n) {
        switch (n) {
        default:
            return false;
        case 0:
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
    }

    private boolean onChangeItemAlpha(final ObservableFloat observableFloat, final int n) {
        switch (n) {
        default:
            return false;
        case 0:
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // With a null item, visibilities default to 0 (View.VISIBLE) and alpha to 0.0f, so on API
        // 11 and above the list becomes fully transparent.
        int get = 0;
        int get2 = 0;
        float get3 = 0.0f;
        final TaskOverviewPresenter item = this.item;
        // Example: a dimAlpha change sets only 0x4, so only the 0x1C branch runs and only setAlpha
        // is called.
        if ((0x1FL & dirtyFlags) != 0x0L) {
            if ((0x19L & dirtyFlags) != 0x0L) {
                ObservableInt listVisibility = null;
                if (item != null) {
                    listVisibility = item.listVisibility;
                }
                this.updateRegistration(0, listVisibility);
                if (listVisibility != null) {
                    get2 = listVisibility.get();
                }
            }
            if ((0x1AL & dirtyFlags) != 0x0L) {
                ObservableInt titleVisibility = null;
                if (item != null) {
                    // The emptyVisibility value drives the title view's visibility, not the
                    // list's.
                    titleVisibility = item.emptyVisibility;
                }
                this.updateRegistration(1, titleVisibility);
                if (titleVisibility != null) {
                    get = titleVisibility.get();
                }
            }
            if ((0x1CL & dirtyFlags) != 0x0L) {
                ObservableFloat listAlpha = null;
                if (item != null) {
                    listAlpha = item.dimAlpha;
                }
                this.updateRegistration(2, listAlpha);
                if (listAlpha != null) {
                    get3 = listAlpha.get();
                }
            }
        }
        if ((dirtyFlags & 0x1AL) != 0x0L) {
            this.title.setVisibility(get);
        }
        // setAlpha exists only from API 11, so on older builds dimAlpha is read and registered but
        // not applied.
        if ((0x1CL & dirtyFlags) != 0x0L && getBuildSdkInt() >= 11) {
            this.recyclerView.setAlpha(get3);
        }
        if ((dirtyFlags & 0x19L) != 0x0L) {
            this.recyclerView.setVisibility(get2);
        }
    }

    public static FragmentTaskOverviewBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // Only a root carrying this layout's tag is accepted; any other view throws.
        if ("layout/fragment_task_overview_0".equals(view.getTag())) {
            return new FragmentTaskOverviewBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
