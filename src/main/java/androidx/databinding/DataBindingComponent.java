package androidx.databinding;

/**
 * The data-binding compiler generates this interface for each app; no artifact holds it. It lists
 * getters for binding adapters that are instance methods. The app's adapters (AppRateViewModel)
 * and the ads SDK's are static, so it has no members.
 */
public interface DataBindingComponent {
}
