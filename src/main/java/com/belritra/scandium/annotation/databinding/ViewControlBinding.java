/*
 * Binds a layout of two ExpandingRoundButtons, two ImageButtons and three RelativeLayouts to a
 * ControlsViewModel, and tracks pending work as bits in mDirtyFlags. Setting the view model, a
 * change in one of its observables, or invalidateAll ORs bits into that mask and requests a
 * rebind. executeBindings then takes and clears the mask under the lock, re-registers and reads
 * only the observables whose bits are set, and pushes those values onto the views. Clicks on two
 * of the image buttons go through _internalCallbackOnClick to open or close the sub-buttons, and
 * instances come from inflate or bind, which check the root view's tag.
 */
package com.belritra.scandium.annotation.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belritra.scandium.R;
import com.belritra.scandium.annotation.controls.ControlsViewModel;
import com.belritra.scandium.annotation.controls.ExpandingRoundButton;

public class ViewControlBinding extends ViewDataBinding implements OnClickListener.Listener {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds = null;
	public final ExpandingRoundButton mainButton;
	private final RelativeLayout mboundView0;
	private final ImageButton mboundView3;
	private final RelativeLayout mboundView4;
	private final ImageButton mboundView5;
	private final RelativeLayout mboundView6;
	public final ExpandingRoundButton subButton;
	private ControlsViewModel viewModel;
	private final View.OnClickListener mCallback2;
	private final View.OnClickListener mCallback3;
	/**
	 * Bit layout: 1, 2, 4, 8, 16, 32 and 64 belong to observable slots 0 to 6, 128 marks a new
	 * view model and 256 a full invalidation. Starts with every bit set, but the constructor
	 * replaces it through invalidateAll.
	 */
	private long mDirtyFlags = -1L;

	public ViewControlBinding(DataBindingComponent bindingComponent, View root) {
		// The count 7 matches the seven observable slots, 0 to 6, that are later passed to
		// updateRegistration and onFieldChange.
		super(bindingComponent, root, 7);
		// Returns the layout's seven bound views by index; the casts below must match the view
		// types at those indices.
		Object[] bindings = this.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		this.mainButton = (ExpandingRoundButton)bindings[1];
		this.mainButton.setTag(null);
		this.mboundView0 = (RelativeLayout)bindings[0];
		this.mboundView0.setTag(null);
		this.mboundView3 = (ImageButton)bindings[3];
		this.mboundView3.setTag(null);
		this.mboundView4 = (RelativeLayout)bindings[4];
		this.mboundView4.setTag(null);
		this.mboundView5 = (ImageButton)bindings[5];
		this.mboundView5.setTag(null);
		this.mboundView6 = (RelativeLayout)bindings[6];
		this.mboundView6.setTag(null);
		this.subButton = (ExpandingRoundButton)bindings[2];
		this.subButton.setTag(null);
		this.setRootTag(root);
		// Source ids 1 and 2 are the cases handled in _internalCallbackOnClick.
		this.mCallback2 = new OnClickListener(this, 1);
		this.mCallback3 = new OnClickListener(this, 2);
		// Leaves only bit 256 set, so the first pass reads every observable and also attaches the
		// click listeners.
		this.invalidateAll();
	}

	public void invalidateAll() {
		synchronized(this) {
			// Assigns instead of ORing, because every mask in executeBindings includes 256, so
			// this bit alone selects every branch.
			this.mDirtyFlags = 256L;
		}

		this.requestRebind();
	}

	/**
	 * Stays true from any dirty-bit change until executeBindings clears the mask.
	 */
	public boolean hasPendingBindings() {
		synchronized(this) {
			return this.mDirtyFlags != 0L;
		}
	}

	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		// Only variable id 2 is accepted; any other id leaves the binding untouched and returns
		// false.
		switch(variableId) {
		case 2:
			this.setViewModel((ControlsViewModel)variable);
			break;
		default:
			variableSet = false;
		}

