// Stand-in for callback.SdkCallback of the ATS (authenticated traffic) identity SDK, not served: told when the SDK's
// state changes.
package callback;

public interface SdkCallback {
    void invoke(Object sdkStatus);
}
