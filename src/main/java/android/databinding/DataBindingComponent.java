package android.databinding;

/**
 * The binding component handed to the binding classes. All binding adapters of this app are
 * static, so it has no members.
 */
public interface DataBindingComponent {
}
