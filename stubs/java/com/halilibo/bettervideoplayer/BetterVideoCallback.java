package com.halilibo.bettervideoplayer;

// Stand-in for the bettervideoplayer library (com.halilibo.bettervideoplayer); not the real
// library. Only the callback the app implements.

public interface BetterVideoCallback {

    /** Called when the player's controls are shown (true) or hidden (false). */
    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