		return variableSet;
	}

	/**
	 * Bit 128 is part of every field mask, so the next pass re-reads all seven observables from
	 * the new model and moves each registration slot onto its fields. The id 2 passed to
	 * notifyPropertyChanged matches the one accepted by setVariable.
	 */
	public void setViewModel(ControlsViewModel viewModel) {
		this.viewModel = viewModel;
		synchronized(this) {
			this.mDirtyFlags |= 128L;
		}

		this.notifyPropertyChanged(2);
		super.requestRebind();
	}

	/**
	 * localFieldId is the slot given to updateRegistration, and slot N marks dirty bit 1 << N, for
	 * example slot 3 (undoIcon) sets 8. An unknown slot returns false.
	 */
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		boolean field = false;
		switch(localFieldId) {
		case 0:
			field = this.onScaleChanged((ObservableFloat)object, fieldId);
			break;
		case 1:
			field = this.onAlphaChanged((ObservableFloat)object, fieldId);
			break;
		case 2:
			field = this.onBadgeChanged((ObservableInt)object, fieldId);
			break;
		case 3:
			field = this.onStateChanged((ObservableInt)object, fieldId);
			break;
		case 4:
			field = this.onVisibilityChanged((ObservableInt)object, fieldId);
			break;
		case 5:
			field = this.onProgressChanged((ObservableFloat)object, fieldId);
			break;
		case 6:
			field = this.onOffsetChanged((ObservableFloat)object, fieldId);
		}

		return field;
	}

	/**
	 * Slot 0 holds sizeButtonScale. Only fieldId 0 marks the bit: case 0 falls through into
	 * default and returns true, while any other field id returns false and asks for no rebind.
	 */
	private boolean onScaleChanged(ObservableFloat observable, int fieldId) {
		boolean rebindRequired = false;
		switch(fieldId) {
		case 0:
			synchronized(this) {
				this.mDirtyFlags |= 1L;
				rebindRequired = true;
			}
		default:
			return rebindRequired;
		}
	}

	/**
	 * Same pattern for slot 1, colorButtonScale, with bit 2.
	 */
	private boolean onAlphaChanged(ObservableFloat observable, int fieldId) {
		boolean rebindRequired = false;
		switch(fieldId) {
		case 0:
			synchronized(this) {
				this.mDirtyFlags |= 2L;
				rebindRequired = true;
			}
		default:
			return rebindRequired;
		}
	}

	/**
	 * Slot 2, undoVisibility, with bit 4.
	 */
	private boolean onBadgeChanged(ObservableInt observable, int fieldId) {
		boolean rebindRequired = false;
		switch(fieldId) {
		case 0:
			synchronized(this) {
				this.mDirtyFlags |= 4L;
				rebindRequired = true;
			}
		default:
			return rebindRequired;
		}
	}

	/**
	 * Slot 3, undoIcon, with bit 8.
	 */
	private boolean onStateChanged(ObservableInt observable, int fieldId) {
		boolean rebindRequired = false;
		switch(fieldId) {
		case 0:
			synchronized(this) {
				this.mDirtyFlags |= 8L;
				rebindRequired = true;
			}
		default:
			return rebindRequired;
		}
	}

	/**
	 * Slot 4, subButtonsVisibility, with bit 16.
	 */
	private boolean onVisibilityChanged(ObservableInt observable, int fieldId) {
		boolean rebindRequired = false;
		switch(fieldId) {
		case 0:
			synchronized(this) {
				this.mDirtyFlags |= 16L;
				rebindRequired = true;
			}
		default:
			return rebindRequired;
		}
	}

	/**
	 * Slot 5, sizeSubScale, with bit 32.
	 */
	private boolean onProgressChanged(ObservableFloat observable, int fieldId) {
		boolean rebindRequired = false;
		switch(fieldId) {
		case 0:
			synchronized(this) {
				this.mDirtyFlags |= 32L;
				rebindRequired = true;
			}
		default:
			return rebindRequired;
		}
	}

	/**
	 * Slot 6, colorSubScale, with bit 64.
	 */
	private boolean onOffsetChanged(ObservableFloat observable, int fieldId) {
		boolean rebindRequired = false;
		switch(fieldId) {
		case 0:
			synchronized(this) {
				this.mDirtyFlags |= 64L;
				rebindRequired = true;
			}
		default:
			return rebindRequired;
		}
	}

	protected void executeBindings() {
		long dirtyFlags;
		// Copies and clears the mask under the lock, so a change that arrives during the pass sets
		// fresh bits for a later pass instead of being wiped out.
		synchronized(this) {
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}

		int viewModelUndoIconGet = 0;
		float viewModelColorButtonScaleGetFloat = 0.0F;
		float viewModelSizeSubScaleGetFloat = 0.0F;
		int viewModelSubButtonsVisibilityGetInt = 0;
		float viewModelColorSubScaleGetFloat = 0.0F;
		ControlsViewModel viewModel = this.viewModel;
		ObservableFloat viewModelColorButtonScale = null;
		ObservableFloat viewModelSizeSubScale = null;
		float viewModelSizeButtonScaleGetFloat = 0.0F;
		ObservableInt viewModelSubButtonsVisibility = null;
		int viewModelUndoVisibilityGetInt = 0;
		ObservableFloat viewModelSizeButtonScale = null;
		ObservableFloat viewModelColorSubScale = null;
		ObservableInt viewModelUndoVisibility = null;
		ObservableInt viewModelUndoIcon = null;
		// 511 covers all nine bits. Each inner mask is 256 + 128 + one field bit, for example 385
		// = 256 + 128 + 1. A full invalidation or a new model therefore refreshes every value,
		// while one observable change refreshes only its own.
		if((511L & dirtyFlags) != 0L) {
			if((385L & dirtyFlags) != 0L) {
				if(viewModel != null) {
					viewModelSizeButtonScale = viewModel.sizeButtonScale;
				}

				// Runs even when the model or field is null, so slot 0 always follows the current
				// object. A null field leaves the read value at its 0 default.
				this.updateRegistration(0, viewModelSizeButtonScale);
				if(viewModelSizeButtonScale != null) {
					viewModelSizeButtonScaleGetFloat = viewModelSizeButtonScale.get();
				}
			}

			if((386L & dirtyFlags) != 0L) {
				if(viewModel != null) {
					viewModelColorButtonScale = viewModel.colorButtonScale;
				}

				this.updateRegistration(1, viewModelColorButtonScale);
				if(viewModelColorButtonScale != null) {
					viewModelColorButtonScaleGetFloat = viewModelColorButtonScale.get();
				}
			}

			if((388L & dirtyFlags) != 0L) {
				if(viewModel != null) {
					viewModelUndoVisibility = viewModel.undoVisibility;
				}

				this.updateRegistration(2, viewModelUndoVisibility);
				if(viewModelUndoVisibility != null) {
					viewModelUndoVisibilityGetInt = viewModelUndoVisibility.get();
				}
			}

			if((392L & dirtyFlags) != 0L) {
				if(viewModel != null) {
					viewModelUndoIcon = viewModel.undoIcon;
				}

				this.updateRegistration(3, viewModelUndoIcon);
				if(viewModelUndoIcon != null) {
					viewModelUndoIconGet = viewModelUndoIcon.get();
				}
			}

			if((400L & dirtyFlags) != 0L) {
				if(viewModel != null) {
					viewModelSubButtonsVisibility = viewModel.subButtonsVisibility;
				}

				this.updateRegistration(4, viewModelSubButtonsVisibility);
				if(viewModelSubButtonsVisibility != null) {
					viewModelSubButtonsVisibilityGetInt = viewModelSubButtonsVisibility.get();
				}
			}

			if((416L & dirtyFlags) != 0L) {
				if(viewModel != null) {
					viewModelSizeSubScale = viewModel.sizeSubScale;
				}

				this.updateRegistration(5, viewModelSizeSubScale);
				if(viewModelSizeSubScale != null) {
					viewModelSizeSubScaleGetFloat = viewModelSizeSubScale.get();
				}
			}

			if((448L & dirtyFlags) != 0L) {
				if(viewModel != null) {
					viewModelColorSubScale = viewModel.colorSubScale;
				}

				this.updateRegistration(6, viewModelColorSubScale);
				if(viewModelColorSubScale != null) {
					viewModelColorSubScaleGetFloat = viewModelColorSubScale.get();
				}
			}
		}

		// Alpha is only set when the build SDK is 11 or higher; on lower levels these views keep
		// their current alpha. colorSubScale drives mainButton here.
		if((448L & dirtyFlags) != 0L && this.getBuildSdkInt() >= 11) {
			this.mainButton.setAlpha(viewModelColorSubScaleGetFloat);
		}

		if((392L & dirtyFlags) != 0L) {
			// The int from undoIcon is handed to the static ControlsViewModel.setImageSrc helper
			// for mboundView3.
			ControlsViewModel.setImageSrc(this.mboundView3, viewModelUndoIconGet);
		}

		// Listeners are attached only on a full invalidation. A model change does not need to
		// re-attach them, because the callbacks read this.viewModel at click time.
		if((256L & dirtyFlags) != 0L) {
			this.mboundView3.setOnClickListener(this.mCallback2);
			this.mboundView5.setOnClickListener(this.mCallback3);
		}

		if((400L & dirtyFlags) != 0L) {
			this.mboundView3.setVisibility(viewModelSubButtonsVisibilityGetInt);
		}

		if((386L & dirtyFlags) != 0L && this.getBuildSdkInt() >= 11) {
			this.mboundView3.setAlpha(viewModelColorButtonScaleGetFloat);
		}

		if((416L & dirtyFlags) != 0L && this.getBuildSdkInt() >= 11) {
			this.mboundView4.setAlpha(viewModelSizeSubScaleGetFloat);
		}

		// undoVisibility controls the whole mboundView6 container.
		if((388L & dirtyFlags) != 0L) {
			this.mboundView6.setVisibility(viewModelUndoVisibilityGetInt);
		}

		if((385L & dirtyFlags) != 0L && this.getBuildSdkInt() >= 11) {
			this.subButton.setAlpha(viewModelSizeButtonScaleGetFloat);
		}

	}

	/**
	 * Source 1 is mCallback2 on mboundView3 and opens the sub-buttons; source 2 is mCallback3 on
	 * mboundView5 and closes them. With no view model set, a click does nothing.
	 */
	public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
		ControlsViewModel viewModel;
		boolean viewModelNull;
		switch(sourceId) {
		case 1:
			viewModel = this.viewModel;
			viewModelNull = viewModel != null;
			if(viewModelNull) {
				viewModel.openSubButtons();
			}
			break;
		case 2:
			viewModel = this.viewModel;
			viewModelNull = viewModel != null;
			if(viewModelNull) {
				viewModel.closeSubButtons();
			}
		}

	}

	public static ViewControlBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	public static ViewControlBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
		// Inflates without a parent and without attaching, so the caller must add the returned
		// root view to a hierarchy.
		return bind(inflater.inflate(R.layout.view_control, null, false), bindingComponent);
	}

	public static ViewControlBinding bind(View view, DataBindingComponent bindingComponent) {
		// Only a root tagged "layout/view_control_0" is accepted; any other tag, including null,
		// throws a RuntimeException.
		if("layout/view_control_0".equals(view.getTag())) {
			return new ViewControlBinding(bindingComponent, view);
		} else {
			throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
		}
	}
}
