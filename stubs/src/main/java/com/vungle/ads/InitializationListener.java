// Stand-in for the Vungle ads SDK (com.vungle:vungle-ads, not served): an ad network. Nothing can be initialized:
// init reports onError, and there is no bidding token.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
