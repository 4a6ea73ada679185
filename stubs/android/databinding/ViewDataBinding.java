// Stand-in for the data-binding runtime library, which no registry serves: the base of the
// binding classes. It finds a layout's views by their binding tags and ids, listens to the
// observables a binding registers and rebinds on the UI thread when one changes.
package android.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {

    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final Map<View, ViewDataBinding> ROOT_BINDINGS = new WeakHashMap<>();

    protected final DataBindingComponent mBindingComponent;
    private final View root;
    private final Observable[] observables;
    private final Observable.OnPropertyChangedCallback[] callbacks;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ViewDataBinding containingBinding;
    private boolean rebindPosted;

    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPosted = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = bindingComponent;
        this.root = root;
        this.observables = new Observable[localFieldCount];
        this.callbacks = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public View getRoot() {
        return root;
    }

    public static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    protected void setRootTag(View view) {
        synchronized (ROOT_BINDINGS) {
            ROOT_BINDINGS.put(view, this);
        }
    }

    /** An included layout's binding rebinds through the binding of the layout that includes it. */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        if (other.hasPendingBindings()) {
            other.executeBindings();
        }
    }

    /** Runs the pending bindings now; call it on the UI thread. */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
        } else if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Schedules one rebind on the UI thread. */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        uiHandler.post(rebind);
    }

    /**
     * Listens to the observable behind a local field instead of the one before it. Returns false
     * when it is already the registered one.
     */
    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable old = observables[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(callbacks[localFieldId]);
        }
        observables[localFieldId] = observable;
        if (observable != null) {
            if (callbacks[localFieldId] == null) {
                callbacks[localFieldId] = new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        if (observables[localFieldId] == sender && onFieldChange(localFieldId, sender, propertyId)) {
                            requestRebind();
                        }
                    }
                };
            }
            observable.addOnPropertyChangedCallback(callbacks[localFieldId]);
        }
        return true;
    }

    /**
     * Collects the views of a layout into an array: the root by its "layout/..._N" tag, the others
     * by their "binding_N" tags or by their ids in viewsWithIds, and included layouts as their
     * bindings.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        int index = -1;
        if (isRoot && tagText != null && tagText.startsWith("layout")) {
            index = indexAfterLastUnderscore(tagText);
        } else if (tagText != null && tagText.startsWith(BINDING_TAG_PREFIX)) {
            index = Integer.parseInt(tagText.substring(BINDING_TAG_PREFIX.length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        IncludedLayouts.Entry included = includes == null || index < 0 ? null : includes.entries[index];
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int includeIndex = included == null ? -1 : included.indexOf(child.getTag());
            if (includeIndex >= 0) {
                int bindingIndex = included.indexes[includeIndex];
                if (bindings[bindingIndex] == null) {
                    bindings[bindingIndex] = DataBindingUtil.bind(bindingComponent, child, included.layoutIds[includeIndex]);
                }
            } else {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static int indexAfterLastUnderscore(String tag) {
        try {
            return Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The layouts a binding's views include, by the index of the view that holds them. */
    protected static class IncludedLayouts {

        final Entry[] entries;

        public IncludedLayouts(int bindingCount) {
            entries = new Entry[bindingCount];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            entries[index] = new Entry(layouts, indexes, layoutIds);
        }

        static class Entry {
            final String[] layouts;
            final int[] indexes;
            final int[] layoutIds;

            Entry(String[] layouts, int[] indexes, int[] layoutIds) {
                this.layouts = layouts;
                this.indexes = indexes;
                this.layoutIds = layoutIds;
            }

            /** An included layout's root carries the tag "layout/<name>_0". */
            int indexOf(Object tag) {
                if (!(tag instanceof String)) {
                    return -1;
                }
                String text = (String) tag;
                for (int i = 0; i < layouts.length; i++) {
                    if (text.endsWith("/" + layouts[i] + "_0")) {
                        return i;
                    }
                }
                return -1;
            }
        }
    }
}
