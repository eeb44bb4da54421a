// Stand-in for callback.DealIdCallback of the ATS (authenticated traffic) identity SDK, not served: the answer to a
// deal-id request. The stand-in core (core.AtsController) answers with no deal ids.
package callback;

import java.util.List;

public interface DealIdCallback {
    void invoke(List<String> dealIds, Throwable error);
}
