// Stand-in for the data-binding runtime library, which no registry serves: an observable float.
package android.databinding;

public class ObservableFloat extends BaseObservable {

    private float value;

    public ObservableFloat() {
    }

    public ObservableFloat(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }

    public void set(float value) {
        if (Float.compare(this.value, value) != 0) {
            this.value = value;
            notifyChange();
        }
    }
}
