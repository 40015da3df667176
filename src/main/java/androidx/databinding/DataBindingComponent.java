package androidx.databinding;

/**
 * The binding component type the data-binding compiler would generate for the app. No layout of
 * the app binds through an instance binding adapter, so it declares no getters.
 */
public interface DataBindingComponent {
}
