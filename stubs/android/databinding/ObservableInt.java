// Stand-in for the data-binding runtime library, which no registry serves: an observable int.
package android.databinding;

public class ObservableInt extends BaseObservable {

    private int value;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (this.value != value) {
            this.value = value;
            notifyChange();
        }
    }
}
