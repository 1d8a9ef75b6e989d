// Stand-in for the maker's ad module: told when a popup (interstitial or reward) ad is done.
package com.qixinginc.module.smartad;

public interface ShowPopupListener {
    void onTaskDone(boolean result);
}
