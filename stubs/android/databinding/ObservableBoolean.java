// Stand-in for the data-binding runtime library, which no registry serves: an observable boolean.
package android.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (this.value != value) {
            this.value = value;
            notifyChange();
        }
    }
}
