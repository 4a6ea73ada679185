/*
 * Keeps the views of the task overview screen in step with the seven observable fields of a
 * TaskOverviewViewModel. The constructor looks up the views once from their tagged positions.
 * After that, setViewModel or any observable change sets bits in dirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits, re-registers listeners on the observables
 * whose bits are set, reads their current values and pushes them into backgrounds, visibilities, a
 * top margin and an image. Listener callbacks, invalidation and the rebind pass all share
 * dirtyFlags, so each access after initialization holds the lock on this binding.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.Bitmap;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.binding.LayoutBindings;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.taskoverview.TaskOverviewViewModel;

public class ActivityTaskOverviewBinding extends ViewDataBinding {
    private static final IncludedLayouts includedLayouts;
    /**
     * Views that carry only an id and no binding tag are found through this map. R.id.flow lands
     * in slot 7 of the bindings array, which is why that slot has no tag to clear in the
     * constructor.
     */
    private static final SparseIntArray viewsWithIds;
    public final AppBarLayout appBar;
    public final FontTextView flowText;
    public final FrameLayout contentFrame;
    private final CoordinatorLayout coordinator;
    private final RelativeLayout headerLayout;
    private final ImageView backgroundImage;
    private final RelativeLayout frameLayout;
    public final Toolbar toolbar;
    /**
     * Read once per executeBindings pass and may be null, in which case every view gets the
     * default value 0 or a null image.
     */
    private TaskOverviewViewModel viewModel;
    /**
     * Bit map for pending work: 0x1 logo, 0x2 bottomBarVisibility, 0x4 logoPlaceholderVisibility,
     * 0x8 logoVisibility, 0x10 topBarVisibility, 0x20 primaryColor, 0x40 baseColor, 0x80 view
     * model, 0x100 full invalidation. It starts at -1 so every bit counts as pending until the
     * constructor's invalidateAll runs.
     */
    private long dirtyFlags = -1;

    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.flow, 7);
    }

    public ActivityTaskOverviewBinding(final DataBindingComponent bindingComponent,
                                       final View root) {
        // The 7 is the number of local observable slots, matching the localFieldId values 0 to 6
        // used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 7);
        // Collects views into an 8-slot array: slots 0 to 6 come from the binding tags in the
        // layout and slot 7 from the id map.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewsWithIds);
        this.appBar = (AppBarLayout) bindings[1];
        // Clearing the tag on each bound view keeps the layout's binding tags from being read
        // later as ordinary view tags; only the root gets a tag again, through setRootTag.
        this.appBar.setTag(null);
        this.flowText = (FontTextView) bindings[7];
        this.contentFrame = (FrameLayout) bindings[6];
        this.contentFrame.setTag(null);
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);
        this.headerLayout = (RelativeLayout) bindings[3];
        this.headerLayout.setTag(null);
        this.backgroundImage = (ImageView) bindings[4];
        this.backgroundImage.setTag(null);
        this.frameLayout = (RelativeLayout) bindings[5];
        this.frameLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        this.toolbar.setTag(null);
        this.setRootTag(root);
        // Marks everything dirty and schedules the first pass, so the views show the 0 and null
        // defaults until a view model is set.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x100 is part of every mask tested in executeBindings, so a full invalidation reads
            // and applies all seven values. Assigning instead of OR-ing loses nothing because this
            // bit already covers the others.
            this.dirtyFlags = 256L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the -1 start value.
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        // Only variable id 2 is handled; returning false for any other id tells the caller that
        // this binding has no such variable.
        switch (variableId) {
            case 2: {
                this.setViewModel((TaskOverviewViewModel) variable);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public void setViewModel(final TaskOverviewViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x80 is part of every mask, so swapping the view model re-registers all seven
            // observables and re-applies every view, the same as a full invalidation.
            this.dirtyFlags |= 0x80L;
        }
        // Tells listeners on this binding that property 2 changed, the same id that setVariable
        // accepts.
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 logo, 1
        // bottomBarVisibility, 2 logoPlaceholderVisibility, 3 logoVisibility, 4 topBarVisibility,
        // 5 primaryColor, 6 baseColor. Each case marks the matching dirty bit from 0x1 to 0x40.
        switch (localFieldId) {
            case 0: {
                return this.onChangeViewModelImage((ObservableField<Bitmap>) object, fieldId);
            }
            case 1: {
                return this.onChangeViewModelCount((ObservableInt) object, fieldId);
            }
            case 2: {
                return this.onChangeViewModelFrameVisibility((ObservableInt) object, fieldId);
            }
            case 3: {
                return this.onChangeViewModelHeaderVisibility((ObservableInt) object, fieldId);
            }
            case 4: {
                return this.onChangeViewModelAppBarVisibility((ObservableInt) object, fieldId);
            }
            case 5: {
                return this.onChangeViewModelBackgroundColor((ObservableInt) object, fieldId);
            }
            case 6: {
                return this.onChangeViewModelToolbarColor((ObservableInt) object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeViewModelImage(final ObservableField<Bitmap> viewModelImage, final int n) {
        // Only fieldId 0 marks the bit; that is the whole-value change an ObservableField or
        // ObservableInt reports when set. Returning true lets the base class request a rebind.
        switch (n) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x1L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeViewModelCount(final ObservableInt viewModelCount, final int n) {
        switch (n) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x2L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeViewModelFrameVisibility(final ObservableInt viewModelFrameVisibility, final int n) {
        switch (n) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x4L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeViewModelHeaderVisibility(final ObservableInt viewModelHeaderVisibility, final int n) {
        switch (n) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x8L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeViewModelAppBarVisibility(final ObservableInt viewModelAppBarVisibility, final int n) {
        switch (n) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x10L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeViewModelBackgroundColor(final ObservableInt viewModelBackgroundColor, final int n) {
        switch (n) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x20L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean onChangeViewModelToolbarColor(final ObservableInt viewModelToolbarColor, final int n) {
        switch (n) {
            case 0: {
                synchronized (this) {
                    this.dirtyFlags |= 0x40L;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the flags under the lock means a change that arrives while this
            // pass runs sets new bits for the next pass instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // These defaults stay in place when the view model or an observable is null: 0 is
        // View.VISIBLE for the visibility calls and a transparent color for the backgrounds.
        Bitmap viewModelImageGet = null;
        int n = 0;
        int viewModelFrameVisibilityGet = 0;
        int viewModelHeaderVisibilityGet = 0;
        int viewModelAppBarVisibilityGet = 0;
        int viewModelBackgroundColorGet = 0;
        int viewModelToolbarColorGet2 = 0;
        final TaskOverviewViewModel viewModel = this.viewModel;
        // 0x1FF covers all nine bits, so this block is skipped only when nothing is dirty.
        // Example: a change to bottomBarVisibility alone sets 0x2, so only the two 0x182 tests
        // below match and only the content frame's margin is updated.
        if ((0x1FFL & dirtyFlags) != 0x0L) {
            if ((0x181L & dirtyFlags) != 0x0L) {
                ObservableField<Bitmap> observableField;
                if (viewModel != null) {
                    observableField = viewModel.logo;
                } else {
                    observableField = null;
                }
                // Registering in slot 0 replaces any listener left on the logo field of an earlier
                // view model, so later set calls on the current field reach onFieldChange.
                this.updateRegistration(0, observableField);
                if (observableField != null) {
                    viewModelImageGet = observableField.get();
                }
            }
            if ((0x182L & dirtyFlags) != 0x0L) {
                ObservableInt observableInt;
                if (viewModel != null) {
                    observableInt = viewModel.bottomBarVisibility;
                } else {
                    observableInt = null;
                }
                // Slot 1 must match case 1 in onFieldChange, which sets 0x2 and so makes this
                // block run again on the next pass.
                this.updateRegistration(1, observableInt);
                if (observableInt != null) {
                    n = observableInt.get();
                }
            }
            if ((0x184L & dirtyFlags) != 0x0L) {
                ObservableInt observableInt2;
                if (viewModel != null) {
                    observableInt2 = viewModel.logoPlaceholderVisibility;
                } else {
                    observableInt2 = null;
                }
                this.updateRegistration(2, observableInt2);
                if (observableInt2 != null) {
                    viewModelFrameVisibilityGet = observableInt2.get();
                }
            }
            if ((0x188L & dirtyFlags) != 0x0L) {
                ObservableInt observableInt3;
                if (viewModel != null) {
                    observableInt3 = viewModel.logoVisibility;
                } else {
                    observableInt3 = null;
                }
                this.updateRegistration(3, observableInt3);
                if (observableInt3 != null) {
                    viewModelHeaderVisibilityGet = observableInt3.get();
                }
            }
            if ((0x190L & dirtyFlags) != 0x0L) {
                ObservableInt observableInt4;
                if (viewModel != null) {
                    observableInt4 = viewModel.topBarVisibility;
                } else {
                    observableInt4 = null;
                }
                this.updateRegistration(4, observableInt4);
                if (observableInt4 != null) {
                    viewModelAppBarVisibilityGet = observableInt4.get();
                }
            }
            if ((0x1A0L & dirtyFlags) != 0x0L) {
                ObservableInt observableInt5;
                if (viewModel != null) {
                    observableInt5 = viewModel.primaryColor;
                } else {
                    observableInt5 = null;
                }
                this.updateRegistration(5, observableInt5);
                if (observableInt5 != null) {
                    viewModelBackgroundColorGet = observableInt5.get();
                }
            }
            if ((0x1C0L & dirtyFlags) != 0x0L) {
                ObservableInt observableInt6;
                if (viewModel != null) {
                    observableInt6 = viewModel.baseColor;
                } else {
                    observableInt6 = null;
                }
                this.updateRegistration(6, observableInt6);
                if (observableInt6 != null) {
                    viewModelToolbarColorGet2 = observableInt6.get();
                }
            }
        }
        if ((0x1A0L & dirtyFlags) != 0x0L) {
            // primaryColor drives both the app bar and the toolbar. A value of 0 yields a fully
            // transparent drawable.
            ViewBindingAdapter.setBackground(this.appBar, Converters.convertColorToDrawable(viewModelBackgroundColorGet));
            ViewBindingAdapter.setBackground(this.toolbar, Converters.convertColorToDrawable(viewModelBackgroundColorGet));
        }
        if ((0x190L & dirtyFlags) != 0x0L) {
            this.appBar.setVisibility(viewModelAppBarVisibilityGet);
        }
        if ((0x182L & dirtyFlags) != 0x0L) {
            // The integer read from bottomBarVisibility is passed as the content frame's top
            // margin, not applied as a visibility.
            LayoutBindings.setMarginTop(this.contentFrame, n);
        }
        if ((0x1C0L & dirtyFlags) != 0x0L) {
            // baseColor is applied to the coordinator's background, not to the toolbar.
            ViewBindingAdapter.setBackground(this.coordinator, Converters.convertColorToDrawable(viewModelToolbarColorGet2));
        }
        if ((0x188L & dirtyFlags) != 0x0L) {
            this.headerLayout.setVisibility(viewModelHeaderVisibilityGet);
        }
        if ((0x181L & dirtyFlags) != 0x0L) {
            // The bitmap is null when the view model or its logo field is null; what the image
            // view then shows is left to LayoutBindings.setSrc.
            LayoutBindings.setSrc(this.backgroundImage, viewModelImageGet);
        }
        if ((0x184L & dirtyFlags) != 0x0L) {
            // logoPlaceholderVisibility drives the inner frame layout, while logoVisibility drives
            // the header layout that contains it.
            this.frameLayout.setVisibility(viewModelFrameVisibilityGet);
        }
    }

    public static ActivityTaskOverviewBinding bind(final View view,
                                                   final DataBindingComponent bindingComponent) {
        // The layout tags its root with this string. A view from another layout, or one with no
        // tag, fails the equals test and throws with the tag it found.
        if ("layout/activity_task_overview_0".equals(view.getTag())) {
            return new ActivityTaskOverviewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
