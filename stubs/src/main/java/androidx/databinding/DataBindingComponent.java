// Stand-in for androidx.databinding.DataBindingComponent, the interface that the data binding compiler generates
// into each app at build time (no artifact ships it). This app declares no binding adapters that need a component,
// so it has no methods.
package androidx.databinding;

public interface DataBindingComponent {
}
