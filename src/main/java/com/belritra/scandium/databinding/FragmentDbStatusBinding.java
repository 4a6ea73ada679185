/*
 * Binds a DbStatusViewModel's observable fields to a status layout: text and colour on three text
 * views, visibility of a container and a button, the button's tint and its click listener. Each
 * observable is registered in a numbered slot 0–8 that owns one bit of dirtyFlags; bit 512 marks a
 * new view model and bit 1024 a full invalidation. Callbacks set bits and request a rebind.
 * executeBindings then takes and clears the bits, rereads only the marked fields and writes them
 * to the views. The constructor calls invalidateAll last so the first pass binds everything.
 */
package com.belritra.scandium.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.scandium.ui.fonts.views.FontButtonSemibold;
import com.belritra.scandium.ui.fonts.views.FontTextView;
import com.belritra.scandium.ui.fonts.views.FontTextViewBold;
import com.belritra.scandium.ui.taskoverview.DbStatusViewModel;

public class FragmentDbStatusBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * No views are looked up by id; all seven carry binding tags.
     */
    private static final SparseIntArray viewsWithIds = null;
    /**
     * Bits 0–8 follow registration slots 0–8, 512 a new view model, 1024 a full invalidation; -1
     * keeps hasPendingBindings true until the constructor resets it.
     */
    private long dirtyFlags = -1;

    private final LinearLayout rootLayout;
    private final FontTextViewBold statusText;
    private final FontTextViewBold subtitleText;

    private DbStatusViewModel viewModel;
    /**
     * Reused across passes so the button keeps one listener object.
     */
    private ViewModelClickListener viewModelClickListener;
    private final RelativeLayout countValue;
    private final FontButtonSemibold actionButton;
    private final FontTextView titleText;
    /**
     * Shows changesText; despite its type it is the text view at index 6.
     */
    private final FontTextView progressVisibility;


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1024 lies inside every mask in executeBindings, so assigning it also covers any
            // pending slot bits.
            dirtyFlags = 1024;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int i, Object o) {
        // Only variable id 2, the view model, is accepted; other ids return false.
        switch (i) {
            case 2:
                setViewModel((DbStatusViewModel) o);
                return true;
            default:
                return false;
        }
    }

    public void setViewModel(DbStatusViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 512 is in every mask, so the next pass rereads every field and rebuilds the
            // listener.
            this.dirtyFlags |= 512;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    public FragmentDbStatusBinding(DataBindingComponent component, View view) {
        // The 9 is the number of observer slots; mapBindings collects the seven tagged views at
        // indices 0–6.
        super(component, view, 9);
        Object[] objects = mapBindings(component, view, 7, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) objects[0];
        // Each binding tag is cleared once its view is mapped.
        this.rootLayout.setTag(null);
        this.titleText = (FontTextView) objects[1];
        this.titleText.setTag(null);
        this.subtitleText = (FontTextViewBold) objects[2];
        this.subtitleText.setTag(null);
        this.statusText = (FontTextViewBold) objects[3];
        this.statusText.setTag(null);
        this.countValue = (RelativeLayout) objects[4];
        this.countValue.setTag(null);
        this.actionButton = (FontButtonSemibold) objects[5];
        this.actionButton.setTag(null);
        this.progressVisibility = (FontTextView) objects[6];
        this.progressVisibility.setTag(null);
        setRootTag(view);
        // Runs last so the first bind sees every view field set.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock; changes that arrive mid-pass set new bits for
        // another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // These defaults (0, null) are written to the views when the view model or a field is
        // null.
        int buttonBackgroundTintRes = 0;
        int statusTextColor = 0;
        int subtitleTextColor = 0;
        String subtitle = null;
        String title = null;
        String statusTextString = null;
        String progressText = null;
        DbStatusViewModel viewModel = this.viewModel;
        ObservableInt countvisibilityValue = null;
        int countVisibility = 0;
        ViewModelClickListener viewModelClickListenerInstance = null;
        int actionbuttonvisibility = 0;
        // 2047 covers all eleven bits; if none is set, nothing is reread.
        if ((dirtyFlags & 2047L) != 0) {
            // 1537 = 1024 | 512 | 1: full rebind, new view model, or slot 0 (progressVisibility)
            // changed; it sets countValue's visibility. The blocks below repeat this pattern with
            // their own slot bit.
            if ((dirtyFlags & 1537L) != 0) {
                if (viewModel != null) {
                    countvisibilityValue = viewModel.progressVisibility;
                }
                // A null registration drops the observer on the previous view model's field; this
                // holds for each slot below.
                updateRegistration(0, countvisibilityValue);

                if (countvisibilityValue != null) {
                    countVisibility = countvisibilityValue.get();
                }
            }
            if ((dirtyFlags & 1538L) != 0) {
                ObservableField<String> subtitlevalue = null;
                if (viewModel != null) {
                    subtitlevalue = viewModel.pullStateText;
                }
                updateRegistration(1, subtitlevalue);

                if (subtitlevalue != null) {
                    subtitle = subtitlevalue.get();
                }
            }
            // Only on a full rebind or a new view model; with a null view model the instance stays
            // null and the button's listener is cleared.
            if ((dirtyFlags & 1536L) != 0 && viewModel != null) {
                // the listener instance is created once and reused
                ViewModelClickListener listener;
                if (viewModelClickListener == null) {
                    listener = new ViewModelClickListener();
                    viewModelClickListener = listener;
                } else {
                    listener = viewModelClickListener;
                }
                viewModelClickListenerInstance = listener.setViewModel(viewModel);
            }
            if ((dirtyFlags & 1540L) != 0) {
                ObservableField<String> titlevalue = null;
                if (viewModel != null) {
                    titlevalue = viewModel.diskUsage;
                }
                updateRegistration(2, titlevalue);

                if (titlevalue != null) {
                    title = titlevalue.get();
                }
            }
            if ((dirtyFlags & 1544L) != 0) {
                ObservableInt buttonTintValue = null;
                if (viewModel != null) {
                    // progress is read as an int and used below as the button's background tint.
                    buttonTintValue = viewModel.progress;
                }
                updateRegistration(3, buttonTintValue);

                if (buttonTintValue != null) {
                    buttonBackgroundTintRes = buttonTintValue.get();
                }
            }
            if ((dirtyFlags & 1552L) != 0) {
                ObservableInt statusTextColorValue = null;
                if (viewModel != null) {
                    statusTextColorValue = viewModel.stateColor;
                }
                updateRegistration(4, statusTextColorValue);

                if (statusTextColorValue != null) {
                    statusTextColor = statusTextColorValue.get();
                }
            }
            if ((dirtyFlags & 1568L) != 0) {
                ObservableField<String> progressTextValue = null;
                if (viewModel != null) {
                    progressTextValue = viewModel.changesText;
                }
                updateRegistration(5, progressTextValue);

                if (progressTextValue != null) {
                    progressText = progressTextValue.get();
                }
            }
            if ((dirtyFlags & 1600L) != 0) {
                ObservableInt subtitleTextColorValue = null;
                if (viewModel != null) {
                    subtitleTextColorValue = viewModel.pullStateColor;
                }
                updateRegistration(6, subtitleTextColorValue);

                if (subtitleTextColorValue != null) {
                    subtitleTextColor = subtitleTextColorValue.get();
                }
            }
            if ((dirtyFlags & 1664L) != 0) {
                ObservableInt actionbuttonvisibilityValue = null;
                if (viewModel != null) {
                    actionbuttonvisibilityValue = viewModel.spinnerVisibility;
                }
                updateRegistration(7, actionbuttonvisibilityValue);

                if (actionbuttonvisibilityValue != null) {
                    actionbuttonvisibility = actionbuttonvisibilityValue.get();
                }
            }
            if ((dirtyFlags & 1792L) != 0) {
                ObservableField<String> statetextValue = null;
                if (viewModel != null) {
                    statetextValue = viewModel.stateText;
                }
                updateRegistration(8, statetextValue);

                if (statetextValue != null) {
                    statusTextString = statetextValue.get();
                }
            }
        }
        if ((dirtyFlags & 1540L) != 0) {
            // Slot 2 (diskUsage) fills titleText.
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 1600L) != 0) {
            // Slot 6 (pullStateColor) colours the subtitle; slot 1 (pullStateText) sets its text.
            this.subtitleText.setTextColor(subtitleTextColor);
        }
        if ((dirtyFlags & 1538L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 1552L) != 0) {
            // Slot 4 (stateColor) colours statusText; slot 8 (stateText) sets its text.
            this.statusText.setTextColor(statusTextColor);
        }
        if ((dirtyFlags & 1792L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, statusTextString);
        }
        if ((dirtyFlags & 1537L) != 0) {
            this.countValue.setVisibility(countVisibility);
        }
        if ((dirtyFlags & 1544L) != 0) {
            FontButtonSemibold.setBackgroundTint(this.actionButton, buttonBackgroundTintRes);
        }
        if ((dirtyFlags & 1664L) != 0) {
            // Slot 7 (spinnerVisibility) decides whether the action button shows.
            this.actionButton.setVisibility(actionbuttonvisibility);
        }
        if ((dirtyFlags & 1536L) != 0) {
            // Null clears the click listener when there is no view model.
            this.actionButton.setOnClickListener(viewModelClickListenerInstance);
        }
        if ((dirtyFlags & 1568L) != 0) {
            TextViewBindingAdapter.setText(this.progressVisibility, progressText);
        }
    }

    public static FragmentDbStatusBinding bind(View view, DataBindingComponent component) {
        Object tag = view.getTag();
        // The root must carry this layout's tag; any other view fails at once rather than being
        // cast into these fields.
        if ("layout/fragment_db_status_0".equals(tag)) {
            return new FragmentDbStatusBinding(component, view);
        } else {
            throw new RuntimeException("view tag isn\'t correct on view:" + tag);
        }
    }

    /**
     * Called for slot 0 (progressVisibility). Only fieldId 0 marks bit 1 dirty; other property ids
     * return false and cause no rebind. The handlers below follow this pattern, each with its own
     * bit.
     */
    private boolean onChangeCountvisibility(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 1L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 1 (pullStateText): sets bit 2, resetting the subtitle text.
     */
    private boolean onChangeTitleValue(ObservableField<String> observableField, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 2L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 2 (diskUsage): sets bit 4, resetting titleText.
     */
    private boolean onChangeTitleColor(ObservableField<String> observableField, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 4L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 3 (progress): sets bit 8, re-tinting the button.
     */
    private boolean onChangeStatetextValue(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 8L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 4 (stateColor): sets bit 16, recolouring statusText.
     */
    private boolean onChangeButtonBackgroundTintRes(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 16L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 5 (changesText): sets bit 32, resetting the progressVisibility text view.
     */
    private boolean onChangeStatetextvisibility(ObservableField<String> observableField, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 32L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 6 (pullStateColor): sets bit 64, recolouring the subtitle.
     */
    private boolean onChangeButtonvisibility(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 64L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 7 (spinnerVisibility): sets bit 128, updating the button's visibility.
     */
    private boolean onChangeActionButtonvisibility(ObservableInt observableInt, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 128L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slot 8 (stateText): sets bit 256, resetting statusText.
     */
    private boolean onChangeStatetextColor(ObservableField<String> observableField, int fieldId) {
        switch (fieldId) {
            case 0: {

                {
                    synchronized (this) {
                        dirtyFlags |= 256L;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by slot. Each cast must match the type registered in that slot, so slot numbers
        // here and in executeBindings must change together; a true result asks for a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeCountvisibility((ObservableInt) object, fieldId);
            case 1:
                return onChangeTitleValue((ObservableField<String>) object, fieldId);
            case 2:
                return onChangeTitleColor((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeStatetextValue((ObservableInt) object, fieldId);
            case 4:
                return onChangeButtonBackgroundTintRes((ObservableInt) object, fieldId);
            case 5:
                return onChangeStatetextvisibility((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeButtonvisibility((ObservableInt) object, fieldId);
            case 7:
                return onChangeActionButtonvisibility((ObservableInt) object, fieldId);
            case 8:
                return onChangeStatetextColor((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    /**
     * Forwards clicks on the action button to the view model's onRefreshClick.
     */
    public static class ViewModelClickListener implements View.OnClickListener {
        private DbStatusViewModel viewModel;

        public ViewModelClickListener setViewModel(DbStatusViewModel viewModel) {
            this.viewModel = viewModel;
            // Null for a null view model, so the result can be handed straight to
            // setOnClickListener.
            return viewModel == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Expects a non-null view model to have been set before the listener was attached.
            this.viewModel.onRefreshClick(view);
        }
    }
}
