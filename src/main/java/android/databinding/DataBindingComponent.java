package android.databinding;

/**
 * The component that a data-binding build generates for binding adapters. This app declares
 * none, so it has no members.
 */
public interface DataBindingComponent {
}
