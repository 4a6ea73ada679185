/*
 * Binds the intro screen layout to an IntroViewModel: ten observable fields of the view model
 * drive visibility, height, a bottom margin, a drawable and background colors on nine of the
 * eleven views. The constructor looks up the views once and calls invalidateAll for a first pass.
 * After that, setIntro or a change to any registered observable sets a bit in mDirtyFlags and
 * requests a rebind. executeBindings takes and clears those bits under the lock, rereads only the
 * fields they cover, registers each one under its slot 0–9, and writes the results.
 * fragmentContainer and nestedScrollView are only exposed, never written.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.ui.binding.LayoutBindings;

/**
 * Bits 0x1–0x200 stand for slots 0–9: backgroundDrawable, contentVisibility, toolbarVisibility,
 * logoVisibility, toolbarPaddingTop, toolbarElevation, statusBarVisibility, toolbarHeight,
 * titleVisibility and backgroundColor. 0x400 marks a new view model and 0x800 invalidateAll. Each
 * mask is the slot's bit OR 0xc00, e.g. 0x200 | 0xc00 = 0xe00 for backgroundColor.
 */
public class ActivityIntroBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only nestedScrollView (index 9) and fragmentContainer (index 10) are found by id; every
     * other view is located by its binding tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.nested_scroll, 9);
        sViewsWithIds.put(R.id.fragment_container, 10);
    }
    // views
    public final android.support.design.widget.AppBarLayout appBarLayout;
    public final android.widget.FrameLayout fragmentContainer;
    public final com.belritra.scandium.ui.fonts.views.FontTextView titleText;
    private final android.widget.ImageView imageView;
    private final android.widget.RelativeLayout contentLayout;
    private final android.widget.ImageView secondImageView;
    private final android.widget.RelativeLayout footerLayout;
    private final android.widget.ProgressBar loadingProgress;
    public final android.support.v4.widget.NestedScrollView nestedScrollView;
    public final android.support.design.widget.CoordinatorLayout rootLayout;
    public final android.support.v7.widget.Toolbar toolbar;
    // variables
    private com.belritra.scandium.ui.intro.IntroViewModel introViewModel;

    public ActivityIntroBinding(DataBindingComponent bindingComponent, View root) {
        // 10 observable slots, matching cases 0–9 in onFieldChange.
        super(bindingComponent, root, 10);
        // 11 views, with index 0 the root CoordinatorLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appBarLayout = (android.support.design.widget.AppBarLayout) bindings[1];
        this.appBarLayout.setTag(null);
        this.fragmentContainer = (android.widget.FrameLayout) bindings[10];
        this.titleText = (com.belritra.scandium.ui.fonts.views.FontTextView) bindings[7];
        this.titleText.setTag(null);
        this.imageView = (android.widget.ImageView) bindings[2];
        this.imageView.setTag(null);
        this.contentLayout = (android.widget.RelativeLayout) bindings[4];
        this.contentLayout.setTag(null);
        this.secondImageView = (android.widget.ImageView) bindings[5];
        this.secondImageView.setTag(null);
        this.footerLayout = (android.widget.RelativeLayout) bindings[6];
        this.footerLayout.setTag(null);
        this.loadingProgress = (android.widget.ProgressBar) bindings[8];
        this.loadingProgress.setTag(null);
        this.nestedScrollView = (android.support.v4.widget.NestedScrollView) bindings[9];
        this.rootLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[3];
        // The toolbar is a bound view here (its background is set in executeBindings), so its
        // lookup tag is cleared like the others.
        this.toolbar.setTag(null);
        setRootTag(root);
        // Fills every view on the first pass. With no view model, visibilities become 0
        // (View.VISIBLE), colors 0 (transparent) and sizes 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x800 alone suffices, since all ten update masks include it.
                mDirtyFlags = 0x800L;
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            switch (variableId) {
        case 2 :
            setIntro((com.belritra.scandium.ui.intro.IntroViewModel) variable);
            break;
        default:
            variableSet = false;
        }
        return variableSet;
    }

    public void setIntro(com.belritra.scandium.ui.intro.IntroViewModel intro) {
        this.introViewModel = intro;
        synchronized(this) {
            // 0x400 is part of every mask, so a new view model rereads all ten fields and
            // re-registers each slot on its observables.
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDrawableChanged((android.databinding.ObservableField<android.graphics.drawable.Drawable>) observable, fieldId);
            case 1 :
                return onProgressVisibilityChanged((android.databinding.ObservableInt) observable, fieldId);
            case 2 :
                return onTitleChanged((android.databinding.ObservableInt) observable, fieldId);
            case 3 :
                return onImageVisibilityChanged((android.databinding.ObservableInt) observable, fieldId);
            case 4 :
                return onFooterVisibilityChanged((android.databinding.ObservableInt) observable, fieldId);
            case 5 :
                return onRootBackgroundChanged((android.databinding.ObservableInt) observable, fieldId);
            case 6 :
                return onToolbarBackgroundChanged((android.databinding.ObservableInt) observable, fieldId);
            case 7 :
                return onContentPaddingChanged((android.databinding.ObservableInt) observable, fieldId);
            case 8 :
                return onSecondImageChanged((android.databinding.ObservableInt) observable, fieldId);
            case 9 :
                return onFooterBackgroundChanged((android.databinding.ObservableInt) observable, fieldId);
        }
        return false;
    }
    private boolean onDrawableChanged(android.databinding.ObservableField<android.graphics.drawable.Drawable> drawable, int fieldId) {
        // Only fieldId 0, the whole-object change sent by set(), raises the bit; other ids return
        // false and do not trigger a rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onProgressVisibilityChanged(android.databinding.ObservableInt progressVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTitleChanged(android.databinding.ObservableInt title, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onImageVisibilityChanged(android.databinding.ObservableInt imageVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onFooterVisibilityChanged(android.databinding.ObservableInt footerVisibility, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onRootBackgroundChanged(android.databinding.ObservableInt rootBackground, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onToolbarBackgroundChanged(android.databinding.ObservableInt toolbarBackground, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 7 is registered with toolbarHeight, which sets appBarLayout's height.
     */
    private boolean onContentPaddingChanged(android.databinding.ObservableInt contentPadding, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 8 is registered with titleVisibility, whose int is used as the toolbar's background
     * color.
     */
    private boolean onSecondImageChanged(android.databinding.ObservableInt secondImage, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 9 is registered with backgroundColor, the root background.
     */
    private boolean onFooterBackgroundChanged(android.databinding.ObservableInt footerBackground, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults of 0 and null are what the views receive when the view model or any field on
        // the path is null.
        int introBackgroundColorGet = 0;
        android.graphics.drawable.Drawable introBackgroundDrawableGet = null;
        int introToolbarVisibilityGet = 0;
        android.databinding.ObservableInt toolbarVisibility = null;
        int introContentVisibilityGet = 0;
        android.databinding.ObservableInt contentVisibility = null;
        int introToolbarElevationGet = 0;
        android.databinding.ObservableInt toolbarElevation = null;
        android.databinding.ObservableInt backgroundColor = null;
        int introLogoVisibilityGet = 0;
        android.databinding.ObservableInt logoVisibility = null;
        android.databinding.ObservableInt statusBarVisibility = null;
        android.databinding.ObservableField<android.graphics.drawable.Drawable> backgroundDrawable = null;
        android.databinding.ObservableInt toolbarBackground = null;
        int introToolbarHeightGet = 0;
        android.databinding.ObservableInt toolbarHeight = null;
        com.belritra.scandium.ui.intro.IntroViewModel intro = this.introViewModel;
        int introToolbarBackgroundGet = 0;
        android.databinding.ObservableInt title = null;
        int introImageVisibilityGet = 0;
        int introTitleGet = 0;

        // 0xfff spans all twelve bits; with none set, nothing is read.
        if ((dirtyFlags & 0xfffL) != 0) {


            // Example: backgroundColor.set() raises 0x200, and 0x200 & 0xe00 is nonzero, so only
            // this read block and the matching rootLayout write run.
            if ((dirtyFlags & 0xe00L) != 0) {

                    if (intro != null) {
                        // read intro.backgroundColor
                        backgroundColor = intro.backgroundColor;
                    }
                updateRegistration(9, backgroundColor);


                    if (backgroundColor != null) {
                        // read intro.backgroundColor.get()
                        introBackgroundColorGet = backgroundColor.get();
                    }
            }
            // toolbarElevation, registered in slot 5, becomes titleText's bottom margin.
            if ((dirtyFlags & 0xc20L) != 0) {

                    if (intro != null) {
                        // read intro.toolbarElevation
                        toolbarElevation = intro.toolbarElevation;
                    }
                updateRegistration(5, toolbarElevation);


                    if (toolbarElevation != null) {
                        // read intro.toolbarElevation.get()
                        introToolbarElevationGet = toolbarElevation.get();
                    }
            }
            // statusBarVisibility, registered in slot 6, sets imageView's visibility.
            if ((dirtyFlags & 0xc40L) != 0) {

                    if (intro != null) {
                        // read intro.statusBarVisibility
                        statusBarVisibility = intro.statusBarVisibility;
                    }
                updateRegistration(6, statusBarVisibility);


                    if (statusBarVisibility != null) {
                        // read intro.statusBarVisibility.get()
                        introImageVisibilityGet = statusBarVisibility.get();
                    }
            }
            // toolbarPaddingTop, registered in slot 4, sets contentLayout's height.
            if ((dirtyFlags & 0xc10L) != 0) {

                    if (intro != null) {
                        // read intro.toolbarPaddingTop
                        toolbarBackground = intro.toolbarPaddingTop;
                    }
                updateRegistration(4, toolbarBackground);


                    if (toolbarBackground != null) {
                        // read intro.toolbarPaddingTop.get()
                        introToolbarBackgroundGet = toolbarBackground.get();
                    }
            }
            // logoVisibility, registered in slot 3, sets contentLayout's visibility. contentLayout
            // thus has two sources with separate bits, and either can update without touching the
            // other.
            if ((dirtyFlags & 0xc08L) != 0) {

                    if (intro != null) {
                        // read intro.logoVisibility
                        logoVisibility = intro.logoVisibility;
                    }
                updateRegistration(3, logoVisibility);


                    if (logoVisibility != null) {
                        // read intro.logoVisibility.get()
                        introLogoVisibilityGet = logoVisibility.get();
                    }
            }
            // backgroundDrawable, registered in slot 0, is the drawable of secondImageView.
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (intro != null) {
                        // read intro.backgroundDrawable
                        backgroundDrawable = intro.backgroundDrawable;
                    }
                updateRegistration(0, backgroundDrawable);


                    if (backgroundDrawable != null) {
                        // read intro.backgroundDrawable.get()
                        introBackgroundDrawableGet = backgroundDrawable.get();
                    }
            }
            // toolbarVisibility, registered in slot 2, sets footerLayout's visibility.
            if ((dirtyFlags & 0xc04L) != 0) {

                    if (intro != null) {
                        // read intro.toolbarVisibility
                        toolbarVisibility = intro.toolbarVisibility;
                    }
                updateRegistration(2, toolbarVisibility);


                    if (toolbarVisibility != null) {
                        // read intro.toolbarVisibility.get()
                        introToolbarVisibilityGet = toolbarVisibility.get();
                    }
            }
            // contentVisibility, registered in slot 1, sets loadingProgress's visibility.
            if ((dirtyFlags & 0xc02L) != 0) {

                    if (intro != null) {
                        // read intro.contentVisibility
                        contentVisibility = intro.contentVisibility;
                    }
                updateRegistration(1, contentVisibility);


                    if (contentVisibility != null) {
                        // read intro.contentVisibility.get()
                        introContentVisibilityGet = contentVisibility.get();
                    }
            }
            // toolbarHeight, registered in slot 7, sets appBarLayout's height.
            if ((dirtyFlags & 0xc80L) != 0) {

                    if (intro != null) {
                        // read intro.toolbarHeight
                        toolbarHeight = intro.toolbarHeight;
                    }
                updateRegistration(7, toolbarHeight);


                    if (toolbarHeight != null) {
                        // read intro.toolbarHeight.get()
                        introToolbarHeightGet = toolbarHeight.get();
                    }
            }
            // titleVisibility, registered in slot 8, is read as an int and applied as the
            // toolbar's background color.
            if ((dirtyFlags & 0xd00L) != 0) {

                    if (intro != null) {
                        // read intro.titleVisibility
                        title = intro.titleVisibility;
                    }
                updateRegistration(8, title);


                    if (title != null) {
                        // read intro.titleVisibility.get()
                        introTitleGet = title.get();
                    }
            }
        }
        // Each write uses the same mask as its read above, so it only sees a value fetched in this
        // pass.
        if ((dirtyFlags & 0xc80L) != 0) {

            // The int goes unchanged to LayoutBindings.setHeight; with no view model it is 0.
            LayoutBindings.setHeight(this.appBarLayout, introToolbarHeightGet);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            LayoutBindings.setMarginBottom(this.titleText, introToolbarElevationGet);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            this.imageView.setVisibility(introImageVisibilityGet);
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            // The same LayoutBindings.setHeight call is used for contentLayout, fed by
            // toolbarPaddingTop.
            LayoutBindings.setHeight(this.contentLayout, introToolbarBackgroundGet);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            this.contentLayout.setVisibility(introLogoVisibilityGet);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            // A null drawable is passed through when the view model, the field or its value is
            // null.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.secondImageView, introBackgroundDrawableGet);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            this.footerLayout.setVisibility(introToolbarVisibilityGet);
        }
        if ((dirtyFlags & 0xc02L) != 0) {

            this.loadingProgress.setVisibility(introContentVisibilityGet);
        }
        if ((dirtyFlags & 0xe00L) != 0) {

            // The color int is wrapped as a ColorDrawable; 0 gives a transparent background.
            ViewBindingAdapter.setBackground(this.rootLayout, Converters.convertColorToDrawable(introBackgroundColorGet));
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            ViewBindingAdapter.setBackground(this.toolbar, Converters.convertColorToDrawable(introTitleGet));
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Requires the root's tag to equal this layout's tag string; anything else, including no tag,
     * throws RuntimeException naming the tag.
     */
    public static ActivityIntroBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/activity_intro_0".equals(view.getTag())) {
            return new ActivityIntroBinding(bindingComponent, view);
        } else {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    }
}
